/*
 * Shows a floating "back to the calling app" popup after another app launches this one through a
 * URI carrying query parameters. `PopLayerObserver` feeds each created activity's intent to
 * `storeBackPopInfo`, which stores action, content, package and source id.
 * `setPackageName`/`setSourceId` then call `prepare`, which parses the JSON config once on a
 * background job. `updateBackPopInfo` merges the matching config entry into the shared
 * `BackPopupInfo` and posts a message to a main-looper handler, which shows or refreshes the
 * window only while an anchor view is set. A plugin process copies the same state from a content
 * provider, and close, back or an enter-background broadcast dismiss the window and clear the ids.
 */
package org.velreren.context.back;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.jobquequ.JobManagerUtils;
import org.velreren.basecore.utils.FileUtils;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.basecore.widget.backpopupwindow.BackPopupWindow;
import org.velreren.context.QyContext;
import org.velreren.context.provider.QyContextProvider;
import org.velreren.pluginlibrary.runtime.PluginManager;
import org.velreren.pluginlibrary.utils.ContextUtils;

public class BackPopLayerManager {

    private static final String TAG = "BackPopLayerManager";
    /**
     * Created lazily by `getInstance`, with no locking around the null check.
     */
    private static BackPopLayerManager sInstance;

    private static final int MSG_SHOW_BACK_LAYER = 1;
    private static final int MSG_DISMISS_BACK_LAYER = 2;
    private static final int MSG_POP_INFO_UPDATE = 3;

    /**
     * Fallback config array, used whenever neither shared preferences nor the resource-directory
     * file yields config JSON; it uses the same keys that `loadJsonConfig` reads.
     */
    private static final String LOCAL_JSON_CONFIG = "[{\"content\":\"返回百度\","
            + "\"logo\":\"http://pic0.img.example/common/lego/20180727/c09cd297ace74fb8ad68c3fa743be5e2"
            + ".png\","
            + "\"sid\":\"c806e7c6\",\"display_page\":\"1\",\"package\":\"com.baidu.searchbox\","
            + "\"bundle_id\":\"com.baidu.BaiduMobile\",\"show_close\":\"0\"},{\"content\":\"浏览器\",\"sid"
            + "\":\"9a06d7c3\",\"display_page\":\"1\",\"package\":\"com.android.browser\","
            + "\"show_close\":\"1\"},{\"content\":\"浏览器\",\"sid\":\"m16vpomd\",\"display_page\":\"0\","
            + "\"package\":\"com.vivo.browser\",\"show_close\":\"1\"},{\"content\":\"聚好看\",\"sid"
            + "\":\"KPTTG3wT\",\"display_page\":\"1\",\"package\":\"com.hisense.ms.fly2tv\",\"bundle_id"
            + "\":\"com.hisense.HsShare3P5\",\"show_close\":\"1\"},{\"content\":\"返回百度\","
            + "\"logo\":\"http://pic2.img.example/common/lego/20180906/402d8c2cf1464161a719e9f16ab350f1"
            + ".png\",\"sid\":\"4271d881\",\"display_page\":\"1\",\"package\":\"com.baidu.searchbox\","
            + "\"bundle_id\":\"com.baidu.BaiduMobile\",\"show_close\":\"0\","
            + "\"logo_webp\":\"http://pic2.img.example/common/lego/20180906/402d8c2cf1464161a719e9f16ab350f1"
            + ".webp\"}]";

    /**
     * Name of the file inside `mResDir` that `getLegacyConfig` reads; it holds a JSON object whose
     * "back_3rdapp" string is the config array.
     */
    private static final String THIRD_APP_CONFIG_JSON = "third_app_config";
    //sharepreference key
    public static final String THIRD_APP_JSON_KEY = "third_app_float_json";
    /**
     * Shared-preferences key holding the resource directory, which `fixResourceDir` may narrow to
     * its "thirdapp" subdirectory.
     */
    public static final String THIRD_APP_RES_DIR = "third_app_res_dir";
    /**
     * Base directory for relative logo and background file names and for the legacy config file;
     * it is reset on every `prepare`.
     */
    private String mResDir;
    /**
     * Cleared after the first successful parse, so later `prepare` calls only re-run
     * `updateBackPopInfo` against the cached `mAppConfigs`.
     */
    private boolean mShouldLoadJson = true;

