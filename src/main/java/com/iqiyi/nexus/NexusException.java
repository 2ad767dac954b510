package com.iqiyi.nexus;

/**
 * A failure of the connection, wrapping its cause.
 */
public class NexusException extends Exception {

    private final Throwable wrappedThrowable;

    public NexusException(String message, Throwable wrappedThrowable) {
        super(message, wrappedThrowable);
        this.wrappedThrowable = wrappedThrowable;
    }

    public Throwable getWrappedThrowable() {
        return wrappedThrowable;
    }
}
