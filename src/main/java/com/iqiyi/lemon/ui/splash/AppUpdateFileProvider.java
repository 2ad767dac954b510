/*
 * Inherits all FileProvider behaviour unchanged, giving the app a separately declarable provider
 * class.
 */
package com.iqiyi.lemon.ui.splash;

import android.support.v4.content.FileProvider;

public class AppUpdateFileProvider extends FileProvider {
}
