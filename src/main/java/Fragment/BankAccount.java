/*
 * Shows the agent's bank accounts in a list and lets the user add or edit one through a dialog.
 * When the view is created it reads accounts from the local SQLite helper, and it asks the server
 * only when that store is empty. Pull-to-refresh always goes to the server when a network is up.
 * Fetches and saves post form fields built from the stored user preferences through Volley and
 * pass the reply data to DataSyncHelper.setBankAccount. The list is then re-read from SQLite and
 * redrawn. The request queue is created on first use and stopped when the view is destroyed.
 */
package Fragment;

import AdapterClass.BankAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.BankAccountModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.teldano.hishaab.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references, the list and the dialog inputs are kept in fields because the Volley callbacks
 * and the save listener read them after onCreateView and openDialog have returned.
 */
public class BankAccount extends Fragment {

    private RecyclerView recyclerview;
    /**
     * Public and static so code outside this class can reach the fragment whose view currently
     * exists; it is null otherwise.
     */
    public static BankAccount instance;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout progressBar;
    /**
     * Reassigned, not only mutated, whenever SQLite is re-read, so showData or adapter.setData
     * must follow for the new rows to appear.
     */
    private List<BankAccountModel> list;
    private BankAdapter adapter;
    /**
     * Overwritten by every save and fetch; only the request just built is used after it is
     * assigned.
     */
    private StringRequest request;
    /**
     * Created by the first save or fetch, then stopped and cleared in onDestroyView, so each new
     * view gets a fresh queue.
     */
    private RequestQueue queue;
    // shared preferences
    private String user_name, user_name_bn, agent_id, user_id, user_type, permissions;
    // object
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;
    private MySQLiteHelper mySQLiteHelper;
    private DataSyncHelper dataSyncHelper;
    /**
     * Name and Balance hold the values read at the last save tap, unique is the token for the open
     * dialog, and url is the add or edit endpoint chosen by openDialog.
     */
    private String Name, Balance, unique, url;
    /**
     * Belong to the dialog opened last; each openDialog call replaces them with fields from a
     * newly inflated layout.
     */
    private TextInputLayout til_name, til_balance;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bank_account, container, false);

        // Publishes this fragment through a static field. It is overwritten every time a view is
        // created and cleared when that view is destroyed.
        instance = this;

        mySQLiteHelper = new MySQLiteHelper(requireActivity());
        // Server payloads go to dataSyncHelper.setBankAccount, and the list shown is always read
        // back through mySQLiteHelper.
        dataSyncHelper = new DataSyncHelper(requireActivity());

        // shared preferences
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Missing keys fall back to placeholders, "Data not found" for names and "0" for ids, type
        // and permissions, so later equals and contains checks never see null.
        user_name = sharedPreferences.getString("user_name", "Data not found");
        user_name_bn = sharedPreferences.getString("user_name_bn", "Data not found");
        user_id = sharedPreferences.getString("user_id", "0");
        agent_id = sharedPreferences.getString("agent_id", "0");
        user_type = sharedPreferences.getString("user_type", "0");
        permissions = sharedPreferences.getString("permissions", "0");

        recyclerview = view.findViewById(R.id.recyclerview);
        progressBar = view.findViewById(R.id.progressBar);
        swipeRefreshLayout = view.findViewById(R.id.refresh);
        FloatingActionButton add = view.findViewById(R.id.add_new);

        recyclerview.setHasFixedSize(true);
        RecyclerView.LayoutManager recyce = new LinearLayoutManager(requireActivity());
        recyclerview.setLayoutManager(recyce);
        recyclerview.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));

        list = new ArrayList<>();

        // Stays visible until showData runs or a fetch fails; on the cached path it is hidden
        // almost at once.
        progressBar.setVisibility(View.VISIBLE);

        List<BankAccountModel> all_list = mySQLiteHelper.fetchBankAccountList();

        // Local rows take priority. For example, 3 stored accounts are shown at once with no
        // request, while 0 stored accounts trigger fetchBankAccount.
        if (all_list.size() > 0){
            list = all_list;
            showData();
        }else {
            fetchBankAccount();
        }

        // With no network, the refresh indicator is stopped here, because no request callback will
        // run to stop it.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (isNetworkConnected()){
                fetchBankAccount();
            }else {
                Toast.makeText(requireActivity(),R.string.no_data_connection,Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // "Not_id" marks an add. The blank old name can never match, because an empty name is
        // rejected before the unchanged check.
        add.setOnClickListener(view1 -> openDialog("Not_id","","0"));

        // Not cancelable, so it stays up while a save is in flight; both save callbacks dismiss
        // it.
        progressDialog = new ProgressDialog(requireActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        return view;
    }

    /**
     * Opens the add or edit dialog. An id of "Not_id" selects add, and any other id edits that
     * account with its old name and balance filled in.
     */
    public void openDialog(final String id, String old_name, String old_balance){

        // A random token in [0, 1000000000) is drawn per dialog and sent as "unique", so repeated
        // save taps in one dialog send the same token.
        unique = String.valueOf(new Random().nextInt(1000000000));

        final AlertDialog.Builder dialog = new AlertDialog.Builder(requireActivity());

        View layout = getLayoutInflater().inflate(R.layout.dialog_bank_account, null, false);

        til_name = layout.findViewById(R.id.name);
        til_balance = layout.findViewById(R.id.balance);
        TextView tv_save = layout.findViewById(R.id.save);

        if (id.equals("Not_id")){
            dialog.setTitle(R.string.add_new_bank_account);
            url = URLs.ADD_BANK_ACCOUNT;
        }else {
            dialog.setTitle(R.string.edit_bank_account);
            url = URLs.EDIT_BANK_ACCOUNT;
            Objects.requireNonNull(til_name.getEditText()).setText(old_name);
            Objects.requireNonNull(til_balance.getEditText()).setText(old_balance);

            // Balance editing is shown to admins or to users whose permissions string contains
            // "5". A contains check also matches "15". When the field is hidden it still holds
            // old_balance, so that value is sent.
            if ((user_type.equals("admin") | permissions.contains("5"))){
                til_balance.setVisibility(View.VISIBLE);
            }else {
                til_balance.setVisibility(View.GONE);
            }
        }

        dialog.setView(layout);

        alertDialog = dialog.create();
        // Outside taps do not close the dialog; a successful reply dismisses it, and a failure
        // leaves it open for another try.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();


        tv_save.setOnClickListener(view -> {
            // An empty entry or a lone "." counts as zero. For example, "" becomes "0", while
            // "12.5" is kept.
            if (Objects.requireNonNull(til_balance.getEditText()).getText().toString().trim().equals("") |
                    til_balance.getEditText().getText().toString().trim().equals(".")){
                Balance = "0";
            }else {
                Balance = til_balance.getEditText().getText().toString().trim();
            }

            Name = Objects.requireNonNull(til_name.getEditText()).getText().toString().trim();

            // An empty name only moves focus to the field; nothing is sent.
            if (Name.isEmpty()){
                til_name.requestFocus();
            }
            else if (Name.equals(old_name) & Double.parseDouble(Balance) == Double.parseDouble(old_balance)){
                Toast.makeText(requireActivity(),R.string.nothing_changed,Toast.LENGTH_SHORT).show();
            }
            else {

                progressDialog.show();
                request = new StringRequest(Request.Method.POST, url, response -> {
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Success is a substring test on message. The reply's bank field is synced
                        // before showUpdateData re-reads SQLite.
                        if (jsonObject.getString("message").contains("success")){
                            dataSyncHelper.setBankAccount(jsonObject.getString("bank"));
                            showUpdateData();
                            Toast.makeText(requireActivity(),R.string.successful,Toast.LENGTH_SHORT).show();
                            alertDialog.dismiss();
                        }else {
                            Toast.makeText(requireActivity(),R.string.failure,Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        // On a reply that cannot be parsed, the progress dialog is already gone,
                        // the edit dialog stays open and no toast is shown.
                        e.printStackTrace();
                    }

                }, error -> {
                    // Wrapped because requireActivity throws if the fragment has left its activity
                    // before the error arrives.
                    try {
                        progressDialog.dismiss();
                        if (isNetworkConnected()){
                            Toast.makeText(requireActivity(),R.string.error_message,Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(requireActivity(),R.string.no_data_connection,Toast.LENGTH_SHORT).show();
                        }
                    } catch ( Exception e){
                        e.printStackTrace();
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String,String> map = new HashMap<>();
                        map.put("agent_id", agent_id);
                        map.put("user_id", user_id);
                        map.put("user_name", user_name);
                        map.put("user_name_bn", user_name_bn);
                        // Sends "Not_id" for an add and the account id for an edit.
                        map.put("bank_account_id", id);
                        map.put("bank_account_name", til_name.getEditText().getText().toString().trim());
                        // Balance is read from the field at send time, so it carries the value
                        // computed at the tap.
                        map.put("bank_account_balance", Balance);
                        map.put("unique", unique);

                        return map;
                    }
                };

                // Each save uses the fragment's request queue.
                if (queue == null) {
                    queue = Volley.newRequestQueue(requireActivity());
                }
                // Caching is off so that every save goes to the server.
                request.setShouldCache(false);
                queue.add(request);

            }
        });

    }

    /**
     * Uses the adapter that showData creates, building it first if absent. It reloads from SQLite
     * and hands the fresh list to the existing adapter.
     */
    public void showUpdateData() {
        progressBar.setVisibility(View.GONE);
        list.clear();
        list = mySQLiteHelper.fetchBankAccountList();
        // The adapter is still null when the view started with an empty store and the first fetch
        // has not finished.
        if (adapter == null) {
            showData();
        } else {
            adapter.setData(list);
        }
    }

    /**
     * Fetches all accounts for agent_id and passes the raw reply to the sync helper. It then
     * re-reads SQLite and rebuilds the adapter. The reply is not checked for a success message on
     * this path.
     */
    private void fetchBankAccount(){
        request = new StringRequest(Request.Method.POST, URLs.FETCH_BANK_ACCOUNT, response -> {

            dataSyncHelper.setBankAccount(response);

            list = mySQLiteHelper.fetchBankAccountList();

            showData();

        }, error -> {
            try {
                // Stops both indicators so that a failed first load or refresh does not keep
                // spinning.
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                if (isNetworkConnected()){
                    Toast.makeText(requireActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(requireActivity(), R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                }
            } catch ( Exception e){
                e.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() {

                Map<String,String> map = new HashMap<>();
                map.put("agent_id", agent_id);
                return map;
            }
        };

        if (queue == null) {
            queue = Volley.newRequestQueue(requireActivity());
        }
        request.setShouldCache(false);
        queue.add(request);

    }

    /**
     * Builds a new adapter on each call, replacing any earlier one; callers must assign list
     * first.
     */
    private void showData(){
        progressBar.setVisibility(View.GONE);
        adapter = new BankAdapter(list, requireActivity());
        recyclerview.setAdapter(adapter);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * True only when an active network exists and is connected or connecting.
     */
    private boolean isNetworkConnected(){
        ConnectivityManager connectivityManager = (ConnectivityManager)requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the queue keeps pending callbacks from touching the views of a destroyed
        // layout. Nulling it lets the next view create a new queue.
        if (queue != null) {
            queue.stop();
            queue = null;
        }
        // The handle is cleared only if it still points here, so a newer fragment that has already
        // taken it keeps it.
        if (instance == this) {
            instance = null;
        }
    }

}