    /**
     * Primary lookup key into `mAppConfigs`; an empty value makes `updateBackPopInfo` return
     * early, and `release` empties it.
     */
    private String mSourceId;
    private String mPackageName;
    /**
     * Shared state read by the window builder and, through the provider, by plugin processes; this
     * class fills it from URIs and config.
     */
    private BackPopupInfo mBackPopupInfo;
    private BackPopupWindow mBackPopupWindow;
    private View mAnchorView;
    private IEventListener mEventListener;
    /**
     * Set true when the window is dismissed and false when it is shown, so it reports a dismissal
     * after the latest show.
     */
    private boolean isPopWindowsHasShowed = false;
    private PopLayerObserver mObserver;
    //launch page state
    private boolean mAllowShow = false;
    /**
     * Activity class name recorded when a valid launch URI arrives; `isSamePage` compares pages
     * against it and against `mLaunchTag`.
     */
    private String mLaunchPage = "";
    private String mLaunchTag = "";

    public static final String BIZ_PLAYER_TAG = "Player";
    public static final String BIZ_HOTSPOT_TAG = "Hotspot";
    public static final String BIZ_HOME_TAG = "Home";
    public static final String BIZ_WEBVIEW_TAG = "Webview";

    /**
     * key: sourceId/package, value: property config
     */
    private Map<String, BackToAppConfig> mAppConfigs;

    /**
     * Private so that all callers share one instance through `getInstance`.
     */
    private BackPopLayerManager() {
        mBackPopupInfo = new BackPopupInfo();
        mAppConfigs = new HashMap<>();
        mObserver = new PopLayerObserver();
    }

