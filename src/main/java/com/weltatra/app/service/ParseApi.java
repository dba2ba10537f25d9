/*
 * Wraps the Parse backend calls the app makes for config, user accounts, deposits, withdrawals and
 * transaction queries. Results are posted as EventMessage objects on the EventBus rather than
 * returned. Where a method takes inputs, it checks them first. It then starts an asynchronous
 * Parse call whose callback logs failures, updates PreferenceStorage on success and posts one
 * event carrying an EventType, a success flag and either an error text or a payload string.
 * PreferenceStorage is the shared state: it supplies the user id sent with user-specific requests
 * and keeps the timestamps that throttle registration and password resets. Callers listen on the
 * bus for the matching EventType instead of waiting on a return value.
 */
package com.weltatra.app.service;

import android.os.Handler;
import android.text.TextUtils;

import com.weltatra.app.ApplicationConstant;
import com.weltatra.app.bus.EventBus;
import com.weltatra.app.bus.EventMessage;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.model.Bank;
import com.weltatra.app.model.DepositType;
import com.weltatra.app.model.Games;
import com.weltatra.app.model.UserTable2;
import com.weltatra.app.prefix.DepositMethod;
import com.weltatra.app.prefix.RequestType;
import com.weltatra.app.utils.Logger;
import com.weltatra.app.utils.preferences.PreferenceStorage;
import com.parse.ParseCloud;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParsePush;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ParseApi {

    /**
     * Log tag passed to every Logger.warn call in this class.
     */
    private static final String TAG = ParseApi.class.getSimpleName();

    /**
     * Posted when validation fails before any network call, and also when a cooldown has not yet
     * elapsed; in the cooldown case the event additionally carries the remaining time.
     */
    private static final String INVALID_PARAMS_ERROR = "Invalid params";
    private static final String INVALID_USER_ERROR = "Invalid user";

    /**
     * Single shared instance; the private constructor keeps it the only one, so callers go through
     * ParseApi.INSTANCE.
     */
    public static final ParseApi INSTANCE = new ParseApi();

    private ParseApi() {

    }

    /**
     * The fetch time is stamped in PreferenceStorage only on success. The event uses whatever
     * EventType the caller passes, so the same fetch can answer different listeners.
     */
    public void getConfig(EventType eventType) {
        ParseConfig.getInBackground((config, e) -> {
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
            } else {
                PreferenceStorage.INSTANCE.setConfigTime(System.currentTimeMillis());
            }
            EventBus.post(new EventMessage(eventType, e == null, e == null ? null : e.getMessage()));
        });
    }

    /**
     * Refreshes the config without recording a time or posting any event; failures are only
     * logged.
     */
    public void getLiveConfig() {
        ParseConfig.getInBackground((config, e) -> {
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
            }
        });
    }

    /**
     * Re-reads the stored user from Parse and either refreshes the local copy or signs the user
     * out. With no stored user id it fails at once with FETCH_USER and makes no network call.
     */
    public void updateUser() {
        if (TextUtils.isEmpty(PreferenceStorage.INSTANCE.getUserId())) {
            EventBus.post(new EventMessage(EventType.FETCH_USER, false, INVALID_USER_ERROR));
            return;
        }

        UserTable2.getQuery().getInBackground(PreferenceStorage.INSTANCE.getUserId(), (user, e) -> {
            // Decides sign-out. With no error, a suspended user is removed. With an error, only
            // OBJECT_NOT_FOUND removes the user, so any other error code leaves the local session
            // untouched and just reports failure.
            if (e == null ? user.isSuspend() : e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                PreferenceStorage.INSTANCE.removeUser();
            } else if (e == null) {
                // For an active user, the local copy is replaced, the phone number and login time
                // are written back to the server, and the device subscribes to the per-user push
                // channel named push followed by the user id.
                PreferenceStorage.INSTANCE.setUser(user);
                user.put("phoneNumber", PreferenceStorage.INSTANCE.getUserId());
                user.put("loginAt", new Date());
                user.saveInBackground();
                ParsePush.subscribeInBackground("push" + PreferenceStorage.INSTANCE.getUserId(), e1 -> {
                    if (e1 != null) {
                        Logger.warn(TAG, e1.getMessage(), e1);
                    }
                });
            }
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
            }
            // Success needs both no error and no suspension. A suspended user gets the suspension
            // text, an error gets its message, and a normal fetch gets a null message. The &&
            // short-circuits before user is read whenever e is set.
            EventBus.post(new EventMessage(EventType.FETCH_USER, e == null && !user.isSuspend(), e == null && user.isSuspend()
                    ? "Your Account Has Been Suspend!" : e == null ? null : e.getMessage()));
        });
    }

    /**
     * Registration is throttled: a new cloud call is allowed only once DEFAULT_REGISTER_ATTEMPT
     * milliseconds have passed since the last successful one.
     */
    public void registerUser(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            // Milliseconds since the last successful request. setRegisterTime runs only on
            // success, so failed attempts do not restart the wait.
            long time = System.currentTimeMillis() - PreferenceStorage.INSTANCE.getRegisterTime();
            if (time >= ApplicationConstant.DEFAULT_REGISTER_ATTEMPT) {
                Map<String, String> params = new HashMap<>();
                params.put("phoneNumber", phoneNumber);
                ParseCloud.callFunctionInBackground("registerUser", params, (s, e) -> {
                    if (e != null) {
                        Logger.warn(TAG, e.getMessage(), e);
                    } else {
                        PreferenceStorage.INSTANCE.setRegisterTime(System.currentTimeMillis());
                    }
                    EventBus.post(new EventMessage(EventType.REGISTER, e == null, e == null ? null : e.getMessage()));

                });
            } else {
                EventMessage eventMessage = new EventMessage(EventType.REGISTER, false, INVALID_PARAMS_ERROR);
                // Reports the wait still left. For example, if the constant were 60000 and 20000
                // ms had passed, timeLeft would be 40000.
                eventMessage.setTimeLeft(ApplicationConstant.DEFAULT_REGISTER_ATTEMPT - time);
                EventBus.post(eventMessage);
            }
        } else {
            EventBus.post(new EventMessage(EventType.REGISTER, false, INVALID_PARAMS_ERROR));
        }
    }

    /**
     * Same cooldown scheme as registerUser, but with its own timestamp and constant, so the two
     * waits run independently.
     */
    public void forgotPassword(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            long time = System.currentTimeMillis() - PreferenceStorage.INSTANCE.getForgotPasswordTime();
            if (time >= ApplicationConstant.DEFAULT_FORGOT_PASSWORD_ATTEMPT) {
                Map<String, String> params = new HashMap<>();
                params.put("phoneNumber", phoneNumber);
                ParseCloud.callFunctionInBackground("forgotPassword", params, (s, e) -> {
                    if (e != null) {
                        Logger.warn(TAG, e.getMessage(), e);
                    } else {
                        PreferenceStorage.INSTANCE.setForgotPasswordTime(System.currentTimeMillis());
                    }
                    EventBus.post(new EventMessage(EventType.FORGOT_PASSWORD, e == null, e == null ? null : e.getMessage()));
                });
            } else {
                EventMessage eventMessage = new EventMessage(EventType.FORGOT_PASSWORD, false, INVALID_PARAMS_ERROR);
                eventMessage.setTimeLeft(ApplicationConstant.DEFAULT_FORGOT_PASSWORD_ATTEMPT - time);
                EventBus.post(eventMessage);
            }
        } else {
            EventBus.post(new EventMessage(EventType.FORGOT_PASSWORD, false, INVALID_PARAMS_ERROR));
        }
    }

    /**
     * Logs in through a cloud function and then loads the full user record. The LOGIN event is
     * posted only after that second lookup finishes, or straight away if the cloud call or
     * validation fails.
     */
    public void login(String phoneNumber, String password) {
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(password)) {
            Map<String, String> params = new HashMap<>();
            params.put("phoneNumber", phoneNumber);
            params.put("password", password);
            ParseCloud.callFunctionInBackground("loginUser", params, (object, e) -> {
                if (e != null) {
                    Logger.warn(TAG, e.getMessage(), e);
                    EventBus.post(new EventMessage(EventType.LOGIN, false, e.getMessage()));
                } else {
                    // The cloud result is cast to String and every double quote is stripped before
                    // it is used as the user object id. For example, a reply that arrives wrapped
                    // in quotes as "abc" becomes abc.
                    UserTable2.getQuery().getInBackground(((String) object).replaceAll("\"", ""), (user, e1) -> {
                        if (user != null) {
                            PreferenceStorage.INSTANCE.setUser(user);
                            user.put("phoneNumber", PreferenceStorage.INSTANCE.getUserId());
                            user.put("loginAt", new Date());
                            user.saveInBackground();
                            ParsePush.subscribeInBackground("push" + PreferenceStorage.INSTANCE.getUserId(), e2 -> {
                                if (e2 != null) {
                                    Logger.warn(TAG, e2.getMessage(), e2);
                                }
                            });
                        }
                        if (e1 != null) {
                            Logger.warn(TAG, e1.getMessage(), e1);
                        }
                        // Success is judged by whether a user came back, not by e1; the message is
                        // e1's text or null.
                        EventBus.post(new EventMessage(EventType.LOGIN, user != null, e1 == null ? null : e1.getMessage()));
                    });
                }
            });
        } else {
            EventBus.post(new EventMessage(EventType.LOGIN, false, INVALID_PARAMS_ERROR));
        }
    }

    /**
     * Creates a deposit request row for the current user and game. Only depositMethod and bank are
     * checked before the save.
     */
    public void submitDeposit(Games games, DepositMethod depositMethod, Bank bank, String refNo, ParseFile file) {
        if (depositMethod != null && bank != null) {
            final ParseObject deposit = new ParseObject(RequestType.DEPOSIT.getClassName());
            if (file != null) {
                deposit.put("image", file);
            }
            if (refNo != null) {
                deposit.put("refNo", refNo);
            }
            // New requests always start not completed. Image and refNo are set only when given, so
            // the saved row may lack those keys.
            deposit.put("completed", false);
            deposit.put("userId", PreferenceStorage.INSTANCE.getUserId());
            deposit.put("depositType", depositMethod.getTypeName());
            deposit.put("bankName", bank.getBankValue());
            deposit.put("gameName", games.getGameName());
            deposit.put("gameUserName", games.getUserName());
            deposit.put("amount", games.getAmount());
            deposit.saveInBackground(e -> {
                if (e != null) {
                    Logger.warn(TAG, e.getMessage(), e);
                } else {
                    // The deposit timestamp is stored only after a successful save.
                    PreferenceStorage.INSTANCE.setDepositTime(System.currentTimeMillis());
                }
                EventBus.post(new EventMessage(EventType.DEPOSIT, e == null, e == null ? null : e.getMessage()));
            });
        } else {
            EventBus.post(new EventMessage(EventType.DEPOSIT, false, INVALID_PARAMS_ERROR));
        }
    }

    /**
     * Saves a deposit without a Bank or file, keyed by a required non-empty refNo. It reports
     * under DEPOSIT_SOFT_PIN so listeners can tell it apart from ordinary deposits.
     */
    public void submitSoftPinDeposit(Games games, DepositType depositType, String refNo) {
        if (depositType != null && games != null && refNo != null && !TextUtils.isEmpty(refNo)) {
            final ParseObject deposit = new ParseObject(RequestType.DEPOSIT.getClassName());
            if (refNo != null) {
                deposit.put("refNo", refNo);
            }
            deposit.put("completed", false);
            deposit.put("userId", PreferenceStorage.INSTANCE.getUserId());
            // The deposit type's value fills both depositType and bankName, since this path has no
            // Bank object.
            deposit.put("depositType", depositType.getValue());
            deposit.put("bankName", depositType.getValue());
            deposit.put("gameName", games.getGameName());
            deposit.put("gameUserName", games.getUserName());
            deposit.put("amount", games.getAmount());
            deposit.saveInBackground(e -> {
                if (e != null) {
                    Logger.warn(TAG, e.getMessage(), e);
                } else {
                    PreferenceStorage.INSTANCE.setDepositTime(System.currentTimeMillis());
                }
                EventBus.post(new EventMessage(EventType.DEPOSIT_SOFT_PIN, e == null, e == null ? null : e.getMessage()));
            });
        } else {
            EventBus.post(new EventMessage(EventType.DEPOSIT_SOFT_PIN, false, INVALID_PARAMS_ERROR));
        }
    }

    /**
     * Builds the same row as submitDeposit in the same class. After saving, it reports a redirect
     * URL instead of just a success flag. Unlike the other deposit paths, no deposit time is
     * stored.
     */
    public void submitInstantDeposit(Games games, DepositMethod depositMethod, Bank bank, String refNo, ParseFile file) {
        if (depositMethod != null && bank != null) {
            final ParseObject instantDeposit = new ParseObject(RequestType.DEPOSIT.getClassName());
            if (file != null) {
                instantDeposit.put("image", file);
            }
            if (refNo != null) {
                instantDeposit.put("refNo", refNo);
            }
            instantDeposit.put("completed", false);
            instantDeposit.put("userId", PreferenceStorage.INSTANCE.getUserId());
            instantDeposit.put("depositType", depositMethod.getTypeName());
            instantDeposit.put("bankName", bank.getBankValue());
            instantDeposit.put("gameName", games.getGameName());
            instantDeposit.put("gameUserName", games.getUserName());
            instantDeposit.put("amount", games.getAmount());
            instantDeposit.saveInBackground(e -> {
                if (e != null) {
                    Logger.warn(TAG, e.getMessage(), e);
                    // A save failure posts immediately, and no re-read is attempted.
                    EventBus.post(new EventMessage(EventType.DEPOSIT_INSTANT, false, e.getMessage()));
                } else {
                    // Give the server time to fill in the redirect URL before re-reading the object
                    new Handler().postDelayed(() ->
                            instantDeposit.fetchInBackground((object, e1) -> {
                                if (e1 != null) {
                                    Logger.warn(TAG, e1.getMessage(), e1);
                                }
                                // On success, the event's message field carries the redirectUrl
                                // read from the re-fetched object rather than an error text, so
                                // listeners must interpret it by the success flag.
                                EventBus.post(new EventMessage(EventType.DEPOSIT_INSTANT, e1 == null, e1 == null ? object.getString("redirectUrl") : e1.getMessage()));
                            }), 2000);
                }
            });
        } else {
            EventBus.post(new EventMessage(EventType.DEPOSIT_INSTANT, false, INVALID_PARAMS_ERROR));
        }
    }

    /**
     * Saves a withdrawal request; games and all three bank fields must be present, with empty
     * strings rejected too.
     */
    public void submitWithdraw(Games games, String bankName, String bankAccountName, String bankAccountNo) {
        if (games != null && !TextUtils.isEmpty(bankAccountName) && !TextUtils.isEmpty(bankName) && !TextUtils.isEmpty(bankAccountNo)) {
            final ParseObject withdraw = new ParseObject(RequestType.WITHDRAW.getClassName());
            withdraw.put("completed", false);
            withdraw.put("userId", PreferenceStorage.INSTANCE.getUserId());
            withdraw.put("gameName", games.getGameName());
            withdraw.put("gameUserName", games.getUserName());
            withdraw.put("amount", games.getAmount());
            withdraw.put("bankName", bankName);
            withdraw.put("bankAccountName", bankAccountName);
            withdraw.put("bankAccountNo", bankAccountNo);
            withdraw.saveInBackground(e -> {
                if (e != null) {
                    Logger.warn(TAG, e.getMessage(), e);
                } else {
                    // The withdraw timestamp is recorded only after the save succeeds.
                    PreferenceStorage.INSTANCE.setWithdrawTime(System.currentTimeMillis());
                }
                EventBus.post(new EventMessage(EventType.WITHDRAW, e == null, e == null ? null : e.getMessage()));
            });
        } else {
            EventBus.post(new EventMessage(EventType.WITHDRAW, false, INVALID_PARAMS_ERROR));
        }
    }

    /**
     * Asks the cloud function for one page of the user's transactions. The page number is passed
     * through unchanged.
     */
    public void getTransactions(int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", PreferenceStorage.INSTANCE.getUserId());
        params.put("page", page);
        ParseCloud.callFunctionInBackground("getTransactions", params, (object, e) -> {
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
            }
            // The cloud result is turned into text with String.valueOf and sent as the message, so
            // a null result arrives as the string "null" with success true.
            EventBus.post(new EventMessage(EventType.TRANSACTIONS, e == null, e == null ? String.valueOf(object) : e.getMessage()));
        });
    }

    /**
     * Queries the state of the user's deposits; the result text travels in the CHECK_DEPOSIT
     * event's message field.
     */
    public void checkDeposit() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", PreferenceStorage.INSTANCE.getUserId());
        ParseCloud.callFunctionInBackground("checkDeposit", params, (object, e) -> {
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
            }
            EventBus.post(new EventMessage(EventType.CHECK_DEPOSIT, e == null, e == null ? String.valueOf(object) : e.getMessage()));
        });
    }

    /**
     * Same as checkDeposit but for withdrawals, posted as CHECK_WITHDRAW.
     */
    public void checkWithdrawal() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", PreferenceStorage.INSTANCE.getUserId());
        ParseCloud.callFunctionInBackground("checkWithdrawal", params, (object, e) -> {
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
            }
            EventBus.post(new EventMessage(EventType.CHECK_WITHDRAW, e == null, e == null ? String.valueOf(object) : e.getMessage()));
        });
    }

    /**
     * Fetches the user's saved withdrawal accounts, passing the cloud result as text in the
     * GET_WITHDRAW_ACCOUNT event.
     */
    public void getWithdrawAccountList() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", PreferenceStorage.INSTANCE.getUserId());
        ParseCloud.callFunctionInBackground("getWithdrawAccountList", params, (object, e) -> {
            if (e != null) {
                Logger.warn(TAG, e.getMessage(), e);
            }
            EventBus.post(new EventMessage(EventType.GET_WITHDRAW_ACCOUNT, e == null, e == null ? String.valueOf(object) : e.getMessage()));
        });
    }
}
