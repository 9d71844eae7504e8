/*
 * Deletes transactions on the server and then mirrors each deletion in the local SQLite store by
 * undoing its effect on party, employee, cash, bank, "others" and stock balances and their
 * ledgers. There are two paths: payments, through onlineDeletePayment into offlineDeletePayment,
 * and sales, purchases and their returns, through onlineDeleteSSPPR into offlineDeleteSSPPR. Each
 * online method posts form parameters through Volley behind a non-cancellable progress dialog, and
 * runs the local reversal only when the reply signals success. The local reversal reads each
 * current balance, applies the opposite of the original movement, writes the result back and then
 * refreshes a screen. user_id and agent_id are read from the "userInfo" preferences once, at
 * construction, and default to "0".
 */
package HelperClass;

import ModelClass.ItemModel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.teldano.hishaab.CashPayment;
import com.teldano.hishaab.CashReceive;
import com.teldano.hishaab.CslLedgerActivity;
import com.teldano.hishaab.PurchaseActivity;
import com.teldano.hishaab.PurchaseReturnActivity;
import com.teldano.hishaab.R;
import com.teldano.hishaab.SalesActivity;
import com.teldano.hishaab.SalesReturnActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteHelper {
    private final Context context;
    private MySQLiteHelper mySQLiteHelper;
    private String user_id, agent_id;
    /**
     * Its "activity" key records which screen started the delete and decides what is refreshed or
     * finished afterwards.
     */
    private final SharedPreferences sp_update;
    private RequestQueue requestQueue;

    /**
     * Creates the queue lazily, once per helper, and both online methods share it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        return requestQueue;
    }

    public DeleteHelper(Context context) {
        this.context = context;
        mySQLiteHelper = new MySQLiteHelper(context);
        SharedPreferences sp_user = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp_update = context.getSharedPreferences("updates", Context.MODE_PRIVATE);
        user_id = sp_user.getString("user_id", "0");
        agent_id = sp_user.getString("agent_id", "0");
    }

    /**
     * id_trans and owner_id are not sent to the server; they are used only for the local reversal
     * once the server succeeds. modified_on is sent as "unique".
     */
    public void onlineDeletePayment(String id_trans, String trans_id, String trans_type, String payment_type, String owner_id, String csl_id, String Payment, String Discount, String total, String bank_id, String modified_on) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.show();

        String url = URLs.DELETE_PAYMENT;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            progressDialog.dismiss();

            // Any reply that contains "success" counts as success here, while the sales path
            // requires an exact match.
            if (response.contains("success")) {
                offlineDeletePayment(id_trans, trans_id, trans_type, payment_type, owner_id, csl_id, Payment, Discount, total, bank_id);
            } else {
                Toast.makeText(context, R.string.failure, Toast.LENGTH_SHORT).show();
            }

        }, error -> {
            progressDialog.dismiss();

            // The network state only chooses the message: a generic error while online, a
            // no-connection message while offline.
            if (isNetworkConnected()) {
                Toast.makeText(context, R.string.error_message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.no_data_connection, Toast.LENGTH_LONG).show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id", agent_id);
                params.put("user_id", user_id);
                params.put("trans_id", trans_id);
                params.put("trans_type", trans_type);
                params.put("payment_type", payment_type);
                params.put("csl_id", csl_id);
                params.put("payment", Payment);
                params.put("discount", Discount);
                params.put("total", total);
                params.put("bank_id", bank_id);
                params.put("unique", modified_on);
                return params;
            }
        };

        RequestQueue requestQueue = getRequestQueue();
        stringRequest.setShouldCache(false);
        requestQueue.start();
        // A 30 s timeout with one retry and a multiplier of 1.0, so a request can take about 60 s
        // before the error callback runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Runs in this order: read the current party or employee balance, compute the reversed
     * balance, delete the transaction row, write the balance, update the party ledger, reverse the
     * payment account, then refresh the screen. All amount strings are parsed as doubles, so a
     * non-numeric value throws NumberFormatException before anything is written.
     */
    public void offlineDeletePayment(String id_trans, String trans_id, String trans_type, String payment_type, String owner_id, String csl_id, String gPayment, String gDiscount, String gTotal, String gBank_id) {
        double CSLBalance = 0, EmployeeBalance = 0, currentCSLBalance = 0, currentEmployeeBalance = 0;

        // Party payments read the shared party balance and employee payments read the employee
        // balance; other types leave both current values at 0.
        switch (trans_type) {
            case "SP_Payment":
            case "SR_Payment":
            case "CP_Payment":
            case "CR_Payment":
            case "LP_Payment":
            case "LR_Payment":
                currentCSLBalance = Double.parseDouble(mySQLiteHelper.fetchCSLBalance(owner_id, csl_id));
                break;

            case "EP_Payment":
            case "ER_Payment":
                currentEmployeeBalance = Double.parseDouble(mySQLiteHelper.fetchEmployeeBalance(owner_id, csl_id));
                break;

            default:
                break;
        }

        // Undoes the original movement. For example, an SP_Payment with a current balance of 500,
        // a payment of 100 and a discount of 10 gives 500 + 100 + 10 = 610, while an EP_Payment
        // from 200 with 50 paid and no discount gives 150.
        switch (trans_type) {
            case "SP_Payment":
            case "CR_Payment":
            case "LP_Payment":
                CSLBalance = currentCSLBalance + Double.parseDouble(gPayment) + Double.parseDouble(gDiscount);
                break;

            case "SR_Payment":
            case "CP_Payment":
            case "LR_Payment":
                CSLBalance = currentCSLBalance - Double.parseDouble(gPayment) - Double.parseDouble(gDiscount);
                break;

            case "ER_Payment":
                EmployeeBalance = currentEmployeeBalance + Double.parseDouble(gPayment) + Double.parseDouble(gDiscount);
                break;

            case "EP_Payment":
                EmployeeBalance = currentEmployeeBalance - Double.parseDouble(gPayment) - Double.parseDouble(gDiscount);
                break;
        }

        // delete from tbl_transaction
        mySQLiteHelper.deleteOfflineData("tbl_transaction", "id_trans", id_trans);

        // update balance of table
        if (trans_type.equals("ER_Payment") | trans_type.equals("EP_Payment")) {
            mySQLiteHelper.updateEmployeeBalance(owner_id, csl_id, String.valueOf(EmployeeBalance));
        } else {
            mySQLiteHelper.updateCSLBalance(owner_id, csl_id, String.valueOf(CSLBalance));
        }

        // Payment plus discount, for example "100" and "10" give "110.0"; the payment account
        // below is reversed by gTotal instead.
        String total_amount = String.valueOf(Double.parseDouble(gDiscount) + Double.parseDouble(gPayment));
        // update ledger
        mySQLiteHelper.updateForLedger(id_trans, trans_id, owner_id, csl_id, trans_type, "", total_amount);

        // Only the account the payment went through is reversed; any other payment_type leaves all
        // three accounts unchanged.
        switch (payment_type) {
            case "cash":
                mySQLiteHelper.updateUserBalance(user_id, userBalance(trans_type, gTotal));
                mySQLiteHelper.updateUserLedger(id_trans, trans_id, gTotal, trans_type, user_id);
                break;

            case "bank":
                mySQLiteHelper.updateBankBalance(gBank_id, bankBalance(trans_type, gBank_id, gTotal));
                mySQLiteHelper.updateBankLedger(id_trans, gTotal, trans_type, gBank_id);
                break;

            case "others":
                mySQLiteHelper.updateOthersBalance(othersBalance(trans_type, gTotal));
                mySQLiteHelper.updateOthersLedger(id_trans, gTotal, trans_type);
                break;

            default:
                break;
        }

        Toast.makeText(context, R.string.delete_successful, Toast.LENGTH_SHORT).show();

        // Only these three screens are refreshed; any other value, including the default "no",
        // refreshes nothing.
        switch (sp_update.getString("activity", "no")) {
            case "cashPayment":
                CashPayment.instance.showUpdatedData();
                break;
            case "cashReceive":
                CashReceive.instance.showUpdatedData();
                break;
            case "cslLedger":
                CslLedgerActivity.instance.showUpdatedData();
                break;
        }
    }

    /**
     * Receipt-like types had added cash, so deleting them subtracts gTotal; every other type adds
     * it back. For example, a balance of 1000 with a CR_Payment of 200 deleted gives 800.
     * bankBalance and othersBalance use the same case list, and the three lists must stay in step.
     */
    private String userBalance(String trans_type, String gTotal) {
        double user_balance = 0, currentUserBalance;

        currentUserBalance = Double.parseDouble(mySQLiteHelper.fetchUserBalance(user_id));

        switch (trans_type) {
            case "SR_Payment":
            case "ER_Payment":
            case "LR_Payment":
            case "CR_Payment":
            case "Sales":
            case "PurchaseReturn":
                user_balance = currentUserBalance - Double.parseDouble(gTotal);
                break;

            default:
                user_balance = currentUserBalance + Double.parseDouble(gTotal);
                break;
        }

        return String.valueOf(user_balance);
    }

    /**
     * Applies the cash-account rule to the chosen bank's balance. For example, a bank at 500 with
     * a deleted SP_Payment of 120 gives 620.
     */
    private String bankBalance(String trans_type, String gBank_id, String gTotal) {
        double bank_balance = 0, currentBankBalance;

        currentBankBalance = Double.parseDouble(mySQLiteHelper.fetchBankBalance(gBank_id));

        switch (trans_type) {
            case "SR_Payment":
            case "ER_Payment":
            case "LR_Payment":
            case "CR_Payment":
            case "Sales":
            case "PurchaseReturn":
                bank_balance = currentBankBalance - Double.parseDouble(gTotal);
                break;

            default:
                bank_balance = currentBankBalance + Double.parseDouble(gTotal);
                break;
        }

        return String.valueOf(bank_balance);
    }

    /**
     * Applies the same rule to the single "others" account, which needs no id to look up.
     */
    private String othersBalance(String trans_type, String gTotal) {
        double others_balance = 0, currentOthersBalance;

        currentOthersBalance = Double.parseDouble(mySQLiteHelper.fetchOthersBalance());

        switch (trans_type) {
            case "SR_Payment":
            case "ER_Payment":
            case "LR_Payment":
            case "CR_Payment":
            case "Sales":
            case "PurchaseReturn":
                others_balance = currentOthersBalance - Double.parseDouble(gTotal);
                break;

            default:
                others_balance = currentOthersBalance + Double.parseDouble(gTotal);
                break;
        }

        return String.valueOf(others_balance);
    }

    /**
     * Sends the items as a JSON array under "item", together with the totals, so that the server
     * can undo the transaction. Local rows are removed only after an exact "success" reply.
     */
    public void onlineDeleteSSPPR(List<ItemModel> itemModelList, String trans_id, String trans_type, String payment_type, String csl_id, String trans_total, String trans_paid_amount, String bank_id, String modified_on) {
        final ProgressDialog progressDialog_delete = new ProgressDialog(context);
        progressDialog_delete.setMessage(context.getString(R.string.please_wait));
        progressDialog_delete.setCancelable(false);
        progressDialog_delete.show();

        String url = URLs.DELETE_SSPPR;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            progressDialog_delete.dismiss();

            if (response.equals("success")) {
                Toast.makeText(context, R.string.delete_successful, Toast.LENGTH_SHORT).show();
                // The transaction and stock-history rows are removed before the reversal, which
                // works from the passed values and the stored balances.
                mySQLiteHelper.deleteOfflineData("tbl_transaction", "trans_id", trans_id);
                mySQLiteHelper.deleteOfflineData("tbl_product_stock_history", "psh_trans_id", trans_id);
                // trans_id is passed as both row_id and trans_id, and csl_id as both
                // csl_trans_type_id and csl_trans_type.
                offlineDeleteSSPPR(itemModelList, trans_id, trans_id, trans_type, payment_type, csl_id, csl_id, trans_total, trans_paid_amount, bank_id);
            } else {
                Toast.makeText(context, R.string.failure, Toast.LENGTH_SHORT).show();
            }

        }, error -> {
            progressDialog_delete.dismiss();

            if (isNetworkConnected()) {
                Toast.makeText(context, R.string.error_message, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, R.string.no_data_connection, Toast.LENGTH_LONG).show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                JSONArray jsonArray = new JSONArray();

                // An item that fails JSON serialisation is skipped, and the rest are still sent.
                for (int i = 0; i < itemModelList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("item_id", itemModelList.get(i).getItem_id());
                        jsonObject.put("item_quantity", itemModelList.get(i).getItem_quantity());
                        jsonObject.put("item_bonus_quantity", itemModelList.get(i).getItem_bonus_quantity());
                        jsonObject.put("item_unit", itemModelList.get(i).getItem_unit());
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Map<String, String> params = new HashMap<>();
                params.put("item", jsonArray.toString());
                params.put("user_id", user_id);
                params.put("agent_id", agent_id);
                params.put("bank_id", bank_id);
                params.put("csl_id", csl_id);
                params.put("trans_id", trans_id);
                params.put("trans_type", trans_type);
                params.put("payment_type", payment_type);
                params.put("trans_paid_amount", trans_paid_amount);
                params.put("trans_total", trans_total);
                params.put("unique", modified_on);

                return params;
            }
        };

        RequestQueue requestQueue = getRequestQueue();
        stringRequest.setShouldCache(false);
        requestQueue.start();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * True only when an active network exists and reports itself connected; it is used only to
     * choose an error message.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Reverses a sales, purchase or return transaction locally in this order: party balance,
     * product stock, party ledger, payment account, the list screen, product ledger, then closing
     * or refreshing the calling screen. The context must be an Activity unless the "activity"
     * preference is "cslLedger", because otherwise it is finished.
     */
    public void offlineDeleteSSPPR(List<ItemModel> itemModelList, String row_id, String trans_id, String trans_type, String payment_type, String csl_trans_type_id, String csl_trans_type, String csl_trans_total, String csl_paid_amount, String bank_id) {
        // update customer/supplier balance
        mySQLiteHelper.updateCSLBalance(csl_trans_type_id, csl_trans_type, cslBalance(trans_type, csl_trans_type_id, csl_trans_type, csl_trans_total, csl_paid_amount));

        // update quantity
        updateProductStock(itemModelList, trans_type);

        // update ledger balance
        mySQLiteHelper.updateForLedger(row_id, trans_id, csl_trans_type_id, csl_trans_type, trans_type, csl_trans_total, csl_paid_amount);

        // update balance of the payment account
        switch (payment_type) {
            // The paid amount is what moved through the account. For example, deleting a Purchase
            // paid with 300 cash falls into userBalance's default case and adds the 300 back.
            case "cash":
                mySQLiteHelper.updateUserBalance(user_id, userBalance(trans_type, csl_paid_amount));
                mySQLiteHelper.updateUserLedger(row_id, trans_id, csl_paid_amount, trans_type, user_id);
                break;

            case "bank":
                mySQLiteHelper.updateBankBalance(bank_id, bankBalance(trans_type, bank_id, csl_paid_amount));
                mySQLiteHelper.updateBankLedger(row_id, csl_paid_amount, trans_type, bank_id);
                break;

            case "others":
                mySQLiteHelper.updateOthersBalance(othersBalance(trans_type, csl_paid_amount));
                mySQLiteHelper.updateOthersLedger(row_id, csl_paid_amount, trans_type);
                break;
        }

        // The list screen of this trans_type is refreshed when it has been opened (a delete from a
        // party's ledger may come before it ever was). Other trans_types refresh no screen.
        switch (trans_type) {
            case "Sales":
                if (SalesActivity.getInstance() != null) SalesActivity.getInstance().showUpdatedData();
                break;
            case "Purchase":
                if (PurchaseActivity.instance != null) PurchaseActivity.instance.showUpdatedData();
                break;
            case "SalesReturn":
                if (SalesReturnActivity.instance != null) SalesReturnActivity.instance.showUpdatedData();
                break;
            case "PurchaseReturn":
                if (PurchaseReturnActivity.instance != null) PurchaseReturnActivity.instance.showUpdatedData();
                break;
        }

        updateProductLedger(itemModelList, trans_type, row_id, trans_id);

        // A delete started from the party ledger stays on that screen and refreshes it; any other
        // caller's activity is closed.
        if (!sp_update.getString("activity", "no").equals("cslLedger")) {
            ((Activity) context).finish();
        } else {
            CslLedgerActivity.instance.showUpdatedData();
        }
    }

    /**
     * Removes the unpaid part of the transaction from the party balance. For example, a Sales row
     * with a current balance of 600, a total of 1000 and 400 paid gives 600 - 1000 + 400 = 0,
     * while a SalesReturn adds total minus paid instead.
     */
    private String cslBalance(String trans_type, String csl_trans_type_id, String csl_trans_type, String csl_trans_total, String csl_paid_amount) {
        double currentBalance = Double.parseDouble(mySQLiteHelper.fetchCSLBalance(csl_trans_type_id, csl_trans_type));
        double balance = 0;

        switch (trans_type) {
            case "Sales":
            case "Purchase":
                balance = currentBalance - Double.parseDouble(csl_trans_total) + Double.parseDouble(csl_paid_amount);
                break;

            case "SalesReturn":
            case "PurchaseReturn":
                balance = currentBalance + Double.parseDouble(csl_trans_total) - Double.parseDouble(csl_paid_amount);
                break;
        }

        return String.valueOf(balance);
    }

    /**
     * Each item's stock is read before it is written. Sales, PurchaseReturn and Reject put
     * quantity plus bonus back, and SalesReturn and Purchase take it away. For example, a stock of
     * 20 with a deleted sale of 5 plus 1 bonus gives 26. Other types leave stock unchanged.
     */
    private void updateProductStock(List<ItemModel> itemModelList, String trans_type) {
        for (int i = 0; i < itemModelList.size(); i++) {
            double item_balance = mySQLiteHelper.fetchProductStock(itemModelList.get(i).getId_item(), itemModelList.get(i).getItem_id());

            switch (trans_type) {
                case "Sales":
                case "PurchaseReturn":
                case "Reject":
                    mySQLiteHelper.updateProductStock(itemModelList.get(i).getId_item(), itemModelList.get(i).getItem_id(), String.valueOf(item_balance + Double.parseDouble(itemModelList.get(i).getItem_quantity()) + Double.parseDouble(itemModelList.get(i).getItem_bonus_quantity())));
                    break;

                case "SalesReturn":
                case "Purchase":
                    mySQLiteHelper.updateProductStock(itemModelList.get(i).getId_item(), itemModelList.get(i).getItem_id(), String.valueOf(item_balance - Double.parseDouble(itemModelList.get(i).getItem_quantity()) - Double.parseDouble(itemModelList.get(i).getItem_bonus_quantity())));
                    break;
            }
        }
    }

    /**
     * Each item's ledger entry is updated with quantity plus bonus as one figure, for example 5 +
     * 1 = 6.0.
     */
    private void updateProductLedger(List<ItemModel> itemModelList, String trans_type, String row_id, String trans_id) {
        for (int i = 0; i < itemModelList.size(); i++) {
            mySQLiteHelper.updateProductLedger(trans_type, row_id, trans_id, itemModelList.get(i).getId_item(), itemModelList.get(i).getItem_id(), Double.parseDouble(itemModelList.get(i).getItem_quantity()) + Double.parseDouble(itemModelList.get(i).getItem_bonus_quantity()));
        }
    }
}
