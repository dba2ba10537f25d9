/*
 * Keeps the app's settings in SharedPreferences named after the package. It stores the logged-in
 * user's id, support id and reference name, the last times of the register, forgot-password,
 * deposit and withdraw requests, and the bank list as JSON. init must run before any other method,
 * because preferences stays null until then. Writes use apply, so they return before reaching
 * disk, but later reads in this process already see them.
 */
package com.weltatra.app.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltatra.app.model.UserTable2;

/**
 * The app's stored settings: the logged-in user, the times of the last requests and the bank list.
 */
public enum PreferenceStorage {
    /**
     * The single constant makes this one shared instance for the whole process.
     */
    INSTANCE;

    private static final String CONFIG_TIME = "configTime";
    private static final String USER_ID = "userId";
    private static final String SUPPORT_ID = "supportId";
    private static final String REFERENCE_NAME = "referenceName";
    private static final String REGISTER_TIME = "registerTime";
    private static final String FORGOT_PASSWORD_TIME = "forgotPasswordTime";
    private static final String DEPOSIT_TIME = "depositTime";
    private static final String WITHDRAW_TIME = "withdrawTime";
    private static final String DEPOSIT_BANK_LIST = "depositBankList";

    private SharedPreferences preferences;

    public void init(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void setConfigTime(long time) {
        preferences.edit().putLong(CONFIG_TIME, time).apply();
    }

    public String getUserId() {
        return preferences.getString(USER_ID, null);
    }

    /**
     * The three user values are written in one edit, so they appear together. The tests show the
     * objectId as the phone number.
     */
    public void setUser(UserTable2 user) {
        preferences.edit()
                .putString(USER_ID, user.getObjectId())
                .putString(SUPPORT_ID, user.getSupportId())
                .putString(REFERENCE_NAME, user.getReferenceName())
                .apply();
    }

    public void removeUser() {
        preferences.edit().remove(USER_ID).remove(SUPPORT_ID).remove(REFERENCE_NAME).apply();
    }

    public String getSupportId() {
        return preferences.getString(SUPPORT_ID, null);
    }

    public String getReferenceName() {
        return preferences.getString(REFERENCE_NAME, null);
    }

    /**
     * Returns 0 when nothing is stored. The tests set it to 0 so that the next register is not
     * held back by the wait.
     */
    public long getRegisterTime() {
        return preferences.getLong(REGISTER_TIME, 0);
    }

    public void setRegisterTime(long time) {
        preferences.edit().putLong(REGISTER_TIME, time).apply();
    }

    public long getForgotPasswordTime() {
        return preferences.getLong(FORGOT_PASSWORD_TIME, 0);
    }

    public void setForgotPasswordTime(long time) {
        preferences.edit().putLong(FORGOT_PASSWORD_TIME, time).apply();
    }

    public void setDepositTime(long time) {
        preferences.edit().putLong(DEPOSIT_TIME, time).apply();
    }

    public void setWithdrawTime(long time) {
        preferences.edit().putLong(WITHDRAW_TIME, time).apply();
    }

    /**
     * Defaults to an empty JSON array, so Bank.fromJsonList gives an empty list, not null, before
     * the first refresh.
     */
    public String getDepositBankList() {
        return preferences.getString(DEPOSIT_BANK_LIST, "[]");
    }

    public void setDepositBankList(String json) {
        preferences.edit().putString(DEPOSIT_BANK_LIST, json).apply();
    }
}
