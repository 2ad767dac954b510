package org.velreren.video.module.event.passport;

/**
 * Sent through ModuleManager.sendEvent when the login state changes; the type says how.
 */
public class PassportEvent {

    public final int type;

    public PassportEvent(int type) {
        this.type = type;
    }
}
