/*
 * Shows pending fund transfers in a RecyclerView and lets the agent cancel or receive each one
 * through a POST to the server. The adapter is built with a type: "receiveMoney" rows show the
 * sender and a visible receive view, and any other type shows the receiver. Both buttons share one
 * progress dialog, one lazily built Volley queue and the same reply handling. A reply of "failure"
 * keeps the row, and any other reply removes its model from the list passed in and refreshes the
 * whole list. The language read at construction picks English or local names for each row.
 */
package AdapterClass;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.FundTransferModel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.teldano.hishaab.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FundTransferAdapter extends RecyclerView.Adapter<FundTransferAdapter.MyViewHolder> {

    /**
     * This is the caller's list itself, so removals made after a server reply change the caller's
     * list too.
     */
    private final List<FundTransferModel> fundTransferList;
    private final Context context;
    private LayoutInflater inflater;
    private MySQLiteHelper mySQLiteHelper;
    /**
     * One non-cancelable dialog serves both buttons; the success and error handlers both dismiss
     * it.
     */
    private ProgressDialog progressDialog;
    private RequestQueue queue;
    private StringRequest request;

    /**
     * Set by loadLocale in the constructor; onBindViewHolder calls lang.equals on every bind, so
     * it must be set before the first row is drawn.
     */
    private String lang;
    /**
     * Fixed for the adapter's life, so every row takes the same branch in onBindViewHolder; only
     * the exact string "receiveMoney" selects the sender view.
     */
    private final String type;
    /**
     * Read once from the "userInfo" preferences, with "0" when absent, and sent with each receive
     * request.
     */
    private String agent_id;

    private SharedPreferences sharedPreferences;

    public FundTransferAdapter(List<FundTransferModel> fundTransferList, Context context, String type) {
        this.fundTransferList = fundTransferList;
        this.context = context;
        this.type = type;
        try {
            // Runs first so that lang is set and the resources use the stored language before the
            // dialog message below is looked up.
            loadLocale();
            this.inflater = LayoutInflater.from(context);
            this.mySQLiteHelper = new MySQLiteHelper(context);

            SharedPreferences sp_info = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            agent_id = sp_info.getString("agent_id", "0");

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            progressDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_fund_transfer, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        FundTransferModel fundTransferModel = fundTransferList.get(position);

        holder.fund_id.setText(fundTransferModel.getId());
        holder.amount.setText(MainHelper.formatter("regular", -2, fundTransferModel.getAmount()));

        if (type.equals("receiveMoney")) {
            // Only "en" shows the English name; any other stored code, including the default "bn",
            // shows the _bn field.
            if (lang.equals("en"))
                holder.name.setText(fundTransferModel.getSender());
            else
                holder.name.setText(fundTransferModel.getSender_bn());

            holder.id.setText(fundTransferModel.getSender_id());
            holder.fund_transfer_type.setText(context.getString(R.string.sender));
            holder.datetime.setText(MainHelper.dateTimeFormatter(fundTransferModel.getSend_time()));
            // Only this branch sets the receive view visible; for other types it keeps whatever
            // visibility the row layout gives it.
            holder.receive.setVisibility(View.VISIBLE);
        } else {
            if (lang.equals("en"))
                holder.name.setText(fundTransferModel.getReceiver());
            else
                holder.name.setText(fundTransferModel.getReceiver_bn());

            holder.id.setText(fundTransferModel.getReceiver_id());
            holder.fund_transfer_type.setText(context.getString(R.string.receiver));
            holder.datetime.setText(MainHelper.dateTimeFormatter(fundTransferModel.getSend_time()));
        }

        // The listener captures this row's model, not its position, so the request and the later
        // removal refer to the same transfer even if rows shift before the reply.
        holder.cancel.setOnClickListener(v -> {
            progressDialog.show();

            // Cancel sends only the transfer id; the reply is a plain string matched exactly in
            // the switch below.
            request = new StringRequest(Request.Method.POST, URLs.CANCEL_SEND_MONEY,
                    response -> {
                        progressDialog.dismiss();
                        // Any answer other than "failure" means the transfer is settled, so it leaves the list
                        switch (response) {
                            case "canceled":
                                // Removal uses this row's model, so a list changed meanwhile
                                // keeps its other rows; notifyDataSetChanged then rebinds them.
                                fundTransferList.remove(fundTransferModel);
                                notifyDataSetChanged();
                                Toast.makeText(context, R.string.request_canceled, Toast.LENGTH_SHORT).show();
                                break;
                            case "received":
                                fundTransferList.remove(fundTransferModel);
                                notifyDataSetChanged();
                                Toast.makeText(context, R.string.already_received, Toast.LENGTH_SHORT).show();
                                break;
                            case "failure":
                                Toast.makeText(context, R.string.failure, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                fundTransferList.remove(fundTransferModel);
                                notifyDataSetChanged();
                                Toast.makeText(context, R.string.successful, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    },
                    error -> {
                        // The try block means a failure while dismissing or showing the toast is
                        // only logged. The connectivity check chooses between a short generic
                        // error and a longer no-connection message.
                        try {
                            progressDialog.dismiss();
                            if (isNetworkConnected())
                                Toast.makeText(context, R.string.error_message, Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(context, R.string.no_data_connection, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }) {
                // Volley calls this when it builds the POST body, so the model's id is read at
                // send time.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("fund_id", fundTransferModel.getId());
                    return params;
                }
            };
            // The queue is built once from the adapter's context and reused by later taps.
            if (queue == null) queue = Volley.newRequestQueue(context);
            // Keeps Volley from answering this request out of its response cache.
            request.setShouldCache(false);
            queue.add(request);
        });

        // Receive posts to its own URL and handles replies just as cancel does, so "canceled" and
        // "received" answers also drop the row.
        holder.receive.setOnClickListener(v -> {
            progressDialog.show();
            request = new StringRequest(Request.Method.POST, URLs.RECEIVE_MONEY,
                    response -> {
                        progressDialog.dismiss();
                        switch (response) {
                            case "canceled":
                                fundTransferList.remove(fundTransferModel);
                                notifyDataSetChanged();
                                Toast.makeText(context, R.string.request_canceled, Toast.LENGTH_SHORT).show();
                                break;
                            case "received":
                                fundTransferList.remove(fundTransferModel);
                                notifyDataSetChanged();
                                Toast.makeText(context, R.string.already_received, Toast.LENGTH_SHORT).show();
                                break;
                            case "failure":
                                Toast.makeText(context, R.string.failure, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                fundTransferList.remove(fundTransferModel);
                                notifyDataSetChanged();
                                Toast.makeText(context, R.string.successful, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    },
                    error -> {
                        try {
                            progressDialog.dismiss();
                            if (isNetworkConnected())
                                Toast.makeText(context, R.string.error_message, Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(context, R.string.no_data_connection, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Unlike cancel, this sends the whole transfer as strings: its id, this
                    // agent's id, both party ids, the amount and the send time.
                    Map<String, String> params = new HashMap<>();
                    params.put("fund_id", fundTransferModel.getId());
                    params.put("agent_id", agent_id);
                    params.put("sender_id", fundTransferModel.getSender_id());
                    params.put("receiver_id", fundTransferModel.getReceiver_id());
                    params.put("amount", fundTransferModel.getAmount());
                    params.put("send_time", fundTransferModel.getSend_time());
                    return params;
                }
            };
            if (queue == null) queue = Volley.newRequestQueue(context);
            request.setShouldCache(false);
            queue.add(request);
        });
    }


    @Override
    public int getItemCount() {
        // The count follows the live list, so a removal followed by notifyDataSetChanged shrinks
        // the visible rows.
        return fundTransferList.size();
    }

    /**
     * Sets the process default locale and updates the app resources' configuration so later
     * getString calls use it. It then saves the code under "lang" in the "settings" preferences;
     * apply writes it asynchronously.
     */
    public void setLocale(String localeName) {
        Locale locale = new Locale(localeName);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());

        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", localeName);
        editor.apply();
    }

    /**
     * Reads the saved code, or "bn" when none is stored, and reapplies it through setLocale, which
     * writes the same value back.
     */
    public void loadLocale() {
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        lang = sharedPreferences.getString("lang", "bn");
        setLocale(lang);
    }

    /**
     * Looks up each text view once when a row is created, so binding only sets text and listeners.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView fund_id, id, name, amount, datetime, cancel, receive, fund_transfer_type;

        public MyViewHolder(@NonNull View itemView) {

            super(itemView);
            fund_id = itemView.findViewById(R.id.fund_id);
            id = itemView.findViewById(R.id.id);
            name = itemView.findViewById(R.id.name);
            amount = itemView.findViewById(R.id.amount);
            datetime = itemView.findViewById(R.id.date_time);
            cancel = itemView.findViewById(R.id.cancel);
            receive = itemView.findViewById(R.id.receive);
            fund_transfer_type = itemView.findViewById(R.id.fund_transfer_type);
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case counts as not
        // connected.
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected());
    }
}
