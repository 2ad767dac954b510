/*
 * Works out a device identifier and caches it in a static field and a private preferences file.
 * sync first tries the stored value. If there is none, it binds in turn to each installed service
 * that answers a fixed intent action, and each valid reply adds a vote for the identifier it
 * carries. When the services run out, the identifier with the most votes is used; otherwise one is
 * generated from the secure Android ID or a random 64-bit value. The result is then stored and the
 * initialized flag set, and getOpenUDID can return null until isInitialized reports true.
 */
package com.iqiyi.lemon.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class OpenUDID_manager implements ServiceConnection {

    private static final boolean LOG = true;
    public static final String TAG = "OpenUDID";
    public static final String PREF_KEY = "openudid";
    private List<ResolveInfo> mMatchingIntents;
    /**
     * Vote counts keyed by identifier string, filled by onServiceConnected and read when the final
     * identifier is chosen.
     */
    private Map<String, Integer> mReceivedOpenUDIDs;
    private final Context mContext;
    private final Random mRandom;
    private static String OpenUDID;
    private static boolean mInitialized = false;

    private OpenUDID_manager(Context context) {
        this.mContext = context;
        this.mRandom = new Random();
        this.mReceivedOpenUDIDs = new HashMap<String, Integer>();
    }

    /**
     * Sends a random int with transaction code 1 and accepts the reply only if its first int
     * echoes that number; the identifier string follows it. Whatever the outcome, it then unbinds
     * and calls startService, which moves on to the next service in the list.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        try {
            Parcel data = Parcel.obtain();
            data.writeInt(mRandom.nextInt());
            Parcel reply = Parcel.obtain();
            service.transact(1, data, reply, 0);
            // Rewinds the request parcel so readInt returns the number just written, for
            // comparison with the reply.
            data.setDataPosition(0);
            if (data.readInt() == reply.readInt()) {
                String _openUDID = reply.readString();
                if (_openUDID != null) {
                    if (mReceivedOpenUDIDs.containsKey(_openUDID)) {
                        // Counts one more vote; an identifier returned by three services ends with
                        // a count of 3.
                        mReceivedOpenUDIDs.put(_openUDID, mReceivedOpenUDIDs.get(_openUDID) + 1);
                    } else {
                        mReceivedOpenUDIDs.put(_openUDID, 1);
                    }
                }
            }
        } catch (RemoteException e) {
        }
        mContext.unbindService(this);
        startService();
    }

    public void onServiceDisconnected(ComponentName className) {
    }

    private void storeOpenUDID() {
        SharedPreferences preferences = mContext
                .getSharedPreferences("com.iqiyi.passportsdk.SharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_KEY, OpenUDID);
        editor.apply();
    }

    private void generateOpenUDID() {
        OpenUDID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to a random value when the Android ID is missing, shorter than 15 characters,
        // or equal to the one specific value listed here.
        if (OpenUDID == null || OpenUDID.equals("9774d56d682e549c") || OpenUDID.length() < 15) {
            SecureRandom random = new SecureRandom();
            // Prints 64 random bits in base 16, giving at most 16 hex digits and fewer when the
            // leading bits are zero.
            OpenUDID = new BigInteger(64, random).toString(16);
        }
    }

    /**
     * Works through mMatchingIntents one entry at a time. Each call removes the head entry after
     * trying to bind it. If binding throws or returns false it recurses at once; otherwise
     * onServiceConnected calls back here after reading the reply. An empty list ends the chain
     * with selection, storage and setting the flag.
     */
    private void startService() {
        if (mMatchingIntents.size() > 0) {
            ServiceInfo servInfo = mMatchingIntents.get(0).serviceInfo;
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(servInfo.applicationInfo.packageName, servInfo.name));
            boolean bound;
            try {
                bound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                mMatchingIntents.remove(0);
                startService();
                return;
            }
            mMatchingIntents.remove(0);
            if (!bound) {
                startService();
            }
        } else {
            // A vote winner, if any, replaces OpenUDID. Otherwise the value stays null from sync,
            // and a new one is generated below.
            getMostFrequentOpenUDID();
            if (OpenUDID == null) {
                generateOpenUDID();
            }
            storeOpenUDID();
            mInitialized = true;
        }
    }

    private void getMostFrequentOpenUDID() {
        if (mReceivedOpenUDIDs.isEmpty() == false) {
            // The comparator looks counts up in mReceivedOpenUDIDs and orders larger counts first,
            // so firstKey is the identifier with the most votes; counts {a=2, b=1} give a.
            TreeMap<String, Integer> sorted_OpenUDIDS = new TreeMap<String, Integer>(new ValueComparator());
            sorted_OpenUDIDS.putAll(mReceivedOpenUDIDs);
            OpenUDID = sorted_OpenUDIDS.firstKey();
        }
    }

    /**
     * Orders identifiers by their vote count, descending, by looking each one up in the outer
     * instance's map.
     */
    private class ValueComparator implements Comparator<Object> {
        public int compare(Object a, Object b) {
            if (mReceivedOpenUDIDs.get(a) < mReceivedOpenUDIDs.get(b)) {
                return 1;
            } else if (mReceivedOpenUDIDs.get(a) == mReceivedOpenUDIDs.get(b)) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    public static String getOpenUDID() {
        return OpenUDID;
    }

    public static boolean isInitialized() {
        return mInitialized;
    }

    /**
     * The result is exposed only through the static getters, not returned. If the service query
     * returns null, no service is tried and the flag is not set.
     */
    public static void sync(Context context) {
        OpenUDID_manager manager = new OpenUDID_manager(context);
        SharedPreferences preferences = context
                .getSharedPreferences("com.iqiyi.passportsdk.SharedPreferences", Context.MODE_PRIVATE);
        // A stored identifier skips everything else: no services are queried and the flag is set
        // at once.
        OpenUDID = preferences.getString(PREF_KEY, null);
        if (OpenUDID == null) {
            final PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent("org.OpenUDID.GETUDID");
            manager.mMatchingIntents = packageManager.queryIntentServices(intent, 0);
            if (manager.mMatchingIntents != null) {
                manager.startService();
            }
        } else {
            mInitialized = true;
        }
    }
}
