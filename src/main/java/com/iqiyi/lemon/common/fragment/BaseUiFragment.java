/*
 * Base fragment for UI pages. During initView it locks the activity to portrait, creates a
 * per-fragment toast, records the screen width and a width-based scale factor, and installs a
 * dispatch interceptor that sends the back-key release to onBackPressed. The local toast exists
 * only from initView or onResume until onPause, so the local toast methods show nothing while the
 * fragment is paused. The global toast methods instead build a fresh toast on each call. Other
 * helpers convert sizes, reach the decor and content views, and report click statistics using the
 * page's ce and page values. One helper starts an activity only after the user-info check reports
 * a complete profile.
 */
package com.iqiyi.lemon.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.activity.DispatchInterceptor;
import com.iqiyi.lemon.common.widget.UiToast;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthManager;
import com.iqiyi.lemon.utils.DensityUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

public abstract class BaseUiFragment extends BaseFragment {
    private UiToast mToast;
    /**
     * Raw screen width from DensityUtil, filled in by initView; it is 0 until initView runs.
     */
    protected int screenWidth;
    private float uiDpScale;


    @Override
    public String getStatisticPage() {
        return super.getStatisticPage();
    }

    @Override
    public String getStatisticCe() {
        return super.getStatisticCe();
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        logDebug("initView()");
        //默认使用竖屏
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Looper.getMainLooper().getThread().setPriority(Thread.MAX_PRIORITY);

        mToast = new UiToast(getActivity());
        screenWidth = DensityUtil.getScreenOriginalWidth(getContext());
        // Every hook except dispatchKeyEvent returns false, so the back key is the only event this
        // interceptor acts on.
        setDispatchInterceptor(new DispatchInterceptor() {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Only the release (ACTION_UP) of the back key is routed, so one press and release
                // calls onBackPressed once. Its result becomes this hook's result.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return BaseUiFragment.this.onBackPressed();
                }
                return false;
            }

            @Override
            public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                return false;
            }

