/*
 * Tests the bank list, which is filled from JSON in BankFragment.EXTRA_BANK or from the stored
 * deposit bank list. Only banks marked topUp are listed. The copy buttons put the account number
 * or name on the clipboard with spaces removed. Refresh fetches the logged-in user's support's
 * banks and stores the active ones, both top-up and payout. It keeps the list and stored data
 * unchanged when the fetch fails. A later start without the extra lists the stored banks.
 */
package com.weltatra.app.ui;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltatra.app.AppTestCase;
import com.weltatra.app.MainActivity;
import com.weltatra.app.R;
import com.weltatra.app.model.Bank;
import com.weltatra.app.ui.banks.BankFragment;
import com.weltatra.app.utils.preferences.PreferenceStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class BankFragmentTest extends AppTestCase {

    /**
     * The string is passed as is, so callers supply a JSON array.
     */
    private MainActivity startWith(String banks) {
        return start(new Intent().putExtra(BankFragment.EXTRA_BANK, banks));
    }

    @Test
    public void showsTheTopUpBanksAndCopiesWithoutSpaces() {
        // One bank has topUp false, so the adapter should hold just one row.
        MainActivity activity = startWith("[{\"bankName\":\"First Bank\",\"accountName\":\"Ann Lee\",\"accountNo\":\"12 34 56\",\"topUp\":true},"
                + "{\"bankName\":\"Payout Bank\",\"topUp\":false}]");
        RecyclerView list = activity.findViewById(R.id.single_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(android.R.id.empty).getVisibility());

        // Row 0 is First Bank, the only top-up entry.
        View row = list.getChildAt(0);
        assertEquals("First Bank", ((TextView) row.findViewById(R.id.bank_name)).getText().toString());
        row.findViewById(R.id.bank_acc_no_copy_btn).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // "12 34 56" loses its spaces to become "123456".
        assertEquals("123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Account No Copied", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.bank_acc_name_copy_btn).performClick();
        // "Ann Lee" likewise becomes "AnnLee".
        assertEquals("AnnLee", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void refreshStoresTheActiveBanksOfTheUsersSupportAndKeepsThemWhenItFails() throws Exception {
        // The support id gets a newPhone() suffix, and the three banks and the user are tied to
        // it.
        String support = "support" + newPhone();
        loggedInUser(",\"supportId\":\"" + support + "\"");
        // The three rows are active top-up, active payout and inactive top-up, so two should be
        // stored and one listed.
        for (String bank : new String[]{"\"bankName\":\"Live\",\"active\":true,\"topUp\":true", "\"bankName\":\"Payout\",\"active\":true,\"topUp\":false",
                "\"bankName\":\"Closed\",\"active\":false,\"topUp\":true"}) {
            backend("POST", "classes/Bank", "{\"supportId\":\"" + support + "\"," + bank + "}");
        }
        // An empty array leaves the empty view visible.
        MainActivity activity = startWith("[]");
        RecyclerView list = activity.findViewById(R.id.single_list);
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());

        BankFragment fragment = (BankFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        fragment.onRefresh();
        // Refresh completes asynchronously, so the test polls until the list holds the single
        // top-up bank.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        List<Bank> stored = Bank.fromJsonList(PreferenceStorage.INSTANCE.getDepositBankList());
        assertEquals(2, stored.size());
        assertEquals("Live", Bank.filter(stored, Bank::isTopUp).get(0).getBankName());

        // Closing the Bank class makes the next refresh fail.
        setClassOpen("Bank", false);
        fragment.onRefresh();
        // Waiting for a toast or a count change ends as soon as either happens, so a wrongly
        // changed list is caught by the next assert.
        waitFor(() -> ShadowToast.getLatestToast() != null || list.getAdapter().getItemCount() != 1);
        // Reopening before the asserts means a failing assert cannot leave the class closed.
        setClassOpen("Bank", true);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(2, Bank.fromJsonList(PreferenceStorage.INSTANCE.getDepositBankList()).size());

        // With no extra, the new activity reads the stored list, which filters to the one top-up
        // bank.
        RecyclerView storedList = start(new Intent()).findViewById(R.id.single_list);
        assertEquals(1, storedList.getAdapter().getItemCount());
    }
}
