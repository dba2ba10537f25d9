/*
 * Sets up the process-wide services once, when the application starts. Preference storage is
 * initialized first, then the Parse model subclasses are registered, the local datastore is
 * enabled and the Parse client is initialized with the values in ParseConstant. Push and analytics
 * come last. The messaging token arrives asynchronously through onSuccess, which hands it to
 * ParseFCM for push registration.
 */
package com.weltatra.app;

import android.app.Application;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.weltatra.app.model.Bank;
import com.weltatra.app.model.DepositType;
import com.weltatra.app.model.Games;
import com.weltatra.app.model.GamesUser;
import com.weltatra.app.model.Support;
import com.weltatra.app.model.UserTable2;
import com.weltatra.app.utils.preferences.PreferenceStorage;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.fcm.ParseFCM;

/**
 * Receives the messaging registration token requested in onCreate so it can be registered for push.
 */
public class MainApplication extends Application implements OnSuccessListener<String> {

    @Override
    public void onCreate() {
        super.onCreate();

        PreferenceStorage.INSTANCE.init(this);

        // These subclasses are registered before Parse.initialize, so that query results come back
        // as these types instead of plain ParseObject.
        ParseObject.registerSubclass(UserTable2.class);
        ParseObject.registerSubclass(Support.class);
        ParseObject.registerSubclass(Bank.class);
        ParseObject.registerSubclass(Games.class);
        ParseObject.registerSubclass(GamesUser.class);
        ParseObject.registerSubclass(DepositType.class);

        // The local datastore has to be enabled before Parse.initialize for it to take effect.
        Parse.enableLocalDatastore(this);
        Parse.setLogLevel(Parse.LOG_LEVEL_VERBOSE);

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(ParseConstant.APP_ID)
                .clientKey(ParseConstant.CLIENT_KEY)
                .server(ParseConstant.SERVER_URL)
                .build());

        // Registration with ParseFCM happens only on success, because no failure listener is
        // attached.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(this);
        FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onSuccess(String token) {
        ParseFCM.register(token);
    }

}
