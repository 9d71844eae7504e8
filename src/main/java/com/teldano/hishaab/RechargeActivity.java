/*
 * Screen where the logged-in agent tops up a balance. Typing an amount recalculates a charge and a
 * total through calculateRechargeAmount, and checkout hands the total, the typed amount and the
 * session ids from the userInfo preferences to BkashActivity. Tapping the balance card posts to
 * URLs.AGENT_INFO and plays a timed reveal of the balance in balanceAnimation, and the card stays
 * disabled until that sequence ends. Confirming the validity dialog shows a progress dialog and
 * then posts to URLs.BUY_VALIDITY; on success the new values are written to SQLite and read back
 * through setValidity. The saved language is applied before the layout inflates and again on each
 * resume, and payment results that arrive as intent extras are shown in the status text.
 */
package com.teldano.hishaab;

import HelperClass.DataSyncHelper;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends AppCompatActivity {

    private TextView statusText,
                     txt_agent_name;
    /**
     * Session values are read once in onCreate from the userInfo and settings preferences; the "0"
     * and "Data not found" defaults are what get used and sent to the server when nothing is
     * stored.
     */
    private String agent_id,
                   agent_name,
                   agent_name_bn,
                   agent_balance,
                   user_id,
                   user_name,
                   user_name_bn,
                   lang;
    /**
     * Created in the validity dialog's OK handler before updateValidity runs; both of that
     * request's listeners dismiss it, so it must exist before the request is sent.
     */
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private CardView balance_cardView;
    private ImageView balanceLeftIV, balanceRightIV;
    private TextView balanceTV, bkash_charge, bkash_total, checkout;
    private EditText bkash_amount;
    /**
     * Loaded once in onCreate; balanceAnimation replays these same instances for each reveal.
     */
    private Animation leftToRightAnim, rightToLeftAnim, fadeOutAnim, fadeOutAnim_2;
    private SharedPreferences sp_info, sp_settings;
    private SharedPreferences.Editor ed_update, ed_info;
    private MySQLiteHelper mySQLiteHelper;
    private android.app.AlertDialog.Builder alert;
    private android.app.AlertDialog alertDialog;
    private TextView bkash_total_view;
    private TextView Validity;
    private LinearLayout update_validity, recharge_history;
    /**
     * Created lazily by the first fetchBalance and reused by later taps, while updateValidity
     * builds its own queue each time.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout's strings are inflated in the saved language.
        loadLocale();
        setContentView(R.layout.activity_recharge);
        //Session
        mySQLiteHelper = new MySQLiteHelper(this);
        sp_info = getSharedPreferences("userInfo", MODE_PRIVATE);
        sp_settings = getSharedPreferences("settings", MODE_PRIVATE);
        // lang decides below which agent name is shown; "bn" is the default when no language was
        // saved.
        lang = sp_settings.getString("lang", "bn");
        agent_id = sp_info.getString("agent_id", "0");
        agent_name = sp_info.getString("agent_name", "0");
        agent_name_bn = sp_info.getString("agent_name_bn", "0");
        //End Session

        //Get Logged User Info
        user_id = sp_info.getString("user_id", "0");
        user_name = sp_info.getString("user_name", "Data not found");
        user_name_bn = sp_info.getString("user_name_bn", "Data not found");

        LinearLayout logoutLayout = findViewById(R.id.logout);
        LinearLayout refreshLayout = findViewById(R.id.refresh);
        statusText = findViewById(R.id.status_text);
        balance_cardView = findViewById(R.id.balance_cardView);
        balanceLeftIV = findViewById(R.id.balance_icon_left);
        balanceRightIV = findViewById(R.id.balance_icon_right);
        balanceTV = findViewById(R.id.agent_balance);
        bkash_charge = findViewById(R.id.bkash_charge);
        bkash_total = findViewById(R.id.bkash_total);
        bkash_total_view = findViewById(R.id.bkash_total_view);
        checkout = findViewById(R.id.bkash_checkout);
        bkash_amount = findViewById(R.id.bkash_payment_amount);
        Validity = findViewById(R.id.validity);
        txt_agent_name = findViewById(R.id.txt_agent_name);
        update_validity = (LinearLayout) findViewById(R.id.update_validity);
        recharge_history = (LinearLayout) findViewById(R.id.recharge_history);

        //Animations
        leftToRightAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.letf_to_right);
        rightToLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_to_left);
        fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        fadeOutAnim_2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_2);

        // Show agent name in the selected language
        if (lang.equals("bn")) {
            txt_agent_name.setText(agent_name_bn);
        } else {
            txt_agent_name.setText(agent_name);
        }

        //Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Balance Button Visibility
        if (balanceTV.getText().toString().equals(getString(R.string.tap_for_balance))) {
            balanceLeftIV.setVisibility(View.VISIBLE);
            balanceRightIV.setVisibility(View.INVISIBLE);
        } else {
            balanceLeftIV.setVisibility(View.INVISIBLE);
            balanceRightIV.setVisibility(View.VISIBLE);
        }

        balance_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card stays disabled until the reveal finishes or the request fails, so
                // repeated taps cannot start overlapping requests and timer chains.
                balance_cardView.setEnabled(false);
                fetchBalance();
                if (!isNetworkConnected()) {
                    Toast.makeText(RechargeActivity.this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                } else {
                    balanceLeftIV.startAnimation(fadeOutAnim_2);
                }
            }
        });

        bkash_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit recomputes the charge and totals, so bkash_total already holds the
                // current total when checkout reads it.
                calculateRechargeAmount();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // amount is the total including the charge, taken from the hidden bkash_total
                // field, while r_amount is the amount as typed; both go to the next screen.
                String amount = bkash_total.getText().toString().trim();
                String r_amount = bkash_amount.getText().toString().trim();
                // A lone dot or an empty field cannot be parsed, so it is treated as zero and
                // lands in the below-1 branch.
                if (amount.equals(".") | amount.equals("")) {//If amount none
                    amount = "0";
                }
                if (!isNetworkConnected()) {
                    statusText.setText(R.string.no_data_connection);
                } else if (Double.parseDouble(amount) < 1) {
                    statusText.setText(R.string.enter_amount);
                    bkash_amount.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(bkash_amount, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    Intent checkout = new Intent(RechargeActivity.this, BkashActivity.class);
                    checkout.putExtra("amount", amount);
                    checkout.putExtra("r_amount", r_amount);
                    checkout.putExtra("agent_id", agent_id);
                    checkout.putExtra("user_id", user_id);
                    checkout.putExtra("user_name", user_name);
                    checkout.putExtra("user_name_bn", user_name_bn);
                    startActivity(checkout);
                }
            }
        });
        recharge_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RechargeActivity.this, RechargeHistory.class);
                startActivity(intent);
            }
        });

        //Show alert after Success or fail payment
        showAlerts();

        // Refresh starts a DataSyncHelper update check and then opens MainActivity without
        // finishing this screen, so it stays on the back stack.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Sync
                new DataSyncHelper(RechargeActivity.this).checkUpdates();
                //Get Main Menu
                Intent intent = new Intent(RechargeActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        //Logout user
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RechargeActivity.this, LoginActivity.class);
                startActivity(intent);
                // finish removes this screen, so Back from the login screen does not return here.
                finish();
            }
        });

        update_validity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Alert
                alert = new android.app.AlertDialog.Builder(RechargeActivity.this);
                // Cancel only closes the dialog; no request is made.
                alert.setNegativeButton(R.string.cancel, (dialog, which) -> {

                });
                // OK first shows a non-cancelable progress dialog, because updateValidity's
                // callbacks dismiss it.
                alert.setPositiveButton(R.string.ok, (dialog, which) -> {
                    //Add Progress Dialog
                    progressDialog = new ProgressDialog(RechargeActivity.this);
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    updateValidity();
                });
                alertDialog = alert.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setTitle(getString(R.string.confirm));
                alertDialog.show();

            }
        });
        // Shows the validity stored in SQLite as soon as the screen opens, before any purchase.
        setValidity();
    }

    /**
     * Posts the agent and user ids and names to URLs.BUY_VALIDITY and reads a JSON object whose
     * message is checked for "success" or "insufficient_balance"; any other message leaves the
     * status text unchanged, and a JSON parse failure is only printed.
     */
    private void updateValidity() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.BUY_VALIDITY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String message = jObj.getString("message");

                    if (message.equals("success")) {
                        statusText.setText(R.string.validity_extend_successful);
                        // The response's update value is stored through updateSingleColumn for
                        // "agent" and its validity through updateAgentValidity, after which
                        // setValidity re-reads the table so the label shows the new date.
                        mySQLiteHelper.updateSingleColumn("agent", jObj.getString("update"));

                        // Update Validity Period
                        mySQLiteHelper.updateAgentValidity(jObj.getString("validity"));
                        setValidity();
                    } else if (message.equals("insufficient_balance")) {
                        statusText.setText(R.string.insufficient_balance);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                statusText.setText(R.string.error_message);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id", agent_id);
                params.put("user_id", user_id);
                params.put("user_name", user_name);
                params.put("user_name_bn", user_name_bn);
                return params;
            }
        };

        //Execute Request
        RequestQueue requestQueue = Volley.newRequestQueue(RechargeActivity.this);
        // Responses are kept out of Volley's cache, so each purchase gets a fresh answer from the
        // server.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Writes each agent row's agent_validity, formatted by MainHelper.dateFormatter, to the label;
     * with several rows the last one stays shown, and with none the label keeps its previous text.
     * The cursor is closed after the loop.
     */
    private void setValidity() {
        Cursor agentCursor = mySQLiteHelper.fetchAgentInfo();
        while (agentCursor.moveToNext()) {
            Validity.setText(MainHelper.dateFormatter(agentCursor.getString(agentCursor.getColumnIndex("agent_validity"))));
        }
        agentCursor.close();
    }

    //Get agent balance
    private void fetchBalance() {
        // Posts agent_id and expects a JSON array whose first object carries agent_balance, which
        // is passed as a string to balanceAnimation. A parse error or a request error re-enables
        // the card, and a request error also sets the generic error text.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.AGENT_INFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jObj = jsonArray.getJSONObject(0);
                    balanceAnimation(jObj.getString("agent_balance"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    balance_cardView.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                statusText.setText(R.string.error_message);
                balance_cardView.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id", agent_id);
                return params;
            }
        };

        //Execute Request
        if (queue == null) queue = Volley.newRequestQueue(RechargeActivity.this);
        // Caching is off so every tap fetches the current balance rather than a stored response.
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    //Balance Animation
    private void balanceAnimation(final String agent_balance){
        // A reveal runs only while the card shows the tap prompt: icon and text animations start,
        // then three chained 2-second timers do the rest. After about 2 s the balance appears and
        // the icons swap, after about 4 s the reverse animations start, and after about 6 s the
        // prompt and left icon return and the card is enabled again. Only onFinish does work; each
        // onTick is empty.
        if (balanceTV.getText().toString().equals(getString(R.string.tap_for_balance))) {
            balanceLeftIV.startAnimation(leftToRightAnim);
            balanceTV.startAnimation(fadeOutAnim);
            CountDownTimer countDownTimer_2 = new CountDownTimer(2000,1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    DecimalFormat formatter = new DecimalFormat("###0.00");
                    // The balance is printed with exactly two decimals and at least one integer
                    // digit, for example "1234.5" becomes 1234.50 and "0.5" becomes 0.50.
                    balanceTV.setText(formatter.format(Double.parseDouble(agent_balance)));
                    balanceRightIV.setVisibility(View.VISIBLE);
                    balanceLeftIV.setVisibility(View.INVISIBLE);
                    CountDownTimer countDownTimer_3 = new CountDownTimer(2000,1000) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            balanceRightIV.startAnimation(rightToLeftAnim);
                            balanceTV.startAnimation(fadeOutAnim);
                            CountDownTimer countDownTimer_4 = new CountDownTimer(2000,1000) {
                                @Override
                                public void onTick(long l) {

                                }

                                @Override
                                public void onFinish() {
                                    balanceTV.setText(R.string.tap_for_balance);
                                    balanceRightIV.setVisibility(View.INVISIBLE);
                                    balanceLeftIV.setVisibility(View.VISIBLE);
                                    balance_cardView.setEnabled(true);
                                }
                            };
                            countDownTimer_4.start();
                        }
                    };
                    countDownTimer_3.start();
                }
            };
            countDownTimer_2.start();
        }
    }

    //Calculate Recharge Amount
    private void calculateRechargeAmount() {
        // The charge is 1.5% of the typed amount with a floor of 1, and nothing for zero: 50 gives
        // 0.75, raised to 1, total 51.0; 200 gives 3.0, total 203.0. The visible charge and total
        // use the "###0" pattern, which drops decimals with DecimalFormat's default half-even
        // rounding, so 250 shows charge 4 and total 254 while bkash_total keeps the exact 253.75
        // for checkout.
        DecimalFormat formatter = new DecimalFormat("###0");
        double r_amount = 0.0, r_charge = 0.0;
        String amount = bkash_amount.getText().toString().trim();

        if (amount.equals(".") | amount.equals("")){
            amount = "0";
        }
        r_charge = Double.parseDouble(amount)*0.015;

        if (r_charge < 1) {
            r_charge = 1.0;
        }

        if (Double.parseDouble(amount)==0) {
            r_charge = 0.0;
        }

        r_amount = Double.parseDouble(amount) + r_charge;
        bkash_charge.setText(formatter.format(r_charge));
        bkash_total_view.setText(formatter.format(r_amount));
        bkash_total.setText(String.valueOf(r_amount));

    }

    //Show Alert after payment status
    private void showAlerts() {
        // Payment results come back as intent extras. The success message with its trxId is
        // written after any error text, so it replaces that text when both are present.
        String paymentError = getIntent().getStringExtra("paymentError");
        if (paymentError != null) {
            statusText.setText(paymentError);
        }

        if (getIntent().hasExtra("paymentSuccess")) {
            String paymentSuccess = getIntent().getStringExtra("paymentSuccess");
            String trxID = getIntent().getStringExtra("trxId");
            statusText.setText(paymentSuccess + " (TrxID: " + trxID + ")");
        }
    }

    //Check for internet connection
    private boolean isNetworkConnected() {
        // Counts as connected only when an active network exists and reports isConnected; a
        // network that is still connecting counts as offline here.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
    //Apply language and save it
    public void setLocale(String lang) {

        // Sets the JVM default locale and updates this activity's resource configuration, so
        // strings loaded afterwards use it. It then saves the code under "lang" with apply, which
        // writes asynchronously.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, res.getDisplayMetrics());

        sp_settings = getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp_settings.edit();
        spEditor.putString("lang", lang);
        spEditor.apply();

    }

    //Load saved language
    public void loadLocale() {
        // Reads the saved language code, falling back to "bn", and reapplies it through setLocale,
        // which also writes the same value back.
        sp_settings = getSharedPreferences("settings", MODE_PRIVATE);
        String language = sp_settings.getString("lang", "bn");
        setLocale(language);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the saved language is reapplied through the static
        // MainActivity.instance.
        MainActivity.instance.loadLocale();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The language is reapplied on every resume, so strings loaded later follow a language
        // changed on another screen; text already set on views is not reloaded by this call.
        loadLocale();
    }
}
