/*
 * Contract for attachable views that show, dismiss, report visibility and follow the host's resume
 * and pause.
 */
package com.iqiyi.lemon.ui.album.view;

import android.content.Context;
import android.view.ViewGroup;

public interface IBaseView {

    Context getContext();

    void show();

    void dismiss();

    ViewGroup getParent();

    boolean isShowing();

    void onResume();

    void onPause();

}
