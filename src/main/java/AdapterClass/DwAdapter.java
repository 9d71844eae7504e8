/*
 * Lists deposit and withdrawal transactions in a RecyclerView, one row per TransactionModel,
 * showing the date, time, amount in the deposit or withdraw column, the author and an optional
 * note, plus a collapsible section. The delete icon opens a confirmation dialog and then takes one
 * of two paths: records whose trans_id is "0" are removed only from the local SQLite store, while
 * others are first posted to the server and are removed locally only when the reply is not
 * "failure". Local removal also rewrites the user's and the bank account's stored balances and
 * ledgers, then asks the DepositWithdraw screen to reload. The constructor applies the saved
 * language and reads the user and agent ids from the "userInfo" preferences.
 */
package AdapterClass;

import Fragment.DepositWithdraw;

import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.TransactionModel;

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
import com.teldano.hishaab.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static HelperClass.MainHelper.dateFormatter;
import static HelperClass.MainHelper.dateTimeToDateFormatter;
import static HelperClass.MainHelper.formatter;
import static HelperClass.MainHelper.get_now;
import static HelperClass.MainHelper.timeFormatter;

public class DwAdapter extends RecyclerView.Adapter<DwAdapter.MyViewHolder> {
    /**
     * Replaced as a whole by setData; the expand toggle and delete actions look rows up here by
     * position.
     */
    private List<TransactionModel> transList;

    private final Context context;
    private LayoutInflater inflater;
    private final MySQLiteHelper mySQLiteHelper;
    private final SharedPreferences sp_update;
    private final String user_id, agent_id;
    private String lang;
    /**
     * Static, so a single Volley queue is created the first time an online delete runs and is then
     * shared by every instance; it is built from the application context.
     */
    private static RequestQueue requestQueue;

