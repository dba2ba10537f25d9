package com.weltatra.app.prefix;

/**
 * The Parse class each kind of request is saved in.
 */
public enum RequestType {
    DEPOSIT("Deposit"), WITHDRAW("Withdraw");

    private final String className;

    RequestType(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
