package org.velreren.basecore.utils;

import android.content.Context;

/**
 * The older name of org.velreren.basecore.io.sp.SPBigStringFileFactory; it hands out that store.
 */
public class SPBigStringFileFactory {

    public static org.velreren.basecore.io.sp.SPBigStringFileFactory getInstance(Context context) {
        return org.velreren.basecore.io.sp.SPBigStringFileFactory.getInstance(context);
    }
}
