package com.iqiyi.hcim.entity;

/**
 * The account logged in on another device, which took over the session.
 */
public class ConflictError extends BaseError {

    public static final String CODE = "E00409";

    public ConflictError(String message) {
        super(CODE, message);
    }
}
