/*
 * Tests the dialogs and event handling that fragments shown in MainActivity's main frame share
 * through AbstractFragment. The first test checks that message and maintenance dialogs fall back
 * to string resources. It also checks that a maintenance message fetched from the backend config
 * replaces the default for the SYSTEM type only. The second pushes a DepositTopUpFragment onto the
 * back stack and checks that it answers a DEPOSIT event with a dialog. After popping it with the
 * back button, the same event adds no dialog.
 */
package com.weltatra.app.ui;

import static com.weltatra.app.ui.DepositTopUpFragmentTest.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.weltatra.app.AppTestCase;
import com.weltatra.app.MainActivity;
import com.weltatra.app.R;
import com.weltatra.app.bus.EventBus;
import com.weltatra.app.bus.EventMessage;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.service.ParseApi;
import com.weltatra.app.ui.banks.BankFragment;
import com.weltatra.app.ui.deposit.DepositTopUpFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AbstractFragmentTest extends AppTestCase {

    /**
     * Returns whatever fragment now sits in main_frame; the cast throws if that fragment is not an
     * AbstractFragment.
     */
    private AbstractFragment shown(MainActivity activity) {
        return (AbstractFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    @Test
    public void dialogsFallBackToTheirDefaultTexts() throws Exception {
        MainActivity activity = start(new Intent());
        AbstractFragment fragment = shown(activity);
        // A null title and empty content must still yield the connection-error text, so empty
        // content counts as no content.
        fragment.showMessageDialog(null, "");
        assertEquals(activity.getString(R.string.dialog_connection_error_content), dialogText(android.R.id.message));

        // The config value has to be stored and fetched, and the FETCH_USER event awaited, before
        // the SYSTEM dialog is shown, or the dialog would read the default.
        backend("PUT", "config", "{\"params\":{\"maintenanceMessage\":\"Back at five\"}}");
        ParseApi.INSTANCE.getConfig(EventType.FETCH_USER);
        await(EventType.FETCH_USER);
        fragment.showMaintenanceDialog(AbstractFragment.MaintenanceType.SYSTEM);
        assertEquals("Back at five", dialogText(android.R.id.message));
        // MOVIE ignores the fetched message even though one is now present.
        fragment.showMaintenanceDialog(AbstractFragment.MaintenanceType.MOVIE);
        assertEquals(activity.getString(R.string.dialog_maintenance_content), dialogText(android.R.id.message));
    }

    @Test
    public void backStackFragmentReceivesEventsUntilItIsPopped() {
        MainActivity activity = start(new Intent());
        FragmentManager manager = activity.getSupportFragmentManager();
        Bundle arguments = new Bundle();
        arguments.putString(DepositTopUpFragment.EXTRA_GAME, DepositTopUpFragmentTest.GAME);
        arguments.putString(DepositTopUpFragment.EXTRA_BANK, DepositTopUpFragmentTest.BANK);
        DepositTopUpFragment deposit = new DepositTopUpFragment();
        deposit.setArguments(arguments);
        // Fragment transactions run later, so executePendingTransactions is needed before shown()
        // can return the new fragment.
        shown(activity).StartBackStackFragment(deposit, "deposit");
        manager.executePendingTransactions();
        assertEquals(deposit, shown(activity));

        EventBus.post(new EventMessage(EventType.DEPOSIT, false, "Server down"));
        assertEquals("Server down", dialogText(android.R.id.message));

        // Popping the deposit screen reveals the BankFragment that start(new Intent()) put
        // underneath.
        activity.findViewById(R.id.back_btn).performClick();
        manager.executePendingTransactions();
        assertTrue(shown(activity) instanceof BankFragment);
        // The old deposit dialog is still the latest one, so the test compares dialog counts
        // rather than text.
        int dialogs = ShadowDialog.getShownDialogs().size();
        EventBus.post(new EventMessage(EventType.DEPOSIT, false, "Server down"));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
