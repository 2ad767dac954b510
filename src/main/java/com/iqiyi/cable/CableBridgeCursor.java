/*
 * Carries the bridge binder from a content provider to the process that queried it. The binder is
 * stored in the cursor's extras Bundle, not in rows; the cursor has one column and never gets a
 * row. getBridge reads the binder back out of any cursor's extras.
 */
package com.iqiyi.cable;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.BundleCompat;

/**
 * 由provider对象来的通信连接对象，最终还是要到CableBridge。这里就是承载CableBridge的容器。这里其实我们就是需要Bundle。
 */
public class CableBridgeCursor extends MatrixCursor {

    private static final String KEY_BRIDGE = "KEY_BRIDGE";

    private static final String[] COLUMN_NAMES = {"bridge"};

    private Bundle mExtras = new Bundle();

    private CableBridgeCursor(String[] columnNames, IBinder bridge) {
        super(columnNames);

        BundleCompat.putBinder(mExtras, KEY_BRIDGE, bridge);
    }

    static MatrixCursor create(IBinder bridge) {
        return new CableBridgeCursor(COLUMN_NAMES, bridge);
    }

    /**
     * A null cursor yields null, and so does a cursor whose extras lack the key.
     */
    static IBinder getBridge(Cursor cursor) {
        IBinder bridge = null;
        if (cursor != null) {
            bridge = BundleCompat.getBinder(cursor.getExtras(), KEY_BRIDGE);
        }
        return bridge;
    }

    @Override
    public Bundle getExtras() {
        return mExtras;
    }
}
