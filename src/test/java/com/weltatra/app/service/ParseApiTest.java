/*
 * Exercises ParseApi end to end against the local backend. Each test calls a ParseApi method and
 * waits for the matching EventMessage on the bus. It then checks both the event and the rows
 * written, reading them through backend with the master key. GAME and BANK are built from JSON so
 * requests carry fixed values to compare against. Most tests first create and log in a fresh user
 * whose objectId is its phone number.
 */
package com.weltatra.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.parse.ParseConfig;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.weltatra.app.AppTestCase;
import com.weltatra.app.ApplicationConstant;
import com.weltatra.app.bus.EventMessage;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.model.Bank;
import com.weltatra.app.model.DepositType;
import com.weltatra.app.model.Games;
import com.weltatra.app.prefix.DepositMethod;
import com.weltatra.app.utils.preferences.PreferenceStorage;

import org.json.JSONObject;
import org.junit.Test;

public class ParseApiTest extends AppTestCase {

    /**
     * The amount 50 is what the saved deposit row is later expected to carry.
     */
    private static final Games GAME = Games.fromJson("{\"gameName\":\"Mega\",\"userName\":\"mega01\",\"amount\":50}");
    /**
     * A deposit stores bankValue, not bankName, in its bankName column, as
     * depositsAreSavedWithTheirDetails checks.
     */
    private static final Bank BANK = Bank.fromJson("{\"bankName\":\"First Bank\",\"bankValue\":\"FIRST\"}");

    @Test
    public void getConfigStoresTheServerConfigAndLiveConfigRefreshesIt() throws Exception {
        // The server config is set first so getConfig fetches a known value. The result is posted
        // with the event type passed in.
        backend("PUT", "config", "{\"params\":{\"depositLimit\":35}}");
        ParseApi.INSTANCE.getConfig(EventType.DEPOSIT);
        assertTrue(await(EventType.DEPOSIT).isSuccess());
        assertEquals(35, ParseConfig.getCurrentConfig().getInt("depositLimit"));

        backend("PUT", "config", "{\"params\":{\"depositLimit\":40}}");
        // The live update is checked by polling the current config, not by awaiting an event.
        ParseApi.INSTANCE.getLiveConfig();
        waitFor(() -> ParseConfig.getCurrentConfig().getInt("depositLimit") == 40);
        // Leaves depositLimit at 20 on the shared server for later tests.
        backend("PUT", "config", "{\"params\":{\"depositLimit\":20}}");
    }

    @Test
    public void registerAllowsOneTryPerWait() throws Exception {
        String phone = newPhone();
        ParseApi.INSTANCE.registerUser(phone);
        assertTrue(await(EventType.REGISTER).isSuccess());
        // A successful register creates the UserTable2 row with the phone as objectId and suspend
        // false.
        assertFalse(backend("GET", "classes/UserTable2/" + phone, null).getBoolean("suspend"));

        // This try comes within DEFAULT_REGISTER_ATTEMPT of the first, so it fails with a time
        // left above 0 and no larger than the full wait.
        ParseApi.INSTANCE.registerUser(newPhone());
        EventMessage tooSoon = await(EventType.REGISTER);
        assertFalse(tooSoon.isSuccess());
        assertTrue(tooSoon.getTimeLeft() > 0 && tooSoon.getTimeLeft() <= ApplicationConstant.DEFAULT_REGISTER_ATTEMPT);

        // Clearing the stored time lifts the wait, so the call reaches the server and hits the
        // duplicate-phone check.
        PreferenceStorage.INSTANCE.setRegisterTime(0);
        ParseApi.INSTANCE.registerUser(phone);
        assertEquals("This phone number is already registered", await(EventType.REGISTER).getErrorMessage());

        // An empty phone gets "Invalid params" even right after the previous try.
        ParseApi.INSTANCE.registerUser("");
        assertEquals("Invalid params", await(EventType.REGISTER).getErrorMessage());
    }

