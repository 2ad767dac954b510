/*
 * Base fragment for the app's screens: subclasses give a layout id and initView, and onCreateView
 * inflates the layout and hands it to them. It reads the page URI from the fragment's arguments or
 * the host activity's intent and parses query parameters from it. It launches activities from
 * Intents or from URL strings resolved by the application's URL mapping manager, turning launch
 * failures into a false return. It also sends a page statistic on each resume unless a subclass
 * opts out, using the ce value captured in onCreate.
 */
package com.iqiyi.lemon.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.activity.DispatchInterceptor;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.service.statistics.StatisticUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.Map;

public abstract class BaseFragment extends Fragment {
    /**
     * Set once during construction from the subclass's tag(), before subclass fields exist, so
     * tag() should return a constant.
     */
    protected final String TAG = tag();//子类必须重写
    /**
     * Holds the container passed to onCreateView, not the inflated view; it stays null before that
     * call and when there is no container.
     */
    protected ViewGroup rootView = null;

    protected abstract String tag();

    protected Uri getUri() {
        // A Uri stored under PARAM_KEY_URI in the arguments takes precedence over the host
        // intent's data. Null results when there is no such argument and either there is no host
        // or its intent has no data.
        Bundle bundle = getArguments();
        if (bundle != null) {
            Uri uri = bundle.getParcelable("PARAM_KEY_URI");
            if (uri != null) {
                QiyiLog.d(tag(), "getUri : from arguments : " + uri.toString());
                return uri;
            }
        }

        FragmentActivity fa = getActivity();
        if (fa != null) {
            Uri uri = fa.getIntent().getData();
            QiyiLog.d(tag(), "getUri : from arguments : " + uri);
            return uri;
        }

        return null;
    }

    protected String getSchemeParams(Uri uri, String name) {
        if (uri == null) {
            return null;
        }
        // Uses the decoded query, so values come back already unescaped; a null uri or an absent
        // key gives null.
        String query = uri.getQuery();
        Map<String, String> params = StringUtil.parseQuery(query);
        return params.containsKey(name) ? params.get(name) : null;
    }

    protected String getSchemeParams(String name) {
        // Unlike the Uri overload, this parses the still-encoded query and decodes each value with
        // Uri.decode afterwards, so escapes are undone only after parseQuery has split the text.
        String query = getUri().getEncodedQuery();
        Map<String, String> params = StringUtil.parseQuery(query);
        return params.containsKey(name) ? Uri.decode(params.get(name)) : null;
    }

    protected long getLongSchemeParams(String name) {
        String value = getSchemeParams(name);
        // A missing or non-numeric value makes Long.parseLong throw NumberFormatException, so
        // callers must know the key holds a number.
        return Long.parseLong(value);
    }

    public void onNewIntent(Uri uri) {
    }

    protected boolean setDispatchInterceptor(DispatchInterceptor dispatchInterceptor) {
        FragmentActivity fa = getActivity();
        // Returns false and installs nothing when there is no host or the host is not a
        // BaseActivity.
        if (fa != null && fa instanceof BaseActivity) {
            BaseActivity ba = (BaseActivity) fa;
            ba.setDispatchInterceptor(dispatchInterceptor);
            return true;
        }

        return false;
    }

    protected void setActivityResult(int result) {
        Activity a = getActivity();
        if (a != null) {
            a.setResult(result);
        }
    }

    public void finishActivity() {
        Activity a = getActivity();
        if (a != null) {
            a.finish();
        }
    }

    protected String getStatisticCe() {
        return statisticCe;
    }

    /**
     * Reads "prseat" from the current URI's query and gives null when the key is absent or when
     * getUri() returns null.
     */
    protected String getParentRSeat() {
        Uri uri = getUri();
        if (uri == null) {
            return null;
        }
        String query = uri.getQuery();
        Map<String, String> params = StringUtil.parseQuery(query);
        return params.containsKey("prseat") ? params.get("prseat") : null;
    }

