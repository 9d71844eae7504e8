/*
 * Hosts the salary screens: it applies the saved language, then shows either the paid-salary list
 * or the salary-payment form, depending on the "type" intent extra. A bottom navigation bar swaps
 * between those two fragments and retitles the toolbar. Each resume and pause writes an "activity"
 * marker into the "updates" preferences and runs the same five DataSyncHelper calls in a fixed
 * order. A static reference to the live instance is set on create and cleared on destroy so other
 * screens can reach it.
 */
package com.teldano.hishaab;

import Fragment.SalaryList;
import Fragment.SalaryPayment;

import HelperClass.DataSyncHelper;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Locale;

public class SalaryActivity extends AppCompatActivity {

    /**
     * Points at the most recently created instance; onDestroy clears it only when it still refers
     * to the activity being destroyed.
     */
    public static SalaryActivity instance;
    private SharedPreferences sp_info, sp_update, sp_settings;
    private SharedPreferences.Editor ed_update;
    private Toolbar toolbar;
    private String title;
    private DataSyncHelper dataSyncHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the saved language's
        // resources.
        loadLocale();
        setContentView(R.layout.activity_salary);

        instance = this;

        dataSyncHelper = new DataSyncHelper(this);

        sp_update = getSharedPreferences("updates", MODE_PRIVATE);
        sp_settings = getSharedPreferences("settings", MODE_PRIVATE);
        ed_update = sp_update.edit();

        toolbar = findViewById(R.id.toolbar);
        BottomNavigationView navigation = findViewById(R.id.bottomNavigationView);
        navigation.setBackground(null);


        // Only the exact value "list" opens the list; any other value opens the payment form and
        // marks its navigation item as checked.
        if (getIntent().getExtras().getString("type").equals("list")) {
            toolbar.setTitle(getString(R.string.paid_salary));
            getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, new SalaryList()).commit();
        } else {
            navigation.getMenu().findItem(R.id.salary_payment).setChecked(true);
            toolbar.setTitle(getString(R.string.salary_payment));
            getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, new SalaryPayment()).commit();
        }

        // Each selection builds a new fragment instance and replaces whatever is in
        // frameContainer, so fragment state is not kept across tab switches.
        navigation.setOnItemSelectedListener(item -> {
            Fragment selectedFragment = null;
            // Reset on every selection so a title from an earlier tab is not reused.
            title = null;
            switch (item.getItemId()) {
                case R.id.salary_list:
                    selectedFragment = new SalaryList();
                    title = getString(R.string.paid_salary);
                    break;

                case R.id.salary_payment:
                    selectedFragment = new SalaryPayment();
                    title = getString(R.string.salary_payment);
                    break;
            }

            getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, selectedFragment).commit();
            toolbar.setTitle(title);

            return true;
        });

        setSupportActionBar(toolbar);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks that no salary screen is in the foreground, then runs the sync calls: check
        // updates first, then the two submits, then the two updates.
        ed_update.putString("activity", "no");
        ed_update.apply();
        dataSyncHelper.checkUpdates();
        dataSyncHelper.submitEmployee();
        dataSyncHelper.submitSalary();
        dataSyncHelper.updateEmployee();
        dataSyncHelper.updateSalary();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The "salary" marker is kept for as long as this screen is resumed; the sync sequence
        // runs in the same order as in onPause.
        ed_update.putString("activity", "salary");
        ed_update.apply();
        dataSyncHelper.checkUpdates();
        dataSyncHelper.submitEmployee();
        dataSyncHelper.submitSalary();
        dataSyncHelper.updateEmployee();
        dataSyncHelper.updateSalary();
    }

    @Override
    protected void onDestroy() {
        // Prevents an older instance being destroyed after a newer one was created from wiping the
        // newer reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Switches the process default locale and this activity's resources, then stores the code
     * under "lang" so later screens load the same language.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);
        sp_settings = getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_settings.edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    public void loadLocale() {
        sp_settings = getSharedPreferences("settings", MODE_PRIVATE);
        // Falls back to "bn" when no language has been saved yet.
        String lang = sp_settings.getString("lang", "bn");
        setLocale(lang);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the saved language through the main activity's instance rather than this
        // activity's own loadLocale.
        MainActivity.instance.loadLocale();
    }
}
