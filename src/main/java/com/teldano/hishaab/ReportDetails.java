/*
 * Hosts the daily, monthly and yearly report fragments in frameContainer. The "report" extra sent
 * by ReportActivity picks the first fragment, toolbar title and checked menu item. After that, the
 * bottom navigation swaps the fragment and title on each selection.
 */
package com.teldano.hishaab;

import Fragment.DailyReport;
import Fragment.MonthlyReport;
import Fragment.YearlyReport;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class ReportDetails extends AppCompatActivity {

    /**
     * Title for the current selection. The listener resets it on every selection and then sets it
     * from the chosen item.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);
        // Clears the navigation view's own background.
        bottomNavigationView.setBackground(null);

        MenuItem mReport = bottomNavigationView.getMenu().findItem(R.id.monthly_report);
        MenuItem yReport = bottomNavigationView.getMenu().findItem(R.id.yearly_report);

        // getExtras() must not be null, so this activity expects to be started with the "report"
        // extra. Any value other than the three handled leaves the container empty and the title
        // unset.
        String report = getIntent().getExtras().getString("report");
        switch (report){
            // No menu item is checked here, so the daily case keeps whatever selection the menu
            // starts with.
            case "daily":
                getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, new DailyReport()).commit();
                toolbar.setTitle(getString(R.string.daily_report));
                break;
            case "monthly":
                getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, new MonthlyReport()).commit();
                toolbar.setTitle(getString(R.string.monthly_report));
                mReport.setChecked(true);
                break;
            case "yearly":
                getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, new YearlyReport()).commit();
                toolbar.setTitle(getString(R.string.yearly_report));
                yReport.setChecked(true);
                break;
        }
        // Installed after the title is set, so the action bar opens with the chosen report's
        // title.
        setSupportActionBar(toolbar);

        bottomNavigationView.setOnItemSelectedListener(item -> {
            Fragment fragment = null;
            title = null;
            int itemId = item.getItemId();
            if (itemId == R.id.daily_report) {
                fragment = new DailyReport();
                title = getString(R.string.daily_report);
            } else if (itemId == R.id.monthly_report) {
                fragment = new MonthlyReport();
                title = getString(R.string.monthly_report);
            } else if (itemId == R.id.yearly_report) {
                fragment = new YearlyReport();
                title = getString(R.string.yearly_report);
            }
            // Each selection creates a new fragment instance rather than reusing the current one.
            getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, fragment).commit();
            toolbar.setTitle(title);
            // Returning true marks the tapped item as selected in the navigation view.
            return true;
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MainActivity.instance.loadLocale();
    }
}
