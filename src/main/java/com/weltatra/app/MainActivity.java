package com.weltatra.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.weltatra.app.ui.banks.BankFragment;
import com.weltatra.app.ui.deposit.DepositTopUpFragment;
import com.weltatra.app.utils.preferences.PreferenceStorage;

/**
 * Hosts the screens in main_frame: the deposit screen when the intent carries a game, else the
 * bank list of the intent or, without one, the one stored by the last refresh.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState != null) {
            return;
        }
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Fragment fragment;
        if (extras.containsKey(DepositTopUpFragment.EXTRA_GAME)) {
            fragment = new DepositTopUpFragment();
        } else {
            fragment = new BankFragment();
            if (!extras.containsKey(BankFragment.EXTRA_BANK)) {
                extras.putString(BankFragment.EXTRA_BANK, PreferenceStorage.INSTANCE.getDepositBankList());
            }
        }
        fragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, fragment).commit();
    }
}
