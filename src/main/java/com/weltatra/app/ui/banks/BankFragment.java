/*
 * Shows the top-up banks in a pull-to-refresh list and lets the user copy an account name or
 * number. The first list comes from JSON passed in the arguments under EXTRA_BANK. When the
 * arguments are missing or no list results, the host activity is finished. A refresh queries Parse
 * for the active banks of the stored support id and saves the unfiltered result to preferences.
 * Only the top-up banks are then passed to the adapter. Bus events have no effect here.
 */
package com.weltatra.app.ui.banks;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weltatra.app.R;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.model.Bank;
import com.weltatra.app.ui.AbstractFragment;
import com.weltatra.app.utils.IRecyclerViewCallback;
import com.weltatra.app.utils.preferences.PreferenceStorage;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class BankFragment extends AbstractFragment implements IRecyclerViewCallback,
        SwipeRefreshLayout.OnRefreshListener {

    public static final String EXTRA_BANK = "BankFragment.Bank";
    private BankAdapter mAdapter;
    private TextView mEmpty;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private List<Bank> bankList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle arguments = getArguments();
        if (arguments == null) {
            requireActivity().finish();
            return;
        }
        // fromJsonList returning null counts as unusable arguments, and the host activity is
        // closed.
        bankList = Bank.fromJsonList(arguments.getString(EXTRA_BANK));
        if (bankList == null) {
            requireActivity().finish();
            return;
        }

        // Only the banks for which isTopUp returns true are kept.
        bankList = Bank.filter(bankList, Bank::isTopUp);

        mEmpty = view.findViewById(android.R.id.empty);

        if (mEmpty != null) {
            mEmpty.setText(R.string.error_bank_empty);
            // Visibility follows the top-up banks that are shown, here and after each refresh.
            mEmpty.setVisibility(bankList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        mSwipeRefreshLayout = view.findViewById(R.id.simpleSwipeRefreshLayout);
        RecyclerView mRecyclerView = view.findViewById(R.id.single_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The fragment is passed as the callback, so clicks on the copy buttons come back through
        // onItemClick(View).
        mAdapter = new BankAdapter(this, getActivity(), bankList);
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Bus events cause no action here, apart from the dialog dismissal done by the base listener.
     */
    @Override
    public void onEvent(boolean success, EventType eventType, long timeLeft, String errorMsg) {

    }

    /**
     * Clicks on whole rows are ignored; only the copy buttons react.
     */
    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onItemClick(View view) {
        switch (view.getId()) {
            case R.id.bank_acc_name_copy_btn:
            case R.id.bank_acc_no_copy_btn: {
                // Each copy button carries the value to copy under TAG1 and a display label under
                // TAG2.
                String text = (String) view.getTag(R.id.TAG1);
                String label = (String) view.getTag(R.id.TAG2);
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // All spaces are removed before copying, e.g. "1234 5678" becomes "12345678". That
                // string is used as both the clip label and its content.
                String strippedText = text.replaceAll(" ", "");
                ClipData clip = ClipData.newPlainText(strippedText, strippedText);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity().getApplicationContext(), label + " Copied", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    @Override
    public void onRefresh() {
        ParseQuery<Bank> query = Bank.getQuery();
        // Only banks that match the support id saved in preferences and are marked active are
        // fetched.
        query.whereEqualTo("supportId", PreferenceStorage.INSTANCE.getSupportId());
        query.whereEqualTo("active", true);
        query.findInBackground((list, e) -> {
            // On a failure the banks shown and stored stay as they were.
            if (e != null) {
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(mSwipeRefreshLayout.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            bankList = list;
            // A null result is treated as an empty list, so the empty view becomes visible.
            if (bankList == null) {
                bankList = new ArrayList<>();
            }
            // The full result is saved before filtering, so the stored deposit bank list also
            // contains banks that are not top-up.
            PreferenceStorage.INSTANCE.setDepositBankList(Bank.toJsonList(bankList));
            bankList = Bank.filter(bankList, Bank::isTopUp);
            mAdapter.updateList(bankList);
            if (mEmpty != null) {
                mEmpty.setVisibility(bankList.isEmpty() ? View.VISIBLE : View.GONE);
            }
            // The refresh indicator is cleared on both the success path and the failure path.
            mSwipeRefreshLayout.setRefreshing(false);
        });
    }

}
