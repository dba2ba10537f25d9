/*
 * Tests the deposit top-up screen, which opens from GAME and BANK JSON extras. Submit checks, in
 * order, that an image is present for the cash method and that an amount is present and at least
 * the limit of 20. Only then does it show a loading dialog and a success dialog. The saved Deposit
 * row carries the user's referenceName as refNo, and confirming the dialog finishes the activity.
 * Failed DEPOSIT events show either their message or a time-left text. Camera and gallery photos
 * reach the preview, and missing or unparsable arguments finish the activity.
 */
package com.weltatra.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.weltatra.app.AppTestCase;
import com.weltatra.app.MainActivity;
import com.weltatra.app.R;
import com.weltatra.app.bus.EventBus;
import com.weltatra.app.bus.EventMessage;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.ui.banks.BankFragment;
import com.weltatra.app.ui.deposit.DepositTopUpFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;

public class DepositTopUpFragmentTest extends AppTestCase {

    /**
     * GAME and BANK are package-visible so AbstractFragmentTest can build the same fragment.
     */
    static final String GAME = "{\"gameName\":\"Mega\",\"userName\":\"mega01\",\"password\":\"pw1\"}";
    static final String BANK = "{\"bankName\":\"First Bank\",\"bankValue\":\"FIRST\",\"accountName\":\"Ann Lee\",\"accountNo\":\"12 34\"}";

    MainActivity startDeposit() {
        return start(new Intent().putExtra(DepositTopUpFragment.EXTRA_GAME, GAME).putExtra(DepositTopUpFragment.EXTRA_BANK, BANK));
    }

    /**
     * Reads a text view from the most recent dialog; it throws if no dialog has been shown or the
     * id is absent.
     */
    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void submitChecksItsInputInOrderThenSavesTheDeposit() throws Exception {
        // The returned phone is later used to look up the saved Deposit row.
        String phone = loggedInUser(",\"referenceName\":\"REF-7\"");
        MainActivity activity = startDeposit();
        assertEquals("Mega", ((TextView) activity.findViewById(R.id.game_name)).getText().toString());
        // The account number is shown with its spaces kept.
        assertEquals("12 34", ((TextView) activity.findViewById(R.id.bank_acc_no)).getText().toString());
        TextInputLayout amount = activity.findViewById(R.id.amount_input);
        View submit = activity.findViewById(R.id.deposit_btn);

        // Under the cash method, a missing image stops submit before the amount is checked.
        activity.findViewById(R.id.method_cash_image).performClick();
        submit.performClick();
        assertEquals(activity.getString(R.string.dialog_image_error_content), dialogText(android.R.id.message));

        // The online method needs no image, so the empty amount is reported next.
        activity.findViewById(R.id.method_online_image).performClick();
        submit.performClick();
        assertEquals(activity.getString(R.string.error_amount), amount.getError().toString());
        // 19 is under the limit, so the error names 20.
        amount.getEditText().setText("19");
        submit.performClick();
        assertEquals(activity.getString(R.string.error_deposit_limit, 20), amount.getError().toString());

        // 25 passes, and the loading dialog shows first until the save finishes.
        amount.getEditText().setText("25");
        submit.performClick();
        assertEquals(activity.getString(R.string.status_submit), dialogText(R.id.loading_text));
        // Polling ends when an AlertDialog replaces the loading dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(activity.getString(R.string.dialog_request_success_content), dialogText(android.R.id.message));
        JSONObject deposit = first("Deposit", phone);
        assertEquals("REF-7", deposit.getString("refNo"));
        assertEquals(25, deposit.getInt("amount"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing follows the positive button and is polled rather than checked at once.
        waitFor(activity::isFinishing);
    }

    @Test
    public void failedDepositShowsTheErrorOrTheTimeLeft() {
        MainActivity activity = startDeposit();
        EventBus.post(new EventMessage(EventType.DEPOSIT, false, "Server down"));
        assertEquals("Server down", dialogText(android.R.id.message));

        // With no message but a time left set, the dialog switches from the error text to the
        // time-left text.
        EventMessage tooSoon = new EventMessage(EventType.DEPOSIT, false, null);
        tooSoon.setTimeLeft(90000);
        EventBus.post(tooSoon);
        assertEquals(activity.getString(R.string.dialog_time_left_content, "5", "90"), dialogText(android.R.id.message));
    }

    @Test
    public void cameraAndGalleryPhotosReachThePreview() throws Exception {
        MainActivity activity = startDeposit();
        // With permissions already granted, clicking the camera starts the capture intent straight
        // away.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.select_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 40 by 30 PNG is written to the output URI the fragment chose, so the camera result has
        // a real image.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result intent is empty, so the preview must come from the output URI.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        View preview = activity.findViewById(R.id.deposit_image);
        waitFor(() -> preview.getVisibility() == View.VISIBLE);

        // Hiding the preview first makes the next wait prove that the gallery path shows it again.
        preview.setVisibility(View.GONE);
        activity.findViewById(R.id.select_photo).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The gallery result passes the same image URI as its data.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(output));
        waitFor(() -> preview.getVisibility() == View.VISIBLE);
    }

    @Test
    public void screensCloseTheActivityOnMissingOrBadArguments() {
        // A missing bank, an unparsable bank and a bank list that is not an array each finish the
        // activity.
        assertTrue(start(new Intent().putExtra(DepositTopUpFragment.EXTRA_GAME, GAME)).isFinishing());
        assertTrue(start(new Intent().putExtra(DepositTopUpFragment.EXTRA_GAME, GAME).putExtra(DepositTopUpFragment.EXTRA_BANK, "{bad")).isFinishing());
        assertTrue(start(new Intent().putExtra(BankFragment.EXTRA_BANK, "{}")).isFinishing());
    }
}
