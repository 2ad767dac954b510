/*
 * Holds one version of a plugin: its metadata, download progress and lifecycle state. An instance
 * is built in one of three ways: from a JSON record, from package-manager info (PluginLiteInfo
 * plus PluginPackageInfoExt), or through the static create factories, which pick a subclass. Each
 * switchTo* method replaces mPluginState with a new state object, adjusts download fields or
 * errorCode when needed, and then notifies the single registered observer. toJsonStr writes the
 * same keys that the JSON constructor reads back, so the two must change together. update merges
 * newer metadata into an existing instance, and the download-policy methods throttle downloads
 * over mobile networks with a stored timestamp.
 */
package org.velreren.video.module.plugincenter.exbean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.plugin.config.PluginConfig;
import org.velreren.android.plugin.download.PluginDownloadObject;
import org.velreren.android.plugin.observer.IPluginObservable;
import org.velreren.basecore.utils.NetWorkTypeUtils;
import org.velreren.basecore.utils.NetworkStatus;
import org.velreren.context.QyContext;
import org.velreren.pluginlibrary.pm.PluginLiteInfo;
import org.velreren.pluginlibrary.pm.PluginPackageInfoExt;
import org.velreren.pluginlibrary.utils.PluginDebugLog;
import org.velreren.video.module.plugincenter.exbean.state.BasePluginState;
import org.velreren.video.module.plugincenter.exbean.state.DownloadFailedState;
import org.velreren.video.module.plugincenter.exbean.state.DownloadPausedState;
import org.velreren.video.module.plugincenter.exbean.state.DownloadedState;
import org.velreren.video.module.plugincenter.exbean.state.DownloadingState;
import org.velreren.video.module.plugincenter.exbean.state.InstallFailedState;
import org.velreren.video.module.plugincenter.exbean.state.InstalledState;
import org.velreren.video.module.plugincenter.exbean.state.InstallingState;
import org.velreren.video.module.plugincenter.exbean.state.OffLineState;
import org.velreren.video.module.plugincenter.exbean.state.OriginalState;
import org.velreren.video.module.plugincenter.exbean.state.UninstallFailedState;
import org.velreren.video.module.plugincenter.exbean.state.UninstalledState;
import org.velreren.video.module.plugincenter.exbean.state.UninstallingState;

/**
 * Natural ordering is the plugin version comparison from PluginConfig, so sorting instances orders
 * them by version. Java serialization covers every field except the transient observer.
 */
public class OnLineInstance implements Serializable, Comparable<OnLineInstance>, IPluginObservable {

    private static final String TAG = "OnLineInstance";
    /**
     * JSON keys shared by toJsonStr and the JSONObject constructor. Changing a string here means
     * JSON written earlier no longer fills that field when read back; the field silently gets its
     * optX default instead.
     */
    private static final String ID = "plugin_id";
    private static final String NAME = "plugin_name";
    private static final String CLASS_NAME = "class.name";
    /**
     * Unlike CLASS_NAME, this key is always written with the runtime class. create accepts either
     * key as its classField, so a caller can rebuild the actual subclass even when CLASS_NAME
     * recorded a different class.
     */
    protected static final String SELF_CLASS_NAME = "self_class.name";
    private static final String CRC = "crc";
    private static final String DESC = "desc";
    private static final String ICON_URL = "icon_url";
    private static final String PLUGIN_ICON_URL = "plugin_icon_url";
    private static final String URL = "url";
    private static final String TYPE = "type";
    private static final String VER = "ver";
    private static final String UNINSTALL_FLAG = "remove";
    private static final String AUTOUNINSTALL = "uninstall";
    private static final String PLUGIN_TOTAL_SIZE = "size";
    private static final String PLUGIN_PATH = "plugin_path";
    private static final String PACKAGENAME = "pak_name";
    private static final String LOCAL = "local";
    private static final String PLUGIN_VISIBLE = "invisible";
    private static final String SCRC = "scrc";
    private static final String SUFFIX_TYPE = "suffix_type";
    private static final String START_ICON = "start_icon";
    private static final String UPGRADE_TYPE = "upgrade_type";
    private static final String PLUGIN_VER = "plugin_ver";
    private static final String GRAY_VER = "plugin_gray_ver";
    private static final String SUPPORT_MIN_VERSION = "l_ver";
    private static final String PATCHES = "patch";
    private static final String PATCH_URL = "patch_url";
    private static final String PATCH_MD5 = "patch_md5";
    private static final String PATCH_MERGE_FAILED_VER = "patch_failed_ver";
    private static final String PRIORITY = "priority";
    private static final String RECOVERY_MODE = "p_r";
    /**
     * The next three keys feed the mobile-network download throttle in
     * allowedDownloadNotUnderWifi(boolean).
     */
    private static final String ALLOWED_DOWNLOAD_AUTO = "c_dl_at";
    private static final String ALLOWED_DOWNLOAD_NOT_UNDER_WIFI = "c_dl_mn";
    private static final String UPDATE_FREQUENCY = "dl_mn_step";
    /**
     * Stores the millisecond timestamp of the last mobile-network download grant, so the throttle
     * window survives a round trip through JSON.
     */
    private static final String PREVIOUS_ALLOWED_DOWNLOAD_NOT_UNDER_WIFI = "PREVIOUS_ALLOWED_DOWNLOAD_NOT_UNDER_WIFI";

    /**
     * Values of allowedDownloadNotUnderWifi, dispatched in the switch of
     * allowedDownloadNotUnderWifi(boolean). Any other value falls to the default branch and denies
     * the download.
     */
    private static final int ALLOWED_MOBILE_NET_TYPE_ALL = 0;
    private static final int ALLOWED_MOBILE_NET_TYPE_NONE = 1;
    private static final int ALLOWED_MOBILE_NET_TYPE_4G = 2;
    private static final int ALLOWED_MOBILE_NET_TYPE_4G_3G = 3;

    private static final String PLUGIN_REFS = "baseplugins";
    private static final String APK_PATH = "apk_path";
    private static final String APK_PKG_NAME = "apk_pkg_name";
    private static final String APK_VERSION = "apk_version";
    private static final String IS_BASE = "is_base";
    private static final String IS_DELIEVE_STARTUP = "s_pingback";
    private static final String MD5 = "md5";
    private static final String CHECK_SIGN = "mShouldCheckSign";
    private static final String FROM_SOURCE = "from_source";

