/*
 * Lifecycle contract for a view that can be shown and dismissed and is told when its host resumes
 * or pauses.
 */
package com.iqiyi.lemon.ui.localalbum.view;

import android.content.Context;
import android.view.ViewGroup;

public interface IBaseView {
    void show();

    void dismiss();

    boolean isShowing();

    void onResume();

    void onPause();

    Context getContext();

    ViewGroup getParent();

}
