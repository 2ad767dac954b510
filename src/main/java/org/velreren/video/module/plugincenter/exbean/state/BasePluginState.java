/*
 * Defines the default behaviour shared by every state of an online plugin instance, where each
 * can… check refuses and each download, install or uninstall event callback does nothing, so a
 * subclass overrides only the checks and transitions it allows. Each state is bound to one
 * OnLineInstance and records the reason it was entered. State changes are requested by calling the
 * instance's switchTo… methods, while update, sdcard handling and offline checks are delegated to
 * the instance. The numeric level of each state lets the relied-upon checks compare progress with
 * >=. The static create builds a state object by reflection from a class name.
 */
package org.velreren.video.module.plugincenter.exbean.state;

import android.text.TextUtils;

import java.io.Serializable;

import org.velreren.android.plugin.download.PluginDownloadObject;
import org.velreren.pluginlibrary.utils.PluginDebugLog;
import org.velreren.pluginlibrary.utils.ReflectionUtils;
import org.velreren.video.module.plugincenter.exbean.OnLineInstance;
import org.velreren.video.module.plugincenter.exbean.SdcardInstance;

//提供插件状态，在线PLUGINS使用
public class BasePluginState implements IPluginState, Serializable, Cloneable {
    private static final String TAG = "BasePluginState";
    /**
     * The instance this state belongs to; it is final, so a state never moves to another instance,
     * and a clone made by clone() shares the same reference.
     */
    protected final OnLineInstance mOnLineInstance;
    /**
     * The event string that led into this state; subclasses compare it with EVENT_ constants, for
     * example DownloadPausedState checks whether it equals EVENT_MANUALLY_PAUSE.
     */
    public final String mStateReason;

    /**
     * Public and not final; each subclass constructor overwrites it after super(), so it only
     * holds ORIGINAL while the base constructor runs.
     */
    public int mStateLevel = STATE_LEVEL_ORIGINAL;


    /**
     * Levels are ordered by progress so that checks can use >=, for example canReliedUponInstalled
     * accepts 7 and above except 11.
     */
    public static final int STATE_LEVEL_ORIGINAL = 0;
    public static final int STATE_LEVEL_DOWNLOADING = 1;
    public static final int STATE_LEVEL_DOWNLOAD_PAUSED = 2;
    public static final int STATE_LEVEL_DOWNLOAD_FAILED = 3;
    public static final int STATE_LEVEL_DOWNLOADED = 4;
    public static final int STATE_LEVEL_INSTALLING = 5;
    public static final int STATE_LEVEL_INSTALL_FAILED = 6;
    public static final int STATE_LEVEL_INSTALLED = 7;
    public static final int STATE_LEVEL_UNINSTALLING = 8;
    public static final int STATE_LEVEL_UNINSTALL_FAILED = 9;
    public static final int STATE_LEVEL_UNINSTALLED = 10;
    public static final int STATE_LEVEL_OFFLINE = 11;


    /**
     * Event strings are passed as reason arguments and stored as mStateReason; states test them
     * with equals, so the exact text matters and not just the constant name.
     */
    public static final String EVENT_BUILT_IN_INITIALIZE = "init built in";
    public static final String EVENT_INITIALIZE = "initialize";

    //downloading
    public static final String EVENT_FIRST_AUTO_INSTALL = "the first time auto install";
    public static final String EVENT_AUTO_DOWNLOADING = "auto download";
    public static final String EVENT_AUTO_PAUSE = "auto pause download";
    public static final String EVENT_AUTO_INSTALL = "auto install";
    public static final String EVENT_MANUALLY_DOWNLOAD = "manually download";
    public static final String EVENT_MANUALLY_PAUSE = "manually pause download";
    public static final String EVENT_MANUALLY_INSTALL = "manually install";
    public static final String EVENT_UNINSTALL_MANUALLY = "manually uninstall";
    public static final String EVENT_DOWNLOADED = "download completed";

    public static final String EVENT_LAUNCH_FROM_INVOKE_PLUGIN = "launch from PluginUtilsNew.invokePlugin";
    public static final String EVENT_INSTALL_FROM_INVOKE_PLUGIN = "install fom PluginUtilsNew.invokePlugin";
    public static final String EVENT_UNINSTALL_FROM_INVOKE_PLUGIN = "uninstall fom PluginUtilsNew.invokePlugin";

