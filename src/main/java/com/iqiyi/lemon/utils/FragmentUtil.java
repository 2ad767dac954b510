package com.iqiyi.lemon.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class FragmentUtil {

    /**
     * True while the fragment is added to a live activity, so that results arriving later may
     * still touch its views.
     */
    public static boolean isValid(Fragment fragment) {
        if (fragment == null || !fragment.isAdded() || fragment.isDetached() || fragment.isRemoving()) {
            return false;
        }
        FragmentActivity activity = fragment.getActivity();
        return activity != null && !activity.isFinishing();
    }
}