    /**
     * Listens to lifecycle events from both regular and plugin activities. Only plugin processes
     * watch the provider URI, because the main process is the one that writes to it. It also
     * registers the enter-background receiver.
     */
    public void registerObserver(Application application) {
        application.registerActivityLifecycleCallbacks(mObserver);
        PluginManager.registerActivityLifecycleCallbacks(mObserver);
        if (QyContext.isPluginProcess(application)) {
            registerBackObserver(application);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velreren.video.action.ENTER_BACKGROUND");
        application.registerReceiver(mReceiver, filter);
    }

    public static BackPopLayerManager getInstance() {
        if (sInstance == null) {
            sInstance = new BackPopLayerManager();
        }
        return sInstance;
    }

    public BackPopupInfo getBackPopupInfo() {
        return mBackPopupInfo;
    }

    /**
     * Runs the first JSON parse off the calling thread. In that case `updateBackPopInfo` runs on
     * the job thread, and only its final handler message reaches the main thread. After the first
     * parse the update runs synchronously on the caller's thread.
     */
    public void prepare(final Context context) {
        this.mResDir = fixResourceDir(SharedPreferencesFactory.get(context, THIRD_APP_RES_DIR, ""));
        DebugLog.v(TAG, "prepare data, res dir=", mResDir);
        if (mShouldLoadJson) {
            JobManagerUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadJsonConfig(context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, TAG);
        } else {
            updateBackPopInfo();
        }
    }

    /**
     * Falls back to `LOCAL_JSON_CONFIG` at every failure: missing directory, missing file, empty
     * file, unparseable JSON or an empty "back_3rdapp" value.
     */
    private String getLegacyConfig() {
        DebugLog.v(TAG, "json from fusion switch is empty, load from old local data");
        File resDir = new File(mResDir);
        if (!resDir.exists() || !resDir.isDirectory()) {
            DebugLog.v(TAG, "res dir not exist or not a directory, ", resDir);
            return LOCAL_JSON_CONFIG;
        }

        File jsonFile = new File(resDir, THIRD_APP_CONFIG_JSON);
        if (!jsonFile.exists() || !jsonFile.isFile()) {
            DebugLog.v(TAG, "json file not exist or not a file");
            return LOCAL_JSON_CONFIG;
        }

        String content = FileUtils.fileToString(jsonFile.getAbsolutePath());
        if (TextUtils.isEmpty(content)) {
            DebugLog.v(TAG, "json config is empty, just return");
            return LOCAL_JSON_CONFIG;
        }
        String backJson = null;
        try {
            // The file is expected to be an object whose "back_3rdapp" value is itself a JSON
            // array string, which `loadJsonConfig` then parses.
            JSONObject rootJson = new JSONObject(content);
            backJson = rootJson.optString("back_3rdapp");
        } catch (JSONException e) {
            //do nothing
        }
        if (TextUtils.isEmpty(backJson)) {
            return LOCAL_JSON_CONFIG;
        }
        return backJson;
    }

    @SuppressWarnings("CheckResult")
    private void loadJsonConfig(Context context) throws JSONException {
        String jsonData = SharedPreferencesFactory.get(context, THIRD_APP_JSON_KEY, "");
        if (TextUtils.isEmpty(jsonData)) {
            //fusion switch is empty, use local json
            DebugLog.v(TAG, "json from fusion switch is empty, use local json config");
            jsonData = getLegacyConfig();
        }

        JSONArray rootArray = new JSONArray(jsonData);
        DebugLog.v(TAG, "parse json data start......");
        // Non-object items are skipped.
        for (int index = 0; index < rootArray.length(); index++) {
            JSONObject configJson = rootArray.optJSONObject(index);
            if (configJson == null) continue;
            BackToAppConfig appConfig = new BackToAppConfig();
            appConfig.sourceId = configJson.optString("sid", "");
            appConfig.packageName = configJson.optString("package", "");
            appConfig.background = configJson.optString("background", "");
            appConfig.logo = configJson.optString("logo", "");
            appConfig.content = configJson.optString("content", "");
            // A missing "show_close" defaults to "1" (close button shown), and a missing
            // "display_page" defaults to "0" (launch page only); any value other than "1" counts
            // as false.
            appConfig.showCloseBtn = configJson.optString("show_close", "1").equals("1");
            appConfig.displayAllPage = configJson.optString("display_page", "0").equals("1");

            // Each entry is stored under both its sid and its package. For example,
            // {"sid":"abc","package":"com.example.app"} is found by either key. An entry with no
            // sid uses its package as sid, and a later entry overwrites an earlier one under a
            // shared key.
            if (TextUtils.isEmpty(appConfig.sourceId)) {
                appConfig.sourceId = appConfig.packageName;
            }
            if (!TextUtils.isEmpty(appConfig.sourceId)) {
                mAppConfigs.put(appConfig.sourceId, appConfig);
            }
            if (!TextUtils.isEmpty(appConfig.packageName)) {
                mAppConfigs.put(appConfig.packageName, appConfig);
            }
        }
        mShouldLoadJson = false;
        DebugLog.v(TAG, "parse json data end......");
        updateBackPopInfo();
    }

    /**
     * With resDir "/data/x", the result is "/data/x/thirdapp" if that directory exists, otherwise
     * "/data/x".
     */
    private String fixResourceDir(String resDir) {
        if (TextUtils.isEmpty(resDir)) return "";
        File json = new File(resDir, "thirdapp");
        if (!json.exists() || !json.isDirectory()) {
            return resDir;
        }
        return json.getAbsolutePath();
    }

    /**
     * Looks up the config by source id first and by package name second, because a URI may carry
     * only a package. The handler message is sent even when no entry matches, so a visible window
     * refreshes with the URI-supplied content.
     */
    private void updateBackPopInfo() {
        if (TextUtils.isEmpty(mSourceId)) {
            DebugLog.v(TAG, "mSourceId is emtpy, no need to update backPopInfo");
            return;
        }

        BackToAppConfig backToAppConfig;
        backToAppConfig = mAppConfigs.get(mSourceId);
        if (backToAppConfig == null) {
            backToAppConfig = mAppConfigs.get(mPackageName);
        }
        if (backToAppConfig != null) {
            if (!TextUtils.isEmpty(backToAppConfig.packageName)) {
                mBackPopupInfo.setPackage(backToAppConfig.packageName);
            }
            mBackPopupInfo.setContent(backToAppConfig.content);
            // A logo value starting with "http" is passed on as a URL. Any other value is a file
            // name relative to `mResDir` and is decoded to a drawable only if that file exists.
            if (TextUtils.isEmpty(backToAppConfig.logo) || !backToAppConfig.logo.startsWith("http")) {
                File logoFile = new File(mResDir, backToAppConfig.logo);
                if (logoFile.exists() && logoFile.isFile()) {
                    Bitmap logoBp = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
                    if (logoBp != null) mBackPopupInfo.setLogo(new BitmapDrawable(logoBp));
                }
            } else {
                mBackPopupInfo.setLogo(backToAppConfig.logo);
            }
            // The background is only ever a local file under `mResDir`; it is left unchanged when
            // the file is missing or fails to decode.
            File backgroundFile = new File(mResDir, backToAppConfig.background);
            if (backgroundFile.exists() && backgroundFile.isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(backgroundFile.getAbsolutePath());
                if (bitmap != null) {
                    mBackPopupInfo.setBackground(new BitmapDrawable(bitmap));
                }
            }
            mBackPopupInfo.mShowClose = backToAppConfig.showCloseBtn;
            mBackPopupInfo.mDisplayAll = backToAppConfig.displayAllPage;
        }
        DebugLog.v(TAG, "updateBackPopInfo end, ", mBackPopupInfo.toString());
        mHandler.sendEmptyMessage(MSG_POP_INFO_UPDATE);
    }

    public void setEventListener(IEventListener listener) {
        this.mEventListener = listener;
    }

    /**
     * Mirrors `storeBackPopInfo` for plugin processes, reading the main process's `BackPopupInfo`
     * through the provider. It uses the original context for the setters that trigger `prepare`.
     */
    private void obtainBackPopInfo(Context context) {
        BackPopupInfo backPopupInfo = (BackPopupInfo) QyContextProvider.obtain(context, "backpop_info");
        //某些情况下得不到backPopupInfo对象
        if (backPopupInfo == null) return;

        DebugLog.v(TAG, "update backpop info from main process");
        Context wrappedContext = ContextUtils.getOriginalContext(context);
        String action = backPopupInfo.mAction;
        String content = backPopupInfo.mContent;
        String packageName = backPopupInfo.mPackageName;
        String sourceId = backPopupInfo.mSourceId;
        // The action and content pair is applied only when both are present. The package or sid
        // branch triggers a config lookup, and `mAllowShow` is recomputed afterwards.
        if (!StringUtils.isEmpty(action) && !StringUtils.isEmpty(content)) {
            setBaseInfo(action, content);
        }
        if (!StringUtils.isEmpty(packageName) || !StringUtils.isEmpty(sourceId)) {
            setPackageName(wrappedContext, packageName);
            setSourceId(wrappedContext, sourceId);
            setAction(action);
        }
        mAllowShow = mBackPopupInfo.hasAction();
    }

    /**
     * The observer's handler uses the main looper, so `onChange` and `obtainBackPopInfo` run on
     * the main thread. Registration with descendants disabled means only the exact URI notifies
     * it.
     */
    private void registerBackObserver(final Context context) {
        DebugLog.v(TAG, "register content observer for plugin process");
        final Uri backUri = QyContextProvider.buildUri(context, "backpop_info");
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public boolean deliverSelfNotifications() {
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                try {
                    // A `SecurityException` from the cross-process provider read is caught so the
                    // notification callback does not crash the process.
                    if (uri.equals(backUri)) {
                        obtainBackPopInfo(context);
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        };
        context.getContentResolver().registerContentObserver(backUri, false, observer);
    }

    /**
     * Reads "content", "deeplink" (falling back to "action"), "package" and "sid" from the
     * intent's data URI. A missing URI leaves all state untouched, and any exception during
     * parsing is swallowed.
     */
    public void storeBackPopInfo(Activity activity, Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        Uri uri = intent.getData();
        try {
            String content = uri.getQueryParameter("content");
            String action = uri.getQueryParameter("deeplink");
            if (TextUtils.isEmpty(action)) {
                action = uri.getQueryParameter("action");
            }
            String packageName = uri.getQueryParameter("package");
            String sourceId = uri.getQueryParameter("sid");
            if (!StringUtils.isEmpty(action) && !StringUtils.isEmpty(content)) {
                setBaseInfo(action, content);
            }
            // `setPackageName` runs before `setSourceId`, so an explicit sid replaces the
            // package-based default. For ?package=com.example.app&sid=abc on a first launch,
            // mSourceId becomes "com.example.app" and then "abc", and each step calls `prepare`.
            if (!StringUtils.isEmpty(packageName) || !StringUtils.isEmpty(sourceId)) {
                setPackageName(activity, packageName);
                setSourceId(activity, sourceId);
                setAction(action);
            }
            mAllowShow = mBackPopupInfo.hasAction();
            // The launch page and its tag are recorded only for URIs that yield an action. In the
            // main process a provider change notification makes plugin-process observers pull the
            // new state.
            if (mAllowShow) {
                mLaunchPage = activity.getClass().getName();
                mLaunchTag = associateActivityWithBiz(mLaunchPage);
                if (QyContext.isMainProcess(activity)) {
                    //通知插件进程的observer更新backpop信息
                    activity.getContentResolver().notifyChange(QyContextProvider.buildUri(activity,
                            "backpop_info"), null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Suffix checks come before the substring check, so "a.PlayerActivity" maps to Player even if
     * its package contains "webview". "a.MyWebViewActivity" maps to Webview through the lowercase
     * match, and unmatched names map to "".
     */
    private String associateActivityWithBiz(String pageName) {
        if (TextUtils.isEmpty(pageName)) return "";

        if (pageName.endsWith("PlayerActivity")) {
            return BIZ_PLAYER_TAG;
        }
        if (pageName.endsWith("MainActivity")) {
            return BIZ_HOME_TAG;
        }

        if (pageName.toLowerCase().contains("webview") || pageName.endsWith("ADActivity")) {
            return BIZ_WEBVIEW_TAG;
        }

        return "";
    }

    /**
     * Empty ids are ignored so they cannot clear an existing id. Each accepted id re-runs
     * `prepare` to refresh the popup info.
     */
    public void setSourceId(Context context, String sourceId) {
        if (TextUtils.isEmpty(sourceId)) {
            DebugLog.v(TAG, "sourceId is empty then return");
            return;
        }
        this.mSourceId = sourceId;
        mBackPopupInfo.setSourceId(sourceId);
        prepare(context);
    }

    /**
     * When no source id exists yet, the package name doubles as the source id, so
     * `updateBackPopInfo` has a key to look up.
     */
    public void setPackageName(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DebugLog.v(TAG, "packageName is empty then return");
            return;
        }
        this.mPackageName = packageName;
        mBackPopupInfo.setPackage(packageName);
        if (TextUtils.isEmpty(mSourceId)) {
            setSourceId(context, packageName);
        } else {
            prepare(context);
        }
    }

    public void setAction(String action) {
        mBackPopupInfo.setAction(action);
    }

    public void setBaseInfo(String action, String content) {
        mBackPopupInfo.setAction(action);
        mBackPopupInfo.setContent(content);
    }

    /**
     * A display-all config shows the window on any activity. Otherwise it appears only on the
     * launch page, judged by `isSamePage` using the class name or the caller's tag.
     */
    public void showBackPopLayer(Activity activity, String launchPage) {
        if (!mAllowShow) {
            DebugLog.v(TAG, "mAllowShow is false, disable it");
            return;
        }
        View anchorView = activity.getWindow().getDecorView();
        if (mBackPopupInfo.mDisplayAll) {
            showBackPopLayer(anchorView);
        } else {
            String page = activity.getClass().getName();
            if (isSamePage(page, launchPage)) {
                showBackPopLayer(anchorView);
            } else {
                DebugLog.v(TAG, "launchPage is not same, do not show");
            }
        }
    }

    /**
     * Matches on the exact class name, or on the caller's tag once a launch page is recorded. For
     * example, after a launch from "a.PlayerActivity", another activity passing "Player" also
     * matches.
     */
    private boolean isSamePage(String currentPage, String pageTag) {
        //页面类名不同时，用pageTag来判断
        if (TextUtils.equals(currentPage, mLaunchPage)) return true;
        if (!TextUtils.isEmpty(mLaunchPage)) {
            if (TextUtils.equals(pageTag, mLaunchTag)) return true;
        }
        return false;
    }

    /**
     * The anchor is stored before messaging because the handler ignores show requests when
     * `mAnchorView` is null.
     */
    public void showBackPopLayer(View anchorView) {
        mAnchorView = anchorView;
        mHandler.sendEmptyMessage(MSG_SHOW_BACK_LAYER);
    }

    public void dismissBackPopLayerGlobal() {
        dismissBackPopLayer(true);
    }

    public void dismissBackPopLayer() {
        dismissBackPopLayer(false);
    }

    /**
     * A non-global dismiss is ignored while the config shows on all pages, so one page leaving
     * does not hide it. The pause handling uses the global form, and the next resume shows it
     * again.
     */
    public void dismissBackPopLayer(boolean global) {
        if (global || !mBackPopupInfo.mDisplayAll) {
            mAnchorView = null;
            mHandler.sendEmptyMessage(MSG_DISMISS_BACK_LAYER);
        } else {
            DebugLog.v(TAG, "cannot dismiss due to global show");
        }
    }

    /**
     * A window already showing in the same root view is kept and only its content refreshed.
     * Otherwise the old one is dismissed, which nulls it, so a new window is built for the new
     * root. Showing is posted to the anchor so it runs after the view's pending work.
     */
    private void showBackPopupWindowIfNeed() {
        boolean sameParent = false;
        if (mBackPopupWindow != null && mBackPopupWindow.isShowing()) {
            View parent = mBackPopupWindow.getParent();
            if (mAnchorView.getRootView() == parent) {
                sameParent = true;
            }
        }
        if (sameParent) {
            DebugLog.v(TAG, "popupwindow is already display in window, just update");
        } else {
            dismissBackPopupWindowIfNeed();
        }
        if (mBackPopupInfo.shouldShow()) {
            createBackPopupWindowIfNeed(mAnchorView.getRootView());
            mAnchorView.post(new Runnable() {
                @Override
                public void run() {
                    // Re-checked inside the posted runnable because a dismiss may have nulled the
                    // window before it runs.
                    if (mBackPopupWindow != null && !mBackPopupWindow.isShowing()) {
                        DebugLog.v(TAG, "show popupwindow");
                        mBackPopupWindow.show();
                        isPopWindowsHasShowed = false;
                        if (mEventListener != null) mEventListener.onShow();
                    }
                }
            });
        }
    }

    /**
     * Reuses an existing window and reapplies all content each time, so config updates reach a
     * window that is already visible. A logo URL takes precedence over a decoded drawable.
     */
    private void createBackPopupWindowIfNeed(View anchorView) {
        if (mBackPopupWindow == null) {
            mBackPopupWindow = new BackPopupWindow(anchorView);
        }
        mBackPopupWindow.setContentText(mBackPopupInfo.mContent);
        if (!TextUtils.isEmpty(mBackPopupInfo.mLogoUrl)) {
            mBackPopupWindow.setContentLogo(mBackPopupInfo.mLogoUrl);
        } else {
            mBackPopupWindow.setContentLogo(mBackPopupInfo.mLogoDrawable);
        }

        mBackPopupWindow.setBackground(mBackPopupInfo.mBackgroundDrawable);
        mBackPopupWindow.setCloseBtnVisibility(mBackPopupInfo.mShowClose);

        // Both buttons dismiss and release, so the popup stays gone until a new launch URI sets
        // the ids again.
        mBackPopupWindow.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventListener != null) mEventListener.onCloseClick(v);
                dismissBackPopupWindowIfNeed();
                release();
            }
        });
        mBackPopupWindow.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBackPopupInfo.goBackThirdParty(v.getContext());
                if (mEventListener != null) mEventListener.onBackClick(v);
                dismissBackPopupWindowIfNeed();
                release();
            }
        });
    }

