/*
 * Starts the activity registered for a router url. A single shared instance fills its tables from
 * one initializer on the first start call. start then looks up the url of the QYIntent, copies its
 * extras into an Android Intent and launches it, returning false when the url has no entry.
 */
package org.velreren.video.router.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.velreren.video.router.RouterTableInitializerQYPassportUI;
import org.velreren.video.router.intent.QYIntent;

/**
 * Starts the activity registered for a router url. The table is filled by the modules'
 * initializers on first use.
 */
public class ActivityRouter {
    private static final String TAG = "ActivityRouter";
    private static final ActivityRouter INSTANCE = new ActivityRouter();

    private final Map<String, Class<? extends Activity>> routerTable = new HashMap<>();
    private final Map<String, String> mappingTable = new HashMap<>();
    private boolean initialized;

    public static ActivityRouter getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized together with the flag, so the initializer fills the tables only once even when
     * the first start calls come from several threads.
     */
    private synchronized void init() {
        if (!initialized) {
            IRouterTableInitializer initializer = new RouterTableInitializerQYPassportUI();
            initializer.initRouterTable(routerTable);
            initializer.initMappingTable(mappingTable);
            initialized = true;
        }
    }

    /**
     * Returns false when no activity is registered for the url.
     */
    public boolean start(Context context, QYIntent qyIntent) {
        init();
        Class<? extends Activity> target = routerTable.get(qyIntent.getUrl());
        if (target == null) {
            Log.w(TAG, "no activity for " + qyIntent.getUrl());
            return false;
        }
        Intent intent = new Intent(context, target);
        intent.putExtras(qyIntent.getExtras());
        // Starting from a context that is not an activity, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK; an activity context starts the target in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
