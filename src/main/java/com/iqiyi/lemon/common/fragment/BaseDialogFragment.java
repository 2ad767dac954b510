/*
 * Base dialog fragment whose subclasses supply a layout id and an initView hook. onCreateDialog
 * inflates the layout, lets initView bind it, and wraps it in an AlertDialog. onAttach records the
 * display's pixel size for subclasses, onStart clears the window background, and every lifecycle
 * callback is logged under the subclass's tag().
 */
package com.iqiyi.lemon.common.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.common.QiyiLog;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Set once during construction by calling the subclass's tag(), before subclass fields are
     * initialized, so tag() should return a constant.
     */
    protected final String TAG = tag();//子类必须重写

    protected abstract String tag();

    @Override
    public void onAttach(Context context) {
        QiyiLog.i(tag(), "onAttach");
        super.onAttach(context);
        // Captures the full display size in pixels, not the dialog window's size, and refreshes it
        // on each attach for subclasses to read.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWidthPixels = dm.widthPixels;
        mHeightPixels = dm.heightPixels;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        QiyiLog.i(tag(), "onCreateView");
        // The dialog's content comes from onCreateDialog; this override only adds logging.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        QiyiLog.i(tag(), "onCreateDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent, so the root's layout_ attributes are not applied. initView runs
        // before the dialog exists, so getDialog() is still null inside it.
        View view = LayoutInflater.from(getActivity()).inflate(attachLayoutId(), null);
        initView(view);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        QiyiLog.i(tag(), "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        QiyiLog.i(tag(), "onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        QiyiLog.i(tag(), "onStart");
        super.onStart();
        // Runs after super.onStart has shown the dialog; the transparent window background leaves
        // only the inflated layout's own background visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onPause() {
        QiyiLog.i(tag(), "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        QiyiLog.i(tag(), "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        QiyiLog.i(tag(), "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        QiyiLog.i(tag(), "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        QiyiLog.i(tag(), "onDetach");
        super.onDetach();
    }

    /**
     * 初始化View
     *
     * @param view
     */
    protected abstract void initView(View view);

    /**
     * 布局layout id
     *
     * @return
     */
    protected abstract int attachLayoutId();

    protected int mWidthPixels;
    protected int mHeightPixels;
}
