package org.velreren.basecore.constant;

import android.app.Application;

/**
 * The application of the process, set by the app at start for the libraries that have no Context.
 */
public class ApplicationContext {
    public static Application app;
}