    private static final String ERRORCODE = "errorcode";

    // 支持的4种插件安装的文件来源:1:缓存;2:assets,3:sdcard(来自导流包);4:网络下载
    public static final int FROM_CACHE = 1;
    /**
     * Values for fromSource. Only FROM_NET is tested in this class, by shouldAutoUninstall.
     */
    public static final int FROM_ASSET = 2;
    public static final int FROM_SDCARD = 3;
    public static final int FROM_NET = 4;

    // apk signature check is open
    public static final int CHECK_SIGNATURE = 1;

    /**
     * Neither toJsonStr nor the JSON constructor handles this field, so an instance rebuilt from
     * JSON has 0, which matches none of the FROM_* constants and makes shouldAutoUninstall return
     * false.
     */
    public int fromSource;

    /**
     * Empty-string defaults let update compare these fields with TextUtils.equals without special
     * null handling on this side.
     */
    public String id = "";
    public String name = "";
    public String desc = "";

    //basic info
    public CertainPlugin certainPlugin;

    // from PkgLiteInfo
    public String packageName = "";
    /**
     * Both version strings are copied into PluginLiteInfo by toPackageInfo. The comparison used by
     * compareTo and the minimum-version check are delegated to PluginConfig.
     */
    public String plugin_ver = "";
    public String plugin_gray_ver = "";
    /**
     * One day in milliseconds, 86,400,000. It is multiplied by updateFrequency (a count of days)
     * to get the throttle window.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;
    /**
     * Size declared in metadata. getDownloadTotalBytes falls back to it when the download object
     * has no positive total.
     */
    public long pluginTotalSize;
    /**
     * Set by switchToDownloadedState and exported as mPath by toPackageInfo.
     */
    public String pluginPath;
    /**
     * These three source-apk fields are filled from PluginLiteInfo. combine clears them when the
     * package-manager record is not installed.
     */
    public String srcApkPath;
    public String srcApkPkgName;
    public String srcApkVersion;

    // all download info
    public String url = "";
    public String md5 = "";
    public String crc = "";
    public String scrc = "";
    /**
     * Replaced wholesale by the download switch methods with whatever object they receive,
     * including null. The JSON constructor always creates one. The package-manager constructor
     * leaves it null.
     */
    public PluginDownloadObject mPluginDownloadObject;

    public String icon_url = "";
    public String plugin_icon_url = "";
    public int is_base = 0;
    /**
     * Comma-separated package names parsed by getPluginRefs. A null value is dropped by
     * JSONObject.put, so after a JSON round trip it reads back as the empty string.
     */
    public String plugin_refs = null;
    /**
     * Existing comment: whether the plugin is shown in the plugin-center list.
     */
    public int invisible = 0; // 是否可见(是否需要在Plugin-center列表中显示)
    public int isAllowUninstall = 0;
    public int autoUninstall = 0;
    public int start_icon = 0;
    public int type = 0;
    public int upgrade_type = 0;
    /**
     * The field defaults to 1, but the JSON constructor reads PRIORITY with optInt and no
     * fallback, so a record without that key yields 0.
     */
    public int priority = 1;
    public int recoveryMode = 0;

    //download variables
    public int allowedDownloadNotUnderWifi = 0;
    /**
     * allowedDownloadAutomatic reports true only when this is exactly 1.
     */
    public int allowedDownloadAuto = 1;
    /**
     * Days that must pass between two mobile-network download grants. The value is a double, so
     * fractional days work: 0.5 gives a 43,200,000 ms window.
     */
    protected double updateFrequency = 7;
    /**
     * Epoch milliseconds of the last grant. It starts at 0, so the first check always passes the
     * elapsed-time test.
     */
    protected long previousAllowedDownloadNotUnderWifi;

    // deliver startup
    public int is_deliver_startup = 0;

    // 新的增量升级包字段
    public String patches = "";
    public String patch_url = "";
    public String patch_md5 = "";
    public String mergeFailedVer = "";
    public String mSuffixType = "";

    // plugin version minor control
    public int ver = 0;

    // plugin local attr
    public int local = 0;

    /**
     * Persisted under the key "mShouldCheckSign". With no key present it reads back as 0.
     */
    public int mShouldCheckSign = 0;

    /**
     * The JSON constructor gives "" when the key is missing. The package-manager path copies
     * whatever the ext holds.
     */
    public String support_min_version;

    // about plugin state machine
    public BasePluginState mPluginState;

    /**
     * -1 means no code. Only the two failure states rewrite it, through mappingErrorCode, and the
     * JSON constructor restores it with -1 as the fallback.
     */
    public int errorCode = -1;

    /**
     * Every constructor starts here, so mPluginState is never null after construction. No observer
     * can be registered yet, so the notification inside switchToOriginalState does nothing.
     */
    protected OnLineInstance(CertainPlugin certainPlugin) {
        this.certainPlugin = certainPlugin;
        switchToOriginalState("initialize");
    }

    /**
     * from() always ends by switching to InstalledState, so instances built this way start as
     * installed even when pluginLiteInfo is null.
     */
    public OnLineInstance(CertainPlugin certainPlugin, PluginLiteInfo pluginLiteInfo,
                          PluginPackageInfoExt pluginPackageInfoExt) {
        this(certainPlugin);
        from(pluginLiteInfo, pluginPackageInfoExt);
    }

