/*
 * Starts MainActivity with an empty intent and checks two things. The Firebase token must reach
 * the backend's installation row. With no stored bank list, the bank screen must show its empty
 * message.
 */
package com.weltatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.parse.ParseInstallation;
import com.weltatra.app.ui.banks.BankFragment;

import org.junit.Test;

public class AppStartTest extends AppTestCase {

    @Test
    public void startSavesTheTokenAndShowsTheBankList() throws Exception {
        MainActivity activity = start(new Intent());

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The installation is saved in the background, so the test waits for a token, an objectId
        // and no unsaved changes before reading the backend.
        waitFor(() -> installation.getDeviceToken() != null && installation.getObjectId() != null && !installation.isDirty());
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(),
                backend("GET", "installations/" + installation.getObjectId(), null).getString("deviceToken"));

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof BankFragment);
        TextView empty = activity.findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.error_bank_empty), empty.getText().toString());
    }
}
