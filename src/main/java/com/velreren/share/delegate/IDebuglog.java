package com.velreren.share.delegate;

/**
 * The app's log for the share library; isDebug also turns on the debug checks of the share data.
 */
public interface IDebuglog {
    void log(String tag, String msg);

    boolean isDebug();
}