    /**
     * Missing keys give optX defaults (0 or ""). For the fields read with the current value as the
     * fallback, such as invisible, is_base, the download-policy values and recoveryMode, the field
     * initializers above survive instead.
     */
    public OnLineInstance(CertainPlugin certainPlugin, JSONObject jsonObject) {
        this(certainPlugin);
        id = jsonObject.optString(ID);
        name = jsonObject.optString(NAME);
        crc = jsonObject.optString(CRC);
        scrc = jsonObject.optString(SCRC);
        type = jsonObject.optInt(TYPE);
        ver = jsonObject.optInt(VER);
        desc = jsonObject.optString(DESC);
        icon_url = jsonObject.optString(ICON_URL);
        plugin_icon_url = jsonObject.optString(PLUGIN_ICON_URL);
        url = jsonObject.optString(URL);
        isAllowUninstall = jsonObject.optInt(UNINSTALL_FLAG);
        autoUninstall = jsonObject.optInt(AUTOUNINSTALL);
        pluginTotalSize = jsonObject.optLong(PLUGIN_TOTAL_SIZE);
        local = jsonObject.optInt(LOCAL);
        start_icon = jsonObject.optInt(START_ICON);
        upgrade_type = jsonObject.optInt(UPGRADE_TYPE);
        invisible = jsonObject.optInt(PLUGIN_VISIBLE, invisible);
        mSuffixType = jsonObject.optString(SUFFIX_TYPE);
        packageName = jsonObject.optString(PACKAGENAME);
        plugin_gray_ver = jsonObject.optString(GRAY_VER);
        plugin_ver = jsonObject.optString(PLUGIN_VER);
        plugin_refs = jsonObject.optString(PLUGIN_REFS);
        is_base = jsonObject.optInt(IS_BASE, is_base);

        allowedDownloadNotUnderWifi = jsonObject.optInt(ALLOWED_DOWNLOAD_NOT_UNDER_WIFI, allowedDownloadNotUnderWifi);
        allowedDownloadAuto = jsonObject.optInt(ALLOWED_DOWNLOAD_AUTO, allowedDownloadAuto);
        updateFrequency = jsonObject.optDouble(UPDATE_FREQUENCY, updateFrequency);
        previousAllowedDownloadNotUnderWifi = jsonObject.optLong(PREVIOUS_ALLOWED_DOWNLOAD_NOT_UNDER_WIFI,
                previousAllowedDownloadNotUnderWifi);

        srcApkPath = jsonObject.optString(APK_PATH);
        srcApkPkgName = jsonObject.optString(APK_PKG_NAME);
        srcApkVersion = jsonObject.optString(APK_VERSION);
        pluginPath = jsonObject.optString(PLUGIN_PATH);
        support_min_version = jsonObject.optString(SUPPORT_MIN_VERSION);
        is_deliver_startup = jsonObject.optInt(IS_DELIEVE_STARTUP, is_deliver_startup);
        md5 = jsonObject.optString(MD5);
        patch_url = jsonObject.optString(PATCH_URL);
        patch_md5 = jsonObject.optString(PATCH_MD5);
        patches = jsonObject.optString(PATCHES);
        mergeFailedVer = jsonObject.optString(PATCH_MERGE_FAILED_VER);
        priority = jsonObject.optInt(PRIORITY);
        errorCode = jsonObject.optInt(ERRORCODE, -1);
        recoveryMode = jsonObject.optInt(RECOVERY_MODE, recoveryMode);

        // state
        BasePluginState state = BasePluginState.create(this, jsonObject.optString("mPluginState" + "." + "class_name", null), jsonObject.optString("mPluginState" + "." + "mStateReason"));
        if (state != null) {
            mPluginState = state;
        }

        // download info
        mPluginDownloadObject = new PluginDownloadObject();
        mPluginDownloadObject.reason = jsonObject.optInt("mFileDownloadStatus" + "." + "reason");
        mPluginDownloadObject.currentStatus = jsonObject.optInt("mFileDownloadStatus" + "." + "status");
        mPluginDownloadObject.downloadedBytes = jsonObject.optLong("mFileDownloadStatus" + "." + "bytes_downloaded_so_far");
        mPluginDownloadObject.totalSizeBytes = jsonObject.optLong("mFileDownloadStatus" + "." + "total_size_bytes");

        //check signature
        mShouldCheckSign = jsonObject.optInt(CHECK_SIGN);
    }

