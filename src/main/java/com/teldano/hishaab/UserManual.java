/*
 * Lists six help entries whose links come from a server, and opens the tapped one in whatever app
 * can view it. onCreate finds the six layouts, starts loadLinks and sets a click listener on each;
 * the links stay null until the POST response arrives. loadLinks blocks the screen with a progress
 * dialog, fills the six link fields from a JSON array by position, and on failure shows a toast
 * chosen by whether a network is connected. The request queue is created on first use and stopped
 * in onDestroy.
 */
package com.teldano.hishaab;

import HelperClass.URLs;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManual extends AppCompatActivity {

    private LinearLayout mng_product, sale, purchase, payment, expenses, youtube;
    /**
     * Each link is null until loadLinks parses the response, and stays null if the request or
     * parsing fails.
     */
    private String mng_product_link, sale_link, purchase_link, payment_link, expenses_link, youtube_link;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manual);

        mng_product = findViewById(R.id.layout_um_mng_product);
        sale = findViewById(R.id.layout_um_sale);
        purchase = findViewById(R.id.layout_um_purchase);
        payment = findViewById(R.id.layout_um_payment);
        expenses = findViewById(R.id.layout_um_expenses);
        youtube = findViewById(R.id.layout_um_youtube);

        loadLinks();

        // A tap before the link has loaded passes null to Uri.parse, which throws; the catch shows
        // a toast, webpage stays null and no intent is sent. ActivityNotFoundException means no
        // installed app handles ACTION_VIEW for the URI.
        mng_product.setOnClickListener(v -> {
            Uri webpage = null;
            try {
                webpage = Uri.parse(mng_product_link);
            } catch (Exception ex) {
                Toast.makeText(this, "Failed to parsed URL", Toast.LENGTH_SHORT).show();
            }

            if (webpage != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(webpage);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(UserManual.this, "Something Wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow as the product entry, using sale_link.
        sale.setOnClickListener(v -> {
            Uri webpage = null;
            try {
                webpage = Uri.parse(sale_link);
            } catch (Exception ex) {
                Toast.makeText(this, "Failed to parsed URL", Toast.LENGTH_SHORT).show();
            }

            if (webpage != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(webpage);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(UserManual.this, "Something Wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow as the product entry, using purchase_link.
        purchase.setOnClickListener(v -> {
            Uri webpage = null;
            try {
                webpage = Uri.parse(purchase_link);
            } catch (Exception ex) {
                Toast.makeText(this, "Failed to parsed URL", Toast.LENGTH_SHORT).show();
            }

            if (webpage != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(webpage);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(UserManual.this, "Something Wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow as the product entry, using payment_link.
        payment.setOnClickListener(v -> {
            Uri webpage = null;
            try {
                webpage = Uri.parse(payment_link);
            } catch (Exception ex) {
                Toast.makeText(this, "Failed to parsed URL", Toast.LENGTH_SHORT).show();
            }

            if (webpage != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(webpage);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(UserManual.this, "Something Wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow as the product entry, using expenses_link.
        expenses.setOnClickListener(v -> {
            Uri webpage = null;
            try {
                webpage = Uri.parse(expenses_link);
            } catch (Exception ex) {
                Toast.makeText(this, "Failed to parsed URL", Toast.LENGTH_SHORT).show();
            }

            if (webpage != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(webpage);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(UserManual.this, "Something Wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow as the product entry, using youtube_link.
        youtube.setOnClickListener(v -> {
            Uri webpage = null;
            try {
                webpage = Uri.parse(youtube_link);
            } catch (Exception ex) {
                Toast.makeText(this, "Failed to parsed URL", Toast.LENGTH_SHORT).show();
            }

            if (webpage != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(webpage);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(UserManual.this, "Something Wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void loadLinks() {
        // The dialog can't be cancelled, so the screen stays blocked until the response or error
        // listener dismisses it.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setCancelable(false);
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URLs.FETCH_USER_MANUAL_LINK, response -> {
            dialog.dismiss();
            try {
                // Positions 0 to 5 map to the product, sale, purchase, payment, expenses and
                // youtube entries, and each object needs "um_link". With fewer than six objects,
                // getJSONObject throws before any field is set and every link stays null; a
                // missing "um_link" leaves that link and every later one null.
                JSONArray jsonArray = new JSONArray(response);

                JSONObject object_mng_product = jsonArray.getJSONObject(0);
                JSONObject object_sale = jsonArray.getJSONObject(1);
                JSONObject object_purchase = jsonArray.getJSONObject(2);
                JSONObject object_payment = jsonArray.getJSONObject(3);
                JSONObject object_expenses = jsonArray.getJSONObject(4);
                JSONObject object_youtube = jsonArray.getJSONObject(5);

                mng_product_link = object_mng_product.getString("um_link");
                sale_link = object_sale.getString("um_link");
                purchase_link = object_purchase.getString("um_link");
                payment_link = object_payment.getString("um_link");
                expenses_link = object_expenses.getString("um_link");
                youtube_link = object_youtube.getString("um_link");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            try {
                dialog.dismiss();
                // A connected device gets the generic error message, and a device with no
                // connection gets the longer no-data message; any exception here is printed, not
                // rethrown.
                if (isNetworkConnected()) {
                    Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.no_data_connection, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

        // Created on first use and reused by any later call.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        // Turns off Volley's response cache, so each call gets the links from the server.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers when the activity is destroyed, so the queue processes no
        // more of its requests.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    //for checking Internet Connection
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no active network or the active one is not connected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
}
