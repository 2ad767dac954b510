package org.velreren.android.video.ui.account.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A page of an A_BaseUIPageActivity; its view is the layout of getContentLayoutId.
 */
public abstract class A_BaseUIPage extends Fragment {

    protected A_BaseUIPageActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (A_BaseUIPageActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getContentLayoutId();
        return layoutId != 0 ? inflater.inflate(layoutId, container, false) : new FrameLayout(inflater.getContext());
    }

    /**
     * The page's layout; 0 for a page with no content of its own.
     */
    protected abstract int getContentLayoutId();

    /**
     * Back and other keys reach the front page first; true consumes the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