            @Override
            public boolean dispatchTrackballEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean dispatchGenericMotionEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                QiyiLog.d(BaseUiFragment.this.tag(), "onKeyDown : " + keyCode + ", " + event.getAction());
                return false;
            }
        });
        // Scale factor for getPx: screen width divided by 375. For example, a 1080-pixel-wide
        // screen gives 2.88.
        uiDpScale = DensityUtil.getScreenOriginalWidth(getContext()) / 375f;
    }

    /**
     * Hook for the back-key release routed by the interceptor in initView; the base version
     * returns false.
     */
    protected boolean onBackPressed() {
        return false;
    }

    public void showLoadingView() {
    }

    public void hideLoadingView() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        logDebug("onHiddenChanged:hidden = " + hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        logDebug("setUserVisibleHint:isVisibleToUser " + isVisibleToUser);
    }

    protected void logError(String logContent) {
        QiyiLog.e(tag(), logContent);
    }

    protected void logDebug(String logContent) {
    }

    @Override
    protected String tag() {
        return "BaseUiFragment";
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause cancels the toast and sets it to null, so it is rebuilt here whenever the
        // fragment resumes.
        if (mToast == null) {
            mToast = new UiToast(getActivity());
        }
        logDebug("onResume:getUserVisibleHint = " + getUserVisibleHint());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops a pending local toast from staying on screen after the page leaves
        // the foreground. Until onResume recreates it, the null check in showLocalToast skips
        // showing.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        logDebug("onAttach()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        logDebug("onDetach()");
    }

    public void obtainMessage(int requestCode, Object object) {
        logDebug("obtainMessage:requestCode = " + requestCode);
    }

    public void obtainMessage(int requestCode, Object object, RvCallBack rvCallBack) {
    }

    /**
     * All four showLocalToast overloads reuse the single mToast, changing its text each call. The
     * overloads without a center flag force setShownInCenter(false).
     */
    public void showLocalToast(String text) {
        if (mToast != null) {
            mToast.setText(text);
            mToast.setShownInCenter(false);
            mToast.show();
        }
    }

    public void showLocalToast(int resId) {
        if (mToast != null) {
            mToast.setText(resId);
            mToast.setShownInCenter(false);
            mToast.show();
        }
    }

    public void showLocalToast(String text, boolean isShowInCenter) {
        if (mToast != null) {
            mToast.setText(text);
            mToast.setShownInCenter(isShowInCenter);
            mToast.show();
        }
    }

    public void showLocalToast(int resId, boolean isShowInCenter) {
        if (mToast != null) {
            mToast.setText(resId);
            mToast.setShownInCenter(isShowInCenter);
            mToast.show();
        }
    }

    /**
     * 检查用户信息之后再进行跳转
     */
    public void startActivityAfterCheckAuth(String urlScheme) {
        // checkUserInfo gives its results through RxJava. filter drops any result whose
        // isUserInfoComplete is false, so the subscriber starts the activity only for a complete
        // profile and otherwise does nothing.
        InfoAuthManager.getInstance().checkUserInfo(this)
                .filter(new Predicate<InfoAuthManager.CheckUserInfoResult>() {
                    @Override
                    public boolean test(InfoAuthManager.CheckUserInfoResult checkUserInfoResult) throws Exception {
                        return checkUserInfoResult.isUserInfoComplete;
                    }
                })
                .subscribe(new Consumer<InfoAuthManager.CheckUserInfoResult>() {
                    @Override
                    public void accept(InfoAuthManager.CheckUserInfoResult checkUserInfoResult) throws Exception {
                        if (checkUserInfoResult.isUserInfoComplete) {
                            startActivity(urlScheme);
                        }
                    }
                });
    }

    /**
     * Builds a new UiToast from the activity on each call. It does not use mToast, so it is not
     * tied to the onPause/onResume cycle.
     */
    public void showGlobalToast(String text) {
        UiToast.makeText(getActivity(), text).show();
    }

    public void showGlobalToast(int resId) {
        UiToast.makeText(getActivity(), resId).show();
    }

    protected ViewGroup getWindow() {
        return (ViewGroup) getActivity().getWindow().getDecorView();
    }

    protected int dip2px(float dipValue) {
        return DensityUtil.dip2px(getContext(), dipValue);
    }

    /**
     * Scales a size by uiDpScale and truncates the result. With a scale of 2.88, getPx(100)
     * returns 288 and getPx(10.5f) returns 30 (30.24 truncated). Before initView runs, the scale
     * is 0, so the result is 0.
     */
    protected int getPx(float pxValue) {
        return (int) (pxValue * uiDpScale);
    }

    /**
     * Returns the first child of the android.R.id.content frame, which is the view the activity
     * set as its content.
     */
    protected View getRootView() {
        return ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Callback carrying a result code and data; it is the type taken by the three-argument
     * obtainMessage.
     */
    public interface RvCallBack {
        void OnFinished(int resCode, Object data);
    }

    /**
     * Reports a click using the ce and page values from getStatisticCe and getStatisticPage, so a
     * subclass sets its page by overriding those two getters.
     */
    public void onRseatClick(String block, String rseat) {
        StatisticService.getInstance().OnRseatClick(getStatisticCe(), getStatisticPage(), block, rseat);
        logDebug("onRseatClick:ce = " + getStatisticCe() + ",rpage = " + getStatisticPage() + ",block = " + block + ",rseat = " + rseat);
    }

    public void onRseatClickAlbum(String block, String rseat, String albumId) {
        StatisticService.getInstance().OnRseatClickAlbum(getStatisticCe(), getStatisticPage(), block, rseat, albumId);
        logDebug("onRseatClickAlbum:ce = " + getStatisticCe() + ",rpage = " + getStatisticPage() + ",block = " + block + ",rseat = " + rseat);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logDebug("onActivityResult:requestCode = " + requestCode + ",resultCode = " + resultCode + (data == null ? ",intent = null" : ",intent != null"));
    }
}
