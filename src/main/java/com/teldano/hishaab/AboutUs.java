/*
 * Shows a static about screen from its layout; pressing back first has the shared MainActivity
 * instance close its drawer, and a configuration change calls loadLocale on that same instance.
 */
package com.teldano.hishaab;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
    @Override
    public void onBackPressed() {
        MainActivity.getInstance().closeDrawer();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MainActivity.instance.loadLocale();
    }
}
