/*
 * Registers the PassportModule instance with the shared ModuleManager under the name "passport";
 * the one-argument overload forwards with a null key.
 */
package org.velreren.video.module;

import android.content.Context;

import com.iqiyi.passportsdk.PassportModule;

import org.velreren.video.module.icommunication.ModuleManager;

public class ModuleRegisterpassport {
    public static void registerModules(Context context, String key) {
        ModuleManager.getInstance().registerModule("passport", PassportModule.get());
    }

    public static void registerModules(Context context) {
        registerModules(context, null);
    }
}
