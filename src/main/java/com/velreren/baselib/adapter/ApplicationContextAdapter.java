/*
 * Exposes the application object held in a shared static field to baselib code.
 */
package com.velreren.baselib.adapter;

import android.app.Application;

import org.velreren.basecore.constant.ApplicationContext;

public class ApplicationContextAdapter {

    public static Application getApp() {
        return ApplicationContext.app;
    }

}