    /**
     * Nulling the window after dismissal forces the next show to build a fresh window bound to the
     * current root view.
     */
    private void dismissBackPopupWindowIfNeed() {
        if (mBackPopupWindow != null && mBackPopupWindow.isShowing()) {
            DebugLog.v(TAG, "dismiss popupWindow");
            mBackPopupWindow.dismiss();
            isPopWindowsHasShowed = true;
            mBackPopupWindow = null;
            if (mEventListener != null) mEventListener.onDismiss();
        }
    }

    public boolean isPopWindowsHasShowed(){
        return isPopWindowsHasShowed;
    }

    /**
     * Clearing the ids makes later `updateBackPopInfo` calls return early. The listener is
     * dropped, so callers must set it again for the next launch.
     */
    private void release() {
        mAnchorView = null;
        mBackPopupInfo.close();
        mSourceId = "";
        mPackageName = "";
        mEventListener = null;
    }

    /**
     * Runs on the main looper so all window operations happen on the UI thread, even when
     * triggered from the config job thread. Show and update messages are ignored after a dismiss
     * has cleared `mAnchorView`.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_BACK_LAYER:
                    DebugLog.v(TAG, "receive MSG_SHOW_BACK_LAYER");
                    if (mAnchorView != null) {
                        showBackPopupWindowIfNeed();
                    }
                    break;
                case MSG_DISMISS_BACK_LAYER:
                    DebugLog.v(TAG, "receive MSG_DISMISS_BACK_LAYER");
                    dismissBackPopupWindowIfNeed();
                    break;
                case MSG_POP_INFO_UPDATE:
                    DebugLog.v(TAG, "receive MSG_POP_INFO_UPDATE");
                    if (mAnchorView != null) {
                        showBackPopupWindowIfNeed();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public interface IEventListener {
        void onShow();

        void onDismiss();

        void onCloseClick(View view);

        void onBackClick(View view);
    }

    /**
     * Parsed form of one config array entry; its defaults match the defaults `loadJsonConfig`
     * applies.
     */
    private class BackToAppConfig {
        String sourceId;
        String packageName;
        String content;
        String logo;
        String background;
        boolean showCloseBtn = true;
        boolean displayAllPage = false;
    }

