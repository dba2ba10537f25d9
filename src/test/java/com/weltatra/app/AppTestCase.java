/*
 * Base for tests that run MainActivity under Robolectric against a running local Parse server.
 * Every EventMessage posted on the bus is collected into events, and activities are started
 * through start. backend reads and changes server rows with the master key. tearDown destroys the
 * activities, unregisters the listener and clears Parse's static state so the next test can
 * initialize Parse again. waitFor keeps the main looper running while it polls, so work posted to
 * the main thread gets delivered.
 */
package com.weltatra.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.parse.ParseTestReset;
import com.squareup.otto.Subscribe;
import com.weltatra.app.bus.EventBus;
import com.weltatra.app.bus.EventMessage;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.service.ParseApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as the manifest starts it, against the local backend of stubs/parse-server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Filled on the main thread by listener. await removes each event it returns, so a later await
     * for the same type gets the next one.
     */
    protected final List<EventMessage> events = new ArrayList<>();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final Object listener = new Object() {
        @Subscribe
        public void onEventMessage(EventMessage event) {
            events.add(event);
        }
    };

    @Before
    public void listen() {
        EventBus.register(listener);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Each started activity is taken through the rest of its lifecycle, so none outlives
            // the test.
            controller.pause().stop().destroy();
        }
        EventBus.unregister(listener);
        ParseTestReset.reset();
    }

    protected MainActivity start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Both steps are needed. Robolectric's paused main looper runs posted tasks only when
        // idled, here for 50 ms of virtual time. Network work on background threads needs the 20
        // ms of real sleep.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected EventMessage await(EventType type) {
        // Events of other types stay in the list. Example: with LOGIN and REGISTER queued,
        // await(REGISTER) returns the REGISTER event and leaves LOGIN for later.
        waitFor(() -> events.stream().anyMatch(event -> event.getType() == type));
        EventMessage event = events.stream().filter(e -> e.getType() == type).findFirst().get();
        events.remove(event);
        return event;
    }

    protected static String newPhone() {
        // Example: nextInt returning 5 gives "09100000005". The result is always 11 digits: 09
        // followed by a nonzero digit. Random values keep phones apart between runs.
        return "09" + (100000000 + new Random().nextInt(900000000));
    }

    /** A REST call to the backend with its master key. */
    public static JSONObject backend(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ParseConstant.SERVER_URL + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", ParseConstant.APP_ID);
        connection.setRequestProperty("X-Parse-Master-Key", "local-master-key");
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws for an error status, so a failed call ends the test with an
        // IOException instead of returning the error body.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Opens every class-level permission of the class to all, or with open false to none. */
    protected static void setClassOpen(String className, boolean open) throws Exception {
        // With open true, every {} becomes {"*":true}, giving everyone each operation. With open
        // false, the empty objects grant no one access without the master key.
        String permissions = "{\"find\":{},\"get\":{},\"count\":{},\"create\":{},\"update\":{},\"delete\":{},\"addField\":{}}";
        backend("PUT", "schemas/" + className, "{\"classLevelPermissions\":"
                + (open ? permissions.replace("{}", "{\"*\":true}") : permissions) + "}");
    }

    /** The newest row of a user's requests of that class. */
    protected static JSONObject first(String className, String userId) throws Exception {
        // The where filter is URL-encoded JSON, and order=-createdAt puts the newest row first.
        // getJSONObject(0) throws when the user has no rows.
        String where = URLEncoder.encode("{\"userId\":\"" + userId + "\"}", "UTF-8");
        return backend("GET", "classes/" + className + "?order=-createdAt&where=" + where, null).getJSONArray("results").getJSONObject(0);
    }

    /** A new user on the backend, logged in through ParseApi; extra holds its other columns. */
    protected String loggedInUser(String extra) throws Exception {
        String phone = newPhone();
        // The objectId is the phone number, so the row id and the login name match. extra must
        // start with a comma, because it is appended after the suspend field.
        backend("POST", "classes/UserTable2", "{\"objectId\":\"" + phone + "\",\"password\":\"secret\",\"suspend\":false" + extra + "}");
        ParseApi.INSTANCE.login(phone, "secret");
        // Waits for the LOGIN event whether or not it succeeded, so the user is logged in only if
        // that event reported success.
        await(EventType.LOGIN);
        return phone;
    }
}
