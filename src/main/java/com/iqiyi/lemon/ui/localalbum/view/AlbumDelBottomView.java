/*
 * Shows a bottom bar for deleting chosen photos, with a count label, a choose-all checkbox and a
 * delete icon, and reports user taps to the owning fragment through obtainMessage. The owner
 * pushes state in with setCount and setCheckBox; the bar never changes its count itself. show
 * slides the bar up from one full height below its place. dismiss slides it down and hides it only
 * once that animation ends, through superDismiss.
 */
package com.iqiyi.lemon.ui.localalbum.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseUiFragment;
import com.iqiyi.lemon.ui.localalbum.Constant;

public class AlbumDelBottomView extends UiBaseView {
    private RelativeLayout rl_delete;
    private TextView tv_choose;
    private TextView tv_count;
    private CheckBox checkBox;
    private ImageView iv_delete;
    private View view_cb;

    //当前所选的图片
    private int count = 0;

    public AlbumDelBottomView(Context ctx, ViewGroup parent) {
        super(ctx, parent);
    }

    public AlbumDelBottomView(BaseUiFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    protected String tag() {
        return "AlbumDelBottomView";
    }

    @Override
    public void initView(Context ctx, View v) {
        rl_delete = (RelativeLayout) v.findViewById(R.id.rl_delete);
        tv_choose = (TextView) v.findViewById(R.id.tv_choose);
        iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
        checkBox = (CheckBox) v.findViewById(R.id.checkBox);
        view_cb = v.findViewById(R.id.view_cb);
        tv_count = (TextView) v.findViewById(R.id.tv_count);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected the tap sends no message, so the owner must call setCount
                // before delete can work.
                if (count > 0) {
                    getFragment().obtainMessage(Constant.REQUEST_CODE_DELETE, null);
                }
            }
        });

        // view_cb is a separate touch area over the checkbox; it flips the box and sends the new
        // state, so the fragment gets true to select all and false to clear all.
        view_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
                getFragment().obtainMessage(Constant.REQUEST_CODE_ALBUM_CHOOSE_ALL, checkBox.isChecked());
            }
        });

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams)checkBox.getLayoutParams();
        // The pixel value from getPx(10) is written into the checkbox's existing layout params
        // object.
        int padding = getPx(10);
        params.leftMargin = padding;
    }

    public void setCount(int count) {
        logDebug("setCount:count = " + count);
        this.count = count;
        tv_count.setText("" + count);
    }

    /**
     * Changes the box without sending REQUEST_CODE_ALBUM_CHOOSE_ALL, so the owner can sync it, for
     * example after items are picked one by one, without a message coming back; setChecked is
     * skipped when the state already matches.
     */
    public void setCheckBox(boolean isChecked) {
        logDebug("setCheckBox:" + isChecked);
        if (checkBox.isChecked() != isChecked)  {
            checkBox.setChecked(isChecked);
        }
    }

    @Override
    public void show() {
        super.show();

        getView().startAnimation(moveToViewLocation());
    }

    @Override
    public void dismiss() {
        // Only starts the slide-down; the view stays shown until the animation's end callback
        // calls superDismiss.
        getView().startAnimation(moveToViewBottom());
    }

    //这个方法用于animation结束后消失，如果使用dismiss()，会造成死循环
    private void superDismiss() {
        super.dismiss();
    }

    public TranslateAnimation moveToViewBottom() {

        // Moves Y from 0 to 1.0 of the view's own height over 300 ms, so the bar slides fully
        // below its place before it is hidden.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,
                0.0f,Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f
        );
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                superDismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    public TranslateAnimation moveToViewLocation() {
        // The reverse of moveToViewBottom: it starts one full height below and ends at the
        // laid-out spot, with no listener because nothing has to follow the slide-in.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,
                0.0f,Animation.RELATIVE_TO_SELF,
                1, Animation.RELATIVE_TO_SELF, 0.0f
        );
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    @Override
    public int attachLayoutId() {
        return R.layout.layout_bottom_delete;
    }
}
