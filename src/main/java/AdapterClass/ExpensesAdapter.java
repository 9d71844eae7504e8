/*
 * Shows a list of expense transactions in a RecyclerView, where each row can expand into a nested
 * list of expense items and can be deleted in some cases. On bind, a row's text comes from its
 * TransactionModel. When a row is expanded, its items are read from the local SQLite helper first
 * and fetched from the server by POST only when none are stored locally. Deletion goes through a
 * confirmation dialog: rows whose trans_id is "0" are removed locally only, while other rows are
 * deleted on the server first and then locally. A local delete adds the amount back to the cash,
 * bank or others balance, updates the matching ledger and asks ExpensesActivity to refresh.
 */
package AdapterClass;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.ExpensesItemModel;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.teldano.hishaab.ExpensesActivity;
import com.teldano.hishaab.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpensesAdapter extends RecyclerView.Adapter<ExpensesAdapter.MyViewHolder> {

    /**
     * Backing list, indexed by adapter position; setData replaces it wholesale rather than editing
     * it.
     */
    private List<TransactionModel> expensesList;
    /**
     * Reassigned on every bind, so it only ever holds the items of the row bound last.
     */
    private List<ExpensesItemModel> itemList;
    private final Context context;
    private LayoutInflater inflater;
    private SharedPreferences sharedPreferences;
    /**
     * "userInfo" supplies the user and agent ids; "updates" holds the isSubmitExpenses flag that
     * decides whether the delete button can appear.
     */
    private final SharedPreferences sharedPreferences2, sp_update;
    /**
     * lang is filled by loadLocale and compared with "bn" to pick the name field; both ids fall
     * back to "0" when nothing is stored.
     */
    private String lang, user_id, agent_id;
    private MySQLiteHelper mySQLiteHelper;
    /**
     * Static, so every adapter instance reuses the one Volley queue that getRequestQueue builds
     * lazily.
     */
    private static RequestQueue sharedRequestQueue;

    public ExpensesAdapter(List<TransactionModel> expensesList, Context context) {
        this.expensesList = expensesList;
        this.context = context;
        mySQLiteHelper = new MySQLiteHelper(context);
        // Errors from locale loading or inflater setup are only printed, and construction
        // continues with the preference reads below.
        try {
            loadLocale();
            inflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sharedPreferences2 = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp_update = context.getSharedPreferences("updates", Context.MODE_PRIVATE);
        // The ids are read once here, so later changes to "userInfo" are not seen by this
        // instance.
        user_id = sharedPreferences2.getString("user_id", "0");
        agent_id = sharedPreferences2.getString("agent_id", "0");
    }

    /**
     * Declared as a non-static inner class so the click listener can reach expensesList and
     * notifyItemChanged.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView by, date_time, amount, note;
        private final LinearLayout expandableLayout;
        private final RecyclerView recyclerView;
        private final ImageView delete, offline_icon;

        public MyViewHolder(View view) {
            super(view);
            by = view.findViewById(R.id.row_expenses_by);
            amount = view.findViewById(R.id.row_expenses_amount);
            date_time = view.findViewById(R.id.row_expenses_date_time);
            note = view.findViewById(R.id.row_expenses_note);
            delete = view.findViewById(R.id.row_expenses_delete);
            offline_icon = view.findViewById(R.id.row_expenses_offline);
            expandableLayout = view.findViewById(R.id.expenses_expandable_item);
            LinearLayout expandableLayoutTitle = view.findViewById(R.id.expenses_expandable_title);
            recyclerView = view.findViewById(R.id.expenses_item_recyclerview);

            // Tapping the title flips the expanded flag on the model and rebinds only this row;
            // keeping the flag on the model lets it survive view recycling.
            expandableLayoutTitle.setOnClickListener(view1 -> {
                TransactionModel trans = expensesList.get(getAdapterPosition());
                trans.setExpanded(!trans.isExpanded());
                notifyItemChanged(getAdapterPosition());
            });
        }
    }

    @NonNull
    @Override
    public ExpensesAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.row_expenses, parent, false);
        return new ExpensesAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ExpensesAdapter.MyViewHolder holder, int position) {
        TransactionModel request = expensesList.get(position);
        // Uses the Bengali name field when the saved language is "bn", and the default name field
        // for any other code.
        if (lang.equals("bn")) {
            holder.by.setText(request.getTrans_by_name_bn());
        } else {
            holder.by.setText(request.getTrans_by_name());
        }
        holder.amount.setText(MainHelper.formatter("special", 2, request.getTrans_paid_amount()));
        holder.date_time.setText(MainHelper.dateTimeFormatter(request.getTrans_date_time()));

        if (request.getTrans_note().isEmpty()) {
            holder.note.setVisibility(View.GONE);
        } else {
            holder.note.setVisibility(View.VISIBLE);
            holder.note.setText(request.getTrans_note());
        }

        // trans_id "0" marks a transaction that has no server id yet; such rows show the offline
        // icon and are deleted locally only.
        if (request.getTrans_id().equals("0")) {
            holder.offline_icon.setVisibility(View.VISIBLE);
        } else {
            holder.offline_icon.setVisibility(View.GONE);
        }

        // The delete button shows only when all three conditions hold: isSubmitExpenses is set,
        // the transaction was made by the current user, and its date equals today's date from
        // get_now. For example, a row by another user, or a row from yesterday, keeps the button
        // hidden.
        if (sp_update.getBoolean("isSubmitExpenses", false) &
                request.getTrans_by_id().equals(user_id) &
                MainHelper.dateTimeToDateFormatter(context, request.getTrans_date_time()).equals(MainHelper.get_now(context, "date"))) {
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.GONE);
        }

        // The nested list is configured on every bind, but its contents are loaded only when the
        // row is expanded.
        boolean isExpandable = expensesList.get(position).isExpanded();
        holder.expandableLayout.setVisibility(isExpandable ? View.VISIBLE : View.GONE);
        holder.recyclerView.setHasFixedSize(true);
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        itemList = new ArrayList<>();
        if (isExpandable) {
            // Looks up items stored locally, keyed by the server trans id and the local id_trans.
            itemList = mySQLiteHelper.fetchExpensesList(request.getTrans_id(), request.getId_trans());
            if (itemList.size() > 0) {
                holder.recyclerView.setAdapter(new ExpensesItemAdapter(itemList, context));
            } else {
                // Falls back to the server when nothing is stored locally, sending only trans_id.
                // The response is not saved locally, so expanding the row again triggers another
                // fetch.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.FETCH_EXPENSES_ITEM, response -> {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        List<ExpensesItemModel> fetchedItems = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // The same exp_trans_id value fills the first two constructor
                            // arguments.
                            ExpensesItemModel dataList = new ExpensesItemModel(object.getString("exp_trans_id"), object.getString("exp_trans_id"), object.getString("exp_item"), object.getString("exp_amount"), object.getString("exp_created_at"));
                            fetchedItems.add(dataList);
                        }
                        // The holder may have been recycled for another row, or detached, while
                        // the request was in flight. The result is dropped unless the holder still
                        // shows this exact model object, compared by reference.
                        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION || expensesList.get(holder.getAdapterPosition()) != request) {
                            return;
                        }
                        holder.recyclerView.setAdapter(new ExpensesItemAdapter(fetchedItems, context));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    try {
                        // Same reference check as the success path; on error an empty adapter
                        // replaces any items left over from a previous binding.
                        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && expensesList.get(holder.getAdapterPosition()) == request) {
                            holder.recyclerView.setAdapter(new ExpensesItemAdapter(new ArrayList<>(), context));
                        }
                        // Picks a generic error message when a network is connected, and a
                        // no-connection message otherwise.
                        if (isNetworkConnected()) {
                            Toast.makeText(context, R.string.error_message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.no_data_connection, Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("trans_id", request.getTrans_id());
                        return params;
                    }
                };

                RequestQueue requestQueue = getRequestQueue();
                // Response caching is off, so each expansion asks the server again.
                stringRequest.setShouldCache(false);
                requestQueue.add(stringRequest);
            }
        }

        // The listener is re-attached on every bind so that it captures the model currently shown
        // in this holder.
        holder.delete.setOnClickListener(view -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
            });

            alertDialog.setPositiveButton(R.string.delete, (dialog, which) -> {
                if (request.getTrans_id().equals("0")) {
                    offlineDelete(request.getId_trans(), request.getTrans_id(), request.getTrans_type(), request.getTrans_payment_type(), request.getTrans_paid_amount(), request.getTrans_bank_account_id());
                } else {
                    // The "unique" value joins the date-time and the creator id with "+"; for
                    // example, date-time D and user 7 give "D+7".
                    onlineDelete(request.getId_trans(), request.getTrans_id(), request.getTrans_type(), request.getTrans_payment_type(), request.getTrans_paid_amount(), request.getTrans_bank_account_id(), request.getTrans_date_time() + "+" + request.getTrans_by_id());
                }
            });

            AlertDialog dialog = alertDialog.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(context.getString(R.string.confirm_shift_delete));
            dialog.show();
        });
    }

    /**
     * Shows a progress dialog the user cannot cancel, then posts the transaction details to
     * DELETE_EXPENSES. Any response other than exactly "failure" leads to the same local deletion
     * used for offline rows. The dialog is dismissed on success, failure and error.
     */
    private void onlineDelete(String idTrans, String trans_id, String type, String trans_payment_type, String trans_paid_amount, String trans_bank_account_id, String unique) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.DELETE_EXPENSES, response -> {
            if (response.equals("failure")) {
                Toast.makeText(context, R.string.failure, Toast.LENGTH_SHORT).show();
            } else {
                offlineDelete(idTrans, trans_id, type, trans_payment_type, trans_paid_amount, trans_bank_account_id);
            }
            progressDialog.dismiss();
        }, error -> {
            progressDialog.dismiss();
            if (isNetworkConnected()) {
                Toast.makeText(context, R.string.error_message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.no_data_connection, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("payment_type", trans_payment_type);
                params.put("trans_paid_amount", trans_paid_amount);
                params.put("trans_id", trans_id);
                params.put("bank_id", trans_bank_account_id);
                params.put("user_id", user_id);
                params.put("agent_id", agent_id);
                params.put("unique", unique);
                return params;
            }
        };

        RequestQueue requestQueue = getRequestQueue();
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Deletes the transaction row and its item rows by local id_trans, then credits the paid
     * amount back to the account named by the payment type. An unrecognised payment type still
     * deletes the rows but changes no balance. The refresh goes through the static
     * ExpensesActivity.instance, which must be set at this point.
     */
    private void offlineDelete(String idTrans, String trans_id, String type, String trans_payment_type, String trans_paid_amount, String trans_bank_account_id) {
        mySQLiteHelper.deleteOfflineData("tbl_transaction", "id_trans", idTrans);
        mySQLiteHelper.deleteOfflineData("tbl_expenses", "exp_id_trans", idTrans);
        switch (trans_payment_type) {
            case "cash":
                // Cash example: a stored balance of "500" and an amount of "120" are written back
                // as "620.0", the form String.valueOf gives a double.
                mySQLiteHelper.updateUserBalance(user_id, userBalance(trans_payment_type, trans_paid_amount));
                mySQLiteHelper.updateUserLedger(idTrans, trans_id, trans_paid_amount, type, user_id);
                break;

            case "bank":
                mySQLiteHelper.updateBankBalance(trans_bank_account_id, bankBalance(trans_payment_type, trans_paid_amount, trans_bank_account_id));
                mySQLiteHelper.updateBankLedger(idTrans, trans_paid_amount, type, trans_bank_account_id);
                break;

            case "others":
                mySQLiteHelper.updateOthersBalance(othersBalance(trans_payment_type, trans_paid_amount));
                mySQLiteHelper.updateOthersLedger(idTrans, trans_paid_amount, type);
                break;
        }
        Toast.makeText(context, R.string.delete_successful, Toast.LENGTH_SHORT).show();
        ExpensesActivity.instance.showUpdatedData();
    }

    /**
     * Adds the paid amount to the stored user balance; a non-numeric balance or amount throws
     * NumberFormatException. The sum is returned only when the type is "cash", otherwise the
     * balance is returned unchanged.
     */
    private String userBalance(String trans_payment_type, String trans_paid_amount) {
        String balance = mySQLiteHelper.fetchUserBalance(user_id);
        double amount = Double.parseDouble(balance) + Double.parseDouble(trans_paid_amount);
        if (trans_payment_type.equals("cash")) {
            return String.valueOf(amount);
        } else {
            return balance;
        }
    }

    /**
     * Same calculation as userBalance, applied to the given bank account and returning the sum
     * only for type "bank".
     */
    private String bankBalance(String trans_payment_type, String trans_paid_amount, String trans_bank_account_id) {
        String balance = mySQLiteHelper.fetchBankBalance(trans_bank_account_id);
        double amount = Double.parseDouble(balance) + Double.parseDouble(trans_paid_amount);
        if (trans_payment_type.equals("bank")) {
            return String.valueOf(amount);
        } else {
            return balance;
        }
    }

    /**
     * Same calculation for the single others balance, returning the sum only for type "others".
     */
    private String othersBalance(String trans_payment_type, String trans_paid_amount) {
        String balance = mySQLiteHelper.fetchOthersBalance();
        double amount = Double.parseDouble(balance) + Double.parseDouble(trans_paid_amount);
        if (trans_payment_type.equals("others")) {
            return String.valueOf(amount);
        } else {
            return balance;
        }
    }

    @Override
    public int getItemCount() {
        return expensesList.size();
    }

    /**
     * The queue is created on first use from the application context, so its lifetime is not tied
     * to the context this adapter was given.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedRequestQueue;
    }

    /**
     * Redraws every row; expanded state comes from the flags on the new models.
     */
    public void setData(List<TransactionModel> dataList) {
        this.expensesList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Changes the JVM default locale and the resources configuration, then saves the code under
     * "lang" in "settings" with an asynchronous apply.
     */
    public void setLocale(String s) {
        Locale locale = new Locale(s);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", s);
        editor.apply();
    }

    /**
     * Defaults to "bn" when no language is saved, and caches the result in lang for
     * onBindViewHolder.
     */
    public void loadLocale() {
        sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("lang", "bn");
        lang = language;
        setLocale(language);
    }

    /**
     * A null active network counts as disconnected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
}
