package org.velreren.video.module.events;

import android.app.Application;

/**
 * Sent once per process at launch, before any permission is granted.
 */
public class Lifecycle_Launch_initWithoutPermission {
    public Application application;
    public String processname;
}