    public static final String EVENT_INSTALLED_FROM_CM = "installed from CMPackageManager";

    public static final String EVENT_ONLINE_BY_NET = "online plugin by network data";
    public static final String EVENT_OFFLINE_BY_NET = "offline plugin by no network data";
    public static final String EVENT_UNINSTALL_BELOW_MIN = "below minimum version";//比最低版本低
    public static final String EVENT_OFFLINE_BELOW_MIN = "offline plugin below min";//比最低版本低，被下线
    public static final String EVENT_UNINSTALL_CLOUND_AUTO = "uninstall from cloud config";
    public static final String EVENT_UPDATE_INSTALL_FROM_RELIED_UPON = "install update triggered by relied upon";
    public static final String EVENT_UPDATE_DOWNLOAD_FROM_RELIED_UPON = "download update triggered by relied upon";
    public static final String EVENT_INSTALLING_TIMEOUT = "install plugin timeout";
    public static final String EVENT_FALLBACK = "fallback state when restore from local";
    public static final String EVENT_HANDLE_RUNTIME_EXCEPTION = "reset state from handle exception";
    public static final String EVENT_OFFLINE_FORCE_UPDATE = "offline local plugin from force update when same version";

    /**
     * Reasons for download and validation failures; DownloadFailedState.canInstallExt maps the
     * file and signature ones to CAN_INSTALL_HINT_FILE_INCORRECT.
     */
    public static final String EVENT_PLUGIN_FILE_VALIDATE = "downloaded_plugin_file_not_pass_validate";
    public static final String EVENT_PLUGIN_PATCH_FILE_VALIDATE = "downloaded_plugin_patch_file_not_pass_validate";
    public static final String EVENT_PLUGIN_OLD_FILE_VALIDATE = "downloaded_plugin_old_file_not_pass_validate";
    public static final String EVENT_PLUGIN_SIGN_VALIDATE = "downloaded_plugin_sign_not_pass_validate";
    public static final String EVENT_PLUGIN_PATCH_SIGN_VALIDATE = "downloaded_plugin_patch_sign_not_pass_validate";
    public static final String EVENT_PLUGIN_PATCH_DOWNLOAD_FAILED = "plugin_patch_download_failed";
    public static final String EVENT_PLUGIN_PATCH_MERGE_FAILED = "plugin_patch_merge_failed";

    /**
     * can't install plugin
     */
    public static final int CAN_INSTALL_HINT_NO = 0;
    /**
     * can install plugin
     */
    public static final int CAN_INSTALL_HINT_YES = 1;
    /**
     * plugin file is incorrect.
     */
    public static final int CAN_INSTALL_HINT_FILE_INCORRECT = 2;


    /**
     * The instance and reason are stored as given, without null checks; methods that delegate to
     * mOnLineInstance will fail if it is null.
     */
    public BasePluginState(OnLineInstance instance, String reason) {
        mOnLineInstance = instance;
        mStateReason = reason;
    }

    @Override
    public OnLineInstance update(OnLineInstance newInstance) {

        return mOnLineInstance.update(newInstance);
    }

    @Override
    public boolean canDownload(String reason) {
        return false;
    }

    @Override
    public boolean canPauseDownload(String reason) {
        return false;
    }

    @Override
    public boolean canInstall(String reason) {

        // Only CAN_INSTALL_HINT_YES counts as true, so both NO (0) and FILE_INCORRECT (2) give
        // false; callers that need to tell these two apart use canInstallExt.
        return canInstallExt(reason) == CAN_INSTALL_HINT_YES;
    }

    @Override
    public int canInstallExt(String reason) {
        return CAN_INSTALL_HINT_NO;
    }

    @Override
    public boolean canLaunch(String reason) {

        return false;
    }

    @Override
    public boolean canUninstall(String reason) {

        return false;
    }

    @Override
    public boolean offLine(String reason) {
        // The instance is asked to switch to its offline state, but the method still returns false
        // in every case.
        mOnLineInstance.switchToOffLineState(reason);
        return false;
    }

    @Override
    public boolean canOnLine() {
        return false;
    }

    @Override
    public boolean canReliedUponDownload(String stateReason) {
        // Any level except OFFLINE (11) passes, including failed ones such as DOWNLOAD_FAILED (3).
        return mStateLevel != STATE_LEVEL_OFFLINE;
    }