    public DwAdapter(List<TransactionModel> transList, Context context) {
        this.transList = transList;
        this.context = context;
        mySQLiteHelper = new MySQLiteHelper(context);
        try {
            // Sets lang, which onBindViewHolder reads, and also changes the default locale and the
            // resource configuration.
            loadLocale();
            inflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp_update = context.getSharedPreferences("updates", Context.MODE_PRIVATE);
        // Defaults to "0" when no user is stored; the delete check compares each transaction's
        // author id against this value.
        user_id = sp.getString("user_id", "0");
        agent_id = sp.getString("agent_id", "0");
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_owner_transaction, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TransactionModel tm = transList.get(position);

        holder.date.setText(dateFormatter(tm.getTrans_date_time()));

        // Any type other than "Deposit" goes in the withdraw column; the other column is blanked
        // because recycled rows would otherwise keep an earlier amount.
        if (tm.getTrans_type().equals("Deposit")) {
            holder.deposit.setText(formatter("special", 2, tm.getTrans_paid_amount()));
            holder.withdraw.setText("");
        } else {
            holder.withdraw.setText(formatter("special", 2, tm.getTrans_paid_amount()));
            holder.deposit.setText("");
        }

        holder.time.setText(timeFormatter(tm.getTrans_date_time()));

        if (lang.equals("bn")) {
            holder.entry_by.setText(tm.getTrans_by_name_bn());
        } else {
            holder.entry_by.setText(tm.getTrans_by_name());
        }

        // Visibility is set on both branches so that a recycled row does not keep the note state
        // of a previous item.
        if (tm.getTrans_note().isEmpty()) {
            holder.note_layout.setVisibility(View.GONE);
        } else {
            holder.note_layout.setVisibility(View.VISIBLE);
            holder.note.setText(tm.getTrans_note());
        }

        // Only the author may delete, and only on the same day
        if (sp_update.getBoolean("isSubmitDW", false) & tm.getTrans_by_id().equals(user_id) & dateTimeToDateFormatter(context, tm.getTrans_date_time()).equals(get_now(context, "date"))) {
            // The delete icon also requires the "isSubmitDW" flag in the "updates" preferences;
            // the date test compares the date part of the transaction's timestamp with today's
            // date from get_now.
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.GONE);
        }

        // These sections are hidden for every row in this list.
        holder.bank_layout.setVisibility(View.GONE);

        holder.others_layout.setVisibility(View.GONE);
        holder.payment_layout.setVisibility(View.GONE);

        boolean isExpanded = tm.isExpanded();
        // The expanded state lives on the model, so it survives recycling; it is flipped by the
        // title click set up in MyViewHolder.
        holder.expandableLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

        holder.delete.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.confirm_shift_delete);
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            });
            builder.setPositiveButton(R.string.delete, (dialog, which) -> {
                // trans_id "0" means the record has not been synced to the server yet
                if (tm.getTrans_id().equals("0")) {
                    offlineDelete(tm.getId_trans(), tm.getTrans_id(), tm.getTrans_type(), tm.getTrans_paid_amount(), tm.getTrans_bank_account_id());
                } else {
                    // Server-side records also send a "unique" key made of the date-time and the
                    // author id joined by "+", for example "<date-time>+12" for author 12.
                    onlineDelete(tm.getId_trans(), tm.getTrans_id(), tm.getTrans_type(), tm.getTrans_paid_amount(), tm.getTrans_bank_account_id(), tm.getTrans_date_time() + "+" + tm.getTrans_by_id());
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        });

    }

    /**
     * Posts the deletion to the server and, if the response body is anything other than "failure",
     * repeats it locally through offlineDelete. A non-cancelable progress dialog stays up until
     * one of the two callbacks dismisses it.
     */
    private void onlineDelete(String id_trans, String trans_id, String trans_type, String paid_amount, String bank_acc, String unique) {
        String url = URLs.DELETE_DW;
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.please_wait));
        dialog.setCancelable(false);
        dialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            if (response.equals("failure")) {
                Toast.makeText(context, R.string.failure, Toast.LENGTH_SHORT).show();
            } else {
                offlineDelete(id_trans, trans_id, trans_type, paid_amount, bank_acc);
            }
            dialog.dismiss();

        }, error -> {
            dialog.dismiss();
            // The error message depends on whether the device still has an active connection.
            if (isNetworkConnected()) {
                Toast.makeText(context, R.string.error_message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.no_data_connection, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("trans_type", trans_type);
                params.put("trans_paid_amount", paid_amount);
                params.put("trans_id", trans_id);
                params.put("bank_id", bank_acc);
                params.put("user_id", user_id);
                params.put("agent_id", agent_id);
                params.put("unique", unique);

                return params;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // Caching is turned off so that each delete request reaches the server.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Deletes the local row by id_trans, then updates the stored balances and ledgers of the user
     * and the bank account; each new balance is computed from the value stored at the moment of
     * the call.
     */
    private void offlineDelete(String id_trans, String trans_id, String trans_type, String paid_amount, String bank_acc) {
        mySQLiteHelper.deleteOfflineData("tbl_transaction", "id_trans", id_trans);
        mySQLiteHelper.updateUserBalance(user_id, userBalance(trans_type, paid_amount));
        mySQLiteHelper.updateUserLedger(id_trans, trans_id, paid_amount, trans_type, user_id);
        mySQLiteHelper.updateBankBalance(bank_acc, bankBalance(trans_type, bank_acc, paid_amount));
        mySQLiteHelper.updateBankLedger(id_trans, paid_amount, trans_type, bank_acc);

        Toast.makeText(context, R.string.delete_successful, Toast.LENGTH_SHORT).show();
        // Refreshes the list through the static DepositWithdraw.instance, so that screen must have
        // set it before any delete runs.
        DepositWithdraw.instance.showUpdatedData();

    }

    /**
     * For a "Deposit" the amount is added to the stored user balance; for any other type it is
     * subtracted. For example, a balance of "500" and an amount of "200" give "700.0" for a
     * deposit and "300.0" otherwise. Both strings must parse as doubles, or a
     * NumberFormatException is thrown.
     */
    private String userBalance(String type, String amount) {
        String u_balance = mySQLiteHelper.fetchUserBalance(user_id);
        String balance;
        if (type.equals("Deposit")) {
            balance = String.valueOf(Double.parseDouble(u_balance) + Double.parseDouble(amount));
        } else {
            balance = String.valueOf(Double.parseDouble(u_balance) - Double.parseDouble(amount));
        }

        return balance;
    }

    /**
     * Works like userBalance with the signs reversed: a "Withdraw" adds the amount to the bank
     * balance and any other type subtracts it, so a bank balance of "1000" and an amount of "200"
     * give "1200.0" for a withdraw.
     */
    private String bankBalance(String type, String bank_id, String amount) {
        String b_balance = mySQLiteHelper.fetchBankBalance(bank_id);
        String balance;
        if (type.equals("Withdraw")) {
            balance = String.valueOf(Double.parseDouble(b_balance) + Double.parseDouble(amount));
        } else {
            balance = String.valueOf(Double.parseDouble(b_balance) - Double.parseDouble(amount));
        }

        return balance;
    }

    @Override
    public int getItemCount() {
        return transList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView date, entry_by, deposit, withdraw, time, note;
        private final ImageView delete;
        private final LinearLayout expandableLayout, bank_layout, others_layout, payment_layout, note_layout;

        public MyViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.date);
            withdraw = view.findViewById(R.id.payment);
            deposit = view.findViewById(R.id.receive);
            time = view.findViewById(androidx.media.R.id.time);
            entry_by = view.findViewById(R.id.entry_by);
            note = view.findViewById(R.id.note);
            delete = view.findViewById(R.id.delete);

            bank_layout = view.findViewById(R.id.layout_bank_account);
            note_layout = view.findViewById(R.id.layout_note);
            payment_layout = view.findViewById(R.id.payment_layout);
            others_layout = view.findViewById(R.id.layout_others);

            expandableLayout = view.findViewById(R.id.expandable_layout);
            LinearLayout expandableTitle = view.findViewById(R.id.expandable_title);
            // Flips the model's expanded flag and redraws only this row, where onBindViewHolder
            // then shows or hides the section.
            expandableTitle.setOnClickListener(v -> {
                TransactionModel tm = transList.get(getAdapterPosition());
                tm.setExpanded(!tm.isExpanded());
                notifyItemChanged(getAdapterPosition());
            });
        }
    }


    /**
     * Swaps in the new list reference and redraws every row.
     */
    public void setData(List<TransactionModel> transList_ex) {
        this.transList = transList_ex;
        notifyDataSetChanged();
    }

    /**
     * Sets the JVM default locale, updates the context's resource configuration, and saves the
     * code under "lang" in "settings", the key that loadLocale and DistrictAutoAdapter read.
     */
    public void setLocale(String lang_code) {
        Locale locale = new Locale(lang_code);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        SharedPreferences.Editor sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        sp.putString("lang", lang_code);
        sp.apply();
    }

    /**
     * Reads the saved code into lang, defaulting to "bn", and applies it through setLocale, which
     * writes the same value back to "settings".
     */
    public void loadLocale() {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        lang = sp.getString("lang", "bn");
        setLocale(lang);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when there is an active network that reports itself connected; the delete
        // error callback uses this to choose between the two error messages.
        return (connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isConnected());
    }
}
