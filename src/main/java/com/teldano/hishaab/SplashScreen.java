/*
 * Launch activity that applies the saved language and night mode, then posts the installed version
 * name to the app-info endpoint and routes on the reply. A reply of "0" or "2" sends the user on
 * through the stored credentials, while "1" or an empty array shows an update prompt. Network
 * errors and a refused-connection reply wait one second, then route the same way as a current
 * version. Credentials read in onCreate feed isLoggedIn, and updateApp opens the app_url set from
 * the response.
 */
package com.teldano.hishaab;

import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    private Intent intent;
    private SharedPreferences sharedPreferences, sharedPreferences2;
    private MySQLiteHelper mySQLiteHelper;
    private String mobile, password,mode;
    private Button skip,update;
    private String version,app_version_type,app_url;
    private static SplashScreen instance;

    private TextView update_info, error_info;

    private RequestQueue queue;
    private Uri parsed_url;

    private SharedPreferences.Editor editor_s;
    private SharedPreferences sharedPreferences_s;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the layout inflates with the saved language's resources.
        loadLocale();

        setContentView(R.layout.activity_splash_screen);

        mySQLiteHelper = new MySQLiteHelper(SplashScreen.this);
        // Opens the database now, so the helper creates or upgrades it before any login check
        // runs.
        mySQLiteHelper.getWritableDatabase();
        sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sharedPreferences2 = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // "0" is the no-credentials marker; every routing check compares against it.
        mobile = sharedPreferences.getString("user_mobile", "0");
        password = sharedPreferences.getString("user_password", "0");
        mode = sharedPreferences2.getString("mode","light");
        // Holds the latest created activity for getInstance.
        instance = this;

        skip = findViewById(R.id.skip);
        update = findViewById(R.id.update);
        update_info = findViewById(R.id.show_update_info);
        error_info = findViewById(R.id.show_error_info);

        update.setOnClickListener(view -> updateApp());

        // Skip is shown only after an unparsable reply, and it routes through the same offline
        // credential check as a current version.
        skip.setOnClickListener(view -> isLoggedIn());


        setDarkMode();

        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // After version is known: the request thread reads it for app_version.
        checkUpdate();


    }

    public void setDarkMode(){
        // Any stored mode containing "dark" forces night mode; other values leave the default
        // night mode unchanged.
        if(mode.contains("dark")){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
    }

    /**
     * app_url stays unset until checkUpdate's response arrives. If parsing throws, a toast is
     * shown and no intent is started.
     */
    public void updateApp(){
        parsed_url = null;

        try{
            parsed_url = Uri.parse(app_url);
        } catch (Exception e){
            Toast.makeText(this,"Failed to parsed URL",Toast.LENGTH_SHORT).show();
        }

        if(parsed_url != null){
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(parsed_url);

                // Opens the URL in any app that handles it; when none does,
                // ActivityNotFoundException leads to the error toast.
                startActivity(intent);

            } catch (ActivityNotFoundException e){
                Toast.makeText(this,R.string.error_message,Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Changes the process default locale and these resources, then saves the code in "settings",
     * the same file loadLocale and the dark-mode setting read.
     */
    public void setLocale(final String lang_code) {
        final Locale locale = new Locale(lang_code);
        Locale.setDefault(locale);

        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        sharedPreferences_s = getSharedPreferences("settings", Context.MODE_PRIVATE);
        editor_s = sharedPreferences_s.edit();

        editor_s.putString("lang",lang_code);
        editor_s.apply();

    }

    public void loadLocale() {
        sharedPreferences_s = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Bengali is used until a language has been saved.
        String lang_code = sharedPreferences_s.getString("lang","bn");
        setLocale(lang_code);
    }

    public static SplashScreen getInstance(){
        return instance;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the saved language, since a system configuration change would otherwise bring
        // back the device language.
        loadLocale();
    }

    public void checkUpdate(){
        // Hidden at the start of each check so an earlier failure's message does not linger.
        error_info.setVisibility(View.GONE);
        StringRequest request = new StringRequest(Request.Method.POST, URLs.APP_INFO, response -> {

            try {

                JSONArray array = new JSONArray(response);
                // Needs an array whose first object has both keys. Other text or missing keys
                // throw JSONException.
                JSONObject object = array.getJSONObject(0);
                app_version_type = object.getString("app_version_type");
                app_url = object.getString("app_url");

                switch (app_version_type) {

                    case "0":
                    case "2":
                        // Single | evaluates both sides; either credential being stored is enough.
                        // For example, a stored mobile with password "0" still goes to isLoggedIn,
                        // which validates the pair locally.
                        if(!mobile.equals("0") | !password.equals("0")) {
                            isLoggedIn();
                        } else {
                            intent = new Intent(SplashScreen.this, LoginActivity.class);
                            startActivity(intent);
                            // Only this branch finishes the splash. isLoggedIn leaves it on the
                            // back stack.
                            finish();
                        }
                        break;

                    case "1"://Old Version, need to update app.
                        update_info.setVisibility(View.VISIBLE);
                        update.setVisibility(View.VISIBLE);
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // "[]" and the refused-connection text both land here, because "[]" has no element
                // 0. They are handled below, so error and skip appear only for other unparsable
                // replies.
                if (!response.equals("[]") && !response.equals("Connection failed: Connection refused")) {
                    error_info.setVisibility(View.VISIBLE);
                    skip.setVisibility(View.VISIBLE);
                }
            }

            if(response.equals("[]")){

                // An empty array sets a fallback store address so the update button has a target.
                app_url = "https://play.google.com/store/apps/details?id=com.teldano.hishaab";

                update_info.setVisibility(View.VISIBLE);
                update.setVisibility(View.VISIBLE);
            }

            if(response.equals("Connection failed: Connection refused")){

                // The server reports a refused connection as plain text, so this waits 1000 ms and
                // then routes as if the version were current.
                new Handler().postDelayed(() -> {


                    if (!mobile.equals("0") | !password.equals("0")) {
                        isLoggedIn();
                    } else {
                        intent = new Intent(SplashScreen.this, LoginActivity.class);
                        startActivity(intent);
                    }

                }, 1000);
            }

        }, error -> {
            // Any Volley failure, such as a timeout or HTTP error, takes the same one-second
            // delayed route.
            new Handler().postDelayed(() -> {


                    if (!mobile.equals("0") | !password.equals("0")) {
                        isLoggedIn();
                    } else {
                        intent = new Intent(SplashScreen.this, LoginActivity.class);
                        startActivity(intent);
                    }

            }, 1000);
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();

                map.put("app_name","Hishaab");
                map.put("app_version",version);

                return map;

            }
        };

        queue = Volley.newRequestQueue(this);
        // Caching is disabled so every launch asks the server for the current version status.
        request.setShouldCache(false);
        queue.add(request);

    }

    public void isLoggedIn(){

        // offlineLogin checks the stored pair against the local database: a match opens
        // MainActivity, otherwise LoginActivity.
        if (mySQLiteHelper.offlineLogin(mobile, password)){
            intent = new Intent(SplashScreen.this, MainActivity.class);
        } else {
            intent = new Intent(SplashScreen.this, LoginActivity.class);
        }

        startActivity(intent);

    }

}
