/*
 * Stand-in for the Parse SDK's FCM module, which no registry here serves: register saves the
 * push token on this device's installation, as the module does.
 */
package com.parse.fcm;

import com.parse.ParseInstallation;

public class ParseFCM {

    public static void register(String token) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.setDeviceToken(token);
        installation.setPushType("gcm");
        installation.saveInBackground();
    }
}
