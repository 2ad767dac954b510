package org.velreren.basecore.storage;

/**
 * The app may not write to shared storage.
 */
public class NoPermissionException extends Exception {
    public NoPermissionException(String message) {
        super(message);
    }
}