    @Test
    public void forgotPasswordSendsANewPasswordOncePerWait() throws Exception {
        String phone = newPhone();
        // The row is created directly with a known password, so the change can be seen afterwards.
        backend("POST", "classes/UserTable2", "{\"objectId\":\"" + phone + "\",\"password\":\"secret\"}");
        ParseApi.INSTANCE.forgotPassword(phone);
        assertTrue(await(EventType.FORGOT_PASSWORD).isSuccess());
        assertNotEquals("secret", backend("GET", "classes/UserTable2/" + phone, null).getString("password"));

        // A second try right away is held back with a positive time left.
        ParseApi.INSTANCE.forgotPassword(phone);
        assertTrue(await(EventType.FORGOT_PASSWORD).getTimeLeft() > 0);
    }

    @Test
    public void loginStoresTheUserAndSubscribesItsChannel() throws Exception {
        String phone = newPhone();
        ParseApi.INSTANCE.registerUser(phone);
        await(EventType.REGISTER);
        // Register sets the password on the server, so the test reads it back with the master key
        // in order to log in.
        String password = backend("GET", "classes/UserTable2/" + phone, null).getString("password");

        // Appending a digit makes the password wrong, while an empty password fails validation
        // with a different message.
        ParseApi.INSTANCE.login(phone, password + "0");
        assertEquals("Wrong phone number or password", await(EventType.LOGIN).getErrorMessage());
        ParseApi.INSTANCE.login(phone, "");
        assertEquals("Invalid params", await(EventType.LOGIN).getErrorMessage());

        // After a good login, the user id is stored, and the installation joins the channel "push"
        // plus the phone. The server row also gets phoneNumber and loginAt. The channel and the
        // row update arrive asynchronously, so both are polled.
        ParseApi.INSTANCE.login(phone, password);
        assertTrue(await(EventType.LOGIN).isSuccess());
        assertEquals(phone, PreferenceStorage.INSTANCE.getUserId());
        waitFor(() -> ParseInstallation.getCurrentInstallation().getList("channels") != null);
        assertTrue(ParseInstallation.getCurrentInstallation().getList("channels").contains("push" + phone));
        waitFor(() -> {
            try {
                JSONObject row = backend("GET", "classes/UserTable2/" + phone, null);
                return phone.equals(row.optString("phoneNumber")) && row.has("loginAt");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void updateUserRemovesASuspendedUserButKeepsItWhenTheFetchFails() throws Exception {
        // Before any login in this test, updateUser answers "Invalid user".
        ParseApi.INSTANCE.updateUser();
        assertEquals("Invalid user", await(EventType.FETCH_USER).getErrorMessage());

        String phone = loggedInUser("");
        ParseApi.INSTANCE.updateUser();
        assertTrue(await(EventType.FETCH_USER).isSuccess());

        // Closing the class makes the fetch fail, and the stored user must be kept. The class is
        // reopened as soon as the event arrives, before any assertion can fail.
        setClassOpen("UserTable2", false);
        ParseApi.INSTANCE.updateUser();
        EventMessage failed = await(EventType.FETCH_USER);
        setClassOpen("UserTable2", true);
        assertFalse(failed.isSuccess());
        assertEquals(phone, PreferenceStorage.INSTANCE.getUserId());

        // A suspended row makes updateUser report the suspension and remove the stored user.
        backend("PUT", "classes/UserTable2/" + phone, "{\"suspend\":true}");
        ParseApi.INSTANCE.updateUser();
        assertEquals("Your Account Has Been Suspend!", await(EventType.FETCH_USER).getErrorMessage());
        assertNull(PreferenceStorage.INSTANCE.getUserId());
    }

    @Test
    public void depositsAreSavedWithTheirDetails() throws Exception {
        String phone = loggedInUser("");
        // A cash deposit with a three-byte slip file. The saved row keeps the method's display
        // name, the bank's bankValue, the game's amount and an uploaded file URL.
        ParseApi.INSTANCE.submitDeposit(GAME, DepositMethod.CASH_DEPOSIT, BANK, null, new ParseFile("slip.jpg", new byte[]{1, 2, 3}));
        assertTrue(await(EventType.DEPOSIT).isSuccess());
        JSONObject deposit = first("Deposit", phone);
        assertEquals("Cash Deposit", deposit.getString("depositType"));
        assertEquals("FIRST", deposit.getString("bankName"));
        assertEquals(50, deposit.getInt("amount"));
        assertTrue(deposit.getJSONObject("image").getString("url").startsWith("http"));

        DepositType softPin = ParseObject.create(DepositType.class);
        softPin.put("value", "SOFT_PIN");
        // A soft PIN deposit stores the PIN in refNo. first returns the newest row, so it reads
        // this deposit.
        ParseApi.INSTANCE.submitSoftPinDeposit(GAME, softPin, "PIN-1");
        assertTrue(await(EventType.DEPOSIT_SOFT_PIN).isSuccess());
        assertEquals("PIN-1", first("Deposit", phone).getString("refNo"));

        // An instant deposit returns, in the message field, a path ending in the new Deposit row's
        // id.
        ParseApi.INSTANCE.submitInstantDeposit(GAME, DepositMethod.ONLINE_TRANSFER, BANK, "REF", null);
        EventMessage instant = await(EventType.DEPOSIT_INSTANT);
        assertTrue(instant.isSuccess());
        assertTrue(instant.getErrorMessage().endsWith("/classes/Deposit/" + first("Deposit", phone).getString("objectId")));

        // A null deposit method is rejected with "Invalid params".
        ParseApi.INSTANCE.submitDeposit(GAME, null, BANK, null, null);
        assertEquals("Invalid params", await(EventType.DEPOSIT).getErrorMessage());
    }

    @Test
    public void withdrawIsSaved() throws Exception {
        String phone = loggedInUser("");
        // The withdrawal is saved with the given account number and completed set to false.
        ParseApi.INSTANCE.submitWithdraw(GAME, "First Bank", "Ann Lee", "123");
        assertTrue(await(EventType.WITHDRAW).isSuccess());
        JSONObject withdraw = first("Withdraw", phone);
        assertEquals("123", withdraw.getString("bankAccountNo"));
        assertFalse(withdraw.getBoolean("completed"));
    }

    @Test
    public void accountQueriesAnswerFromTheUsersRequests() throws Exception {
        String phone = loggedInUser("");
        // One pending deposit and one completed withdrawal are created directly, so each query has
        // a known answer.
        backend("POST", "classes/Deposit", "{\"userId\":\"" + phone + "\",\"completed\":false,\"amount\":30}");
        backend("POST", "classes/Withdraw", "{\"userId\":\"" + phone + "\",\"completed\":true,\"bankName\":\"B\",\"bankAccountName\":\"Ann\",\"bankAccountNo\":\"9\"}");

        // The transactions come back as JSON text in the message field. The assertion requires the
        // withdrawal, created last, to come first.
        ParseApi.INSTANCE.getTransactions(0);
        String transactions = await(EventType.TRANSACTIONS).getErrorMessage();
        assertTrue(transactions, transactions.startsWith("[{\"type\":\"Withdraw\"") && transactions.contains("\"amount\":30"));
        // Only incomplete requests count as pending: one deposit and no withdrawals.
        ParseApi.INSTANCE.checkDeposit();
        assertEquals("{\"pending\":1}", await(EventType.CHECK_DEPOSIT).getErrorMessage());
        ParseApi.INSTANCE.checkWithdrawal();
        assertEquals("{\"pending\":0}", await(EventType.CHECK_WITHDRAW).getErrorMessage());
        // The account list holds only the bank fields of the user's withdrawals.
        ParseApi.INSTANCE.getWithdrawAccountList();
        assertEquals("[{\"bankName\":\"B\",\"bankAccountName\":\"Ann\",\"bankAccountNo\":\"9\"}]",
                await(EventType.GET_WITHDRAW_ACCOUNT).getErrorMessage());
    }
}
