/*
 * Hosts the bank screens: a bottom navigation bar swaps a BankAccount or a DepositWithdraw
 * fragment into one container and updates the toolbar title to match. onCreate shows BankAccount
 * first. A static instance field lets other classes reach the live activity, and locale changes
 * are handed to MainActivity.
 */
package com.teldano.hishaab;

import Fragment.BankAccount;
import Fragment.DepositWithdraw;

import HelperClass.DataSyncHelper;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BankActivity extends AppCompatActivity {

    public static BankActivity instance;
    private SharedPreferences sp_info, sp_update;
    private SharedPreferences.Editor ed_update;
    private Toolbar toolbar;
    private String user_id, user_name, user_name_bn, title;
    private DataSyncHelper dataSyncHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);
        // Static reference to the most recently created instance, set here so other classes can
        // reach it; cleared in onDestroy.
        instance = this;
        dataSyncHelper = new DataSyncHelper(this);
        sp_info = getSharedPreferences("userInfo", MODE_PRIVATE);
        sp_update = getSharedPreferences("updates", MODE_PRIVATE);
        ed_update = sp_update.edit();
        user_name = sp_info.getString("user_name", "Data not found");
        user_name_bn = sp_info.getString("user_name_bn", "Data not found");
        user_id = sp_info.getString("user_id", "0");

        toolbar = findViewById(R.id.toolbar);
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);
        // Removes the navigation bar's own background drawable.
        bottomNavigationView.setBackground(null);
        // The first fragment is committed here, before any selection is made, with a toolbar title
        // that matches it.
        Fragment fragment = new BankAccount();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameContainer, fragment).commit();
        toolbar.setTitle(getString(R.string.bank_account));
        setSupportActionBar(toolbar);
        // Each selection creates a new fragment rather than reusing one, so a fragment's state is
        // not kept when switching back. Only the bank_account and deposit_withdraw item ids are
        // mapped to a fragment and title.
        bottomNavigationView.setOnItemSelectedListener(item -> {
                    Fragment fr = null;
                    title = null;
                    int itemId = item.getItemId();
                    if (itemId == R.id.bank_account) {
                        fr = new BankAccount();
                        title = getString(R.string.bank_account);
                    } else if (itemId == R.id.deposit_withdraw) {
                        fr = new DepositWithdraw();
                        title = getString(R.string.deposit_withdraw);
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, fr).commit();
                    toolbar.setTitle(title);
                    return true;
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check means that if an older instance is destroyed after a newer one was created,
        // the newer instance's reference is kept.
        if (instance == this) instance = null;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // As on the agent screen, the saved language is reapplied through MainActivity's static
        // instance.
        MainActivity.instance.loadLocale();
    }
}
