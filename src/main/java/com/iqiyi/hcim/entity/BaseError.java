/*
 * Keeps an immutable code and message pair; subclasses such as ConflictError fix the code and pass
 * only the message.
 */
package com.iqiyi.hcim.entity;

/**
 * An error the server reports, with its code and message.
 */
public class BaseError {

    private final String code;
    private final String message;

    public BaseError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Prints the runtime class name, so a ConflictError with message "x" prints
        // "ConflictError(E00409) x".
        return getClass().getSimpleName() + "(" + code + ") " + message;
    }
}
