/*
 * Represents a failed install. Each check re-validates the plugin file on disk: a bad file allows
 * a new download and reports an incorrect file for install. A valid file allows only a manual
 * install, or an install when this state was entered as a restore fallback. downloading() and
 * installing() hand over to the matching states.
 */
package org.velreren.video.module.plugincenter.exbean.state;

import android.text.TextUtils;

import org.velreren.android.plugin.download.PluginDownloadObject;
import org.velreren.android.plugin.utils.PluginFileUtils;
import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

public class InstallFailedState extends BasePluginState {

    public InstallFailedState(OnLineInstance instance, String reason) {
        super(instance, reason);
        mStateLevel = STATE_LEVEL_INSTALL_FAILED;
    }

    @Override
    public boolean canDownload(String reason) {
        // A download is allowed only when the file fails validation; with a valid file the base
        // class refuses it.
        if (!isPluginApkValidate()) {
            return true;
        }
        return super.canDownload(reason);
    }

    @Override
    public void downloading(String reason, PluginDownloadObject downloadObject) {
        mOnLineInstance.switchToDownloadingState(reason, downloadObject);
    }

    @Override
    public int canInstallExt(String reason) {
        if (!isPluginApkValidate()) {
            // 安装失败,对文件进行校验，不合格
            return CAN_INSTALL_HINT_FILE_INCORRECT;
        }
        //直接安装
        return EVENT_MANUALLY_INSTALL.equals(reason) || EVENT_FALLBACK.equals(mStateReason)
                ? CAN_INSTALL_HINT_YES : CAN_INSTALL_HINT_NO;
    }

    @Override
    public void installing(String reason) {
        mOnLineInstance.switchToInstallingState(reason);
    }

    private boolean isPluginApkValidate() {
        //文件合法性校验
        String check_result = PluginFileUtils.validatePluginFile(mOnLineInstance.packageName,
                mOnLineInstance.pluginTotalSize, mOnLineInstance.md5, mOnLineInstance.patch_md5,
                mOnLineInstance.mShouldCheckSign == OnLineInstance.CHECK_SIGNATURE);
        // An empty result means the file passed. The file is validated again on each call, so
        // canDownload and canInstallExt each check the disk separately.
        return TextUtils.isEmpty(check_result);
    }

    @Override
    public String getName() {
        return "InstallFailedState";
    }
}