    @Override
    public boolean canReliedUponDownloaded(String stateReason) {
        // The level must be 4 or higher and not 11: DownloadFailedState (3) gives false,
        // InstallFailedState (6) gives true, and UninstalledState (10) also gives true.
        return mStateLevel >= STATE_LEVEL_DOWNLOADED && mStateLevel != STATE_LEVEL_OFFLINE;
    }

    @Override
    public boolean canReliedUponInstall(String stateReason) {
        return mStateLevel != STATE_LEVEL_OFFLINE;
    }

    @Override
    public boolean canReliedUponInstalled(String stateReason) {
        // The level must be 7 or higher and not 11, so INSTALLED (7), UNINSTALLING (8),
        // UNINSTALL_FAILED (9) and UNINSTALLED (10) pass.
        return mStateLevel >= STATE_LEVEL_INSTALLED && mStateLevel != STATE_LEVEL_OFFLINE;
    }

    /**
     * The event callbacks below are empty, so an event that a state does not override is silently
     * ignored; for example, downloaded() on OriginalState changes nothing.
     */
    @Override
    public void downloading(String reason, PluginDownloadObject downloadObject) {

    }

    @Override
    public void downloaded(String reason, PluginDownloadObject downloadObject) {

    }

    @Override
    public void downloadPaused(String reason, PluginDownloadObject downloadObject) {

    }

    @Override
    public void downloadFailed(String reason, PluginDownloadObject downloadObject) {

    }

    @Override
    public void installing(String reason) {

    }

    @Override
    public void installed(String reason) {
    }

    @Override
    public void installFailed(String reason) {
    }

    @Override
    public void uninstalling(String reason) {
    }

    @Override
    public void uninstalled(String reason) {

    }

    @Override
    public void uninstallFailed(String reason) {

    }

    @Override
    public boolean onRestore() {
        //返回值 ：标示是否改变了状态
        return false;
    }

    @Override
    public OnLineInstance handleSdcardInstance(SdcardInstance sdcardInstance) {
        // Sdcard handling is left to the instance, and the instance it returns is passed back to
        // the caller.
        return mOnLineInstance.handleSdcardInstance(sdcardInstance);
    }

    @Override
    public boolean canOffLine(String stateReason) {
        return mOnLineInstance.canOffLine(stateReason);
    }

    @Override
    public void onLine(String stateReason) {
        // Going online always resets the instance to its original state and carries the given
        // reason into it.
        mOnLineInstance.switchToOriginalState(stateReason);
    }

    public String getName() {
        return TAG;
    }

    @Override
    public void handlePluginException(String reason) {
        // The new state's reason is this prefix joined to the given reason, so it will not equal
        // EVENT_HANDLE_RUNTIME_EXCEPTION in an equals check.
        mOnLineInstance.switchToOriginalState("reset state from handle exception : " + reason);
    }

    @Override
    public BasePluginState clone() {
        Object o = null;
        try {
            // Object.clone makes a shallow copy, so the copy keeps the same mOnLineInstance and
            // mStateReason; if CloneNotSupportedException is thrown, this object itself is
            // returned.
            o = super.clone();
            if (o instanceof BasePluginState) {
                return (BasePluginState) o;
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return this;
    }


    public static BasePluginState create(OnLineInstance instance, String className, String reason) {
        // TextUtils.isEmpty is true for both null and "", so either one returns null without any
        // reflection.
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            // The (instance, reason) constructor used by every state class here is tried first.
            return ReflectionUtils.on(className).create(instance, reason).get();
        } catch (Exception e1) {
            try {
                // If the first attempt throws, a constructor taking the instance twice plus the
                // reason is tried; a null is returned only when both attempts throw.
                return ReflectionUtils.on(className).create(instance, instance, reason).get();
            } catch (Exception e2) {
                PluginDebugLog.log(TAG, "BasePluginState.create Error1: " + e2);
                e2.printStackTrace();
            }
            // When both attempts fail, both errors are logged, the second one before the first.
            PluginDebugLog.log(TAG, "BasePluginState.create Error0: " + e1);
            e1.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        // Prints the runtime class name next to getName(), which subclasses override to return
        // their own names.
        return getClass().getSimpleName() + "{" +
                "name=" + getName() +
                "'mStateReason='" + mStateReason + '\'' +
                ", mStateLevel=" + mStateLevel +
                '}';
    }
}
