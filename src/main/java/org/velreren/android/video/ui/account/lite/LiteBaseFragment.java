/*
 * Base for the lite login dialogs shown over LiteAccountActivity. createDialog builds a
 * bottom-anchored, full-width dialog whose back key is routed to the subclass. While the view
 * exists, a keyboard listener estimates whether the dialog plus the keyboard reaches above the
 * 16:9 player area. It broadcasts LITE_COVER_PLAYER only when that answer changes. Subclasses
 * supply loading and back-key handling and may override getPageAction to change the request type.
 */
package org.velreren.android.video.ui.account.lite;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.iqiyi.passportsdk.login.IOnSelfInfoGuideListener;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.util.RequestTypeMapper;
import org.velreren.basecore.utils.KeyboardUtils;

public abstract class LiteBaseFragment extends DialogFragment {
    /**
     * Set only when the host context is a LiteAccountActivity.
     */
    protected LiteAccountActivity mActivity;
    protected InputMethodManager imm;
    protected boolean isKeyboardShowing;
    protected ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    protected Dialog dialog;
    private boolean isCoverPlayer;
    private int playerBottomHeight;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (context instanceof LiteAccountActivity) {
            mActivity = (LiteAccountActivity) context;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Repeat calls while added are ignored. Committing with state loss allowed avoids an
        // exception when shown after the host saved its state.
        if (isAdded()) {
            return;
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Dismissing a fragment that is not added does nothing.
        if (!isAdded()) {
            return;
        }
        dismissAllowingStateLoss();
    }

    protected abstract void showLoading();

    protected abstract void dismissLoading();

    protected void showKeyboard(View editView) {
        // dialog is assigned in createDialog; before that only the input method manager is asked
        // to show the keyboard.
        if (dialog != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        editView.requestFocus();
        imm.showSoftInput(editView, InputMethodManager.SHOW_FORCED);
    }

    protected void hideKeyboard(View editView) {
        if (dialog != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Example: a 1080 px wide, 1920 px tall screen gives a 607 px player (1080*9/16
        // truncated), so 1313 px lie below the player.
        int w = getResources().getDisplayMetrics().widthPixels;
        int playerHeight = w * 9 / 16;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        playerBottomHeight = screenHeight - playerHeight;
        layoutListener = KeyboardUtils.attach(mActivity, new KeyboardUtils.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {
                LiteBaseFragment.this.isKeyboardShowing = isShowing;
                if (isShowing) {
                    int keyboardHeight = KeyboardUtils.getKeyboardHeight(mActivity);
                    // The dialog content is taken as a fixed 183.5 dp. At density 3 that is about
                    // 550 px, and with an 800 px keyboard the sum of about 1350 exceeds 1313, so
                    // the player counts as covered.
                    int contentHeight = getContentHeight() + keyboardHeight;
                    sendCoverBroadcast(contentHeight > playerBottomHeight);
                } else {
                    // A hidden keyboard always reports that the player is not covered.
                    sendCoverBroadcast(isShowing);
                }
            }

            @Override
            public void onKeyboardHeightChanged(int height) {
                int contentHeight = getContentHeight() + height;
                sendCoverBroadcast(contentHeight > playerBottomHeight);
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private int getContentHeight() {
        return PsdkUtils.dip2px(mActivity, 183.5f);
    }

    private void sendCoverBroadcast(boolean isCoverPlayer) {
        // isCoverPlayer starts false and a broadcast goes out only on a change, so repeated or
        // initial false values send nothing.
        if (this.isCoverPlayer != isCoverPlayer) {
            this.isCoverPlayer = isCoverPlayer;
            Intent intent = new Intent("IPassportAction.BroadCast.LITE_COVER_PLAYER");
            intent.putExtra("isCoverPlayer", this.isCoverPlayer);
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
        }
    }

    protected void onKeybordShow() {
        // empty
    }

    protected void onKeybordHidden() {
        // empty
    }

    @Override
    public void onDestroyView() {
        // Removes the layout listener attached in onCreateView.
        KeyboardUtils.detach(mActivity, layoutListener);
        super.onDestroyView();
    }

    public void finishActivity() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        mActivity.finish();
    }

    public void finishActivityAndCallback() {
        // The self-info guide listener is told of success with null before finishing, even if the
        // activity is already finishing.
        IOnSelfInfoGuideListener onSelfInfoGuideListener = LoginFlow.get().getOnSelfInfoGuideListener();
        if (onSelfInfoGuideListener != null) {
            onSelfInfoGuideListener.onSuccess(null);
        }

        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        mActivity.finish();
    }

    /**
     * Default page action 0; subclasses override it to change what getRequestType maps to.
     */
    protected int getPageAction()  {
        return 0;
    }

    protected abstract void onBackKeyEvent();

    protected int getRequestType() {
        return RequestTypeMapper.getRequestType(getPageAction());
    }

    protected Dialog createDialog(View view) {
        // Bottom gravity, full width, a transparent background and 0.2 dim make it a bottom sheet
        // over the activity.
        dialog = new Dialog(mActivity, R.style.psdk_passport_bottom_dialog);
        dialog.setContentView(view);

        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getAttributes().dimAmount = 0.2f;
        }
        // Outside touches do not cancel the dialog. The back key is consumed by returning true, so
        // only onBackKeyEvent decides what happens.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackKeyEvent();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    public void checkFingerLogin(AccountBaseActivity context, boolean forceCheck) {
        FingerLoginHelper.requestFingerLogin(context, forceCheck);
    }

    /**
     * Makes the change-account text visible and routes its click to changeAccout.
     */
    protected void initTopLeftTex(View view, final String change) {
        final TextView changeAccoutTv = view.findViewById(R.id.tv_change_accout);
        changeAccoutTv.setVisibility(View.VISIBLE);
        changeAccoutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeAccout();
            }
        });
    }

    protected void changeAccout() {
        // With a successful phone prefetch the mobile login page replaces this dialog; otherwise
        // the SMS login page does.
        if (LoginFlow.get().isMobilePrefechSuccess()) {
            LiteMobileLoginUI.show(mActivity);
            dismiss();
        } else {
            LiteSmsLoginUI.show(mActivity);
            dismiss();
        }
    }
}
