/*
 * Forwards a synchronous key lookup, along with its default value, to the multiprocess consistency
 * data utility.
 */
package com.velreren.baselib.adapter;

import android.content.Context;

import org.velreren.basecore.io.multiprocess.ConsistencyDataUtils;

public class ConsistencyDataAdapter {

    public static String getValueSync(Context context, String key, String default_Value) {
        return ConsistencyDataUtils.getValueSync(context, key, default_Value);
    }

}
