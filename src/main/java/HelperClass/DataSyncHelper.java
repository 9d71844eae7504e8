/*
 * Keeps a local SQLite store and a remote server in step through HTTP POST requests sent on one
 * lazily created Volley queue. The submit methods upload rows created offline and write the
 * server's ids back into SQLite. The update methods download rows changed on the server and
 * replace their local copies, and submitSms sends and records one customer SMS per call.
 * checkUpdates fetches the server's per-table change markers, and setIsUpdated turns each mismatch
 * with the local marker into an is-flag in the "updates" preferences, which the matching update
 * method reads later. Most requests are guarded by a preference flag that is cleared before
 * sending and set back on response or error, and updateSubmit runs a whole round, which most
 * submit responses start again until the pending rows are gone.
 */
package HelperClass;

import Fragment.BankAccount;
import Fragment.DepositWithdraw;
import Fragment.MngBrand;
import Fragment.MngCategory;
import Fragment.MngType;
import Fragment.SalaryList;
import Fragment.SalaryPayment;

import ModelClass.BankAccountModel;
import ModelClass.CSLModel;
import ModelClass.EmployeeModel;
import ModelClass.ExpensesItemModel;
import ModelClass.FundTransferModel;
import ModelClass.HistoryModel;
import ModelClass.ProductModel;
import ModelClass.PshModel;
import ModelClass.SalaryItemModel;
import ModelClass.TBCModel;
import ModelClass.TransactionModel;
import ModelClass.UserModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.teldano.hishaab.CashPayment;
import com.teldano.hishaab.CashReceive;
import com.teldano.hishaab.CustomerActivity;
import com.teldano.hishaab.EmployeeActivity;
import com.teldano.hishaab.ExpensesActivity;
import com.teldano.hishaab.HistoryActivity;
import com.teldano.hishaab.InitialActivity;
import com.teldano.hishaab.LenderActivity;
import com.teldano.hishaab.MainActivity;
import com.teldano.hishaab.OwnerTransaction;
import com.teldano.hishaab.ProductActivity;
import com.teldano.hishaab.PurchaseActivity;
import com.teldano.hishaab.PurchaseReturnActivity;
import com.teldano.hishaab.R;
import com.teldano.hishaab.RejectActivity;
import com.teldano.hishaab.SalaryActivity;
import com.teldano.hishaab.SalesActivity;
import com.teldano.hishaab.SalesReturnActivity;
import com.teldano.hishaab.SupplierActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds its own snapshot of the preferences read at construction, its own Volley
 * queue and a set of list fields reused by many methods. A helper built before a preference
 * changes keeps the old value, except for agent_id and user_id, which updateSubmit reads again on
 * each call. Requests run asynchronously, so most state that a response needs is either read from
 * a field when the response arrives or kept in a final local, as the existing notes explain.
 */
public class DataSyncHelper {
    private final Context context;
    /**
     * csl, bank, product, tbc, psh, history, salary, expenses, employee and user hold the local
     * per-table change markers that checkUpdates loads from SQLite and setIsUpdated compares with
     * the server's. message is the SMS text built by submitSms, and submitSmsToDb later sends that
     * same field, so both read it at the moment Volley asks for the parameters, not when the
     * request object was created.
     */
    private String message, user, csl, bank, employee, product, tbc, psh, history, salary, expenses, user_name, user_password;
    /**
     * agent is the local agent marker loaded by checkUpdates. mobile and unique describe the SMS
     * recipient and transaction currently in flight and are set only by submitSms; user_mobile is
     * the signed-in user's mobile from the "userInfo" preferences, sent with every SMS request.
     */
    private String agent, user_mobile, mobile, unique;
    /**
     * Created on first use by getQueue and then shared by every request this helper sends; the
     * many assignments of getQueue() back to this field store the same instance each time.
     */
    private RequestQueue queue;
    /**
     * Handle to the latest request built by the flag-guarded sync methods, used only to configure
     * and enqueue it; each of those methods overwrites it. The SMS methods and fetchTransExpPshSal
     * build their requests in locals instead, so they never replace this handle.
     */
    private StringRequest request;
    private MySQLiteHelper mySQLiteHelper;

    /**
     * sp_userInfo ("userInfo") holds the signed-in user and agent values and the agent balance.
     * sp_update ("updates") holds the is-flags set by setIsUpdated, the in-flight flags such as
     * isSubmitCSL, the saved markers, and the "activity" string naming the screen that should be
     * refreshed when data arrives.
     */
    private SharedPreferences sp_userInfo, sp_update;
    /**
     * One editor is reused for every write. apply() updates the in-memory preferences at once and
     * writes to disk later, so a getBoolean made right after a put and apply already sees the new
     * value, which the flag checks in checkUpdates rely on.
     */
    private SharedPreferences.Editor ed_update;

    //updated variable
    private String user_id, user_name_bn, user_type, agent_id, agent_name_bn, agent_sms_sender, sms_rate,
            csl_updated_at, tbc_updated_at, product_updated_at, trans_created_at, exp_created_at,
            psh_created_at, history_created_at, bank_updated_at;

    //SMS variable
    private String by_id, by_name, by_name_bn, status, for_name, address, trx_id, trans_date_time, fundTransfer;
    /**
     * smsValue is the charge for the SMS being sent, its part count times sms_rate, and is sent as
     * at_amount by submitSmsToDb. agent_balance is parsed again from preferences on each submitSms
     * call and only decides whether a message is sent.
     */
    private double smsValue, agent_balance;

    private List<UserModel> userList;
    private List<CSLModel> cslList;
    private List<BankAccountModel> bankList;
    private List<FundTransferModel> fundList;
    private List<ProductModel> productList, producRateList;
    private List<TBCModel> tbcList;
    private List<PshModel> pshList;
    private List<HistoryModel> historyList;
    private List<EmployeeModel> employeeList;
    /**
     * These lists are reassigned by both the submit methods and the merge methods, so none of them
     * keeps data from one call to the next; each is refilled from SQLite or from parsed JSON right
     * before it is used.
     */
    private List<TransactionModel> transactionList, paymentList, salaryList, ownerTransList, SSPPRList, expensesList, dwList;
    private List<ExpensesItemModel> expensesItemList;
    private List<SalaryItemModel> salaryItemList;

    /**
     * Reads every identity value and saved marker once. The default "0" stands for a missing
     * value; updateSubmit treats agent_id or user_id equal to "0" as signed out and then sends
     * nothing.
     */
    public DataSyncHelper(Context context) {
        this.context = context;
        mySQLiteHelper = new MySQLiteHelper(context);
        sp_userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp_update = context.getSharedPreferences("updates", Context.MODE_PRIVATE);
        ed_update = sp_update.edit();
        // Only these two lists start non-null here; every other list field stays null until a
        // method assigns it.
        pshList = new ArrayList<>();
        historyList = new ArrayList<>();

        //Initialize SharedPreferences Variable
        user_mobile = sp_userInfo.getString("user_mobile", "0");
        // user_mobile and user_password are read only to be sent as parameters of the SMS request
        // in submitSms.
        user_password = sp_userInfo.getString("user_password", "0");
        user_id = sp_userInfo.getString("user_id", "0");
        user_name = sp_userInfo.getString("user_name", "0");
        user_name_bn = sp_userInfo.getString("user_name_bn", "0");
        user_type = sp_userInfo.getString("user_type", "0");
        agent_id = sp_userInfo.getString("agent_id", "0");
        agent_name_bn = sp_userInfo.getString("agent_name_bn", "0");
        agent_sms_sender = sp_userInfo.getString("agent_sms_sender", "0");
        sms_rate = sp_userInfo.getString("sms_rate", "0");
        // A stored empty sender falls back to agent_name_bn so the SMS signature is never blank. A
        // key that was never written gives the default "0", which is not empty, so the fallback
        // does not apply to it.
        if (agent_sms_sender.isEmpty()) {
            agent_sms_sender = agent_name_bn;
        }
        // Markers saved by setIsUpdated in an earlier round. The update methods send them as
        // request parameters, for example csl_updated_at with UPDATE_CSL and trans_created_at with
        // UPDATE_TRANSACTIONS, so a helper created later picks up whatever the previous round
        // stored.
        csl_updated_at = sp_update.getString("csl", "0");
        tbc_updated_at = sp_update.getString("tbc", "0");
        product_updated_at = sp_update.getString("product", "0");
        trans_created_at = sp_update.getString("transactions", "0");
        exp_created_at = sp_update.getString("expenses", "0");
        psh_created_at = sp_update.getString("psh", "0");
        history_created_at = sp_update.getString("history", "0");
        bank_updated_at = sp_update.getString("bank", "0");
    }

    //Check Updates
    public void checkUpdates() {
        // getUpdated returns the local marker row; only the first row is read, and each column is
        // stored in the field of the same name.
        Cursor mCursor = mySQLiteHelper.getUpdated();
        // With no row the marker fields keep whatever values they already had, null on a fresh
        // helper, and setIsUpdated later compares against those.
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            agent = mCursor.getString(mCursor.getColumnIndex("agent"));
            user = mCursor.getString(mCursor.getColumnIndex("user"));
            csl = mCursor.getString(mCursor.getColumnIndex("csl"));
            bank = mCursor.getString(mCursor.getColumnIndex("bank"));
            product = mCursor.getString(mCursor.getColumnIndex("product"));
            tbc = mCursor.getString(mCursor.getColumnIndex("tbc"));
            psh = mCursor.getString(mCursor.getColumnIndex("psh"));
            history = mCursor.getString(mCursor.getColumnIndex("history"));
            expenses = mCursor.getString(mCursor.getColumnIndex("expenses"));
            fundTransfer = mCursor.getString(mCursor.getColumnIndex("fundTransfer"));
            transactions = mCursor.getString(mCursor.getColumnIndex("transactions"));
            employee = mCursor.getString(mCursor.getColumnIndex("employee"));
            salary = mCursor.getString(mCursor.getColumnIndex("salary"));
        }
        mCursor.close();

