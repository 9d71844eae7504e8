/*
 * Shows a list of entries (agent name, Bengali name and creation time) fetched from the server for
 * the stored agent_id, and lets the user share an invitation that carries their stored mobile
 * number as a reference. onCreate reads the identity values from the "userInfo" preferences, sets
 * up the toolbar and the list, and calls fetchReference once. fetchReference POSTs agent_id
 * through a Volley queue it creates on first use, turns the JSON array reply into SingleItemModel
 * rows, and installs a new ReferenceAdapter. onDestroy stops and drops that queue.
 */
package com.teldano.hishaab;

import HelperClass.URLs;
import AdapterClass.ReferenceAdapter;

import ModelClass.SingleItemModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferenceActivity extends AppCompatActivity {

    private SharedPreferences sp_info, sp_update;
    private SharedPreferences.Editor ed_update;

    private Toolbar toolbar;

    private String user_name, user_id, agent_id, user_name_bn, reference_number;

    private RecyclerView recyclerview;

    private ReferenceAdapter adapter;
    private List<SingleItemModel> list;
    private LinearLayout progressBar;
    private FloatingActionButton share;

    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reference);
        
        // The defaults of "0" mean a missing preference still yields a request and a share text
        // rather than a null. An agent_id of "0" is sent to the server unchanged.
        sp_info = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        user_name = sp_info.getString("user_name","Data not found");
        user_name_bn = sp_info.getString("user_name_bn","Data not found");
        user_id = sp_info.getString("user_id","0");
        agent_id = sp_info.getString("agent_id","0");
        reference_number = sp_info.getString("user_mobile","0");

        recyclerview = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.progressBar);
        toolbar = findViewById(R.id.toolbar);
        share = findViewById(R.id.add_new);

        toolbar.setTitle(R.string.reference);

        setSupportActionBar(toolbar);

        // setHasFixedSize lets the RecyclerView skip re-measuring itself when the adapter contents
        // change.
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL));

        // The list is created once here, and fetchReference only appends to it, so any rows
        // already present stay in front of new ones.
        list = new ArrayList<>();

        fetchReference();

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure while building or starting the chooser is only logged, so the button
                // then does nothing visible.
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    String subject = "Hishaab (\u09ac\u09cd\u09af\u09ac\u09b8\u09be\u09b0 \u09b8\u09cd\u099f\u0995, \u09b2\u09be\u09ad-\u0995\u09cd\u09b7\u09a4\u09bf\u09b0 \u09b9\u09bf\u09b8\u09be\u09ac \u09b0\u09be\u0996\u09be\u09b0 \u0985\u09cd\u09af\u09be\u09aa)";
                    // The body holds a fixed store link, the localized share message, and then the
                    // reference label followed by the stored user_mobile. If no mobile was ever
                    // stored, the body ends in "- 0".
                    String body = "https://play.google.com/store/apps/details?id=com.teldano.hishaab"+ "\n\n" + getString(R.string.app_share_message) + "\n\n"+ getString(R.string.reference_number) + "- " +reference_number ;
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                    startActivity(Intent.createChooser(sendIntent, "Share via"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void fetchReference() {
        // The spinner is shown before the request is queued and is hidden first in both the
        // success and the error callback, so it does not stay up either way.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.FETCH_REFERENCE,
                response -> {
                    progressBar.setVisibility(View.GONE);
                    try {
                        // The reply must be a JSON array of objects, each with agent_name,
                        // agent_name_bn and agent_created_at. A missing key or a non-array reply
                        // throws JSONException: rows parsed so far stay in list, no adapter is
                        // set, and the generic error toast shows.
                        JSONArray jsonArray = new JSONArray(response);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            SingleItemModel item = new SingleItemModel(
                                    jsonObject.getString("agent_name"),
                                    jsonObject.getString("agent_name_bn"),
                                    jsonObject.getString("agent_created_at")
                            );
                            list.add(item);
                        }
                        // The adapter is created only after every row is added, so the
                        // RecyclerView receives the complete list in one step. An empty array
                        // gives an empty list with no message.
                        adapter = new ReferenceAdapter(list, ReferenceActivity.this);
                        recyclerview.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ReferenceActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    try{

                        progressBar.setVisibility(View.GONE);

                        // The connectivity check picks which toast explains a Volley failure:
                        // generic error while a network is up, the no-connection text otherwise.
                        if (isNetworkConnected()){
                            Toast.makeText(ReferenceActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(ReferenceActivity.this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception e){e.printStackTrace();}
                }){

            @Override
            protected Map<String, String> getParams() {

                // The POST form body carries only agent_id.
                Map<String, String> map = new HashMap<String, String>();
                map.put("agent_id", agent_id);
                return map;
            }
        };
        // The queue is created on first use and reused by later calls.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Caching is turned off so the list always comes from a fresh server response.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when an active network exists and reports connected or connecting.
        // getActiveNetworkInfo is queried twice.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatcher threads. Nulling the field makes a later
        // fetchReference build a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Relies on MainActivity.instance having been assigned. If it is null, this call throws
        // NullPointerException.
        MainActivity.instance.loadLocale();
    }
}
