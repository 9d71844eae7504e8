/*
 * Hosts the money-transfer screens in one activity. The launching intent's "fund" extra picks
 * which of the send, receive or history fragments fills frameContainer first, and the bottom
 * navigation bar then swaps between them. Each tab switch and each return to the foreground asks
 * DataSyncHelper to refresh fund-transfer data. Configuration changes reapply the saved locale
 * through MainActivity's static instance.
 */
package com.teldano.hishaab;

import Fragment.FundTransHistory;
import Fragment.ReceiveMoney;
import Fragment.SendMoney;

import HelperClass.DataSyncHelper;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

public class FundTransferActivity extends AppCompatActivity {

    private BottomNavigationView bottomNavigationView;
    private Toolbar toolbar;
    /**
     * title holds the toolbar text chosen by the most recent bottom-bar selection; fund is the
     * screen requested by the launching intent.
     */
    private String title,fund;
    private DataSyncHelper dataSyncHelper;
    private MenuItem item_receive,item_history;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer);

        dataSyncHelper = new DataSyncHelper(this);
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        toolbar = findViewById(R.id.toolbar);

        // The intent must carry extras with a "fund" string; without them this line or the equals
        // checks below throw.
        fund = getIntent().getExtras().getString("fund");


        // "send" and "receive" select those tabs, and every other value falls through to the
        // history fragment. For receive and history, the matching bottom-bar item is checked here
        // so the bar agrees with the fragment shown.
        if (fund.equals("send")){

            getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer,new SendMoney()).commit();
            toolbar.setTitle(getString(R.string.send_money));

        }else if (fund.equals("receive")){

            getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer,new ReceiveMoney()).commit();
            toolbar.setTitle(getString(R.string.receive_money));
            item_receive = bottomNavigationView.getMenu().findItem(R.id.receive_money);
            item_receive.setChecked(true);

        }else {

            getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer,new FundTransHistory()).commit();
            toolbar.setTitle(getString(R.string.history));
            item_history = bottomNavigationView.getMenu().findItem(R.id.fund_history);
            item_history.setChecked(true);
        }

        // The title is set on the toolbar before it becomes the support action bar.
        setSupportActionBar(toolbar);

        bottomNavigationView.setBackground(null);
        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                Fragment fragment = null;
                title = null;

                // Each known menu id pairs a fresh fragment with its toolbar title; the replace
                // below swaps out the previous fragment rather than stacking it.
                switch (item.getItemId()){
                    case R.id.send_money:
                        fragment = new SendMoney();
                        title = getString(R.string.send_money);
                        break;

                    case R.id.receive_money:
                        fragment = new ReceiveMoney();
                        title = getString(R.string.receive_money);
                        break;

                    case R.id.fund_history:
                        fragment = new FundTransHistory();
                        title = getString(R.string.history);
                        break;
                }

                getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer,fragment).commit();
                toolbar.setTitle(title);

                // Every tab switch triggers a fund-transfer refresh, just as onResume does when
                // the screen comes back.
                dataSyncHelper.updateFundTransfer();

                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        dataSyncHelper.updateFundTransfer();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored language after rotation or another configuration change, relying on
        // MainActivity's static instance already being set.
        MainActivity.instance.loadLocale();
    }
}