    protected boolean startActivitySafely(Intent intent) {
        // Any Throwable from the launch, such as ActivityNotFoundException for an unresolvable
        // intent, is printed and reported as false instead of propagating.
        try {
            startActivity(intent);

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    protected boolean startActivitySafely(Intent intent, Bundle options) {
        try {
            startActivity(intent, options);

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    protected boolean startActivityForResultSafely(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    public boolean startActivity(String url) {
        // The mapping manager turns the URL into a Uri, and a null Uri or a missing host returns
        // false. The manager then builds the Intent for that Uri, and the launch goes through
        // startActivitySafely, so a failed start also returns false.
        LemonApplication application = LemonApplication.getInstance();
        Uri uri = application.getUrlMappingManager().parseUrlScheme(url);
        if (uri == null) {
            return false;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }

        Intent intent = application.getUrlMappingManager().handleUriActivity(activity, uri);
        return startActivitySafely(intent);
    }

    public boolean startActivity(String url, Bundle options) {
        LemonApplication application = LemonApplication.getInstance();
        // Same steps as startActivity(String), with options passed on to the launch.
        Uri uri = application.getUrlMappingManager().parseUrlScheme(url);
        if (uri == null) {
            return false;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }

        Intent intent = application.getUrlMappingManager().handleUriActivity(activity, uri);
        return startActivitySafely(intent, options);
    }

    public boolean startActivityForResult(String url, int requestCode) {
        LemonApplication application = LemonApplication.getInstance();
        // Same steps as startActivity(String), but the result comes back to this fragment's
        // onActivityResult under requestCode.
        Uri uri = application.getUrlMappingManager().parseUrlScheme(url);
        if (uri == null) {
            return false;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }

        Intent intent = application.getUrlMappingManager().handleUriActivity(activity, uri);
        return startActivityForResultSafely(intent, requestCode);
    }

    protected abstract int attachLayoutId();

    protected ActionBar getSupportActionBar() {
        try {
            // Gives null when the host is not an AppCompatActivity or there is no host, because
            // the resulting exception is caught.
            return ((AppCompatActivity) getActivity()).getSupportActionBar();
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return null;
    }

    private String statisticCe;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QiyiLog.i(tag(), "onCreate");
        // Captured on each onCreate, so getStatisticCe returns null before the first onCreate.
        statisticCe = StatisticUtil.getCe();
    }

    @Override
    public void onStart() {
        super.onStart();
        QiyiLog.i(tag(), "onStart");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        QiyiLog.i(tag(), "onCreateView");
        // Stores the container, not the view inflated below.
        rootView = container;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; initView binds it before it is returned.
        View view = inflater.inflate(attachLayoutId(), container, false);
        initView(view, inflater);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        QiyiLog.i(tag(), "onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        QiyiLog.i(tag(), "onResume");
        // Sends the page statistic on every resume, including returns from other screens, unless a
        // subclass overrides isSendPageStatisticDefault to send it itself.
        if (isSendPageStatisticDefault()) {
            sendPageStatistic();
        }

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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        QiyiLog.i(tag(), "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 初始化View : 在onCreateView中会 调用到
     *
     * @param view
     * @param inflater
     */
    protected abstract void initView(View view, LayoutInflater inflater);

    protected void runOnUiThread(Runnable runnable) {
        // Drops the runnable when it is null, when the fragment has no host or is detached, or
        // when the host is finishing.
        if (runnable != null && getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
            getActivity().runOnUiThread(runnable);
        }
    }

    //重写此函数,可以修改页面PGCUR;
    protected String getStatisticPage() {
        // Null by default; this is passed as the page argument to OnActionShow in
        // sendPageStatistic.
        return null;
    }

    /**
     * 是否默认发送PGPV
     * 默认是发送
     * 如果需要自己控制什么时候发送PGPV则重写此函数
     *
     * @return
     */
    protected boolean isSendPageStatisticDefault() {
        return true;
    }

    /**
     * 发送页面统计信息PGPV
     */
    public void sendPageStatistic() {
        // Reads the parent seat through getUri(); the seat is null when no URI is available,
        // including on each default onResume.
        StatisticService.getInstance().OnActionShow(getStatisticCe(), getStatisticPage(), getParentRSeat());
    }
}
