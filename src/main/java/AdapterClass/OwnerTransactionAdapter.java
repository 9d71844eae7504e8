/*
 * Shows an owner's transactions in a RecyclerView list, one expandable row per TransactionModel,
 * and lets a user delete a row. Each bound row puts the amount in a receive or payment column by
 * transaction type, shows bank or other details by payment type, and shows a delete button only
 * when the rule in onBindViewHolder allows it. A delete goes to the server first when the row has
 * a server id, then to the local SQLite store. The local step removes the row, reverses its effect
 * on the matching cash, bank or others balance and ledger, and asks the OwnerTransaction screen to
 * reload.
 */
package AdapterClass;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.TransactionModel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.teldano.hishaab.OwnerTransaction;
import com.teldano.hishaab.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OwnerTransactionAdapter extends RecyclerView.Adapter<OwnerTransactionAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    /**
     * Backing rows; setData swaps this reference, and view holders read it by adapter position
     * when toggling expansion.
     */
    private List<TransactionModel> transList;
    private Context context;
    private MySQLiteHelper mySQLiteHelper;
    /**
     * sp_info supplies the current user and agent ids; sp_update supplies the flag that gates the
     * delete button.
     */
    private SharedPreferences sp_info, sp_update;
    /**
     * lang is filled by loadLocale in the constructor and read on every bind to pick the Bangla or
     * default entry name.
     */
    private String user_id, agent_id, lang;
    /**
     * Created on the first online delete and then reused for later requests.
     */
    private RequestQueue requestQueue;

    /**
     * Locale is loaded here so lang is set before any row is bound.
     */
    public OwnerTransactionAdapter(List<TransactionModel> transList, Context context) {
        this.transList = transList;
        this.context = context;
        mySQLiteHelper = new MySQLiteHelper(context);
        try {
            loadLocale();
            inflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sp_info = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp_update = context.getSharedPreferences("updates", Context.MODE_PRIVATE);
        // Both ids fall back to "0" when nothing is stored.
        user_id = sp_info.getString("user_id", "0");
        agent_id = sp_info.getString("agent_id", "0");
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Replaces the inflater built in the constructor with one from the parent's context.
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_owner_transaction, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        TransactionModel transaction = transList.get(position);
        holder.date.setText(MainHelper.dateFormatter(transaction.getTrans_date_time()));
        // Only "OR_Payment" goes to the receive column; every other type, including "OP_Payment",
        // goes to payment, and the other column is cleared because views are recycled.
        if (transaction.getTrans_type().equals("OR_Payment")){
            holder.receive.setText(MainHelper.formatter("special", 2, transaction.getTrans_paid_amount()));
            holder.payment.setText("");
        }else {
            holder.payment.setText(MainHelper.formatter("special", 2, transaction.getTrans_paid_amount()));
            holder.receive.setText("");
        }
        holder.time.setText(MainHelper.timeFormatter(transaction.getTrans_date_time()));

        // Each listed case sets both optional layouts, so a recycled row shows no leftover bank or
        // others section.
        switch (transaction.getTrans_payment_type()) {
            case "cash":
                holder.payment_type.setText(R.string.cash);
                holder.bank_layout.setVisibility(View.GONE);
                holder.others_layout.setVisibility(View.GONE);
                break;
            case "bank":
                holder.payment_type.setText(R.string.bank);
                holder.bank_layout.setVisibility(View.VISIBLE);
                holder.others_layout.setVisibility(View.GONE);
                break;
            case "others":
                holder.payment_type.setText(R.string.others);
                holder.bank_layout.setVisibility(View.GONE);
                holder.others_layout.setVisibility(View.VISIBLE);
                break;
        }
        holder.bank_account.setText(transaction.getTrans_bank_account_name());
        holder.specify.setText(transaction.getTrans_others_specify());
        holder.note.setText(transaction.getTrans_note());
        // The note section is hidden when the note is an empty string, so getTrans_note must not
        // return null here.
        if (transaction.getTrans_note().isEmpty()){
            holder.note_layout.setVisibility(View.GONE);
        }else {
            holder.note_layout.setVisibility(View.VISIBLE);
        }

        // "bn" comes from the settings preference, which defaults to "bn" in loadLocale.
        if (lang.equals("bn")){
            holder.entry_by.setText(transaction.getTrans_by_name_bn());
        }else {
            holder.entry_by.setText(transaction.getTrans_by_name());
        }

        // Deletion is allowed only for the current user's own entries made today
        if (sp_update.getBoolean("isSubmitOwnerTransaction", false) & transaction.getTrans_by_id().equals(user_id) &
                MainHelper.dateTimeToDateFormatter(context, transaction.getTrans_date_time()).equals(MainHelper.get_now(context, "date"))
        ){
            holder.delete.setVisibility(View.VISIBLE);
        }else {
            holder.delete.setVisibility(View.GONE);
        }

        // Expansion lives on the model, not the view, so it survives recycling and is restored on
        // each bind.
        boolean isExpanded = transaction.isExpanded();
        holder.expandableLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

        // The dialog can't be dismissed by touching outside it; only Cancel or Delete closes it.
        holder.delete.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.confirm_shift_delete);
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            });
            builder.setPositiveButton(R.string.delete, (dialog, which) -> {
                // A trans_id of "0" marks a row with no server copy, so it is removed locally
                // only; other rows must be deleted on the server first.
                if (transaction.getTrans_id().equals("0")){
                    offlineDelete(transaction.getId_trans(), transaction.getTrans_id(), transaction.getTrans_type(), transaction.getTrans_payment_type(),
                            transaction.getTrans_paid_amount(), transaction.getTrans_bank_account_id());
                }else {
                    onlineDelete(transaction.getId_trans(), transaction.getTrans_id(), transaction.getTrans_type(), transaction.getTrans_payment_type(),
                            transaction.getTrans_paid_amount(), transaction.getTrans_bank_account_id(), transaction.getTrans_unique());
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        });
    }

    /**
     * Sends the delete as a form POST and, unless the server answers exactly "failure", repeats it
     * locally through offlineDelete so both stores match.
     */
    private void onlineDelete(String id_trans, String trans_id, String trans_type, String trans_payment_type, String trans_paid_amount,
                              String trans_bank_account_id, String unique) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        // Non-cancelable, so the user can't act again until the response or error callback
        // dismisses it.
        progressDialog.show();

        String url = URLs.DELETE_OWNER_TRANSACTION;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            if (response.equals("failure")){
                Toast.makeText(context, R.string.failure, Toast.LENGTH_SHORT).show();
            }else {
                // Any reply other than "failure" counts as success.
                offlineDelete(id_trans, trans_id, trans_type, trans_payment_type, trans_paid_amount, trans_bank_account_id);
            }
            progressDialog.dismiss();
        }, error -> {
            progressDialog.dismiss();
            // The connectivity check only picks which error message to show; the request is not
            // retried.
            if (isNetworkConnected()){
                Toast.makeText(context, R.string.error_message, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(context, R.string.no_data_connection, Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("trans_type", trans_type);
                data.put("payment_type", trans_payment_type);
                data.put("trans_paid_amount", trans_paid_amount);
                data.put("trans_id", trans_id);
                data.put("bank_id", trans_bank_account_id);
                data.put("user_id", user_id);
                data.put("agent_id", agent_id);
                data.put("unique", unique);
                return data;
            }
        };
        if (requestQueue == null) {
            // The application context keeps the queue from holding on to the Activity passed in as
            // context.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // Turns off Volley's response cache for this request.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Removes the row by its local id_trans, then reverses its effect on the store named by the
     * payment type; a payment type outside the three cases deletes the row but leaves every
     * balance and ledger as is.
     */
    private void offlineDelete(String id_trans, String trans_id, String trans_type, String trans_payment_type, String trans_paid_amount, String trans_bank_account_id) {
        mySQLiteHelper.deleteOfflineData("tbl_transaction", "id_trans", id_trans);
        switch (trans_payment_type) {
            case "cash":
                // The new cash balance is computed from the stored one before the ledger update.
                mySQLiteHelper.updateUserBalance(user_id, userBalance(trans_type, trans_payment_type, trans_paid_amount));
                mySQLiteHelper.updateUserLedger(id_trans, trans_id, trans_paid_amount, trans_type, user_id);
                break;
            case "bank":
                mySQLiteHelper.updateBankBalance(trans_bank_account_id, bankBalance(trans_type, trans_payment_type, trans_paid_amount, trans_bank_account_id));
                mySQLiteHelper.updateBankLedger(id_trans, trans_paid_amount, trans_type, trans_bank_account_id);
                break;
            case "others":
                mySQLiteHelper.updateOthersBalance(othersBalance(trans_type, trans_payment_type, trans_paid_amount));
                mySQLiteHelper.updateOthersLedger(id_trans, trans_paid_amount, trans_type);
                break;
        }
        // The toast and refresh run even when the payment type matched no case.
        Toast.makeText(context, R.string.delete_successful, Toast.LENGTH_SHORT).show();
        // Relies on OwnerTransaction.instance being set, meaning that screen is open while rows
        // are deleted.
        OwnerTransaction.instance.showUpdatedData();
    }

    /**
     * Reverses a deleted cash entry: "OP_Payment" adds the amount back and every other type
     * subtracts it, e.g. balance "500" and amount "200" give "700.0" for OP_Payment and "300.0"
     * otherwise. Both strings must parse as numbers or Double.parseDouble throws
     * NumberFormatException.
     */
    @SuppressLint("Range")
    private String userBalance(String trans_type, String trans_payment_type, String trans_paid_amount) {
        String last_balance = mySQLiteHelper.fetchUserBalance(user_id);
        double total_balance;
        if (trans_type.equals("OP_Payment")){
            total_balance = Double.parseDouble(last_balance) + Double.parseDouble(trans_paid_amount);
        }else {
            total_balance = Double.parseDouble(last_balance) - Double.parseDouble(trans_paid_amount);
        }
        // offlineDelete calls this only for cash, so this check passes there; for any other type
        // the stored balance comes back unchanged.
        if (trans_payment_type.equals("cash")){
            return String.valueOf(total_balance);
        }else {
            return last_balance;
        }
    }

    /**
     * Same reversal as userBalance, applied to the balance of the given bank account; the result
     * is written back only when the payment type is "bank".
     */
    @SuppressLint("Range")
    private String bankBalance(String trans_type, String trans_payment_type, String trans_paid_amount, String trans_bank_account_id) {
        String last_balance = mySQLiteHelper.fetchBankBalance(trans_bank_account_id);
        double total_balance;
        if (trans_type.equals("OP_Payment")){
            total_balance = Double.parseDouble(last_balance) + Double.parseDouble(trans_paid_amount);
        }else {
            total_balance = Double.parseDouble(last_balance) - Double.parseDouble(trans_paid_amount);
        }
        if (trans_payment_type.equals("bank")){
            return String.valueOf(total_balance);
        }else {
            return last_balance;
        }
    }

    /**
     * Same reversal for the single others balance, which is fetched without an account or user
     * key.
     */
    @SuppressLint("Range")
    private String othersBalance(String trans_type, String trans_payment_type, String trans_paid_amount) {
        String last_balance = mySQLiteHelper.fetchOthersBalance();
        double total_balance;
        if (trans_type.equals("OP_Payment")){
            total_balance = Double.parseDouble(last_balance) + Double.parseDouble(trans_paid_amount);
        }else {
            total_balance = Double.parseDouble(last_balance) - Double.parseDouble(trans_paid_amount);
        }
        if (trans_payment_type.equals("others")){
            return String.valueOf(total_balance);
        }else {
            return last_balance;
        }
    }

    @Override
    public int getItemCount() {
        return transList.size();
    }

    /**
     * Redraws every row, since no per-item difference is computed.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<TransactionModel> transList) {
        this.transList = transList;
        this.notifyDataSetChanged();
    }

    /**
     * Row views are looked up once per holder; the title click toggles the model's expanded flag
     * and rebinds only that row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        private final TextView date, receive, payment, time, entry_by, payment_type, bank_account, specify, note;
        private final ImageView delete;
        private final LinearLayout expandableLayout, bank_layout, others_layout, note_layout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            receive = itemView.findViewById(R.id.receive);
            payment = itemView.findViewById(R.id.payment);
            time = itemView.findViewById(R.id.time);
            entry_by = itemView.findViewById(R.id.entry_by);
            payment_type = itemView.findViewById(R.id.payment_type);
            bank_account = itemView.findViewById(R.id.bank_account);
            specify = itemView.findViewById(R.id.specify);
            note = itemView.findViewById(R.id.note);
            delete = itemView.findViewById(R.id.delete);
            bank_layout = itemView.findViewById(R.id.layout_bank_account);
            others_layout = itemView.findViewById(R.id.layout_others);
            note_layout = itemView.findViewById(R.id.layout_note);
            expandableLayout = itemView.findViewById(R.id.expandable_layout);
            LinearLayout expandableTitle = itemView.findViewById(R.id.expandable_title);

            // Flips the flag, then notifyItemChanged calls onBindViewHolder again to show or hide
            // the expandable section.
            expandableTitle.setOnClickListener(v -> {
                TransactionModel expandableData = transList.get(getAdapterPosition());
                expandableData.setExpanded(!expandableData.isExpanded());
                notifyItemChanged(getAdapterPosition());
            });
        }
    }

    /**
     * Changes the process-wide default locale and the resource configuration, then saves lang
     * under "settings" so loadLocale finds it next time.
     */
    @SuppressWarnings("deprecation")
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    /**
     * Reads the saved language, "bn" when none is stored, and applies it again through setLocale.
     */
    public void loadLocale() {
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        lang = prefs.getString("lang","bn");
        setLocale(lang);
    }

    /**
     * True only when there is an active network and it reports connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
}