    /**
     * Registered without a handler, so `onReceive` runs on the main thread and can dismiss the
     * window directly.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.velreren.video.action.ENTER_BACKGROUND".equals(intent.getAction())) {
                dismissBackPopupWindowIfNeed();
                release();
            }
        }
    };

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private class PopLayerObserver implements Application.ActivityLifecycleCallbacks {

        // Limits the provider query to the first created activity in a plugin process; later
        // changes arrive through the content observer.
        private boolean queryPopupInfo = false;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            DebugLog.v(TAG, "onActivityCreated");
            // Called for every created activity, but state changes only when that activity's
            // intent data carries the expected parameters.
            storeBackPopInfo(activity, activity.getIntent());
            if (!queryPopupInfo && QyContext.isPluginProcess(activity)) {
                obtainBackPopInfo(activity);
                queryPopupInfo = true;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            DebugLog.v(TAG, "onActivityResumed");
            // Automatic show and dismiss apply only to display-all configs. Launch-page-only
            // popups depend on callers invoking `showBackPopLayer`.
            if (shouldDisplay()) {
                showBackPopLayer(activity, "");
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            DebugLog.v(TAG, "onActivityPaused");
            if (shouldDisplay()) {
                dismissBackPopLayerGlobal();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        private boolean shouldDisplay() {
            return mBackPopupInfo.mDisplayAll;
        }
    }

}