        // The response carries "update", an array whose first object has one marker per table,
        // plus "agent" and "user" arrays that are used only when their flags come out true.
        request = new StringRequest(Request.Method.POST, URLs.CHECK_UPDATES, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String updatedList = jsonObject.getString("update");
                // setIsUpdated must run first: it writes isAgent and isUser, and because apply()
                // updates memory immediately the getBoolean calls on the following lines read the
                // values just written.
                setIsUpdated(updatedList);
                if (sp_update.getBoolean("isAgent", false)) {
                    updateAgent(jsonObject.getString("agent"));
                }
                if (sp_update.getBoolean("isUser", false)) {
                    updateUser(jsonObject.getString("user"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // A failed check only prints the error; flags stay as the previous round left them, so
            // the update methods still act on those.
            try {
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Only agent_id is sent; the server answers with the markers for that agent.
                Map<String, String> params = new HashMap<>();
                params.put("agent_id", agent_id);
                return params;
            }
        };
        // The same queue serves this request and every other request of the helper.
        queue = getQueue();
        // Caching is turned off so each round reaches the server instead of being answered from a
        // stored response.
        request.setShouldCache(false);
        queue.start();
        // The first attempt may take up to 30000 milliseconds; retries and their growing timeouts
        // follow Volley's default count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Replaces the whole local user table with the server's list. Every element is parsed into
     * userList first, and only then is tbl_user cleared and refilled, so a parse error on any
     * element leaves the old table untouched.
     */
    private void updateUser(String user) {
        userList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(user);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                UserModel userItem = new UserModel(
                        jsonObject.getString("user_id"),
                        jsonObject.getString("user_name"),
                        jsonObject.getString("user_name_bn"),
                        jsonObject.getString("user_mobile"),
                        jsonObject.getString("user_password"),
                        jsonObject.getString("user_type"),
                        jsonObject.getString("user_agent_id"),
                        jsonObject.getString("user_balance"),
                        jsonObject.getString("user_status"),
                        jsonObject.getString("user_permissions"),
                        jsonObject.getString("user_printer"),
                        jsonObject.getString("user_entry_by"),
                        jsonObject.getString("user_entry_by_bn"),
                        jsonObject.getString("user_created_at"),
                        jsonObject.getString("user_updated_at")
                );
                userList.add(userItem);
            }
            // Clearing waits until every element has parsed, unlike updateAgent, which clears its
            // table before parsing.
            mySQLiteHelper.deleteAllData("tbl_user");
            for (int i = 0; i < userList.size(); i++) {
                mySQLiteHelper.addUserList(userList.get(i));
            }
            // After the table is rewritten MainActivity is called through isLoggedIn; any
            // exception from that call is printed and ignored, and the new user rows stay stored.
            try {
                MainActivity.getInstance().isLoggedIn();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a single agent row. tbl_agent is cleared before parsing and only element 0 is stored,
     * so a parse error, or an empty array whose getJSONObject(0) throws, leaves the table empty
     * until the next change.
     */
    private void updateAgent(String agent) {
        mySQLiteHelper.deleteAllData("tbl_agent");
        try {
            JSONArray jsonArray = new JSONArray(agent);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            mySQLiteHelper.addAgent(
                    jsonObject.getString("agent_id"),
                    jsonObject.getString("agent_name"),
                    jsonObject.getString("agent_name_bn"),
                    jsonObject.getString("agent_district"),
                    jsonObject.getString("agent_district_bn"),
                    jsonObject.getString("agent_upazila"),
                    jsonObject.getString("agent_upazila_bn"),
                    jsonObject.getString("agent_address"),
                    jsonObject.getString("agent_address_bn"),
                    jsonObject.getString("agent_category"),
                    jsonObject.getString("agent_mobile1"),
                    jsonObject.getString("agent_mobile2"),
                    jsonObject.getString("agent_sms"),
                    jsonObject.getString("agent_sms_sender"),
                    jsonObject.getString("agent_sms_updated_by"),
                    jsonObject.getString("agent_status"),
                    jsonObject.getString("agent_validity"),
                    jsonObject.getString("agent_balance"),
                    jsonObject.getString("agent_others_balance"),
                    jsonObject.getString("agent_vat"),
                    jsonObject.getString("agent_vat_percent"),
                    jsonObject.getString("agent_vat_updated_by"),
                    jsonObject.getString("agent_created_at"),
                    jsonObject.getString("agent_updated_at")
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns marker differences into the is-flags that gate each update method: a flag is true when
     * the server's marker differs from the local one. For example a local csl marker "5" and a
     * server marker "7" give isCSL true, and equal markers give false, which also clears a flag
     * that an earlier failed request had set back to true.
     */
    private void setIsUpdated(String updatedList) {
        try {
            // Only the first object of the "update" array is read.
            JSONArray jsonArray = new JSONArray(updatedList);
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            //Store the server's agent and user markers locally
            mySQLiteHelper.updateSingleColumn("agent", jsonObject.getString("agent"));
            mySQLiteHelper.updateSingleColumn("user", jsonObject.getString("user"));

            // The comparisons use the local agent and user values that checkUpdates read before
            // the two lines above overwrote them in SQLite, so isAgent and isUser still report the
            // change and checkUpdates refreshes those rows.
            ed_update.putBoolean("isAgent", !agent.equals(jsonObject.getString("agent")));
            ed_update.putBoolean("isUser", !user.equals(jsonObject.getString("user")));
            ed_update.putBoolean("isCSL", !csl.equals(jsonObject.getString("csl")));
            ed_update.putBoolean("isBank", !bank.equals(jsonObject.getString("bank")));
            ed_update.putBoolean("isProduct", !product.equals(jsonObject.getString("product")));
            ed_update.putBoolean("isTBC", !tbc.equals(jsonObject.getString("tbc")));
            ed_update.putBoolean("isPsh", !psh.equals(jsonObject.getString("psh")));
            ed_update.putBoolean("isHistory", !history.equals(jsonObject.getString("history")));
            ed_update.putBoolean("isExpenses", !expenses.equals(jsonObject.getString("expenses")));
            ed_update.putBoolean("isFundTransfer", !fundTransfer.equals(jsonObject.getString("fundTransfer")));
            ed_update.putBoolean("isTransactions", !transactions.equals(jsonObject.getString("transactions")));
            ed_update.putBoolean("isEmployee", !employee.equals(jsonObject.getString("employee")));
            ed_update.putBoolean("isSalary", !salary.equals(jsonObject.getString("salary")));

            // Saves the local markers, not the server's, under their table names; a helper created
            // later reads them back in the constructor and sends them as csl_updated_at,
            // tbc_updated_at and the like. Seven markers are saved here, while the bank, psh,
            // fundTransfer, employee and salary requests send the marker field itself.
            ed_update.putString("csl", csl);
            ed_update.putString("tbc", tbc);
            ed_update.putString("product", product);
            ed_update.putString("transactions", transactions);
            ed_update.putString("expenses", expenses);
            ed_update.putString("psh", psh);
            ed_update.putString("history", history);
            // A single apply() commits all thirteen flags and seven markers together.
            ed_update.apply();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //All update
    private String transactions;

    /**
     * Downloads transactions changed on the server, but only while isTransactions is true and no
     * offline transaction of any type is waiting, so the download waits until local transactions
     * have been submitted and have their server ids.
     */
    public void updateTransactions() {
        transactionList = new ArrayList<>();
        transactionList = mySQLiteHelper.fetchOfflineTransactionList("All");

        // The single & evaluates both operands; both are plain values already computed, so the
        // result is the same as with &&.
        if (sp_update.getBoolean("isTransactions", false) & transactionList.size() == 0) {
            // Clearing the flag before sending makes a second call during the request do nothing;
            // the error handler sets it back to true so the next round tries again.
            ed_update.putBoolean("isTransactions", false);
            ed_update.apply();
            request = new StringRequest(Request.Method.POST, URLs.UPDATE_TRANSACTIONS, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        // Merge and marker write share one try: if the transactions key is absent,
                        // the marker keeps its old value while isTransactions is already false,
                        // and the next checkUpdates finds the markers still differ and sets the
                        // flag again.
                        setTransactions(jsonObject.getString("transactions"));
                        mySQLiteHelper.updateSingleColumn("transactions", jsonObject.getString("update"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // deleted_id lists server ids removed on the server; its own try lets
                        // those deletions apply even when the transactions part failed.
                        setTransDeleted_id(jsonObject.getString("deleted_id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                try {
                    ed_update.putBoolean("isTransactions", true);
                    ed_update.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // trans_created_at is the marker saved by an earlier setIsUpdated and read in
                    // the constructor, not the live transactions field.
                    params.put("trans_created_at", trans_created_at);
                    params.put("agent_id", agent_id);
                    return params;
                }
            };
            queue = getQueue();
            request.setShouldCache(false);
            queue.start();
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }
    }

    /**
     * Same pattern as updateTransactions for expense rows, gated only on offline Expenses
     * transactions. Here the marker is written first, outside the inner try, so it advances even
     * when the expenses key is absent from the response.
     */
    public void updateExpenses() {
        expensesList = new ArrayList<>();
        expensesList = mySQLiteHelper.fetchOfflineTransactionList("Expenses");
        if (sp_update.getBoolean("isExpenses", false) & expensesList.size() == 0) {
            ed_update.putBoolean("isExpenses", false);
            ed_update.apply();
            request = new StringRequest(Request.Method.POST, URLs.UPDATE_EXPENSES, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    mySQLiteHelper.updateSingleColumn("expenses", jsonObject.getString("update"));
                    try {
                        setExpenses(jsonObject.getString("expenses"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // setExpDeleted_id removes both the transaction and its expense items for
                        // each deleted id.
                        setExpDeleted_id(jsonObject.getString("deleted_id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                try {
                    ed_update.putBoolean("isExpenses", true);
                    ed_update.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("exp_created_at", exp_created_at);
                    params.put("agent_id", agent_id);
                    return params;
                }
            };
            queue = getQueue();
            request.setShouldCache(false);
            queue.start();
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }
    }

    /**
     * Downloads CSL rows only when no CSL row and no transaction of any type is waiting offline,
     * so local additions reach the server and receive their ids before the server's list replaces
     * local rows.
     */
    public void updateCSL() {
        List<CSLModel> offlineList = mySQLiteHelper.fetchCslList("All_Offline");
        List<TransactionModel> transList = mySQLiteHelper.fetchOfflineTransactionList("All");

        boolean isCsl = sp_update.getBoolean("isCSL", false);
        // Example: one offline CSL row gives offlineList size 1, so nothing is sent and isCSL
        // stays true until a later round finds the list empty.
        if (offlineList.size() == 0 & isCsl & transList.size() == 0) {
            ed_update.putBoolean("isCSL", false);
            ed_update.apply();
            request = new StringRequest(Request.Method.POST, URLs.UPDATE_CSL, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The marker is written before merging; the same value is written once more
                    // after the screens have been refreshed.
                    mySQLiteHelper.updateSingleColumn("csl", jsonObject.getString("update"));

                    try {
                        setCSL(jsonObject.getString("csl"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        setCslDeletedId(jsonObject.getString("deleted_id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // "activity" holds the screen name the app last stored; the default "no"
                    // matches no case and nothing is refreshed. Only the customer, supplier and
                    // lender screens react, each through showUpdateData and setToolbarMenu on its
                    // static instance.
                    String activity = sp_update.getString("activity", "no");
                    switch (activity) {
                        case "customer":
                            CustomerActivity.getInstance().showUpdateData();
                            CustomerActivity.getInstance().setToolbarMenu();
                            break;
                        case "supplier":
                            SupplierActivity.getInstance().showUpdateData();
                            SupplierActivity.getInstance().setToolbarMenu();
                            break;
                        case "lender":
                            LenderActivity.getInstance().showUpdateData();
                            LenderActivity.getInstance().setToolbarMenu();
                            break;
                    }

                    mySQLiteHelper.updateSingleColumn("csl", jsonObject.getString("update"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                try {
                    ed_update.putBoolean("isCSL", true);
                    ed_update.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("agent_id", agent_id);
                    // csl_updated_at is the marker saved by the previous round, read in the
                    // constructor.
                    params.put("csl_updated_at", csl_updated_at);
                    return params;
                }
            };
            queue = getQueue();
            request.setShouldCache(false);
            queue.start();
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }
    }

    /**
     * Besides offline products and offline transactions, this download also waits while
     * isSspprPending is true.
     */
    public void updateProduct() {
        List<ProductModel> offlineList = mySQLiteHelper.fetchOfflineProductList();
        List<TransactionModel> transList = mySQLiteHelper.fetchOfflineTransactionList("All");

        // isProduct is true only when isSspprPending is false and the change flag is true; for
        // example isSspprPending true with isProduct true gives false, nothing is sent, and the
        // stored isProduct flag is not cleared, so a later round can still download.
        boolean isProduct = !sp_update.getBoolean("isSspprPending", false) & sp_update.getBoolean("isProduct", false);
        if (offlineList.size() == 0 & isProduct & transList.size() == 0) {
            ed_update.putBoolean("isProduct", false);
            ed_update.apply();
            request = new StringRequest(Request.Method.POST, URLs.UPDATE_PRODUCT, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Marker written first, so it advances even if the product or deleted_id part
                    // fails.
                    mySQLiteHelper.updateSingleColumn("product", jsonObject.getString("update"));

                    try {
                        setProduct(jsonObject.getString("product"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        setProductDeletedId(jsonObject.getString("deleted_id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String activity = sp_update.getString("activity", "no");
                    // Only the product screen is refreshed, through showUpdateData and
                    // setOpenFilterDialog on its static instance.
                    if (activity.equals("product")) {
                        ProductActivity.getInstance().showUpdateData();
                        ProductActivity.getInstance().setOpenFilterDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                try {
                    ed_update.putBoolean("isProduct", true);
                    ed_update.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("agent_id", agent_id);
                    params.put("product_updated_at", product_updated_at);
                    return params;
                }
            };
            queue = getQueue();
            request.setShouldCache(false);
            queue.start();
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }
    }

    /**
     * Gated only on offline TBC rows; unlike the CSL and product downloads it does not wait for
     * offline transactions.
     */
    public void updateTBC() {
        tbcList = new ArrayList<>();
        tbcList = mySQLiteHelper.fetchOfflineTbcList();
        if (sp_update.getBoolean("isTBC", false) & tbcList.size() == 0) {
            ed_update.putBoolean("isTBC", false);
            ed_update.apply();
            request = new StringRequest(Request.Method.POST, URLs.UPDATE_TBC, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    mySQLiteHelper.updateSingleColumn("tbc", jsonObject.getString("update"));

                    try {
                        setTBC(jsonObject.getString("tbc"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        setTbcDeletedId(jsonObject.getString("deleted_id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String activity = sp_update.getString("activity", "no");
                    if (activity.equals("initial")) {
                        // When activity is "initial" the context is cast to InitialActivity, and
                        // the fragment in frameContainer picks the screen to reload. Any other
                        // fragment, including none at all, since null fails both instanceof tests,
                        // falls to MngType.
                        Fragment fragment = ((InitialActivity) context).getSupportFragmentManager().findFragmentById(R.id.frameContainer);
                        if (fragment instanceof MngBrand) {
                            MngBrand.getInstance().showUpdatedData();
                        } else if (fragment instanceof MngCategory) {
                            MngCategory.getInstance().showUpdatedData();
                        } else {
                            MngType.getInstance().showUpdatedData();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                try {
                    ed_update.putBoolean("isTBC", true);
                    ed_update.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("agent_id", agent_id);
                    params.put("tbc_updated_at", tbc_updated_at);
                    return params;
                }
            };
            queue = getQueue();
            request.setShouldCache(false);
            queue.start();
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }
    }

    /**
     * Waits while history rows are marked seen offline, so submitOfflineSeenHistory uploads those
     * marks before setHistory deletes and re-inserts the same history_id rows from the server.
     */
    public void updateHistory() {
        historyList = new ArrayList<>();
        historyList = mySQLiteHelper.fetchHistory("OfflineSeen", "0");
        if (sp_update.getBoolean("isHistory", false) & historyList.size() == 0) {
            ed_update.putBoolean("isHistory", false);
            ed_update.apply();
            request = new StringRequest(Request.Method.POST, URLs.UPDATE_HISTORY, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Merge and marker write share the outer try: a missing history key skips
                    // both, leaving the flag cleared until the next checkUpdates sets it again.
                    setHistory(jsonObject.getString("history"));
                    mySQLiteHelper.updateSingleColumn("history", jsonObject.getString("update"));

                    String activity = sp_update.getString("activity", "no");
                    if (activity.equals("history")) {
                        HistoryActivity.getInstance().showUpdateData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                try {
                    ed_update.putBoolean("isHistory", true);
                    ed_update.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("history_created_at", history_created_at);
                    params.put("agent_id", agent_id);
                    return params;
                }
            };
            queue = getQueue();
            request.setShouldCache(false);
            queue.start();
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }
    }

    /**
     * Gated on offline transactions only. Each of the three steps below has its own try, so the
     * marker advances even when the bank or deleted_id key is absent.
     */
    public void updateBankAccount() {
        transactionList = new ArrayList<>();
        transactionList = mySQLiteHelper.fetchOfflineTransactionList("All");

        if (sp_update.getBoolean("isBank", false) & transactionList.size() == 0) {
            ed_update.putBoolean("isBank", false);
            ed_update.apply();
            request = new StringRequest(Request.Method.POST, URLs.UPDATE_BANK_ACCOUNT, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        setBankAccount(jsonObject.getString("bank"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        setBankDeletedId(jsonObject.getString("deleted_id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        mySQLiteHelper.updateSingleColumn("bank", jsonObject.getString("update"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String activity = sp_update.getString("activity", "no");
                    // Refreshes only when the screen name matches and the static instance is not
                    // null.
                    if (activity.equals("bankAccount") && BankAccount.instance != null) {
                        BankAccount.instance.showUpdateData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                try {
                    ed_update.putBoolean("isBank", true);
                    ed_update.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Sends the live bank marker loaded by checkUpdates under the name
                    // bank_updated_at.
                    params.put("bank_updated_at", bank);
                    params.put("agent_id", agent_id);
                    return params;
                }
            };
            queue = getQueue();
            request.setShouldCache(false);
            queue.start();
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }
    }

    /**
     * Downloads psh rows, gated on offline transactions only; merge and marker write share one
     * inner try, so a missing psh key leaves the marker old.
     */
    public void updatePsh() {
        transactionList = new ArrayList<>();
        transactionList = mySQLiteHelper.fetchOfflineTransactionList("All");

        if (sp_update.getBoolean("isPsh", false) & transactionList.size() == 0) {
            ed_update.putBoolean("isPsh", false);
            ed_update.apply();
            request = new StringRequest(Request.Method.POST, URLs.UPDATE_PSH, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    try {
                        setPsh(jsonObject.getString("psh"));
                        mySQLiteHelper.updateSingleColumn("psh", jsonObject.getString("update"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // setPshDeleted_id removes both the transaction and its psh rows for each
                        // deleted id.
                        setPshDeleted_id(jsonObject.getString("deleted_id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                try {
                    ed_update.putBoolean("isPsh", true);
                    ed_update.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Sends the live psh marker loaded by checkUpdates, not the psh_created_at
                    // value saved earlier.
                    params.put("psh", psh);
                    params.put("agent_id", agent_id);
                    return params;
                }
            };
            queue = getQueue();
            request.setShouldCache(false);
            queue.start();
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }
    }

    /**
     * No offline list is checked here; only isFundTransfer decides whether the request goes out.
     */
    public void updateFundTransfer() {
        boolean isFundTransfer = sp_update.getBoolean("isFundTransfer", false);
        if (isFundTransfer) {
            ed_update.putBoolean("isFundTransfer", false);
            ed_update.apply();
            request = new StringRequest(Request.Method.POST, URLs.UPDATE_FUND_TRANSFER, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Merge then marker in one try; this response has no deleted_id handling and
                    // no screen refresh.
                    setFundTransfer(jsonObject.getString("fund"));
                    mySQLiteHelper.updateSingleColumn("fundTransfer", jsonObject.getString("update"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                try {
                    ed_update.putBoolean("isFundTransfer", true);
                    ed_update.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("fund", fundTransfer);
                    params.put("agent_id", agent_id);
                    return params;
                }
            };
            queue = getQueue();
            request.setShouldCache(false);
            queue.start();
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }
    }

    /**
     * Gated on offline employee rows, so new employees are submitted and get their server ids
     * before the server's list replaces local rows.
     */
    public void updateEmployee() {
        employeeList = new ArrayList<>();
        employeeList = mySQLiteHelper.fetchEmployeeList("Offline");
        if (sp_update.getBoolean("isEmployee", false) & employeeList.size() == 0) {
            ed_update.putBoolean("isEmployee", false);
            ed_update.apply();
            request = new StringRequest(Request.Method.POST, URLs.UPDATE_EMPLOYEE, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    mySQLiteHelper.updateSingleColumn("employee", jsonObject.getString("update"));
                    try {
                        setEmployee(jsonObject.getString("employee"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        setEmployeeDeleted_id(jsonObject.getString("deleted_id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String activity = sp_update.getString("activity", "no");
                    if (activity.equals("employee")) {
                        EmployeeActivity.instance.showUpdatedData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                try {
                    ed_update.putBoolean("isEmployee", true);
                    ed_update.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("agent_id", agent_id);
                    // The employee marker is sent under the plain name updated_at.
                    params.put("updated_at", employee);
                    return params;
                }
            };
            queue = getQueue();
            request.setShouldCache(false);
            queue.start();
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }
    }

    /**
     * Gated on offline Salary transactions only.
     */
    public void updateSalary() {
        salaryList = new ArrayList<>();
        salaryList = mySQLiteHelper.fetchOfflineTransactionList("Salary");
        if (sp_update.getBoolean("isSalary", false) & salaryList.size() == 0) {
            ed_update.putBoolean("isSalary", false);
            ed_update.apply();
            request = new StringRequest(Request.Method.POST, URLs.UPDATE_SALARY, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    mySQLiteHelper.updateSingleColumn("salary", jsonObject.getString("update"));
                    try {
                        setSalary(jsonObject.getString("salary"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        setSalaryDeleted_id(jsonObject.getString("deleted_id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                try {
                    ed_update.putBoolean("isSalary", true);
                    ed_update.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The salary marker is sent under the name created_at.
                    params.put("created_at", salary);
                    params.put("agent_id", agent_id);
                    return params;
                }
            };
            queue = getQueue();
            request.setShouldCache(false);
            queue.start();
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }
    }

    /**
     * Uploads offline SSPPR transactions together with the offline psh rows in one request, but
     * only once no CSL row, product row or pending rate change is left offline. Those go up first
     * through submitCSL, submitProduct and submitProductRate, whose responses call updateSubmit
     * again and so let this method run in a later round.
     */
    public void submitSSPPR() {
        productList = new ArrayList<>();
        cslList = new ArrayList<>();
        producRateList = new ArrayList<>();
        producRateList = mySQLiteHelper.fetchProductList("updateRate");

        productList = mySQLiteHelper.fetchOfflineProductList();
        cslList = mySQLiteHelper.fetchCslList("All_Offline");
        // isSubmitSSPPR defaults to true when never written, meaning no upload is in flight.
        if (sp_update.getBoolean("isSubmitSSPPR", true) & cslList.size() == 0 & productList.size() == 0 & producRateList.size() == 0) {
            SSPPRList = new ArrayList<>();
            SSPPRList = mySQLiteHelper.fetchOfflineTransactionList("SSPPR");

            // With no SSPPR rows nothing is sent and the flag is left as it was.
            if (SSPPRList.size() > 0) {
                ed_update.putBoolean("isSubmitSSPPR", false);
                ed_update.apply();
                pshList = new ArrayList<>();
                expensesItemList = new ArrayList<>();
                pshList = mySQLiteHelper.fetchOfflinePshList();
                expensesItemList = mySQLiteHelper.fetchOfflineExpensesList();

                // getParams runs later, on Volley's thread, while later calls reassign the field: the request keeps this list
                final List<PshModel> pshList = this.pshList;
                final List<TransactionModel> SSPPRList = this.SSPPRList;
                request = new StringRequest(Request.Method.POST, URLs.SUBMIT_SSPPR, response -> {
                    // The in-flight flag is reset first in the response so the updateSubmit call
                    // further down can start the next batch.
                    ed_update.putBoolean("isSubmitSSPPR", true);
                    ed_update.apply();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // psh_id pairs each local psh_id_trans with the server's trans id, code
                        // and old and new balances, which updatePshTransId writes into SQLite.
                        setPsh_trans_id(jsonObject.getString("psh_id"));
                        // The psh and transactions markers advance only when their flags are
                        // false, meaning the local copy was current before this upload; advancing
                        // then stops the next check from downloading these same rows. When a flag
                        // is true, or was never written so the default true applies, the marker
                        // stays old and the update methods download the changes.
                        if (!sp_update.getBoolean("isPsh", true)) {
                            mySQLiteHelper.updateSingleColumn("psh", jsonObject.getString("update"));
                        }
                        if (!sp_update.getBoolean("isTransactions", true)) {
                            mySQLiteHelper.updateSingleColumn("transactions", jsonObject.getString("update"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Refreshes the screen for whichever kind of SSPPR entry the stored activity
                    // names; any other value refreshes nothing.
                    String activity = sp_update.getString("activity", "no");
                    switch (activity) {
                        case "sales":
                            SalesActivity.getInstance().showUpdatedData();
                            break;
                        case "purchase":
                            PurchaseActivity.instance.showUpdatedData();
                            break;
                        case "salesReturn":
                            SalesReturnActivity.instance.showUpdatedData();
                            break;
                        case "purchaseReturn":
                            PurchaseReturnActivity.instance.showUpdatedData();
                            break;
                        case "reject":
                            RejectActivity.instance.showUpdatedData();
                            break;
                    }

                    // Chains the next round: other pending types, and any SSPPR rows saved while
                    // this request was in flight, are handled there.
                    updateSubmit();

                    // MainActivity.setUpdateMessage is called whenever the main screen is current,
                    // both after success and after an error.
                    String isMainActivity = sp_update.getString("activity", "no");
                    if ("main".equals(isMainActivity)) {
                        MainActivity.getInstance().setUpdateMessage();
                    }
                }, error -> {
                    // An error only frees the flag and updates the main screen; the rows stay
                    // offline and are resent whole on a later round, and no new round is chained
                    // from here.
                    try {
                        ed_update.putBoolean("isSubmitSSPPR", true);
                        ed_update.apply();
                        String isMainActivity = sp_update.getString("activity", "no");
                        if ("main".equals(isMainActivity)) {
                            MainActivity.getInstance().setUpdateMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Builds two JSON arrays from the snapshot lists, one object per row. The
                        // try sits inside the loop, so a JSONException on one row drops only that
                        // row from the body.
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < pshList.size(); i++) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("psh_id_trans", pshList.get(i).getPsh_id_trans());
                                jsonObject.put("psh_for_id", pshList.get(i).getPsh_for_id());
                                jsonObject.put("psh_type", pshList.get(i).getPsh_type());
                                jsonObject.put("psh_product_id", pshList.get(i).getPsh_product_id());
                                jsonObject.put("psh_product_name", pshList.get(i).getPsh_product_name());
                                jsonObject.put("psh_product_code", pshList.get(i).getPsh_product_code());
                                jsonObject.put("psh_product_brand", pshList.get(i).getPsh_product_brand());
                                jsonObject.put("psh_product_category", pshList.get(i).getPsh_product_category());
                                jsonObject.put("psh_product_type", pshList.get(i).getPsh_product_type());
                                jsonObject.put("psh_product_unit", pshList.get(i).getPsh_product_unit());
                                jsonObject.put("psh_product_tp", pshList.get(i).getPsh_product_tp());
                                jsonObject.put("psh_product_quantity", pshList.get(i).getPsh_product_quantity());
                                jsonObject.put("psh_product_quantity_bonus", pshList.get(i).getPsh_product_quantity_bonus());
                                jsonObject.put("psh_product_value", pshList.get(i).getPsh_product_value());
                                jsonObject.put("psh_date_time", pshList.get(i).getPsh_date_time());
                                jsonArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        JSONArray jsonArrayTrans = new JSONArray();
                        for (int i = 0; i < SSPPRList.size(); i++) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("id_trans", SSPPRList.get(i).getId_trans());
                                jsonObject.put("trans_type", SSPPRList.get(i).getTrans_type());
                                jsonObject.put("trans_date_time", SSPPRList.get(i).getTrans_date_time());
                                jsonObject.put("trans_by_id", SSPPRList.get(i).getTrans_by_id());
                                jsonObject.put("trans_by_name", SSPPRList.get(i).getTrans_by_name());
                                jsonObject.put("trans_by_name_bn", SSPPRList.get(i).getTrans_by_name_bn());
                                jsonObject.put("trans_payment_type", SSPPRList.get(i).getTrans_payment_type());
                                jsonObject.put("trans_bank_account_id", SSPPRList.get(i).getTrans_bank_account_id());
                                jsonObject.put("trans_bank_account_name", SSPPRList.get(i).getTrans_bank_account_name());
                                jsonObject.put("trans_others_specify", SSPPRList.get(i).getTrans_others_specify());
                                jsonObject.put("trans_for_id", SSPPRList.get(i).getTrans_for_id());
                                jsonObject.put("trans_for_code", SSPPRList.get(i).getTrans_for_code());
                                jsonObject.put("trans_for_name", SSPPRList.get(i).getTrans_for_name());
                                jsonObject.put("trans_for_address", SSPPRList.get(i).getTrans_for_address());

                                jsonObject.put("trans_for_mobile", SSPPRList.get(i).getTrans_for_mobile());
                                jsonObject.put("trans_sub_total", SSPPRList.get(i).getTrans_sub_total());
                                jsonObject.put("trans_vat", SSPPRList.get(i).getTrans_vat());
                                jsonObject.put("trans_discount", SSPPRList.get(i).getTrans_discount());
                                jsonObject.put("trans_transport", SSPPRList.get(i).getTrans_transport());
                                jsonObject.put("trans_labour", SSPPRList.get(i).getTrans_labour());
                                jsonObject.put("trans_interest", SSPPRList.get(i).getTrans_interest());
                                jsonObject.put("trans_total", SSPPRList.get(i).getTrans_total());
                                jsonObject.put("trans_paid_amount", SSPPRList.get(i).getTrans_paid_amount());
                                jsonObject.put("trans_note", SSPPRList.get(i).getTrans_note());
                                jsonArrayTrans.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Both arrays travel as JSON text in the form fields pshItem and
                        // transactions, alongside agent_id.
                        Map<String, String> params = new HashMap<>();
                        params.put("pshItem", jsonArray.toString());
                        params.put("transactions", jsonArrayTrans.toString());
                        params.put("agent_id", agent_id);
                        return params;
                    }
                };
                queue = getQueue();
                request.setShouldCache(false);
                queue.start();
                request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(request);
            }
        }
    }

    /**
     * Uploads offline Payment transactions once no SSPPR transaction, CSL row or employee row is
     * waiting offline; each of those clears in its own round first.
     */
    public void submitPayment() {
        cslList = new ArrayList<>();
        cslList = mySQLiteHelper.fetchCslList("All_Offline");
        employeeList = new ArrayList<>();
        employeeList = mySQLiteHelper.fetchEmployeeList("Offline");
        SSPPRList = new ArrayList<>();
        SSPPRList = mySQLiteHelper.fetchOfflineTransactionList("SSPPR");
        // Example: one pending SSPPR row makes SSPPRList.size() 1, so payments wait for a later
        // round even while isSubmitPayment is true.
        if (sp_update.getBoolean("isSubmitPayment", true) & SSPPRList.size() == 0 & cslList.size() == 0 & employeeList.size() == 0) {
            paymentList = new ArrayList<>();
            paymentList = mySQLiteHelper.fetchOfflineTransactionList("Payment");

            if (paymentList.size() > 0) {
                ed_update.putBoolean("isSubmitPayment", false);
                ed_update.apply();

                // getParams runs later, on Volley's thread, while later calls reassign the field: the request keeps this list
                final List<TransactionModel> paymentList = this.paymentList;
                request = new StringRequest(Request.Method.POST, URLs.SUBMIT_PAYMENT, response -> {
                    ed_update.putBoolean("isSubmitPayment", true);
                    ed_update.apply();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // trans_id pairs each local id_trans with the server's trans_id and old
                        // and new balances through updateTransId.
                        setTrans_id(jsonObject.getString("trans_id"));
                        // The transactions marker advances only when isTransactions is false, by
                        // the same reasoning as in submitSSPPR.
                        if (!sp_update.getBoolean("isTransactions", true)) {
                            mySQLiteHelper.updateSingleColumn("transactions", jsonObject.getString("update"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String activity = sp_update.getString("activity", "no");
                    switch (activity) {
                        case "cashReceive":
                            CashReceive.instance.showUpdatedData();
                            break;
                        case "cashPayment":
                            CashPayment.instance.showUpdatedData();
                            break;
                    }

                    // Starts the next round so the remaining pending types are sent.
                    updateSubmit();

                    String isMainActivity = sp_update.getString("activity", "no");
                    if ("main".equals(isMainActivity)) {
                        MainActivity.getInstance().setUpdateMessage();
                    }
                }, error -> {
                    try {
                        ed_update.putBoolean("isSubmitPayment", true);
                        ed_update.apply();
                        String isMainActivity = sp_update.getString("activity", "no");
                        if ("main".equals(isMainActivity)) {
                            MainActivity.getInstance().setUpdateMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Payment rows send fewer fields than SSPPR rows: no vat, transport,
                        // labour or total.
                        JSONArray jsonArrayTrans = new JSONArray();
                        for (int i = 0; i < paymentList.size(); i++) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("id_trans", paymentList.get(i).getId_trans());
                                jsonObject.put("trans_type", paymentList.get(i).getTrans_type());
                                jsonObject.put("trans_date_time", paymentList.get(i).getTrans_date_time());
                                jsonObject.put("trans_by_id", paymentList.get(i).getTrans_by_id());
                                jsonObject.put("trans_by_name", paymentList.get(i).getTrans_by_name());
                                jsonObject.put("trans_by_name_bn", paymentList.get(i).getTrans_by_name_bn());
                                jsonObject.put("trans_payment_type", paymentList.get(i).getTrans_payment_type());
                                jsonObject.put("trans_bank_account_id", paymentList.get(i).getTrans_bank_account_id());
                                jsonObject.put("trans_bank_account_name", paymentList.get(i).getTrans_bank_account_name());
                                jsonObject.put("trans_others_specify", paymentList.get(i).getTrans_others_specify());
                                jsonObject.put("trans_for_id", paymentList.get(i).getTrans_for_id());
                                jsonObject.put("trans_for_code", paymentList.get(i).getTrans_for_code());
                                jsonObject.put("trans_for_name", paymentList.get(i).getTrans_for_name());
                                jsonObject.put("trans_for_address", paymentList.get(i).getTrans_for_address());

                                jsonObject.put("trans_for_mobile", paymentList.get(i).getTrans_for_mobile());
                                jsonObject.put("trans_sub_total", paymentList.get(i).getTrans_sub_total());
                                jsonObject.put("trans_discount", paymentList.get(i).getTrans_discount());
                                jsonObject.put("trans_interest", paymentList.get(i).getTrans_interest());
                                jsonObject.put("trans_paid_amount", paymentList.get(i).getTrans_paid_amount());
                                jsonObject.put("trans_note", paymentList.get(i).getTrans_note());
                                jsonArrayTrans.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        Map<String, String> params = new HashMap<>();
                        params.put("transactions", jsonArrayTrans.toString());
                        params.put("agent_id", agent_id);
                        return params;
                    }
                };
                queue = getQueue();
                request.setShouldCache(false);
                queue.start();
                request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(request);
            }
        }
    }

    /**
     * Uploads offline Expenses transactions with their items once no SSPPR or Payment transaction
     * is waiting.
     */
    public void submitExpenses() {
        SSPPRList = new ArrayList<>();
        SSPPRList = mySQLiteHelper.fetchOfflineTransactionList("SSPPR");
        paymentList = new ArrayList<>();
        paymentList = mySQLiteHelper.fetchOfflineTransactionList("Payment");
        if (sp_update.getBoolean("isSubmitExpenses", true) & paymentList.size() == 0 & SSPPRList.size() == 0) {
            expensesList = new ArrayList<>();
            expensesList = mySQLiteHelper.fetchOfflineTransactionList("Expenses");

            if (expensesList.size() > 0) {
                ed_update.putBoolean("isSubmitExpenses", false);
                ed_update.apply();
                expensesItemList = new ArrayList<>();
                expensesItemList = mySQLiteHelper.fetchOfflineExpensesList();

                // getParams runs later, on Volley's thread, while later calls reassign the field: the request keeps this list
                final List<TransactionModel> expensesList = this.expensesList;
                final List<ExpensesItemModel> expensesItemList = this.expensesItemList;
                request = new StringRequest(Request.Method.POST, URLs.SUBMIT_EXPENSES, response -> {
                    ed_update.putBoolean("isSubmitExpenses", true);
                    ed_update.apply();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // exp_id pairs each local item_id_trans with the server's exp_trans_id
                        // through updateExpTransId.
                        setExp_trans_id(jsonObject.getString("exp_id"));
                        // The expenses and transactions markers are both set to the same "update"
                        // value from the response, each only when its own flag is false.
                        if (!sp_update.getBoolean("isExpenses", true)) {
                            mySQLiteHelper.updateSingleColumn("expenses", jsonObject.getString("update"));
                        }
                        if (!sp_update.getBoolean("isTransactions", true)) {
                            mySQLiteHelper.updateSingleColumn("transactions", jsonObject.getString("update"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String activity = sp_update.getString("activity", "no");
                    // The expenses screen is refreshed only when it is current and its instance is
                    // not null.
                    if ("expenses".equals(activity) && ExpensesActivity.getInstance() != null) {
                        ExpensesActivity.getInstance().showUpdatedData();
                    }

                    updateSubmit();

                    String isMainActivity = sp_update.getString("activity", "no");
                    if ("main".equals(isMainActivity)) {
                        MainActivity.getInstance().setUpdateMessage();
                    }
                }, error -> {
                    try {
                        ed_update.putBoolean("isSubmitExpenses", true);
                        ed_update.apply();
                        String isMainActivity = sp_update.getString("activity", "no");
                        if ("main".equals(isMainActivity)) {
                            MainActivity.getInstance().setUpdateMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Each item carries getExp_id_trans under item_id_trans, and the response
                        // maps those same keys back in setExp_trans_id.
                        JSONArray jsonArrayItem = new JSONArray();
                        for (int i = 0; i < expensesItemList.size(); i++) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("item_id_trans", expensesItemList.get(i).getExp_id_trans());
                                jsonObject.put("item_name", expensesItemList.get(i).getExp_item());
                                jsonObject.put("item_amount", expensesItemList.get(i).getExp_amount());
                                jsonArrayItem.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        JSONArray jsonArrayTrans = new JSONArray();
                        for (int i = 0; i < expensesList.size(); i++) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("id_trans", expensesList.get(i).getId_trans());
                                jsonObject.put("trans_date_time", expensesList.get(i).getTrans_date_time());
                                jsonObject.put("trans_by_id", expensesList.get(i).getTrans_by_id());
                                jsonObject.put("trans_by_name", expensesList.get(i).getTrans_by_name());
                                jsonObject.put("trans_by_name_bn", expensesList.get(i).getTrans_by_name_bn());
                                jsonObject.put("trans_bank_account_id", expensesList.get(i).getTrans_bank_account_id());
                                jsonObject.put("trans_bank_account_name", expensesList.get(i).getTrans_bank_account_name());
                                jsonObject.put("trans_others_specify", expensesList.get(i).getTrans_others_specify());
                                jsonObject.put("trans_payment_type", expensesList.get(i).getTrans_payment_type());
                                jsonObject.put("trans_paid_amount", expensesList.get(i).getTrans_paid_amount());
                                jsonObject.put("trans_note", expensesList.get(i).getTrans_note());
                                jsonArrayTrans.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        Map<String, String> params = new HashMap<>();
                        params.put("expensesItem", jsonArrayItem.toString());
                        params.put("transactions", jsonArrayTrans.toString());
                        params.put("agent_id", agent_id);
                        return params;
                    }
                };
                queue = getQueue();
                request.setShouldCache(false);
                queue.start();
                request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(request);
            }
        }
    }

    /**
     * Reads every list it depends on up front and puts the non-empty salary check into the same
     * condition, so the in-flight flag is cleared only when there is something to send. It waits
     * on offline SSPPR, Payment and Expenses transactions and on offline employees; salaryItemList
     * holds the offline salary items fetched with empty filters.
     */
    public void submitSalary() {
        employeeList = new ArrayList<>();
        employeeList = mySQLiteHelper.fetchEmployeeList("Offline");
        SSPPRList = new ArrayList<>();
        SSPPRList = mySQLiteHelper.fetchOfflineTransactionList("SSPPR");
        paymentList = new ArrayList<>();
        paymentList = mySQLiteHelper.fetchOfflineTransactionList("Payment");
        expensesList = new ArrayList<>();
        expensesList = mySQLiteHelper.fetchOfflineTransactionList("Expenses");
        salaryList = new ArrayList<>();
        salaryList = mySQLiteHelper.fetchOfflineTransactionList("Salary");

        salaryItemList = new ArrayList<>();
        salaryItemList = mySQLiteHelper.fetchSalaryItemList("Offline", "", "", "", "");
        // Example: two salary rows and no other pending rows send one request; a single pending
        // employee row holds the salaries back even though salaryList.size() is 2.
        if (sp_update.getBoolean("isSubmitSalary", true) & SSPPRList.size() == 0 & paymentList.size() == 0 & employeeList.size() == 0 & expensesList.size() == 0 & salaryList.size() > 0) {
            ed_update.putBoolean("isSubmitSalary", false);
            ed_update.apply();

            // getParams runs later, on Volley's thread, while later calls reassign the field: the request keeps this list
            final List<TransactionModel> salaryList = this.salaryList;
            final List<SalaryItemModel> salaryItemList = this.salaryItemList;
            request = new StringRequest(Request.Method.POST, URLs.SUBMIT_SALARY, response -> {
                ed_update.putBoolean("isSubmitSalary", true);
                ed_update.apply();

                try {
                    // setUpdateMessage is called first without checking the screen, inside its own
                    // try, and again below when the main screen is current.
                    MainActivity.getInstance().setUpdateMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // trans_id pairs each local id_trans with the server's trans_id and trans_code
                    // through updateSalaryTransId.
                    setSalaryTransId(jsonObject.getString("trans_id"));
                    if (!sp_update.getBoolean("isSalary", true)) {
                        mySQLiteHelper.updateSingleColumn("salary", jsonObject.getString("update"));
                    }

                    String activity = sp_update.getString("activity", "no");
                    if (activity.equals("salary")) {
                        // When activity is "salary" the context is cast to SalaryActivity; a
                        // fragment that is neither SalaryList nor SalaryPayment is left as it is.
                        Fragment fragment = ((SalaryActivity) context).getSupportFragmentManager().findFragmentById(R.id.frameContainer);
                        if (fragment instanceof SalaryList) {
                            SalaryList.instance.showUpdatedData();
                        } else if (fragment instanceof SalaryPayment) {
                            SalaryPayment.instance.showUpdatedData();
                        }
                    }

                    // This call is inside the try, so a response that is not valid JSON stops here
                    // and no new round starts from it.
                    updateSubmit();

                    String isMainActivity = sp_update.getString("activity", "no");
                    if ("main".equals(isMainActivity)) {
                        MainActivity.getInstance().setUpdateMessage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                try {
                    ed_update.putBoolean("isSubmitSalary", true);
                    ed_update.apply();
                    String isMainActivity = sp_update.getString("activity", "no");
                    if ("main".equals(isMainActivity)) {
                        MainActivity.getInstance().setUpdateMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    JSONArray jsonArrayTrans = new JSONArray();
                    for (int i = 0; i < salaryList.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("id_trans", salaryList.get(i).getId_trans());
                            jsonObject.put("trans_date_time", salaryList.get(i).getTrans_date_time());
                            jsonObject.put("trans_by_id", salaryList.get(i).getTrans_by_id());
                            jsonObject.put("trans_by_name", salaryList.get(i).getTrans_by_name());
                            jsonObject.put("trans_by_name_bn", salaryList.get(i).getTrans_by_name_bn());
                            jsonObject.put("trans_for_name", salaryList.get(i).getTrans_for_name());
                            jsonObject.put("trans_bank_account_id", salaryList.get(i).getTrans_bank_account_id());
                            jsonObject.put("trans_bank_account_name", salaryList.get(i).getTrans_bank_account_name());
                            jsonObject.put("trans_others_specify", salaryList.get(i).getTrans_others_specify());
                            jsonObject.put("trans_payment_type", salaryList.get(i).getTrans_payment_type());
                            jsonObject.put("trans_transport", salaryList.get(i).getTrans_transport());
                            jsonObject.put("trans_labour", salaryList.get(i).getTrans_labour());
                            jsonObject.put("trans_paid_amount", salaryList.get(i).getTrans_paid_amount());
                            jsonObject.put("trans_note", salaryList.get(i).getTrans_note());
                            jsonArrayTrans.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    JSONArray jsonArrayItem = new JSONArray();
                    for (int i = 0; i < salaryItemList.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Each salary item carries its local getIdTrans under salary_id_trans,
                            // tying it to an id_trans in the transactions array.
                            jsonObject.put("salary_id_trans", salaryItemList.get(i).getIdTrans());
                            jsonObject.put("employee_id", salaryItemList.get(i).getEmployeeId());
                            jsonObject.put("employee", salaryItemList.get(i).getName());
                            jsonObject.put("designation", salaryItemList.get(i).getDesignation());
                            jsonObject.put("salary", salaryItemList.get(i).getSalary());
                            jsonObject.put("bonus", salaryItemList.get(i).getBonus());
                            jsonObject.put("note", salaryItemList.get(i).getNote());
                            jsonObject.put("month", salaryItemList.get(i).getMonth());
                            jsonObject.put("by_id", salaryItemList.get(i).getById());
                            jsonObject.put("by_name", salaryItemList.get(i).getByName());
                            jsonObject.put("by_name_bn", salaryItemList.get(i).getByNameBn());
                            jsonObject.put("created_at", salaryItemList.get(i).getCreatedAt());
                            jsonArrayItem.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    Map<String, String> params = new HashMap<>();
                    params.put("transactions", jsonArrayTrans.toString());
                    params.put("salaryItem", jsonArrayItem.toString());
                    params.put("agent_id", agent_id);
                    return params;
                }
            };
            queue = getQueue();
            request.setShouldCache(false);
            queue.start();
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }
    }

    /**
     * Uploads offline OwnerTransaction rows once no SSPPR, Payment, Expenses or Salary transaction
     * is waiting.
     */
    public void submitOwnerTransaction() {
        SSPPRList = new ArrayList<>();
        SSPPRList = mySQLiteHelper.fetchOfflineTransactionList("SSPPR");
        paymentList = new ArrayList<>();
        paymentList = mySQLiteHelper.fetchOfflineTransactionList("Payment");
        expensesList = new ArrayList<>();
        expensesList = mySQLiteHelper.fetchOfflineTransactionList("Expenses");
        salaryList = new ArrayList<>();
        salaryList = mySQLiteHelper.fetchOfflineTransactionList("Salary");
        if (sp_update.getBoolean("isSubmitOwnerTransaction", true) & SSPPRList.size() == 0 & paymentList.size() == 0 & expensesList.size() == 0 & salaryList.size() == 0) {
            ownerTransList = new ArrayList<>();
            ownerTransList = mySQLiteHelper.fetchOfflineTransactionList("OwnerTransaction");

            if (ownerTransList.size() > 0) {
                ed_update.putBoolean("isSubmitOwnerTransaction", false);
                ed_update.apply();
                request = new StringRequest(Request.Method.POST, URLs.SUBMIT_OWNER_TRANSACTION, response -> {
                    ed_update.putBoolean("isSubmitOwnerTransaction", true);
                    ed_update.apply();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // ownerTrans_id pairs each local id_trans with the server's trans_id
                        // through updateOwnerTransId.
                        setOwner_trans_id(jsonObject.getString("ownerTrans_id"));
                        if (!sp_update.getBoolean("isTransactions", true)) {
                            mySQLiteHelper.updateSingleColumn("transactions", jsonObject.getString("update"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String activity = sp_update.getString("activity", "no");
                    // The owner transaction screen is refreshed only when its name is the stored
                    // activity.
                    if ("ownerTransaction".equals(activity)) {
                        OwnerTransaction.instance.showUpdatedData();
                    }

                    updateSubmit();

                    String isMainActivity = sp_update.getString("activity", "no");
                    if ("main".equals(isMainActivity)) {
                        MainActivity.getInstance().setUpdateMessage();
                    }
                }, error -> {
                    try {
                        ed_update.putBoolean("isSubmitOwnerTransaction", true);
                        ed_update.apply();
                        String isMainActivity = sp_update.getString("activity", "no");
                        if ("main".equals(isMainActivity)) {
                            MainActivity.getInstance().setUpdateMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < ownerTransList.size(); i++) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("id_trans", ownerTransList.get(i).getId_trans());
                                jsonObject.put("trans_type", ownerTransList.get(i).getTrans_type());
                                jsonObject.put("trans_date_time", ownerTransList.get(i).getTrans_date_time());
                                jsonObject.put("trans_by_id", ownerTransList.get(i).getTrans_by_id());
                                jsonObject.put("trans_by_name", ownerTransList.get(i).getTrans_by_name());
                                jsonObject.put("trans_by_name_bn", ownerTransList.get(i).getTrans_by_name_bn());
                                jsonObject.put("trans_bank_account_id", ownerTransList.get(i).getTrans_bank_account_id());
                                jsonObject.put("trans_bank_account_name", ownerTransList.get(i).getTrans_bank_account_name());
                                jsonObject.put("trans_others_specify", ownerTransList.get(i).getTrans_others_specify());
                                jsonObject.put("trans_payment_type", ownerTransList.get(i).getTrans_payment_type());
                                jsonObject.put("trans_paid_amount", ownerTransList.get(i).getTrans_paid_amount());
                                jsonObject.put("trans_note", ownerTransList.get(i).getTrans_note());
                                jsonArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Map<String, String> params = new HashMap<>();
                        params.put("transactions", jsonArray.toString());
                        params.put("agent_id", agent_id);
                        return params;
                    }
                };
                queue = getQueue();
                request.setShouldCache(false);
                queue.start();
                request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(request);
            }
        }
    }

    /**
     * Uploads offline DW rows once no SSPPR, Payment, Expenses, Salary or OwnerTransaction row is
     * waiting, making it the last of the transaction uploads in this order.
     */
    public void submitDepositWithdraw() {
        SSPPRList = new ArrayList<>();
        SSPPRList = mySQLiteHelper.fetchOfflineTransactionList("SSPPR");
        paymentList = new ArrayList<>();
        paymentList = mySQLiteHelper.fetchOfflineTransactionList("Payment");
        expensesList = new ArrayList<>();
        expensesList = mySQLiteHelper.fetchOfflineTransactionList("Expenses");
        salaryList = new ArrayList<>();
        salaryList = mySQLiteHelper.fetchOfflineTransactionList("Salary");
        ownerTransList = new ArrayList<>();
        ownerTransList = mySQLiteHelper.fetchOfflineTransactionList("OwnerTransaction");
        dwList = new ArrayList<>();
        dwList = mySQLiteHelper.fetchOfflineTransactionList("DW");
        // Example: three DW rows with every other list empty send one request; a single pending
        // OwnerTransaction row holds them back.
        if (sp_update.getBoolean("isSubmitDW", true) & SSPPRList.size() == 0 & paymentList.size() == 0 & expensesList.size() == 0 & salaryList.size() == 0 & ownerTransList.size() == 0 & dwList.size() > 0) {
            ed_update.putBoolean("isSubmitDW", false);
            ed_update.apply();
            request = new StringRequest(Request.Method.POST, URLs.SUBMIT_DW, response -> {
                ed_update.putBoolean("isSubmitDW", true);
                ed_update.apply();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Uses setTrans_id, the same mapping with old and new balances that payments
                    // use.
                    setTrans_id(jsonObject.getString("trans_id"));
                    if (!sp_update.getBoolean("isTransactions", true)) {
                        mySQLiteHelper.updateSingleColumn("transactions", jsonObject.getString("update"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String activity = sp_update.getString("activity", "no");
                // The deposit and withdraw screen is refreshed only when activity is "bank" and
                // its instance is not null.
                if ("bank".equals(activity) && DepositWithdraw.instance != null) {
                    DepositWithdraw.instance.showUpdatedData();
                }

                updateSubmit();

                String isMainActivity = sp_update.getString("activity", "no");
                if ("main".equals(isMainActivity)) {
                    MainActivity.instance.setUpdateMessage();
                }
            }, error -> {
                try {
                    ed_update.putBoolean("isSubmitDW", true);
                    ed_update.apply();
                    String isMainActivity = sp_update.getString("activity", "no");
                    if ("main".equals(isMainActivity)) {
                        MainActivity.instance.setUpdateMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < dwList.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("id_trans", dwList.get(i).getId_trans());
                            jsonObject.put("trans_type", dwList.get(i).getTrans_type());
                            jsonObject.put("trans_date_time", dwList.get(i).getTrans_date_time());
                            jsonObject.put("trans_by_id", dwList.get(i).getTrans_by_id());
                            jsonObject.put("trans_by_name", dwList.get(i).getTrans_by_name());
                            jsonObject.put("trans_by_name_bn", dwList.get(i).getTrans_by_name_bn());
                            jsonObject.put("trans_payment_type", dwList.get(i).getTrans_payment_type());
                            jsonObject.put("trans_bank_account_id", dwList.get(i).getTrans_bank_account_id());
                            jsonObject.put("trans_bank_account_name", dwList.get(i).getTrans_bank_account_name());
                            jsonObject.put("trans_paid_amount", dwList.get(i).getTrans_paid_amount());
                            jsonObject.put("trans_note", dwList.get(i).getTrans_note());
                            // Among the transaction uploads, only DW rows send trans_unique.
                            jsonObject.put("trans_unique", dwList.get(i).getTrans_unique());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("transactions", jsonArray.toString());
                    params.put("agent_id", agent_id);
                    return params;
                }
            };
            queue = getQueue();
            request.setShouldCache(false);
            queue.start();
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }
    }

    /**
     * Gated only on its own in-flight flag, so products can go up in the same round as CSL rows.
     */
    public void submitProduct() {
        if (sp_update.getBoolean("isSubmitProduct", true)) {
            productList = new ArrayList<>();
            productList = mySQLiteHelper.fetchOfflineProductList();
            if (productList.size() > 0) {
                ed_update.putBoolean("isSubmitProduct", false);
                ed_update.apply();

                // getParams runs later, on Volley's thread, while later calls reassign the field: the request keeps this list
                final List<ProductModel> productList = this.productList;
                request = new StringRequest(Request.Method.POST, URLs.ADD_PRODUCT, response -> {
                    ed_update.putBoolean("isSubmitProduct", true);
                    ed_update.apply();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // id pairs each local id_product with the server's product_id through
                        // updateProductId.
                        setProductId(jsonObject.getString("id"));
                        if (!sp_update.getBoolean("isProduct", true)) {
                            mySQLiteHelper.updateSingleColumn("product", jsonObject.getString("update"));
                        }

                        String activity = sp_update.getString("activity", "no");
                        if (activity.equals("product")) {
                            ProductActivity.getInstance().showUpdateData();
                            ProductActivity.getInstance().setOpenFilterDialog();
                        }
                        updateSubmit();
                        String isMainActivity = sp_update.getString("activity", "no");
                        if ("main".equals(isMainActivity)) {
                            MainActivity.getInstance().setUpdateMessage();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    try {
                        ed_update.putBoolean("isSubmitProduct", true);
                        ed_update.apply();
                        String isMainActivity = sp_update.getString("activity", "no");
                        if ("main".equals(isMainActivity)) {
                            MainActivity.getInstance().setUpdateMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < productList.size(); i++) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("id_product", productList.get(i).getId_product());
                                jsonObject.put("product_name", productList.get(i).getName());
                                jsonObject.put("product_code", productList.get(i).getCode());
                                jsonObject.put("product_type", productList.get(i).getType());
                                jsonObject.put("product_brand", productList.get(i).getBrand());
                                jsonObject.put("product_category", productList.get(i).getCategory());
                                jsonObject.put("product_tp", productList.get(i).getTp());
                                jsonObject.put("product_mrp", productList.get(i).getMrp());
                                jsonObject.put("product_unit", productList.get(i).getUnit());
                                jsonObject.put("product_stock", productList.get(i).getInitial_stock());
                                jsonObject.put("product_status", productList.get(i).getStatus());
                                jsonObject.put("product_update_by", productList.get(i).getUpdate_by());
                                jsonObject.put("product_update_by_bn", productList.get(i).getUpdate_by_bn());
                                jsonObject.put("product_updated_at", productList.get(i).getUpdated_at());
                                jsonArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Map<String, String> params = new HashMap<>();
                        params.put("products", jsonArray.toString());
                        params.put("agent_id", agent_id);
                        params.put("user_id", user_id);
                        // Besides the products, the saved transaction, psh and history markers
                        // from the constructor are sent with the request.
                        params.put("trans_created_at", trans_created_at);
                        params.put("psh_created_at", psh_created_at);
                        params.put("history_created_at", history_created_at);
                        return params;
                    }
                };
                queue = getQueue();
                request.setShouldCache(false);
                queue.start();
                request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(request);
            } else {
                // With nothing pending, isSubmitProductMessage and isSubmittingProduct are set to
                // false; the in-flight flag stays true since nothing was sent.
                ed_update.putBoolean("isSubmitProductMessage", false);
                ed_update.putBoolean("isSubmittingProduct", false);
                ed_update.apply();
            }
        }
    }

    /**
     * Uploads tp changes for products that already have server ids, found through
     * fetchProductList("updateRate"), only when no new offline product is waiting.
     */
    public void submitProductRate() {
        if (sp_update.getBoolean("isSubmitProductRate", true)) {
            productList = new ArrayList<>();
            productList = mySQLiteHelper.fetchOfflineProductList();
            producRateList = new ArrayList<>();
            producRateList = mySQLiteHelper.fetchProductList("updateRate");

            // Example: no offline products and three rate changes send one request; one offline
            // product makes the first test false and the rates wait.
            if (productList.size() == 0 & producRateList.size() > 0) {

                // a local, not the field: submitSms reads the field for its own requests
                final String unique = MainHelper.get_now(context, "created_at");

                ed_update.putBoolean("isSubmitProductRate", false);
                ed_update.apply();

                // getParams runs later, on Volley's thread, while later calls reassign the field: the request keeps this list
                final List<ProductModel> producRateList = this.producRateList;
                request = new StringRequest(Request.Method.POST, URLs.UPDATE_PRODUCT_RATE, response -> {
                    ed_update.putBoolean("isSubmitProductRate", true);
                    ed_update.apply();

                    // Any response containing "success" marks the rates synced through
                    // updateProductStatus; a response of any kind chains updateSubmit, while an
                    // error only frees the flag.
                    if (response.contains("success")) {
                        mySQLiteHelper.updateProductStatus();
                    }
                    updateSubmit();
                }, error -> {
                    ed_update.putBoolean("isSubmitProductRate", true);
                    ed_update.apply();
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < producRateList.size(); i++) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("product_id", producRateList.get(i).getProduct_id());
                                jsonObject.put("product_tp", producRateList.get(i).getTp());
                                jsonArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Map<String, String> params = new HashMap<>();
                        params.put("products", jsonArray.toString());
                        params.put("agent_id", agent_id);
                        params.put("user_id", user_id);
                        params.put("user_name", user_name);
                        params.put("user_name_bn", user_name_bn);
                        // unique is the timestamp taken once when this request was built, so a
                        // resend of the same request carries the same value.
                        params.put("unique", unique);
                        return params;
                    }
                };
                queue = getQueue();
                request.setShouldCache(false);
                queue.start();
                request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(request);
            }
        }
    }

    /**
     * Uploads offline CSL rows; gated only on its own flag and on there being rows, which lets it
     * run before the transaction uploads that wait on it.
     */
    public void submitCSL() {
        cslList = new ArrayList<>();
        cslList = mySQLiteHelper.fetchCslList("All_Offline");
        if (sp_update.getBoolean("isSubmitCSL", true) & cslList.size() > 0) {
            ed_update.putBoolean("isSubmitCSL", false);
            ed_update.apply();
            // getParams runs later, on Volley's thread, while later calls reassign the field: the request keeps this list
            final List<CSLModel> cslList = this.cslList;
            request = new StringRequest(Request.Method.POST, URLs.SUBMIT_CSL, response -> {
                ed_update.putBoolean("isSubmitCSL", true);
                ed_update.apply();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // csl_id pairs each local id_csl with the server's csl_id and csl_code through
                    // updateCslId.
                    setCslId(jsonObject.getString("csl_id"));
                    String activity = sp_update.getString("activity", "no");
                    switch (activity) {
                        case "customer":
                            CustomerActivity.getInstance().showUpdateData();
                            CustomerActivity.getInstance().setToolbarMenu();
                            break;
                        case "supplier":
                            SupplierActivity.getInstance().showUpdateData();
                            SupplierActivity.getInstance().setToolbarMenu();
                            break;
                        case "lender":
                            LenderActivity.getInstance().showUpdateData();
                            LenderActivity.getInstance().setToolbarMenu();
                            break;
                    }
                    // The csl marker advances only when isCSL is false, after the screens have
                    // been refreshed.
                    if (!sp_update.getBoolean("isCSL", true)) {
                        mySQLiteHelper.updateSingleColumn("csl", jsonObject.getString("update"));
                    }
                    updateSubmit();
                    String isMainActivity = sp_update.getString("activity", "no");
                    if ("main".equals(isMainActivity)) {
                        MainActivity.getInstance().setUpdateMessage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                try {
                    ed_update.putBoolean("isSubmitCSL", true);
                    ed_update.apply();
                    String isMainActivity = sp_update.getString("activity", "no");
                    if ("main".equals(isMainActivity)) {
                        MainActivity.getInstance().setUpdateMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < cslList.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("id_csl", cslList.get(i).getId_csl());
                            jsonObject.put("csl_type", cslList.get(i).getType());
                            jsonObject.put("csl_name", cslList.get(i).getName());
                            jsonObject.put("csl_address", cslList.get(i).getAddress());
                            jsonObject.put("csl_mobile", cslList.get(i).getMobile());
                            jsonObject.put("csl_balance", cslList.get(i).getInitialBalance());
                            jsonObject.put("csl_discount", cslList.get(i).getDiscount());
                            jsonObject.put("csl_sms", cslList.get(i).getSms());
                            jsonObject.put("csl_by", cslList.get(i).getBy());
                            jsonObject.put("csl_by_bn", cslList.get(i).getBy_bn());
                            jsonObject.put("csl_updated_at", cslList.get(i).getUpdated_at());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("csl", jsonArray.toString());
                    params.put("agent_id", agent_id);
                    params.put("user_id", user_id);
                    return params;
                }
            };
            queue = getQueue();
            request.setShouldCache(false);
            queue.start();
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }
    }

    /**
     * Uploads offline TBC rows, gated only on its own flag and on there being rows.
     */
    public void submitTBC() {
        tbcList = new ArrayList<>();
        tbcList = mySQLiteHelper.fetchOfflineTbcList();
        if (sp_update.getBoolean("isSubmitTBC", true) & tbcList.size() > 0) {
            ed_update.putBoolean("isSubmitTBC", false);
            ed_update.apply();
            // getParams runs later, on Volley's thread, while later calls reassign the field: the request keeps this list
            final List<TBCModel> tbcList = this.tbcList;
            request = new StringRequest(Request.Method.POST, URLs.SUBMIT_TBC, response -> {
                ed_update.putBoolean("isSubmitTBC", true);
                ed_update.apply();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // tbc_id pairs each local id_tbc with the server's tbc_id through updateTbcId.
                    setTbcId(jsonObject.getString("tbc_id"));
                    if (!sp_update.getBoolean("isTBC", true)) {
                        mySQLiteHelper.updateSingleColumn("tbc", jsonObject.getString("update"));
                    }

                    String activity = sp_update.getString("activity", "no");
                    if (activity.equals("initial")) {
                        Fragment fragment = ((InitialActivity) context).getSupportFragmentManager().findFragmentById(R.id.frameContainer);
                        if (fragment instanceof MngBrand) {
                            MngBrand.getInstance().showUpdatedData();
                        } else if (fragment instanceof MngCategory) {
                            MngCategory.getInstance().showUpdatedData();
                        } else {
                            MngType.getInstance().showUpdatedData();
                        }
                    }
                    updateSubmit();
                    String isMainActivity = sp_update.getString("activity", "no");
                    if ("main".equals(isMainActivity)) {
                        MainActivity.getInstance().setUpdateMessage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                try {
                    ed_update.putBoolean("isSubmitTBC", true);
                    ed_update.apply();
                    String isMainActivity = sp_update.getString("activity", "no");
                    if ("main".equals(isMainActivity)) {
                        MainActivity.getInstance().setUpdateMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < tbcList.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("id_tbc", tbcList.get(i).getId_tbc());
                            jsonObject.put("tbc_name", tbcList.get(i).getTbc_name());
                            jsonObject.put("tbc_type", tbcList.get(i).getTbc_type());
                            jsonObject.put("tbc_updated_at", tbcList.get(i).getTbc_updated_at());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("tbc", jsonArray.toString());
                    params.put("agent_id", agent_id);
                    params.put("user_id", user_id);
                    // The user's names go with the rows; they come from the constructor's snapshot
                    // of the preferences.
                    params.put("user_name", user_name);
                    params.put("user_name_bn", user_name_bn);
                    return params;
                }
            };
            queue = getQueue();
            request.setShouldCache(false);
            queue.start();
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }
    }

    /**
     * Uploads the ids of history rows marked seen offline and, on success, sets each of those rows
     * to status "1" locally.
     */
    public void submitOfflineSeenHistory() {
        historyList = new ArrayList<>();
        historyList = mySQLiteHelper.fetchHistory("OfflineSeen", "0");
        if (sp_update.getBoolean("isSubmitHistory", true) & historyList.size() > 0) {
            ed_update.putBoolean("isSubmitHistory", false);
            ed_update.apply();
            // getParams runs later, on Volley's thread, while later calls reassign the field: the request keeps this list
            final List<HistoryModel> historyList = this.historyList;
            request = new StringRequest(Request.Method.POST, URLs.SUBMIT_OFFLINE_HISTORY, response -> {
                ed_update.putBoolean("isSubmitHistory", true);
                ed_update.apply();

                // equals, not contains: any other response text, even with added whitespace,
                // leaves the rows unchanged, and they are sent again in a later round.
                if (response.equals("success")) {
                    for (int i = 0; i < historyList.size(); i++) {
                        mySQLiteHelper.updateHistoryStatus(historyList.get(i).getHistory_id(), "1");
                    }
                }
                updateSubmit();
                String isMainActivity = sp_update.getString("activity", "no");
                if ("main".equals(isMainActivity)) {
                    MainActivity.getInstance().setUpdateMessage();
                }
            }, error -> {
                try {
                    ed_update.putBoolean("isSubmitHistory", true);
                    ed_update.apply();
                    String isMainActivity = sp_update.getString("activity", "no");
                    if ("main".equals(isMainActivity)) {
                        MainActivity.getInstance().setUpdateMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < historyList.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("history_id", historyList.get(i).getHistory_id());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Map<String, String> params = new HashMap<>();
                    // Only the history ids are sent; unlike the other uploads, no agent_id goes
                    // with them.
                    params.put("history", jsonArray.toString());
                    return params;
                }
            };
            queue = getQueue();
            request.setShouldCache(false);
            queue.start();
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }
    }

    /**
     * Uploads offline employee rows, gated only on its own flag and on there being rows.
     */
    public void submitEmployee() {
        employeeList = new ArrayList<>();
        employeeList = mySQLiteHelper.fetchEmployeeList("Offline");
        if (sp_update.getBoolean("isSubmitEmployee", true) & employeeList.size() > 0) {
            ed_update.putBoolean("isSubmitEmployee", false);
            ed_update.apply();

            // getParams runs later, on Volley's thread, while later calls reassign the field: the request keeps this list
            final List<EmployeeModel> employeeList = this.employeeList;
            request = new StringRequest(Request.Method.POST, URLs.SUBMIT_EMPLOYEE, response -> {
                ed_update.putBoolean("isSubmitEmployee", true);
                ed_update.apply();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // employee_id pairs each local id_employee with the server's employee_id and
                    // employee_code through updateEmployeeId.
                    setEmployeeId(jsonObject.getString("employee_id"));
                    if (!sp_update.getBoolean("isEmployee", true)) {
                        mySQLiteHelper.updateSingleColumn("employee", jsonObject.getString("update"));
                    }
                    String activity = sp_update.getString("activity", "no");
                    if (activity.equals("employee")) {
                        EmployeeActivity.instance.showUpdatedData();
                    }
                    updateSubmit();
                    String isMainActivity = sp_update.getString("activity", "no");
                    if ("main".equals(isMainActivity)) {
                        MainActivity.getInstance().setUpdateMessage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                try {
                    ed_update.putBoolean("isSubmitEmployee", true);
                    ed_update.apply();
                    String isMainActivity = sp_update.getString("activity", "no");
                    if ("main".equals(isMainActivity)) {
                        MainActivity.getInstance().setUpdateMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < employeeList.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("id_employee", employeeList.get(i).getId_employee());
                            jsonObject.put("employee_name", employeeList.get(i).getEmployee_name());
                            jsonObject.put("employee_designation", employeeList.get(i).getEmployee_designation());
                            jsonObject.put("employee_salary", employeeList.get(i).getEmployee_salary());
                            jsonObject.put("employee_balance", employeeList.get(i).getEmployee_initial_balance());
                            jsonObject.put("employee_by", employeeList.get(i).getEmployee_by());
                            jsonObject.put("employee_by_bn", employeeList.get(i).getEmployee_by_bn());
                            jsonObject.put("employee_created_at", employeeList.get(i).getEmployee_created_at());
                            jsonObject.put("employee_updated_at", employeeList.get(i).getEmployee_updated_at());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("employee", jsonArray.toString());
                    params.put("agent_id", agent_id);
                    params.put("user_id", user_id);
                    return params;
                }
            };
            queue = getQueue();
            request.setShouldCache(false);
            queue.start();
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }
    }

    /**
     * Sends at most one SMS per call, for row 0 of fetchTransactionListForSms, and only while no
     * SSPPR or Payment transaction is still offline. The message is assembled from fixed label
     * strings and formatted amounts, its length sets the part count and smsValue, and then the
     * agent balance and the row's status choose one path: send and record, record only, report to
     * UPDATE_TRANS_SMS, or leave the row.
     */
    public void submitSms() {
        SSPPRList = new ArrayList<>();
        SSPPRList = mySQLiteHelper.fetchOfflineTransactionList("SSPPR");
        paymentList = new ArrayList<>();
        paymentList = mySQLiteHelper.fetchOfflineTransactionList("Payment");
        transactionList = new ArrayList<>();
        transactionList = mySQLiteHelper.fetchTransactionListForSms();
        // agent_balance is stored as text; a value that does not parse throws
        // NumberFormatException here, before any flag changes.
        agent_balance = Double.parseDouble(sp_userInfo.getString("agent_balance", "0"));
        // isSendingSms is the in-flight flag; submitSmsToDb, updateTransSms or the low-balance
        // branch below set it back, so the shared SMS fields stay fixed while one message is being
        // handled.
        if (sp_update.getBoolean("isSendingSms", true) & SSPPRList.size() == 0 & paymentList.size() == 0 & transactionList.size() > 0) {
            ed_update.putBoolean("isSendingSms", false);
            ed_update.apply();

            String totalItem = "";
            String total_net_bill;
            // Interest below 1 is left out of the message: "0.5" gives an empty string, while "20"
            // gives a label, the formatted amount and a newline.
            String transInterest = Double.parseDouble(transactionList.get(0).getTrans_interest()) < 1 ? "" : "\u09ae\u09c1\u09a8\u09be\u09ab\u09be/\u09b8\u09c1\u09a6 " + MainHelper.formatter("regular", -1, transactionList.get(0).getTrans_interest()) + "\n";

            // The discount line follows the same rule, so a discount below 1 adds nothing.
            String transDiscount = Double.parseDouble(transactionList.get(0).getTrans_discount()) < 1 ? "" : "\u099b\u09be\u09dc " + MainHelper.formatter("regular", -1, transactionList.get(0).getTrans_discount()) + "\n";

            // Only Sales and SalesReturn rows get a sub-total line, each with its own label; every
            // other type leaves totalItem empty.
            switch (transactionList.get(0).getTrans_type()) {
                case "Sales":
                    totalItem = "\u09ae\u09c2\u09b2\u09cd\u09af " + MainHelper.formatter("regular", -1, transactionList.get(0).getTrans_sub_total()) + "\n";
                    break;
                case "SalesReturn":
                    totalItem = "\u09ab\u09c7\u09b0\u09a4 \u09ae\u09c2\u09b2\u09cd\u09af " + MainHelper.formatter("regular", -1, transactionList.get(0).getTrans_sub_total()) + "\n";
                    break;
            }

            String transPaidAmount;
            // The six payment-bearing types fall into two groups of three, each group with one
            // label. A zero paid amount prints nothing, and any type outside both groups prints
            // nothing.
            switch (transactionList.get(0).getTrans_type()) {
                case "LP_Payment":
                case "SalesReturn":
                case "CP_Payment":
                    if (Double.parseDouble(transactionList.get(0).getTrans_paid_amount()) == 0) {
                        transPaidAmount = "";
                    } else {
                        transPaidAmount = "\u0997\u09cd\u09b0\u09b9\u09a3 " + MainHelper.formatter("regular", -1, transactionList.get(0).getTrans_paid_amount()) + "\n";
                    }
                    break;
                case "LR_Payment":
                case "Sales":
                case "CR_Payment":
                    if (Double.parseDouble(transactionList.get(0).getTrans_paid_amount()) == 0) {
                        transPaidAmount = "";
                    } else {
                        transPaidAmount = "\u099c\u09ae\u09be " + MainHelper.formatter("regular", -1, transactionList.get(0).getTrans_paid_amount()) + "\n";
                    }
                    break;
                default:
                    transPaidAmount = "";
                    break;
            }

            // A negative new balance is printed as its absolute value under a different label:
            // -250 becomes String.valueOf(250.0), which is "250.0", before formatting; zero or
            // positive balances print as stored.
            if (Double.parseDouble(transactionList.get(0).getTrans_for_balance_new()) < 0) {
                total_net_bill = "\u09ae\u09cb\u099f \u0985\u0997\u09cd\u09b0\u09bf\u09ae " + MainHelper.formatter("regular", -1, String.valueOf(Double.parseDouble(transactionList.get(0).getTrans_for_balance_new()) * -1)) + "\n";
            } else {
                total_net_bill = "\u09ae\u09cb\u099f \u09ac\u09be\u0995\u09bf " + MainHelper.formatter("regular", -1, transactionList.get(0).getTrans_for_balance_new()) + "\n";
            }

            by_id = transactionList.get(0).getTrans_by_id();
            by_name = transactionList.get(0).getTrans_by_name();
            by_name_bn = transactionList.get(0).getTrans_by_name_bn();
            // Whitespace and hyphens are removed from the number before sending: "01 23-45"
            // becomes "012345".
            mobile = transactionList.get(0).getTrans_for_mobile().replaceAll("[\\s-]+", "");
            for_name = transactionList.get(0).getTrans_for_name();
            address = transactionList.get(0).getTrans_for_address();
            // unique and trx_id are fields because the follow-up requests in submitSmsToDb and
            // updateTransSms read them when their own parameters are built.
            unique = transactionList.get(0).getTrans_unique();
            trx_id = transactionList.get(0).getTrans_id();
            status = transactionList.get(0).getTrans_sms();
            trans_date_time = transactionList.get(0).getTrans_date_time();

            // The date line comes first, then the optional lines, then the sender name. Each
            // optional part carries its own trailing newline, so a part that is left out leaves no
            // blank line.
            message = MainHelper.dateForSms(context, trans_date_time) + "\n" + totalItem + transInterest + transDiscount + transPaidAmount + total_net_bill + agent_sms_sender;
            // One SMS part per 70 characters
            String message_count = message.replaceAll("\n", " ");
            // Newlines count as one character each after becoming spaces. 141 characters give
            // ceil(141 / 70) = 3 parts, and with sms_rate "0.5" smsValue becomes 1.5.
            int itemCount = (int) Math.ceil((double) message_count.length() / 70);
            smsValue = itemCount * Double.parseDouble(sms_rate);

            // Above a balance of 0.5, a status containing "3" skips sending and only retries the
            // record step, because submitSmsToDb writes "3" when that step fails; any other status
            // sends the SMS first.
            if (agent_balance > 0.5) {
                if (status.contains("3")) {
                    submitSmsToDb();
                } else {
                    // A local request and a local queue variable are used, so the request field
                    // keeps its last value; the local queue is the same instance getQueue stores.
                    StringRequest request = new StringRequest(Request.Method.POST, URLs.SMS_URL, response -> {
                        // A capitalised "Success" is looked for here, while submitSmsToDb and
                        // updateTransSms look for a lowercase "success".
                        if (response.contains("Success")) {
                            submitSmsToDb();
                        } else {
                            updateTransSms();
                        }
                    }, error -> {
                        updateTransSms();
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("mobile", mobile);
                            params.put("message", message);
                            params.put("user_mobile", user_mobile);
                            // The stored mobile and password of the signed-in user go with each
                            // SMS request.
                            params.put("user_password", user_password);
                            params.put("unique", unique);
                            return params;
                        }
                    };
                    RequestQueue queue = getQueue();
                    request.setShouldCache(false);
                    queue.start();
                    request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    queue.add(request);
                }
            } else {
                // At 0.5 or less, a status containing "2" is reported through updateTransSms; any
                // other row is left as it is and the flag freed, so the same row comes up first
                // again on a later call.
                if (status.contains("2")) {
                    updateTransSms();
                } else {
                    ed_update.putBoolean("isSendingSms", true);
                    ed_update.apply();
                }
            }
        }
    }

    /**
     * Records the sent message and its charge on the server. A response containing "success" sets
     * the row to status "4", anything else or an error sets "3", and a "3" makes the next
     * submitSms skip sending and retry only this record. The flag is freed on every path.
     */
    public void submitSmsToDb() {
        StringRequest request = new StringRequest(Request.Method.POST, URLs.SUBMIT_SMS, response -> {
            ed_update.putBoolean("isSendingSms", true);
            ed_update.apply();
            if (response.contains("success")) {
                mySQLiteHelper.updateTransSms("4", trx_id);
            } else {
                mySQLiteHelper.updateTransSms("3", trx_id);
            }
        }, error -> {
            ed_update.putBoolean("isSendingSms", true);
            ed_update.apply();
            mySQLiteHelper.updateTransSms("3", trx_id);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id", agent_id);
                // The transaction's by_id, not the helper's user_id, is sent as user_id.
                params.put("user_id", by_id);
                params.put("at_msg_body", message);
                // smsValue is sent as the text of the double, so 1.5 becomes "1.5".
                params.put("at_amount", String.valueOf(smsValue));
                params.put("user_name", by_name);
                params.put("user_name_bn", by_name_bn);
                params.put("at_msg_to", for_name);
                params.put("at_msg_to_address", address);
                params.put("at_unique", unique);
                return params;
            }
        };
        RequestQueue queue = getQueue();
        request.setShouldCache(false);
        queue.start();
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Reports trans_id to the server without sending an SMS. A response containing "success" sets
     * the local row to status "1"; any other response or an error only frees the flag and leaves
     * the status as it was.
     */
    public void updateTransSms() {
        StringRequest request = new StringRequest(Request.Method.POST, URLs.UPDATE_TRANS_SMS, response -> {
            ed_update.putBoolean("isSendingSms", true);
            ed_update.apply();
            if (response.contains("success")) {
                mySQLiteHelper.updateTransSms("1", trx_id);
            }
        }, error -> {
            ed_update.putBoolean("isSendingSms", true);
            ed_update.apply();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id", agent_id);
                params.put("trans_id", trx_id);
                return params;
            }
        };
        RequestQueue queue = getQueue();
        request.setShouldCache(false);
        queue.start();
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Merges users by id instead of replacing the table: each server row deletes the local row
     * with the same user_id, and all parsed rows are inserted after the loop. Parsing and deleting
     * share one loop, so an error on a later element leaves earlier users deleted and none
     * re-added.
     */
    public void setUser(String data) {
        userList = new ArrayList<>();
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                UserModel newItem = new UserModel(
                        jsonobject.getString("user_id"),
                        jsonobject.getString("user_name"),
                        jsonobject.getString("user_name_bn"),
                        jsonobject.getString("user_mobile"),
                        jsonobject.getString("user_password"),
                        jsonobject.getString("user_type"),
                        jsonobject.getString("user_agent_id"),
                        jsonobject.getString("user_balance"),
                        jsonobject.getString("user_status"),
                        jsonobject.getString("user_permissions"),
                        jsonobject.getString("user_printer"),
                        jsonobject.getString("user_entry_by"),
                        jsonobject.getString("user_entry_by_bn"),
                        jsonobject.getString("user_created_at"),
                        jsonobject.getString("user_updated_at"));

                userList.add(newItem);
                mySQLiteHelper.deleteOfflineData("tbl_user", "user_id", jsonobject.getString("user_id"));
            }
            for (int i = 0; i < userList.size(); i++) {
                mySQLiteHelper.addUserList(userList.get(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes all local items of each incoming exp_trans_id and then inserts the incoming items.
     * Collecting first matters: several items of one transaction delete the same group again and
     * again, which would remove items already inserted if inserts ran inside the same loop.
     */
    public void setExpenses(String data) {
        expensesItemList = new ArrayList<>();
        try {
            JSONArray jsonarray = new JSONArray(data);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                ExpensesItemModel newItem = new ExpensesItemModel(
                        jsonobject.getString("exp_id"),
                        jsonobject.getString("exp_trans_id"),
                        jsonobject.getString("exp_item"),
                        jsonobject.getString("exp_amount"),
                        jsonobject.getString("exp_created_at")
                );
                expensesItemList.add(newItem);
                mySQLiteHelper.deleteOfflineData("tbl_expenses", "exp_trans_id", jsonobject.getString("exp_trans_id"));
            }
            for (int i = 0; i < expensesItemList.size(); i++) {
                mySQLiteHelper.addExpensesList(expensesItemList.get(i), 0L);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike most merge methods, this one deletes and inserts in the same pass, one delete per
     * incoming trans_id followed by its insert, so an array that repeats a trans_id keeps only its
     * last copy. All rows are parsed before any delete, so a parse error changes nothing.
     */
    public void setTransactions(String data) {
        transactionList = new ArrayList<>();
        try {
            JSONArray jsonarray = new JSONArray(data);
            for (int i = 0; i < jsonarray.length(); i++) {
                TransactionModel newItem;
                JSONObject jsonobject = jsonarray.getJSONObject(i);

                // trans_id and trans_for_id are each passed twice to the model constructor.
                newItem = new TransactionModel(
                        jsonobject.getString("trans_id"),
                        jsonobject.getString("trans_id"),
                        jsonobject.getString("trans_type"),
                        jsonobject.getString("trans_date_time"),
                        jsonobject.getString("trans_code"),
                        jsonobject.getString("trans_by_id"),

                        jsonobject.getString("trans_by_name"),
                        jsonobject.getString("trans_by_name_bn"),
                        jsonobject.getString("trans_by_balance"),
                        jsonobject.getString("trans_payment_type"),
                        jsonobject.getString("trans_bank_account_id"),

                        jsonobject.getString("trans_bank_account_name"),
                        jsonobject.getString("trans_bank_balance"),
                        jsonobject.getString("trans_others_balance"),
                        jsonobject.getString("trans_others_specify"),
                        jsonobject.getString("trans_for_id"),

                        jsonobject.getString("trans_for_id"),
                        jsonobject.getString("trans_for_code"),
                        jsonobject.getString("trans_for_name"),
                        jsonobject.getString("trans_for_address"),
                        jsonobject.getString("trans_for_mobile"),

                        jsonobject.getString("trans_for_balance_old"),
                        jsonobject.getString("trans_for_balance_new"),
                        jsonobject.getString("trans_sub_total"),
                        jsonobject.getString("trans_vat"),
                        jsonobject.getString("trans_discount"),

                        jsonobject.getString("trans_transport"),
                        jsonobject.getString("trans_labour"),
                        jsonobject.getString("trans_interest"),
                        jsonobject.getString("trans_total"),
                        jsonobject.getString("trans_paid_amount"),

                        jsonobject.getString("trans_note"),
                        jsonobject.getString("trans_sms"),
                        jsonobject.getString("trans_created_at"),
                        jsonobject.getString("trans_unique")
                );
                transactionList.add(newItem);
            }

            for (int i = 0; i < transactionList.size(); i++) {
                mySQLiteHelper.deleteOfflineData("tbl_transaction", "trans_id", transactionList.get(i).getTrans_id());
                mySQLiteHelper.addTransactionList(transactionList.get(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each deleted_item_id removes the local transaction with that server trans_id; a parse error
     * stops the loop, and deletions done before it remain.
     */
    public void setTransDeleted_id(String data) {
        try {
            JSONArray jsonarray = new JSONArray(data);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                mySQLiteHelper.deleteOfflineData("tbl_transaction", "trans_id", jsonobject.getString("deleted_item_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each deleted id removes both the transaction and every expense item under that exp_trans_id.
     */
    public void setExpDeleted_id(String data) {
        try {
            JSONArray jsonarray = new JSONArray(data);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                mySQLiteHelper.deleteOfflineData("tbl_transaction", "trans_id", jsonobject.getString("deleted_item_id"));
                mySQLiteHelper.deleteOfflineData("tbl_expenses", "exp_trans_id", jsonobject.getString("deleted_item_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each deleted id removes both the transaction and its psh rows.
     */
    public void setPshDeleted_id(String data) {
        try {
            JSONArray jsonarray = new JSONArray(data);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                mySQLiteHelper.deleteOfflineData("tbl_transaction", "trans_id", jsonobject.getString("deleted_item_id"));
                mySQLiteHelper.deleteOfflineData("tbl_product_stock_history", "psh_trans_id", jsonobject.getString("deleted_item_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the local product with each incoming product_id during parsing, then inserts all
     * parsed rows; product_id and product_stock are each passed twice, and product_qr is taken
     * only from the server.
     */
    public void setProduct(String data) {
        productList = new ArrayList<>();
        try {
            JSONArray jsonarray = new JSONArray(data);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                ProductModel newItem = new ProductModel(
                        jsonobject.getString("product_id"),
                        jsonobject.getString("product_id"),
                        jsonobject.getString("product_name"),
                        jsonobject.getString("product_code"),
                        jsonobject.getString("product_type"),

                        jsonobject.getString("product_brand"),
                        jsonobject.getString("product_category"),
                        jsonobject.getString("product_tp"),
                        jsonobject.getString("product_mrp"),
                        jsonobject.getString("product_unit"),

                        jsonobject.getString("product_stock"),
                        jsonobject.getString("product_stock"),
                        jsonobject.getString("product_status"),
                        jsonobject.getString("product_qr"),
                        jsonobject.getString("product_update_by"),

                        jsonobject.getString("product_update_by_bn"),
                        jsonobject.getString("product_updated_at")
                );
                productList.add(newItem);
                mySQLiteHelper.deleteOfflineData("tbl_product", "product_id", jsonobject.getString("product_id"));
            }
            for (int i = 0; i < productList.size(); i++) {
                mySQLiteHelper.addProductList(productList.get(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Several psh rows share one psh_trans_id, so all deletes run during parsing and all inserts
     * after it, as in setExpenses; psh_trans_id and psh_for_id are each passed twice.
     */
    public void setPsh(String data) {
        pshList = new ArrayList<>();
        try {
            JSONArray jsonarray = new JSONArray(data);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                PshModel newItem = new PshModel(
                        jsonobject.getString("psh_trans_id"),
                        jsonobject.getString("psh_trans_id"),
                        jsonobject.getString("psh_for_id"),
                        jsonobject.getString("psh_for_id"),

                        jsonobject.getString("psh_type"),
                        jsonobject.getString("psh_product_id"),
                        jsonobject.getString("psh_product_name"),
                        jsonobject.getString("psh_product_code"),
                        jsonobject.getString("psh_product_type"),

                        jsonobject.getString("psh_product_brand"),
                        jsonobject.getString("psh_product_category"),
                        jsonobject.getString("psh_product_quantity"),
                        jsonobject.getString("psh_product_quantity_bonus"),
                        jsonobject.getString("psh_product_unit"),

                        jsonobject.getString("psh_product_tp"),
                        jsonobject.getString("psh_product_value"),
                        jsonobject.getString("psh_product_new_stock"),
                        jsonobject.getString("psh_date_time"),
                        jsonobject.getString("psh_created_at")
                );
                pshList.add(newItem);
                mySQLiteHelper.deleteOfflineData("tbl_product_stock_history", "psh_trans_id", jsonobject.getString("psh_trans_id"));
            }
            for (int i = 0; i < pshList.size(); i++) {
                mySQLiteHelper.addPshList(pshList.get(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces local history rows by history_id with the server's copies, including their status,
     * so seen marks made offline must be uploaded first, which updateHistory's gate ensures.
     */
    public void setHistory(String data) {
        historyList = new ArrayList<>();
        try {
            JSONArray jsonarray = new JSONArray(data);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                HistoryModel newItem = new HistoryModel(
                        jsonobject.getString("history_id"),
                        jsonobject.getString("history_type"),
                        jsonobject.getString("history_by"),

                        jsonobject.getString("history_by_bn"),
                        jsonobject.getString("history_by_id"),
                        jsonobject.getString("history_status"),
                        jsonobject.getString("history_deleted_item_id"),
                        jsonobject.getString("history_old_col_1"),

                        jsonobject.getString("history_old_col_2"),
                        jsonobject.getString("history_old_col_3"),
                        jsonobject.getString("history_old_col_4"),
                        jsonobject.getString("history_old_col_5"),

                        jsonobject.getString("history_old_col_6"),
                        jsonobject.getString("history_old_col_7"),
                        jsonobject.getString("history_old_col_8"),
                        jsonobject.getString("history_old_col_9"),

                        jsonobject.getString("history_old_col_10"),
                        jsonobject.getString("history_new_col_1"),
                        jsonobject.getString("history_new_col_2"),
                        jsonobject.getString("history_new_col_3"),

                        jsonobject.getString("history_new_col_4"),
                        jsonobject.getString("history_new_col_5"),
                        jsonobject.getString("history_new_col_6"),
                        jsonobject.getString("history_new_col_7"),

                        jsonobject.getString("history_new_col_8"),
                        jsonobject.getString("history_new_col_9"),
                        jsonobject.getString("history_new_col_10"),
                        jsonobject.getString("history_created_at")
                );
                historyList.add(newItem);
                mySQLiteHelper.deleteOfflineData("tbl_history", "history_id", jsonobject.getString("history_id"));
            }
            for (int i = 0; i < historyList.size(); i++) {
                mySQLiteHelper.addHistoryList(historyList.get(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each incoming csl_id locally and re-inserts it; csl_id and csl_balance are each
     * passed twice, filling both slots of the model from server values.
     */
    public void setCSL(String data) {
        cslList = new ArrayList<>();
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                CSLModel newItem = new CSLModel(
                        jsonobject.getString("csl_id"),
                        jsonobject.getString("csl_id"),
                        jsonobject.getString("csl_type"),
                        jsonobject.getString("csl_code"),

                        jsonobject.getString("csl_name"),
                        jsonobject.getString("csl_address"),
                        jsonobject.getString("csl_mobile"),
                        jsonobject.getString("csl_balance"),
                        jsonobject.getString("csl_balance"),

                        jsonobject.getString("csl_discount"),
                        jsonobject.getString("csl_sms"),
                        jsonobject.getString("csl_status"),
                        jsonobject.getString("csl_image"),
                        jsonobject.getString("csl_by"),
                        jsonobject.getString("csl_by_bn"),
                        jsonobject.getString("csl_updated_at")
                );
                cslList.add(newItem);
                mySQLiteHelper.deleteOfflineData("tbl_csl", "csl_id", jsonobject.getString("csl_id"));
            }
            for (int i = 0; i < cslList.size(); i++) {
                mySQLiteHelper.addCSLList(cslList.get(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * id_csl is the local id that submitCSL sent; each pair gives that row its server csl_id and
     * csl_code.
     */
    public void setCslId(String data) {
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                mySQLiteHelper.updateCslId(
                        jsonobject.getString("id_csl"),
                        jsonobject.getString("csl_id"),
                        jsonobject.getString("csl_code")
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each deleted_item_id removes the local CSL row with that server csl_id.
     */
    public void setCslDeletedId(String data) {
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                mySQLiteHelper.deleteOfflineData("tbl_csl", "csl_id", jsonobject.getString("deleted_item_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * id_product is the local id that submitProduct sent; each pair gives that row its server
     * product_id.
     */
    public void setProductId(String data) {
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                mySQLiteHelper.updateProductId(
                        jsonobject.getString("id_product"),
                        jsonobject.getString("product_id")
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * psh_id_trans is the local id that submitSSPPR sent; each entry also carries the server's
     * trans_code and the old and new balances.
     */
    public void setPsh_trans_id(String data) {
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                mySQLiteHelper.updatePshTransId(
                        jsonobject.getString("psh_id_trans"),
                        jsonobject.getString("psh_trans_id"),
                        jsonobject.getString("trans_code"),
                        jsonobject.getString("old_balance"),
                        jsonobject.getString("new_balance")
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by submitPayment and submitDepositWithdraw: each local id_trans gets its server
     * trans_id and the old and new balances.
     */
    public void setTrans_id(String data) {
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                mySQLiteHelper.updateTransId(
                        jsonobject.getString("id_trans"),
                        jsonobject.getString("trans_id"),
                        jsonobject.getString("old_balance"),
                        jsonobject.getString("new_balance")
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * item_id_trans is the local id that submitExpenses sent with each item; each pair gives those
     * items the server's exp_trans_id.
     */
    public void setExp_trans_id(String data) {
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                mySQLiteHelper.updateExpTransId(
                        jsonobject.getString("item_id_trans"),
                        jsonobject.getString("exp_trans_id")
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each local id_trans sent by submitOwnerTransaction gets its server trans_id; no balances
     * come back for these rows.
     */
    public void setOwner_trans_id(String data) {
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                mySQLiteHelper.updateOwnerTransId(
                        jsonobject.getString("id_trans"),
                        jsonobject.getString("trans_id")
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each incoming tbc_id locally and re-inserts it; tbc_id is passed twice.
     */
    public void setTBC(String data) {
        tbcList = new ArrayList<>();
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                TBCModel newItem = new TBCModel(
                        jsonobject.getString("tbc_id"),
                        jsonobject.getString("tbc_id"),
                        jsonobject.getString("tbc_name"),
                        jsonobject.getString("tbc_type"),
                        jsonobject.getString("tbc_updated_at")
                );
                tbcList.add(newItem);
                mySQLiteHelper.deleteOfflineData("tbl_tbc", "tbc_id", jsonobject.getString("tbc_id"));
            }
            for (int i = 0; i < tbcList.size(); i++) {
                mySQLiteHelper.addTBCList(tbcList.get(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * id_tbc is the local id that submitTBC sent; each pair gives that row its server tbc_id.
     */
    public void setTbcId(String data) {
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                mySQLiteHelper.updateTbcId(
                        jsonobject.getString("id_tbc"),
                        jsonobject.getString("tbc_id")
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each deleted_item_id removes the local TBC row with that server tbc_id.
     */
    public void setTbcDeletedId(String data) {
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                mySQLiteHelper.deleteOfflineData("tbl_tbc", "tbc_id", jsonobject.getString("deleted_item_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each deleted_item_id removes the local product with that server product_id.
     */
    public void setProductDeletedId(String data) {
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                mySQLiteHelper.deleteOfflineData("tbl_product", "product_id", jsonobject.getString("deleted_item_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bank accounts are only downloaded, so the model has no separate local id; each row replaces
     * the one with the same bank_account_id.
     */
    public void setBankAccount(String data) {
        bankList = new ArrayList<>();
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                BankAccountModel newItem = new BankAccountModel(
                        jsonobject.getString("bank_account_id"),
                        jsonobject.getString("bank_account_name"),
                        jsonobject.getString("bank_account_balance"),
                        jsonobject.getString("bank_account_updated_at")
                );
                bankList.add(newItem);
                mySQLiteHelper.deleteOfflineData("tbl_bank_account", "bank_account_id", jsonobject.getString("bank_account_id"));
            }
            for (int i = 0; i < bankList.size(); i++) {
                mySQLiteHelper.addBankList(bankList.get(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each deleted_item_id removes the local bank account with that id.
     */
    public void setBankDeletedId(String data) {
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                mySQLiteHelper.deleteOfflineData("tbl_bank_account", "bank_account_id", jsonobject.getString("deleted_item_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fund transfers are only downloaded; each row replaces the local row with the same fund_id.
     */
    public void setFundTransfer(String data) {
        fundList = new ArrayList<>();
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                FundTransferModel newItem = new FundTransferModel(
                        jsonobject.getString("fund_id"),
                        jsonobject.getString("fund_sender_id"),
                        jsonobject.getString("fund_sender"),
                        jsonobject.getString("fund_sender_bn"),
                        jsonobject.getString("fund_receiver_id"),
                        jsonobject.getString("fund_receiver"),
                        jsonobject.getString("fund_receiver_bn"),
                        jsonobject.getString("fund_amount"),
                        jsonobject.getString("fund_send_time"),
                        jsonobject.getString("fund_receive_time")
                );
                fundList.add(newItem);
                mySQLiteHelper.deleteOfflineData("tbl_fund_transfer", "fund_id", jsonobject.getString("fund_id"));
            }
            for (int i = 0; i < fundList.size(); i++) {
                mySQLiteHelper.addFundHistoryList(fundList.get(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * id_employee is the local id that submitEmployee sent; each entry gives that row its server
     * employee_id and employee_code.
     */
    public void setEmployeeId(String data) {
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                mySQLiteHelper.updateEmployeeId(
                        jsonobject.getString("id_employee"),
                        jsonobject.getString("employee_id"),
                        jsonobject.getString("employee_code")
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each incoming employee_id locally and re-inserts it; employee_id and
     * employee_balance are each passed twice.
     */
    public void setEmployee(String data) {
        employeeList = new ArrayList<>();
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                EmployeeModel newItem = new EmployeeModel(
                        jsonobject.getString("employee_id"),
                        jsonobject.getString("employee_id"),
                        jsonobject.getString("employee_code"),
                        jsonobject.getString("employee_name"),
                        jsonobject.getString("employee_designation"),

                        jsonobject.getString("employee_status"),
                        jsonobject.getString("employee_salary"),
                        jsonobject.getString("employee_balance"),
                        jsonobject.getString("employee_balance"),
                        jsonobject.getString("employee_by"),

                        jsonobject.getString("employee_by_bn"),
                        jsonobject.getString("employee_created_at"),
                        jsonobject.getString("employee_updated_at")
                );
                employeeList.add(newItem);
                mySQLiteHelper.deleteOfflineData("tbl_employee", "employee_id", jsonobject.getString("employee_id"));
            }
            for (int i = 0; i < employeeList.size(); i++) {
                mySQLiteHelper.addEmployeeList(employeeList.get(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each local id_trans sent by submitSalary gets its server trans_id and trans_code.
     */
    public void setSalaryTransId(String data) {
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                mySQLiteHelper.updateSalaryTransId(
                        jsonobject.getString("id_trans"),
                        jsonobject.getString("trans_id"),
                        jsonobject.getString("trans_code")
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Several salary items share a salary_trans_id, so all deletes run during parsing and all
     * inserts after it, as in setExpenses; salary_trans_id and salary_employee_id are each passed
     * twice.
     */
    public void setSalary(String data) {
        salaryItemList = new ArrayList<>();
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                SalaryItemModel newItem = new SalaryItemModel(
                        jsonobject.getString("salary_trans_id"),
                        jsonobject.getString("salary_trans_id"),
                        jsonobject.getString("salary_employee_id"),
                        jsonobject.getString("salary_employee_id"),

                        jsonobject.getString("salary_employee"),
                        jsonobject.getString("salary_designation"),
                        jsonobject.getString("salary_salary"),
                        jsonobject.getString("salary_bonus"),

                        jsonobject.getString("salary_note"),
                        jsonobject.getString("salary_month"),
                        jsonobject.getString("salary_by_id"),
                        jsonobject.getString("salary_by_name"),

                        jsonobject.getString("salary_by_name_bn"),
                        jsonobject.getString("salary_created_at")
                );
                salaryItemList.add(newItem);
                mySQLiteHelper.deleteOfflineData("tbl_salary", "salary_trans_id", jsonobject.getString("salary_trans_id"));
            }
            for (int i = 0; i < salaryItemList.size(); i++) {
                mySQLiteHelper.addSalaryList(salaryItemList.get(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the local employee named by each element's employee_id key.
     */
    public void setEmployeeDeleted_id(String data) {
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                mySQLiteHelper.deleteOfflineData("tbl_employee", "employee_id", jsonobject.getString("employee_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each deleted id removes both the salary transaction and its salary items.
     */
    public void setSalaryDeleted_id(String data) {
        try {
            JSONArray jsonarray = new JSONArray(data);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                mySQLiteHelper.deleteOfflineData("tbl_transaction", "trans_id", jsonobject.getString("deleted_item_id"));
                mySQLiteHelper.deleteOfflineData("tbl_salary", "salary_trans_id", jsonobject.getString("deleted_item_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one full round: the marker check, the uploads, the SMS step, then the downloads, each
     * of which returns after queueing its request. The ordering gates work because rows stay
     * offline until their response arrives: submitSSPPR called right after submitCSL still finds
     * the CSL rows pending and waits, and the CSL response's own updateSubmit call lets it run in
     * the next round.
     */
    public void updateSubmit() {
        agent_id = sp_userInfo.getString("agent_id", "0");
        user_id = sp_userInfo.getString("user_id", "0"); //Here we check user valid or signed out
        // "0" is the default for a missing key, so a cleared sign-in stops the whole round before
        // any request.
        if (!agent_id.equals("0")) {
            if (!user_id.equals("0")) {
                // The answer to this check arrives after the update calls below have read their
                // flags, so those downloads act on the flags from an earlier check.
                checkUpdates();
                submitCSL();
                submitProduct();
                submitSSPPR();
                submitTBC();
                submitPayment();
                submitOfflineSeenHistory();
                submitExpenses();
                submitSalary();
                submitDepositWithdraw();
                submitProductRate();
                // The SMS step runs only with an active network; the other requests are queued
                // regardless and, without one, end in their error handlers, which set their flags
                // back.
                if (isNetworkConnected()) {
                    submitSms();
                }
                updateCSL();
                updateTransactions();
                updateExpenses();
                updateProduct();
                updateHistory();
                updateBankAccount();
                updatePsh();
                updateFundTransfer();
                updateEmployee();
                updateSalary();
            }
        }
    }

    /**
     * Pulls the rows of one transaction of each kind by trans_id and merges them through the same
     * setters the downloads use. Each section has its own try, so a missing key skips only that
     * section, and no marker or flag is touched.
     */
    public void fetchTransExpPshSal(String trxId) {
        StringRequest request = new StringRequest(Request.Method.POST, URLs.FETCH_TRANSACTIONS, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                try {
                    setTransactions(jsonObject.getString("transactions"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    setExpenses(jsonObject.getString("expenses"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    setPsh(jsonObject.getString("psh"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    setSalary(jsonObject.getString("salary"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Routes to the screen named by activity: the main screen through isLoggedIn,
                // entry screens through processData, and the owner and bank screens through
                // showUpdatedData.
                String isMainActivity = sp_update.getString("activity", "no");
                switch (isMainActivity) {
                    case "main":
                        MainActivity.instance.isLoggedIn();
                        break;
                    case "sales":
                        SalesActivity.instance.processData();
                        break;
                    case "salesReturn":
                        SalesReturnActivity.instance.processData();
                        break;
                    case "purchase":
                        PurchaseActivity.instance.processData();
                        break;
                    case "purchaseReturn":
                        PurchaseReturnActivity.instance.processData();
                        break;
                    case "reject":
                        RejectActivity.instance.processData();
                        break;
                    case "cashReceive":
                        CashReceive.instance.processData();
                        break;
                    case "cashPayment":
                        CashPayment.instance.processData();
                        break;
                    case "ownerTransaction":
                        OwnerTransaction.instance.showUpdatedData();
                        break;
                    case "bank":
                        if (DepositWithdraw.instance != null) DepositWithdraw.instance.showUpdatedData();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            try {
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id", agent_id);
                params.put("trans_id", trxId);
                return params;
            }
        };
        RequestQueue queue = getQueue();
        request.setShouldCache(false);
        queue.start();
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Creates the queue with the helper's context on first use; later calls return the same
     * instance.
     */
    private RequestQueue getQueue() {
        if (queue == null) queue = Volley.newRequestQueue(context);
        return queue;
    }

    /**
     * True when a network is active and connected or connecting; false when getActiveNetworkInfo
     * returns null.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
