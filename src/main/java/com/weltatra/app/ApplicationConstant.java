package com.weltatra.app;

/**
 * Waits, in milliseconds, between two tries of the same request.
 */
public class ApplicationConstant {
    public static final long DEFAULT_REGISTER_ATTEMPT = 2 * 60 * 1000L;
    public static final long DEFAULT_FORGOT_PASSWORD_ATTEMPT = 2 * 60 * 1000L;
    public static final long DEFAULT_DEPOSIT_ATTEMPT = 5 * 60 * 1000L;
}
