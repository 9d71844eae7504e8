/*
 * Shows the settings screen, from which the user can set up VAT, choose a printer or open the SMS
 * screen. The VAT and printer choices are each edited in a dialog and saved both to the local
 * database through MySQLiteHelper and to the "userInfo" preferences. The printer choice is also
 * posted to the server when a network is available, and it is saved locally even if that request
 * fails or no network exists. Each dialog rereads the saved preference values when it opens, so it
 * always starts from the last stored choice.
 */
package com.teldano.hishaab;

import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SettingsActivity extends AppCompatActivity {

    private MySQLiteHelper mySQLiteHelper;
    private ProgressDialog progressDialog;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    private SharedPreferences sp_info;
    private SharedPreferences.Editor ed_info;
    /**
     * The printer code is "0" for no complete choice, "1" for the general printer, and "2" or "3"
     * for a bluetooth printer with the two_inch or two_inch_plus paper size. user_printer holds
     * the saved code and user_printer_new holds the code currently selected in the dialog.
     */
    private String vatPercent, vat, agent_id, user_id, user_printer, user_printer_new, from;
    private static RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mySQLiteHelper = new MySQLiteHelper(this);

        sp_info = getSharedPreferences("userInfo", MODE_PRIVATE);
        user_id = sp_info.getString("user_id", "0");
        agent_id = sp_info.getString("agent_id", "0");
        user_printer = sp_info.getString("user_printer", "0");
        ed_info = sp_info.edit();

        // The launching intent must carry an extras bundle; getExtras() returning null would throw
        // here. The value "details" makes the printer dialog open at once.
        from = getIntent().getExtras().getString("from", "0");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting);
        setSupportActionBar(toolbar);

        LinearLayout vat_layout = findViewById(R.id.vat_layout);
        LinearLayout printer_layout = findViewById(R.id.printer_layout);
        LinearLayout sms_layout = findViewById(R.id.sms_layout);

        sms_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, SmsActivity.class);
                startActivity(intent);
            }
        });

        vat_layout.setOnClickListener(v -> openVatDialog());

        printer_layout.setOnClickListener(v -> {
            openPrinterDialog();
        });

        if (from.equals("details")) {
            openPrinterDialog();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    /**
     * Builds and shows the printer dialog. The paper size group is shown only for a bluetooth
     * printer. The save button is shown only while the selection differs from the saved code.
     */
    private void openPrinterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this, R.style.ProductDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.dialog_printer, null);

        RadioGroup printer_type = view.findViewById(R.id.printer_radio_type);
        RadioGroup paper_size_type = view.findViewById(R.id.paper_size_radio_type);
        RadioButton general_printer = view.findViewById(R.id.general_printer);
        RadioButton bluetooth_printer = view.findViewById(R.id.bluetooth_printer);
        RadioButton two_inch = view.findViewById(R.id.two_inch);
        RadioButton two_inch_plus = view.findViewById(R.id.two_inch_plus);
        Button save = view.findViewById(R.id.save);

        user_printer_new = "0";
        // Reloaded so that a dialog opened again after a save compares against the newly stored
        // code.
        user_printer = sp_info.getString("user_printer", "0");

        printer_type.setOnCheckedChangeListener((group, checkedId) -> {

            // Read again on every change, so the comparison below uses the stored value rather
            // than the value from when the dialog opened.
            user_printer = sp_info.getString("user_printer", "0");

            if (general_printer.isChecked()) {
                paper_size_type.setVisibility(View.GONE);
            } else {
                paper_size_type.setVisibility(View.VISIBLE);
            }

            // Both radio groups are read together to build one code. For example,
            // bluetooth_printer with no paper size gives "0", and bluetooth_printer with
            // two_inch_plus gives "3".
            if (general_printer.isChecked()) {
                user_printer_new = "1";
            } else if (two_inch.isChecked()) {
                user_printer_new = "2";
            } else if (two_inch_plus.isChecked()) {
                user_printer_new = "3";
            } else {
                user_printer_new = "0";
            }

            if (user_printer.equals(user_printer_new)) {
                save.setVisibility(View.GONE);
            } else {
                save.setVisibility(View.VISIBLE);
            }
        });

        // Repeats the code mapping, because a paper size change alone can change the code, for
        // example from "2" to "3".
        paper_size_type.setOnCheckedChangeListener((group, checkedId) -> {

            user_printer = sp_info.getString("user_printer", "0");

            if (general_printer.isChecked()) {
                user_printer_new = "1";
            } else if (two_inch.isChecked()) {
                user_printer_new = "2";
            } else if (two_inch_plus.isChecked()) {
                user_printer_new = "3";
            } else {
                user_printer_new = "0";
            }

            if (user_printer.equals(user_printer_new)) {
                save.setVisibility(View.GONE);
            } else {
                save.setVisibility(View.VISIBLE);
            }
        });

        // The listeners are registered before this restore on purpose. For a saved "2", checking
        // bluetooth_printer first gives "0" and shows save, then checking two_inch gives "2" and
        // hides it again. As a result, user_printer_new ends up equal to the saved code.
        switch (user_printer) {
            case "0":
                paper_size_type.setVisibility(View.GONE);
                break;
            case "1":
                paper_size_type.setVisibility(View.GONE);
                general_printer.setChecked(true);
                break;
            case "2":
                bluetooth_printer.setChecked(true);
                two_inch.setChecked(true);
                paper_size_type.setVisibility(View.VISIBLE);
                break;
            case "3":
                bluetooth_printer.setChecked(true);
                two_inch_plus.setChecked(true);
                paper_size_type.setVisibility(View.VISIBLE);
                break;
        }

        save.setOnClickListener(v -> {

            // "0" means a bluetooth printer was picked without a paper size, or nothing was
            // picked. Nothing is stored in that case.
            if (user_printer_new.equals("0")) {
                Toast.makeText(this, getString(R.string.select_printer_type), Toast.LENGTH_SHORT).show();
            } else {
                if (isNetworkConnected()) {

                    progressDialog.show();

                    StringRequest stringRequest = new StringRequest(Request.Method.POST,
                            URLs.UPDATE_USER_PRINTER,
                            response -> {
                                progressDialog.dismiss();

                                save.setVisibility(View.GONE);

                                // The success and error handlers make the same local updates. They
                                // differ only in the toast and the try block, so the local choice
                                // never depends on the server reply.
                                mySQLiteHelper.updateUserPrinter(user_id, user_printer_new);

                                Toast.makeText(SettingsActivity.this, getString(R.string.successful), Toast.LENGTH_SHORT).show();

                                ed_info.putString("user_printer", user_printer_new);
                                ed_info.apply();

                            },
                            error -> {
                                // The choice is kept locally even when the server update fails
                                try {
                                    save.setVisibility(View.GONE);

                                    progressDialog.dismiss();
                                    mySQLiteHelper.updateUserPrinter(user_id, user_printer_new);

                                    ed_info.putString("user_printer", user_printer_new);
                                    ed_info.apply();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                    ) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("agent_id", agent_id);
                            params.put("user_id", user_id);
                            params.put("user_printer", user_printer_new);
                            return params;
                        }
                    };
                    // All saves share one queue bound to the application context.
                    if (requestQueue == null) {
                        requestQueue = Volley.newRequestQueue(getApplicationContext());
                    }
                    stringRequest.setShouldCache(false);
                    requestQueue.add(stringRequest);
                } else {
                    // With no network the choice is saved locally only. No request is queued and
                    // no toast is shown.
                    save.setVisibility(View.GONE);
                    mySQLiteHelper.updateUserPrinter(user_id, user_printer_new);

                    ed_info.putString("user_printer", user_printer_new);
                    ed_info.apply();
                }
            }
        });

        builder.setView(view);

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Reads the VAT flag and percent from preferences each time the dialog opens. Changes to the
     * vat field from an earlier cancelled dialog are therefore discarded.
     */
    private void openVatDialog() {
        vat = sp_info.getString("agent_vat", "0");
        vatPercent = sp_info.getString("vat_percent", "0");

        alert = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_vat, null);

        SwitchCompat sw_vat = view.findViewById(R.id.vat);
        // Any stored value other than "0" shows the switch as on.
        sw_vat.setChecked(!vat.equals("0"));

        TextInputLayout vat_percent_layout = view.findViewById(R.id.vat_percent);

        Objects.requireNonNull(vat_percent_layout.getEditText()).setText(vatPercent);

        // Only updates the field. Nothing is saved until the positive button is pressed.
        sw_vat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (sw_vat.isChecked()) {
                vat = "1";
            } else {
                vat = "0";
            }
        });

        alert.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });

        alert.setPositiveButton(R.string.save, (dialog, which) -> {
            vatPercent = Objects.requireNonNull(vat_percent_layout.getEditText()).getText().toString().trim();

            // An empty percent field is stored as "0" rather than as an empty string.
            if (vatPercent.isEmpty())
                vatPercent = "0";

            // The database and the preferences get the same pair of values, so both hold the same
            // VAT settings.
            mySQLiteHelper.setVat(user_id, vat, vatPercent);

            ed_info.putString("agent_vat", vat);
            ed_info.putString("vat_percent", vatPercent);
            ed_info.apply();
        });

        alert.setView(view);

        alertDialog = alert.create();
        // Only the buttons close the dialog, so a tap outside it cannot drop edits by accident.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getString(R.string.set_vat));
        alertDialog.show();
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

    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Returns true only when there is an active network that is connected or connecting.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

}
