/*
 * Hosts the product type, category and brand screens in one activity. The "initials" intent extra
 * picks the first fragment in frameContainer, and the bottom navigation bar switches among them.
 * While visible, the activity records "initial" as the active screen in the "updates" preferences.
 * On both resume and pause it calls DataSyncHelper.submitTBC and then updateTBC. Configuration
 * changes reapply the saved locale through MainActivity's static instance.
 */
package com.teldano.hishaab;

import Fragment.MngBrand;
import Fragment.MngCategory;
import Fragment.MngType;

import HelperClass.DataSyncHelper;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Objects;

public class InitialActivity extends AppCompatActivity {

    private String title;
    private SharedPreferences sp_update;
    private SharedPreferences.Editor ed_update;
    private DataSyncHelper dataSyncHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);

        dataSyncHelper = new DataSyncHelper(this);

        sp_update = getSharedPreferences("updates",MODE_PRIVATE);
        ed_update = sp_update.edit();

        Toolbar toolbar = findViewById(R.id.toolbar);
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);

        bottomNavigationView.setBackground(null);

        // Looked up so the opening selection below can mark the matching bar item as checked.
        MenuItem item_brand = bottomNavigationView.getMenu().findItem(R.id.mng_brand);
        MenuItem item_category = bottomNavigationView.getMenu().findItem(R.id.mng_category);


        // The extras must exist and hold a non-null "initials" value; requireNonNull throws for
        // null. Only "type", "category" and "brand" load a fragment and set a title; any other
        // value leaves the container and toolbar as they are.
        String initials = getIntent().getExtras().getString("initials");

        switch (Objects.requireNonNull(initials)){

            case "type":
                getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer,new MngType()).commit();
                toolbar.setTitle(getString(R.string.product_type));
                break;
            case "category":
                getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer,new MngCategory()).commit();
                toolbar.setTitle(getString(R.string.category));
                item_category.setChecked(true);
                break;
            case "brand":
                getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer,new MngBrand()).commit();
                toolbar.setTitle(getString(R.string.brand));
                item_brand.setChecked(true);
                break;
        }

        setSupportActionBar(toolbar);

        bottomNavigationView.setOnItemSelectedListener(item -> {

            Fragment fragment = null;

            title = null;

            // The mng_supplier item opens the product-type fragment. Each case pairs a new
            // fragment with its toolbar title, and the replace below swaps out the previous
            // fragment.
            switch (item.getItemId())
            {
                case R.id.mng_supplier:
                    fragment = new MngType();
                    title = getString(R.string.product_type);
                    break;

                case R.id.mng_category:
                    fragment = new MngCategory();
                    title = getString(R.string.category);
                    break;

                case R.id.mng_brand:
                    fragment = new MngBrand();
                    title = getString(R.string.brand);
                    break;
            }

            getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer,fragment).commit();
            toolbar.setTitle(title);

            return true;
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        // "activity" reads "no" while the screen is hidden and "initial" while it is in front.
        ed_update.putString("activity","no");
        ed_update.apply();

        // Local changes are submitted before fresh data is requested, in the same order here and
        // in onResume.
        dataSyncHelper.submitTBC();
        dataSyncHelper.updateTBC();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ed_update.putString("activity","initial");
        ed_update.apply();

        dataSyncHelper.submitTBC();
        dataSyncHelper.updateTBC();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored language after a configuration change, relying on MainActivity's
        // static instance already being set.
        MainActivity.instance.loadLocale();
    }
}