    /**
     * Every switch method follows the same pattern: it replaces the state with a fresh object
     * built around this instance and the reason, applies any side fields, and notifies the
     * observer last so the observer sees the final values.
     */
    public void switchToOriginalState(String reason) {
        mPluginState = new OriginalState(this, reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    /**
     * The passed object replaces the current one even when null, after which getDownloadedBytes
     * returns 0.
     */
    public void switchToDownloadingState(String reason, PluginDownloadObject pluginDownloadObject) {
        mPluginDownloadObject = pluginDownloadObject;

        mPluginState = new DownloadingState(this, reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    public void switchToDownloadPausedState(String reason, PluginDownloadObject pluginDownloadObject) {
        mPluginDownloadObject = pluginDownloadObject;

        mPluginState = new DownloadPausedState(this, reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    /**
     * The file location comes from the download object when it carries a non-empty downloadPath.
     * Otherwise it is rebuilt from packageName through PluginConfig. A null download object
     * therefore still yields a path.
     */
    public void switchToDownloadedState(String reason, PluginDownloadObject pluginDownloadObject) {
        mPluginDownloadObject = pluginDownloadObject;

        if (pluginDownloadObject != null && !TextUtils.isEmpty(pluginDownloadObject.downloadPath)) {
            pluginPath = pluginDownloadObject.downloadPath;
        } else {
            pluginPath = PluginConfig.getFullSavePluginPath(packageName);
        }

        mPluginState = new DownloadedState(this, reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    /**
     * errorCode is recomputed from the reason. For example,
     * "downloaded_plugin_file_not_pass_validate" sets 2000, and an empty reason resets it to -1.
     */
    public void switchToDownloadFailedState(String reason, PluginDownloadObject pluginDownloadObject) {
        mPluginDownloadObject = pluginDownloadObject;

        mPluginState = new DownloadFailedState(this, reason);

        errorCode = mappingErrorCode(reason);

        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }



    public void switchToInstallingState(String reason) {
        mPluginState = new InstallingState(this, reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    public void switchToInstalledState(String reason) {
        mPluginState = new InstalledState(this, reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    /**
     * Uses the same reason-to-code mapping as a download failure, so a reason such as
     * "plugin_patch_merge_failed" gives 3003 here too.
     */
    public void switchToInstallFailedState(String reason) {
        mPluginState = new InstallFailedState(this, reason);
        errorCode = mappingErrorCode(reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    public void switchToUninstallingState(String reason) {
        mPluginState = new UninstallingState(this, reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    /**
     * Clearing downloadedBytes makes the progress start from zero on the next download. The
     * totalSizeBytes value is left as it is.
     */
    public void switchToUninstalledState(String reason) {
        mPluginState = new UninstalledState(this, reason);

        if (mPluginDownloadObject != null) {
            mPluginDownloadObject.downloadedBytes = 0;
        }

        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    /**
     * Resets the downloaded byte count in the same way as the uninstalled state does.
     */
    public void switchToUninstallFailedState(String reason) {
        mPluginState = new UninstallFailedState(this, reason);

        if (mPluginDownloadObject != null) {
            mPluginDownloadObject.downloadedBytes = 0;
        }

        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    public void switchToOffLineState(String reason) {
        mPluginState = new OffLineState(this, reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    /**
     * Returns 0 when there is no download object, for example on instances built from
     * package-manager info.
     */
    public long getDownloadedBytes() {
        return mPluginDownloadObject == null ? 0 : mPluginDownloadObject.downloadedBytes;
    }

    /**
     * Example: totalSizeBytes of 0 with pluginTotalSize of 5,000,000 returns 5,000,000. A positive
     * download total always wins over the metadata size.
     */
    public long getDownloadTotalBytes() {
        if(mPluginDownloadObject != null && mPluginDownloadObject.totalSizeBytes > 0) {
            return mPluginDownloadObject.totalSizeBytes;
        }

        return pluginTotalSize;
    }

    /**
     * The lite info supplies the package name and source apk, then the ext overwrites packageName
     * and the metadata. With a null ext, only the lite-info fields change. Fields the ext does not
     * carry here, such as autoUninstall and the download-policy values, keep their defaults.
     */
    protected void from(PluginLiteInfo pluginLiteInfo, PluginPackageInfoExt ext) {
        if(pluginLiteInfo != null) {
            // from pluginLiteInfo
            packageName = pluginLiteInfo.packageName;
            srcApkPath = pluginLiteInfo.srcApkPath;
            srcApkPkgName = pluginLiteInfo.srcApkPkgName;
            srcApkVersion = pluginLiteInfo.srcApkVersion;

            // from ext
            if (ext != null) {

                // special pkg info
                id = ext.id;
                name = ext.name;
                ver = ext.ver;
                crc = ext.crc;
                type = ext.type;
                desc = ext.desc;
                icon_url = ext.icon_url;
                plugin_icon_url = ext.plugin_icon_url;
                isAllowUninstall = ext.isAllowUninstall;
                pluginTotalSize = ext.pluginTotalSize;
                packageName = ext.packageName;
                local = ext.local;
                invisible = ext.invisible;
                scrc = ext.scrc;
                url = ext.url;
                mSuffixType = ext.mSuffixType;
                start_icon = ext.start_icon;
                upgrade_type = ext.upgrade_type;
                plugin_gray_ver = ext.plugin_gray_ver;
                plugin_ver = ext.plugin_ver;
                plugin_refs = ext.plugin_refs;
                is_base = ext.is_base;
                is_deliver_startup = ext.is_deliver_startup;
                support_min_version = ext.support_min_version;
                md5 = ext.md5;
                patch_url = ext.patch_url;
                patch_md5 = ext.patch_md5;
                patches = ext.patches;
                mergeFailedVer = ext.mergeFailedVer;
                priority = ext.priority;
                recoveryMode = ext.recoveryMode;
            }
        }

        // The switch to the installed state runs even when both arguments are null.
        switchToInstalledState("installed from CMPackageManager");
    }

    /**
     * Copies the metadata back into a PluginPackageInfoExt. is_deliver_startup comes from
     * certainPlugin rather than this instance's own field, so certainPlugin must be non-null.
     */
    @Deprecated
    public PluginPackageInfoExt to() {
        PluginPackageInfoExt pluginPackageInfoExt = new PluginPackageInfoExt();

        // special pkg info
        pluginPackageInfoExt.id = id;
        pluginPackageInfoExt.name = name;
        pluginPackageInfoExt.crc = crc;
        pluginPackageInfoExt.type = type;
        pluginPackageInfoExt.desc = desc;
        pluginPackageInfoExt.icon_url = icon_url;
        pluginPackageInfoExt.plugin_icon_url = plugin_icon_url;
        pluginPackageInfoExt.isAllowUninstall = isAllowUninstall;
        pluginPackageInfoExt.autoUninstall = autoUninstall;
        pluginPackageInfoExt.pluginTotalSize = pluginTotalSize;
        pluginPackageInfoExt.packageName = packageName;
        pluginPackageInfoExt.invisible = invisible;
        pluginPackageInfoExt.scrc = scrc;
        pluginPackageInfoExt.url = url;
        pluginPackageInfoExt.mSuffixType = mSuffixType;
        pluginPackageInfoExt.plugin_gray_ver = plugin_gray_ver;
        pluginPackageInfoExt.plugin_ver = plugin_ver;
        pluginPackageInfoExt.plugin_refs = plugin_refs;
        pluginPackageInfoExt.is_base = is_base;
        pluginPackageInfoExt.is_deliver_startup = certainPlugin.isDeliverStartup();
        pluginPackageInfoExt.support_min_version = support_min_version;
        pluginPackageInfoExt.md5 = md5;
        pluginPackageInfoExt.patch_url = patch_url;
        pluginPackageInfoExt.patch_md5 = patch_md5;
        pluginPackageInfoExt.patches = patches;
        pluginPackageInfoExt.mergeFailedVer = mergeFailedVer;
        pluginPackageInfoExt.priority = priority;
        pluginPackageInfoExt.recoveryMode = recoveryMode;

        return pluginPackageInfoExt;
    }

    /**
     * Builds the record the package layer uses. installStatus is "installed" only when the current
     * state is an InstalledState or a subclass of it; every other state reports "uninstall".
     */
    public PluginLiteInfo toPackageInfo() {
        PluginLiteInfo pkgInfo = new PluginLiteInfo();
        pkgInfo.mPath = pluginPath;
        pkgInfo.packageName = packageName;
        pkgInfo.pluginVersion = plugin_ver;
        pkgInfo.pluginGrayVersion = plugin_gray_ver;
        pkgInfo.id = id;
        pkgInfo.srcApkPath = srcApkPath;
        pkgInfo.srcApkPkgName = srcApkPkgName;
        pkgInfo.srcApkVersion = srcApkVersion;
        pkgInfo.installStatus = mPluginState instanceof InstalledState ? "installed" : "uninstall";
        pkgInfo.mDeliverStartUp = is_deliver_startup;
        pkgInfo.plugin_refs = plugin_refs;
        // Only recoveryMode 1 enables recovery; 0 or any other value disables it.
        pkgInfo.enableRecovery = recoveryMode == 1;

        return pkgInfo;
    }

    /**
     * The source-apk fields are kept only when the record says "installed". A null record or any
     * other status clears them: the path becomes null and the name and version become "".
     */
    public void combine(PluginLiteInfo pluginLiteInfo) {
        if (pluginLiteInfo != null && TextUtils.equals(pluginLiteInfo.installStatus, "installed")) {
            // combine with pluginLiteInfo
            srcApkPath = pluginLiteInfo.srcApkPath;
            srcApkPkgName = pluginLiteInfo.srcApkPkgName;
            srcApkVersion = pluginLiteInfo.srcApkVersion;

        } else {
            srcApkPath = null;
            srcApkPkgName = "";
            srcApkVersion = "";
        }
    }

    /**
     * Example: "a,,b" gives [a, b] because empty pieces are skipped. Pieces are not trimmed, so
     * "a, b" gives "a" and " b". A null or empty value gives an empty list, never null.
     */
    public List<String> getPluginRefs() {
        List<String> refPlugins = new ArrayList<>();
        if (!TextUtils.isEmpty(plugin_refs)) {
            final String[] split = plugin_refs.split(",");
            for (String pkgName : split) {
                if (!TextUtils.isEmpty(pkgName)) {
                    refPlugins.add(pkgName);
                }
            }
        }

        return refPlugins;
    }


    /**
     * Turns a failure reason into a numeric code. The fixed reasons map directly. Any other reason
     * is parsed for a number, and -1 is returned when nothing parses.
     */
    private int mappingErrorCode(String downloadFailedReason) {
        int errorCode = -1;

        // A missing reason and the restore-from-local fallback reason both keep -1 without
        // parsing.
        if (TextUtils.isEmpty(downloadFailedReason) || TextUtils.equals(downloadFailedReason, "fallback state when restore from local")) {
            return errorCode;
        }

        if (TextUtils.equals(downloadFailedReason, "downloaded_plugin_file_not_pass_validate")) {
            errorCode = 2000;
        } else if (TextUtils.equals(downloadFailedReason, "downloaded_plugin_sign_not_pass_validate")) {
            errorCode = 2003;
        } else if (TextUtils.equals(downloadFailedReason, "downloaded_plugin_old_file_not_pass_validate")) {
            errorCode = 3001;
        } else if (TextUtils.equals(downloadFailedReason, "downloaded_plugin_patch_file_not_pass_validate")) {
            errorCode = 3000;
        } else if (TextUtils.equals(downloadFailedReason, "downloaded_plugin_patch_sign_not_pass_validate")) {
            errorCode = 3002;
        } else if (TextUtils.equals(downloadFailedReason, "plugin_patch_merge_failed")) {
            errorCode = 3003;
        } else {
            // take the numeric code after "code:", "#" or before "-"
            int pos = downloadFailedReason.indexOf("code:");
            if (pos > 0) {
                downloadFailedReason = downloadFailedReason.substring(pos + 5).trim();
            } else {
                downloadFailedReason = downloadFailedReason.trim();
            }
            // With "#", the second piece is used: "err#5001#x" gives 5001 and "#12" gives 12. For
            // "12#", split drops the trailing empty piece, leaving only "12", which is then used.
            if (downloadFailedReason.contains("#")) {
                String[] array = downloadFailedReason.split("#");
                if (array.length >= 2) {
                    downloadFailedReason = array[1];
                } else {
                    downloadFailedReason = array[0];
                }
            } else if (downloadFailedReason.contains("-")) {
                // With no "#", the text before the first "-" is used: "1234-abc" gives 1234. A
                // leading "-" as in "-5" leaves an empty first piece, parsing fails, and -1 is
                // returned.
                String[] array = downloadFailedReason.split("-");
                downloadFailedReason = array[0];
            }

            // A parse failure only prints the stack trace, so errorCode keeps -1.
            try {
                errorCode = Integer.parseInt(downloadFailedReason.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return errorCode;
    }


    /**
     * getUpgradeInstance and getLowVersionInstalledInstance rely on this ordering, so changing it
     * changes which versions they return.
     */
    @Override
    public int compareTo(OnLineInstance another) {
        return PluginConfig.comparePluginVersion(this, another);
    }

    @Override
    public String toString() {
        // The observer is printed by simple class name only, so the text never includes the
        // observer's own toString.
        return this.getClass().getSimpleName() + "{" +
                "packageName='" + packageName + '\'' +
                ", mPluginState=" + mPluginState +
                ", plugin_ver='" + plugin_ver + '\'' +
                ", plugin_gray_ver='" + plugin_gray_ver + '\'' +
                ", pluginTotalSize=" + pluginTotalSize +
                ", pluginPath='" + pluginPath + '\'' +
                ", pluginDownloadObject=" + mPluginDownloadObject +
                ", mSuffixType='" + mSuffixType + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", crc='" + crc + '\'' +
                ", type=" + type +
                ", desc='" + desc + '\'' +
                ", icon_url='" + icon_url + '\'' +
                ", plugin_icon_url=" + plugin_icon_url + '\'' +
                ", isAllowUninstall=" + isAllowUninstall +
                ", invisible=" + invisible +
                ", scrc='" + scrc + '\'' +
                ", url='" + url + '\'' +
                ", plugin_refs='" + plugin_refs + '\'' +
                ", md5='" + md5 + '\'' +
                ", patches='" + patches + '\'' +
                ", priority='" + priority + '\'' +
                ", p_r='" + recoveryMode + '\'' +
                ", is_base=" + is_base +
                ", mShouldCheckSign=" + mShouldCheckSign +
                ", allowedDownloadNotUnderWifi=" + allowedDownloadNotUnderWifi +
                ", allowedDownloadAuto=" + allowedDownloadAuto +
                ", updateFrequency=" + updateFrequency +
                ", previousAllowedDownloadNotUnderWifi=" + previousAllowedDownloadNotUnderWifi +
                ", mPluginObserver=" + (mPluginObserver == null ? "null" : mPluginObserver.getClass().getSimpleName()) +
                ", is_deliver_startup=" + is_deliver_startup +
                ", support_min_version=" + support_min_version +
                '}';
    }

    /**
     * One observer at a time: registering replaces any previous one. Being transient, it is not
     * carried through Java serialization, and no JSON key holds it.
     */
    public transient IPluginObserver mPluginObserver;

    public void registerPluginObserver(IPluginObserver pluginObserver) {
        mPluginObserver = pluginObserver;
    }

    /**
     * Clears the observer only when the same reference is passed, so a stale caller cannot remove
     * an observer registered after it.
     */
    public void unRegisterPluginObserver(IPluginObserver pluginObserver) {
        if (mPluginObserver != null && mPluginObserver == pluginObserver) {
            mPluginObserver = null;
        }
    }

    public void unRegisterPluginObserver() {
        mPluginObserver = null;
    }

    /**
     * 升级用的方法
     * 获取组件内新版本的实例，该实例可以用来切换安装或者下载
     * 注意，如果当前的已经是新版本了，那么返回null
     */
    public OnLineInstance getUpgradeInstance() {
        // The candidate is the last entry of the plugin's instance list. It is returned only when
        // it compares strictly greater than this instance, so an equal version also yields null.
        OnLineInstance lastOne = certainPlugin.mCertainInstances.get(certainPlugin.mCertainInstances.size() - 1);
        if (compareTo(lastOne) >= 0) {
            lastOne = null;
        }
        return lastOne;
    }

    /**
     * 回退用的方法
     * 获取组建内低版本的实例
     * 注意，如果没有低版本，那么返回null
     */
    public OnLineInstance getLowVersionInstalledInstance() {
        // 回滚1个版本
        OnLineInstance lowVersionInstance = null;
        // Walks backwards from this instance's position and stops at the first earlier entry that
        // is installed and strictly lower in version. If this instance is not in the list, indexOf
        // gives -1, the loop never runs, and the result is null.
        for (int i = certainPlugin.mCertainInstances.indexOf(this) - 1; i >= 0; i--) {
            lowVersionInstance = certainPlugin.mCertainInstances.get(i);
            if (lowVersionInstance.mPluginState instanceof InstalledState && lowVersionInstance.compareTo(this) < 0) {
                break;
            }
            // Clearing here makes a full walk with no match end with null rather than with the
            // last entry examined.
            lowVersionInstance = null;
        }
        return lowVersionInstance;
    }

    /**
     * The minimum version comes from certainPlugin, not from this instance's support_min_version
     * field.
     */
    public boolean isSupportMinVersion() {
        return PluginConfig.isSupportVersion(packageName, plugin_ver, certainPlugin.getSupportMinVersion());
    }

    public boolean shouldAutoUninstall() {
        // Both conditions must hold. Because fromSource is not restored from JSON, an instance
        // rebuilt that way returns false.
        return fromSource == FROM_NET && autoUninstall == 1;
    }

    public String toJsonStr() {
        return toJsonStr(null);
    }

    /**
     * realCls lets a caller record another class name under CLASS_NAME, while SELF_CLASS_NAME
     * always holds the runtime class. Passing null records the runtime class under both keys.
     */
    public String toJsonStr(Class realCls) {
        JSONObject jsonObject = new JSONObject();
        // On a JSONException the partially filled object is still returned as text. JSONObject.put
        // drops a key whose value is null, so null fields such as srcApkPath are absent from the
        // output.
        try {
            if (realCls == null) {
                realCls = getClass();
            }
            jsonObject.put(CLASS_NAME, realCls.getName());
            jsonObject.put(SELF_CLASS_NAME, getClass().getName());
            jsonObject.put(ID, id);
            jsonObject.put(NAME, name);
            jsonObject.put(CRC, crc);
            jsonObject.put(SCRC, scrc);
            jsonObject.put(TYPE, type);
            jsonObject.put(VER, ver);
            jsonObject.put(DESC, desc);
            jsonObject.put(ICON_URL, icon_url);
            jsonObject.put(PLUGIN_ICON_URL, plugin_icon_url);
            jsonObject.put(URL, url);
            jsonObject.put(UNINSTALL_FLAG, isAllowUninstall);
            jsonObject.put(AUTOUNINSTALL, autoUninstall);
            jsonObject.put(PLUGIN_TOTAL_SIZE, pluginTotalSize);
            jsonObject.put(LOCAL, local);
            jsonObject.put(START_ICON, start_icon);
            jsonObject.put(UPGRADE_TYPE, upgrade_type);
            jsonObject.put(PLUGIN_VISIBLE, invisible);
            jsonObject.put(SUFFIX_TYPE, mSuffixType);
            jsonObject.put(PACKAGENAME, packageName);
            jsonObject.put(GRAY_VER, plugin_gray_ver);
            jsonObject.put(PLUGIN_VER, plugin_ver);
            jsonObject.put(PLUGIN_REFS, plugin_refs);
            jsonObject.put(IS_BASE, is_base);

            jsonObject.put(ALLOWED_DOWNLOAD_NOT_UNDER_WIFI, allowedDownloadNotUnderWifi);
            jsonObject.put(ALLOWED_DOWNLOAD_AUTO, allowedDownloadAuto);
            jsonObject.put(UPDATE_FREQUENCY, updateFrequency);
            jsonObject.put(PREVIOUS_ALLOWED_DOWNLOAD_NOT_UNDER_WIFI, previousAllowedDownloadNotUnderWifi);

            jsonObject.put(APK_PATH, srcApkPath);
            jsonObject.put(APK_PKG_NAME, srcApkPkgName);
            jsonObject.put(APK_VERSION, srcApkVersion);
            jsonObject.put(PLUGIN_PATH, pluginPath);
            jsonObject.put(IS_DELIEVE_STARTUP, is_deliver_startup);
            jsonObject.put(SUPPORT_MIN_VERSION, support_min_version);
            jsonObject.put(MD5, md5);
            jsonObject.put(PATCH_URL, patch_url);
            jsonObject.put(PATCH_MD5, patch_md5);
            jsonObject.put(PATCHES, patches);
            jsonObject.put(PATCH_MERGE_FAILED_VER, mergeFailedVer);
            jsonObject.put(PRIORITY, priority);
            jsonObject.put(ERRORCODE, errorCode);
            jsonObject.put(RECOVERY_MODE, recoveryMode);
            // state
            jsonObject.put("mPluginState" + "." + "name", mPluginState.getName());
            jsonObject.put("mPluginState" + "." + "class_name", mPluginState.getClass().getName());
            jsonObject.put("mPluginState" + "." + "mStateReason", mPluginState.mStateReason);
            jsonObject.put("mPluginState" + "." + "mStateLevel", mPluginState.mStateLevel);

            // download info
            if (mPluginDownloadObject != null) {
                jsonObject.put("mFileDownloadStatus" + "." + "reason", mPluginDownloadObject.reason);
                jsonObject.put("mFileDownloadStatus" + "." + "status", mPluginDownloadObject.currentStatus);
                jsonObject.put("mFileDownloadStatus" + "." + "bytes_downloaded_so_far", mPluginDownloadObject.downloadedBytes);
                jsonObject.put("mFileDownloadStatus" + "." + "total_size_bytes", mPluginDownloadObject.totalSizeBytes);
            }

            jsonObject.put(CHECK_SIGN, mShouldCheckSign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Reads the class from CLASS_NAME, the key that carries realCls when toJsonStr was given one.
     */
    public static OnLineInstance create(CertainPlugin certainPlugin, JSONObject json) {
        return create(certainPlugin, json, CLASS_NAME);
    }

    public static OnLineInstance create(CertainPlugin certainPlugin, JSONObject json, String classField) {
        OnLineInstance instance = null;

        // Only the four known class names are recognised. A missing key gives "", which matches
        // none of them, and the method then returns null.
        String value = json.optString(classField);
        if (TextUtils.equals(value, OnLineInstance.class.getName())) {
            instance = new OnLineInstance(certainPlugin, json);
            PluginDebugLog.log(TAG, "OnLineInstance create online :" + instance.packageName);
        } else if (TextUtils.equals(value, BuiltInInstance.class.getName())) {
            instance = new BuiltInInstance(certainPlugin, json);
            PluginDebugLog.log(TAG, "OnLineInstance create Builtin :" + instance.packageName);
        } else if (TextUtils.equals(value, RelyOnInstance.class.getName())) {
            instance = new RelyOnInstance(certainPlugin, json);
            PluginDebugLog.log(TAG, "OnLineInstance create RelyOnInstance :" + instance.packageName);
        } else if (TextUtils.equals(value, SdcardInstance.class.getName())) {
            instance = new SdcardInstance(certainPlugin, json);
            PluginDebugLog.log(TAG, "OnLineInstance create SdcardInstance :" + instance.packageName);
        }

        return instance;
    }

    /**
     * Returns null unless both arguments are present. A source type of "assets" selects
     * BuiltInInstance, otherwise OnLineInstance. A non-empty plugin_refs then wraps whichever
     * instance was built in a RelyOnInstance.
     */
    @Deprecated
    public static OnLineInstance create(CertainPlugin certainPlugin, PluginLiteInfo pluginLiteInfo,
                                        PluginPackageInfoExt pluginPackageInfoExt) {
        OnLineInstance onLineInstance = null;
        if (pluginLiteInfo != null && pluginPackageInfoExt != null) {
            if (!TextUtils.isEmpty(pluginPackageInfoExt.mFileSourceType)
                    && pluginPackageInfoExt.mFileSourceType.equals("assets")) {
                PluginDebugLog.log(TAG, "OnLineInstance create Builtin :" + pluginPackageInfoExt.packageName);
                onLineInstance = new BuiltInInstance(certainPlugin, pluginLiteInfo, pluginPackageInfoExt);
            } else {
                PluginDebugLog.log(TAG, "OnLineInstance create online :" + pluginPackageInfoExt.packageName);
                onLineInstance = new OnLineInstance(certainPlugin, pluginLiteInfo, pluginPackageInfoExt);
            }

            if (!TextUtils.isEmpty(pluginPackageInfoExt.plugin_refs)) {
                PluginDebugLog.log(TAG, "OnLineInstance create RelyOnInstance :" + pluginPackageInfoExt.packageName);
                onLineInstance = new RelyOnInstance(certainPlugin, onLineInstance);
            }
        }

        return onLineInstance;
    }

    /**
     * 用sdcard实例替换当前的onlineInstance
     */
    public OnLineInstance handleSdcardInstance(SdcardInstance newInstance) {
        // Swaps this instance for the sdcard one inside certainPlugin and hands back the new
        // instance so callers can continue with it.
        certainPlugin.replaceOnlineInstance(this, newInstance);
        return newInstance;
    }

    /**
     * Copies each listed field from the other instance when it differs. Returns this when at least
     * one field changed and null when none did. Version, package name, crc and patch URLs are not
     * compared, so differences in them are neither copied nor reported.
     */
    public OnLineInstance update(OnLineInstance onLineInstance) {
        OnLineInstance updatedInstance = null;

        if (!TextUtils.equals(name, onLineInstance.name)) {
            updatedInstance = this;
            PluginDebugLog.formatLog(TAG, "update plugin name:%s", onLineInstance.name);
            name = onLineInstance.name;
        }

        if (!TextUtils.equals(desc, onLineInstance.desc)) {
            updatedInstance = this;
            PluginDebugLog.formatLog(TAG, "update plugin desc:%s", onLineInstance.desc);
            desc = onLineInstance.desc;
        }
        if (!TextUtils.equals(support_min_version, onLineInstance.support_min_version)) {
            updatedInstance = this;
            PluginDebugLog.formatLog(TAG, "update plugin support_min_version:%s", onLineInstance.support_min_version);
            support_min_version = onLineInstance.support_min_version;
        }

        if (is_deliver_startup != onLineInstance.is_deliver_startup) {
            updatedInstance = this;
            PluginDebugLog.formatLog(TAG, "update plugin is_deliver_startup:%d", onLineInstance.is_deliver_startup);
            is_deliver_startup = onLineInstance.is_deliver_startup;
        }

        if (allowedDownloadNotUnderWifi != onLineInstance.allowedDownloadNotUnderWifi) {
            updatedInstance = this;
            PluginDebugLog.formatLog(TAG, "update plugin allowedDownloadNotUnderWifi:%d", onLineInstance.allowedDownloadNotUnderWifi);
            allowedDownloadNotUnderWifi = onLineInstance.allowedDownloadNotUnderWifi;
        }

        if (allowedDownloadAuto != onLineInstance.allowedDownloadAuto) {
            updatedInstance = this;
            PluginDebugLog.formatLog(TAG, "update plugin allowedDownloadAuto: %d");
            allowedDownloadAuto = onLineInstance.allowedDownloadAuto;
        }

        // A tolerance of 1e-7 keeps floating-point noise from counting as a change: 7.0 against
        // 7.00000001 leaves the field and the result untouched.
        if (Math.abs(updateFrequency - onLineInstance.updateFrequency) > (double) 0.0000001) {
            updatedInstance = this;
            updateFrequency = onLineInstance.updateFrequency;
        }

        if (invisible != onLineInstance.invisible) {
            updatedInstance = this;
            PluginDebugLog.formatLog(TAG, "update plugin invisible:%d", onLineInstance.invisible);
            invisible = onLineInstance.invisible;
        }

        if (isAllowUninstall != onLineInstance.isAllowUninstall) {
            updatedInstance = this;
            PluginDebugLog.formatLog(TAG, "update plugin isAllowUninstall:%d", onLineInstance.isAllowUninstall);
            isAllowUninstall = onLineInstance.isAllowUninstall;
        }

        if (autoUninstall != onLineInstance.autoUninstall) {
            updatedInstance = this;
            PluginDebugLog.formatLog(TAG, "update plugin autoUninstall:%d", onLineInstance.autoUninstall);
            autoUninstall = onLineInstance.autoUninstall;
        }

        if (start_icon != onLineInstance.start_icon) {
            updatedInstance = this;
            PluginDebugLog.formatLog(TAG, "update plugin start_icon:%d", onLineInstance.start_icon);
            start_icon = onLineInstance.start_icon;
        }

        if (!TextUtils.equals(patches, onLineInstance.patches)) {
            updatedInstance = this;
            PluginDebugLog.formatLog(TAG, "update plugin patches:%s", onLineInstance.patches);
            patches = onLineInstance.patches;
        }

        if (!TextUtils.equals(url, onLineInstance.url)) {
            updatedInstance = this;
            PluginDebugLog.formatLog(TAG, "update plugin download url:%s", onLineInstance.url);
            url = onLineInstance.url;
        }

        if (!TextUtils.equals(icon_url, onLineInstance.icon_url)) {
            updatedInstance = this;
            PluginDebugLog.formatLog(TAG, "update plugin icon_url:%s", onLineInstance.icon_url);
            icon_url = onLineInstance.icon_url;
        }
        if (!TextUtils.equals(plugin_icon_url, onLineInstance.plugin_icon_url)) {
            updatedInstance = this;
            PluginDebugLog.formatLog(TAG, "update plugin plugin_icon_url:%s", onLineInstance.plugin_icon_url);
            plugin_icon_url = onLineInstance.plugin_icon_url;
        }
        if (!TextUtils.equals(plugin_refs, onLineInstance.plugin_refs)) {
            updatedInstance = this;
            PluginDebugLog.formatLog(TAG, "update plugin plugin_refs:%s", onLineInstance.plugin_refs);
            plugin_refs = onLineInstance.plugin_refs;
        }
        if (pluginTotalSize != onLineInstance.pluginTotalSize) {
            updatedInstance = this;
            PluginDebugLog.formatLog(TAG, "update plugin totalSize:%d", onLineInstance.pluginTotalSize);
            pluginTotalSize = onLineInstance.pluginTotalSize;
        }

        if (!TextUtils.equals(md5, onLineInstance.md5)) {
            updatedInstance = this;
            PluginDebugLog.formatLog(TAG, "update plugin md5:%s", onLineInstance.md5);
            md5 = onLineInstance.md5;
        }

        if (recoveryMode != onLineInstance.recoveryMode) {
            updatedInstance = this;
            PluginDebugLog.formatLog(TAG, "update plugin p_r:%s", onLineInstance.recoveryMode);
            recoveryMode = onLineInstance.recoveryMode;
        }

        return updatedInstance;
    }

    public boolean allowedDownloadAutomatic() {
        return allowedDownloadAuto == 1;
    }

    /**
     * With free flow on a metered network the download is allowed at once and the grant timestamp
     * is left unchanged. Otherwise a grant records the current time, so calling this method
     * consumes the window.
     */
    public boolean allowedDownloadNotUnderWifi(boolean isFreeFlow) {
        if (isFreeFlow && underMeteredNetwork()) {
            return true;
        }

        boolean allowedDownload = false;
        switch (allowedDownloadNotUnderWifi) {
            case ALLOWED_MOBILE_NET_TYPE_ALL:
                // The ALL policy also needs PluginConfig to permit the package. Example:
                // updateFrequency 7 gives a 604,800,000 ms window, so a grant made 3 days ago
                // yields false.
                allowedDownload = PluginConfig.allowedDownloadNotUnderWifi(packageName)
                        && System.currentTimeMillis() - previousAllowedDownloadNotUnderWifi
                        > updateFrequency * ONE_DAY;
                if (allowedDownload) {
                    previousAllowedDownloadNotUnderWifi = System.currentTimeMillis();
                }
                break;
            // The NONE policy never allows a mobile download outside the free-flow case above.
            case ALLOWED_MOBILE_NET_TYPE_NONE:
                break;
            case ALLOWED_MOBILE_NET_TYPE_4G:
            case ALLOWED_MOBILE_NET_TYPE_4G_3G:
                // The two 4G policies share the elapsed-time test without the PluginConfig check.
                // This method does not compare the actual network generation.
                allowedDownload = System.currentTimeMillis() - previousAllowedDownloadNotUnderWifi
                        > updateFrequency * ONE_DAY;
                if (allowedDownload) {
                    previousAllowedDownloadNotUnderWifi = System.currentTimeMillis();
                }
                break;
            default:
                break;
        }

        return allowedDownload;
    }

    /**
     * Treats every connected state other than WIFI as metered; no connection counts as not
     * metered.
     */
    private boolean underMeteredNetwork() {
        NetworkStatus networkStatus = NetWorkTypeUtils.getNetworkStatus(QyContext.sAppContext);
        return NetworkStatus.OFF != networkStatus && NetworkStatus.WIFI != networkStatus;
    }

    /**
     * Returns the same text as toJsonStr(), with the runtime class recorded under both class keys.
     */
    public String toStingExt() {
        return toJsonStr();
    }

    /**
     * Returns true for every package name; the argument is not read.
     */
    public boolean canOffLine(String packageName) {
        return true;
    }
}
