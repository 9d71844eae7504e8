/*
 * Shows the locally stored deposit and withdraw entries and lets the user record a new one against
 * a bank account picked from a dropdown. onCreateView loads the user's details from the "userInfo"
 * preferences and fills the list. The Deposit and Withdraw buttons call openDialog, whose watchers
 * keep amount and the projected balance current. Its submit button leads to submitDW, which asks
 * for confirmation before writing the payment and both new balances through MySQLiteHelper. The
 * dialog state (bank_id, oBal, amount and the dialog views) lives in fields shared by these
 * methods, so openDialog resets it each time. showUpdatedData reloads the list and stops the
 * refresh spinner.
 */
package Fragment;

import AdapterClass.BankAccountAutoAdapter;
import AdapterClass.DwAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;

import ModelClass.BankAccountModel;
import ModelClass.TransactionModel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.teldano.hishaab.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen listing deposit and withdraw entries and opening the dialog that records one against a
 * chosen bank account. The static instance holds the fragment whose view is currently created,
 * and is null otherwise.
 */
public class DepositWithdraw extends Fragment {

    public static DepositWithdraw instance;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MySQLiteHelper mySQLiteHelper;
    private DataSyncHelper dataSyncHelper;
    private String agent_id, user_id, user_name, user_name_bn, user_type, permissions;
    private TextView nBalanceView;
    private EditText note, dwAmount;
    /**
     * Selected account id, that account's balance at pick time and the typed amount, all held as
     * numeric strings; "0" means no account is chosen or nothing is typed.
     */
    private String bank_id, oBal, amount;
    private MaterialAutoCompleteTextView auto_bank_account_name;
    private List<TransactionModel> transList;
    private DwAdapter adapter;
    private AlertDialog alertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deposit_withdraw, container, false);
        instance = this;
        // Applies the saved language to the resources before any string resource is read for this
        // view.
        loadLocale();

        mySQLiteHelper = new MySQLiteHelper(requireActivity());
        dataSyncHelper = new DataSyncHelper(requireActivity());
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences sp = requireActivity().getSharedPreferences("updates", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        user_name = sharedPreferences.getString("user_name", "Data not found");
        user_name_bn = sharedPreferences.getString("user_name_bn", "Data not found");
        agent_id = sharedPreferences.getString("agent_id", "0");
        user_id = sharedPreferences.getString("user_id", "0");
        user_type = sharedPreferences.getString("user_type", "0");
        permissions = sharedPreferences.getString("permissions", "0");

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        TextView deposit =  view.findViewById(R.id.deposit);
        TextView withdraw =  view.findViewById(R.id.withdraw);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));

        transList = new ArrayList<>();
        // The ArrayList above is replaced at once; this first load passes an empty user id,
        // whereas showUpdatedData later passes user_id.
        transList = mySQLiteHelper.fetchTransactionList("", "", "DW", "0");
        adapter = new DwAdapter(transList, requireActivity());
        recyclerView.setAdapter(adapter);

        // Pull to refresh starts a sync only when a network is up; otherwise it stops the spinner
        // at once. On the online path the spinner is left running, and in this file only
        // showUpdatedData turns it off.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (isNetworkConnected()){
                dataSyncHelper.fetchTransExpPshSal("0");
            }else {
                Toast.makeText(requireActivity(), R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        deposit.setOnClickListener(view1 -> {
            openDialog("Deposit");
        });
        withdraw.setOnClickListener(view1 -> {
            openDialog("Withdraw");
        });

        // Stores "bank" under the "activity" key of the "updates" preferences each time the view
        // is created; apply saves it asynchronously.
        editor.putString("activity", "bank");
        editor.apply();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static reference only if it still points to this fragment, so a newer
        // instance that has already replaced it is not wiped.
        if (instance == this) {
            instance = null;
        }
    }

    private void openDialog(String type){
        // Resets the shared selection so that a previous dialog's account and balance do not carry
        // over into this one.
        bank_id = "0";
        oBal = "0";
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
        View view = getLayoutInflater().inflate(R.layout.dialog_deposit_withdraw,null);
        TextInputLayout bank_account_name = view.findViewById(R.id.bank_account);
        auto_bank_account_name = (MaterialAutoCompleteTextView) bank_account_name.getEditText();
        LinearLayout n_balanceLayout = view.findViewById(R.id.n_balance_layout);
        LinearLayout o_balanceLayout = view.findViewById(R.id.o_balance_layout);
        TextView oBalanceView = view.findViewById(R.id.o_balance_view);
        nBalanceView = view.findViewById(R.id.n_balance_view);
        dwAmount = view.findViewById(R.id.amount);
        TextView payment_type = view.findViewById(R.id.payment_type);
        TextView submit =  view.findViewById(R.id.submit);
        note =  view.findViewById(R.id.note);

        // The balance rows are shown to admins or when the permissions string contains the
        // character 5 anywhere, so "15" also qualifies; both sides of the single | are always
        // evaluated.
        if (user_type.equals("admin")|permissions.contains("5")){
            n_balanceLayout.setVisibility(View.VISIBLE);
            o_balanceLayout.setVisibility(View.VISIBLE);
        } else {
            n_balanceLayout.setVisibility(View.GONE);
            o_balanceLayout.setVisibility(View.GONE);
        }

        String title;
        if (type.equals("Deposit")){
            title = getString(R.string.new_deposit);
            payment_type.setText(R.string.deposit);
        } else {
            title = getString(R.string.new_withdraw);
            payment_type.setText(R.string.withdraw);
        }

        // Reads the freshly inflated, empty field, so amount starts as "0" and submitting without
        // typing gives the enter-amount message.
        amount = dwAmount.getText().toString().trim();
        if (amount.equals(".")|amount.equals("")){ amount = "0"; }

        // Picking an account stores its id and balance, and keeps the exact display name in the
        // tag for the check at submit. Setting oBalanceView's text fires its watcher below, which
        // recomputes the new balance from the picked balance.
        auto_bank_account_name.setOnItemClickListener((parent, view1, position, id) -> {
            BankAccountModel bankAccountModel = (BankAccountModel) parent.getItemAtPosition(position);
            bank_id = bankAccountModel.getId();
            oBal = bankAccountModel.getBalance();
            oBalanceView.setText(MainHelper.formatter("regular", -2, bankAccountModel.getBalance()));
            auto_bank_account_name.setTag(bankAccountModel.getName());
        });

        // Each keystroke recomputes amount and the projected balance, so amount is already current
        // when submit reads it.
        dwAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                calculation(type);
            }
            @Override
            public void afterTextChanged(Editable editable) { }
        });
        oBalanceView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                calculation(type);
            }
            @Override
            public void afterTextChanged(Editable editable) { }
        });

        submit.setOnClickListener(view12 -> {
            // A name other than the picked one means no account is chosen.
            if (!auto_bank_account_name.getText().toString().equals(auto_bank_account_name.getTag())) bank_id = "0";
            if (bank_id.equals("0")){
                Toast.makeText(requireActivity(), R.string.select_bank_account, Toast.LENGTH_SHORT).show();
            } else if (Double.parseDouble(amount) > 0){
                submitDW(type);
            } else {
                Toast.makeText(requireActivity(), R.string.enter_amount, Toast.LENGTH_SHORT).show();
            }
        });

        alertDialogBuilder.setView(view);
        alertDialogBuilder.setTitle(title);
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // Must run after the dialog views are bound, because it sets the adapter on the
        // auto_bank_account_name assigned above.
        fetchAutoBankAccountList();
    }


    /**
     * Asks for confirmation first; only the positive button writes anything, and cancel just
     * closes the prompt.
     */
    private void submitDW(String type){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
        alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            // code for cancel button click.
        });
        alertDialogBuilder.setPositiveButton(R.string.submit, (dialog, which) -> {
            // The payment row gets balances computed from the stored values plus amount. For
            // example, with a stored user balance of 1000, a bank balance of 500 and 200 on a
            // Deposit, the row gets a user balance of 800 and a bank balance of 700.
            mySQLiteHelper.addPayment(type, user_id, user_name, user_name_bn, userBalance(type),
                    "0", "0", "0", "", "", "", "0",
                    "0", "0", "0", "0", amount, "dw", bank_id,
                    auto_bank_account_name.getText().toString().trim(), bankBalance(type),
                    "0", "", note.getText().toString().trim(), "0",
                    MainHelper.get_now(requireActivity(), "created_at"));
            Toast.makeText(requireActivity(), R.string.successful, Toast.LENGTH_SHORT).show();
            // This alertDialog is the field holding the entry dialog. The local declared further
            // down is the confirmation prompt and is not in scope inside this lambda.
            alertDialog.dismiss();
            // userBalance and bankBalance run again here and recompute from the stored balances at
            // this point, rather than reusing the values passed to addPayment.
            mySQLiteHelper.updateUserBalance(user_id, userBalance(type));
            mySQLiteHelper.updateBankBalance(bank_id, bankBalance(type));
            showUpdatedData();
            dataSyncHelper.updateSubmit();
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getString(R.string.confirm));
        alertDialog.show();
    }


    /**
     * Re-reads amount, treating empty or a lone "." as "0". It shows oBal plus amount for Deposit
     * and oBal minus amount for any other type. For example, oBal "500" with 120 shows 620 on a
     * deposit and 380 on a withdraw. oBal stays "0" until an account is picked.
     */
    private void calculation(String type){
        amount = dwAmount.getText().toString().trim();
        if (amount.equals("") | amount.equals(".")){ amount = "0"; }
        if (type.equals("Deposit")){
            nBalanceView.setText(MainHelper.formatter("regular", -2,
                    String.valueOf(Double.parseDouble(oBal) + Double.parseDouble(amount))));
        } else {
            nBalanceView.setText(MainHelper.formatter("regular", -2,
                    String.valueOf(Double.parseDouble(oBal) - Double.parseDouble(amount))));
        }
    }

    private void fetchAutoBankAccountList() {
        List<BankAccountModel> autolist = mySQLiteHelper.fetchBankAccountList();
        BankAccountAutoAdapter bankAccountAutoAdapter = new BankAccountAutoAdapter(requireActivity(), autolist);
        auto_bank_account_name.setAdapter(bankAccountAutoAdapter);
    }

    /**
     * The user side moves opposite to the bank: a Deposit subtracts amount from the user's stored
     * balance and any other type adds it. For example, 1000 and 200 give 800 for a deposit and
     * 1200 for a withdraw.
     */
    private String userBalance(String type){
        String prevBalance = mySQLiteHelper.fetchUserBalance(user_id);
        String newBalance;
        if (type.equals("Deposit")){
            newBalance = String.valueOf(Double.parseDouble(prevBalance) - Double.parseDouble(amount));
        } else {
            newBalance = String.valueOf(Double.parseDouble(prevBalance) + Double.parseDouble(amount));
        }
        return newBalance;
    }

    /**
     * On the bank side, only "Withdraw" subtracts and any other type adds. It reads by bank_id, so
     * it relies on an account having been picked.
     */
    private String bankBalance(String type){
        String prevBalance = mySQLiteHelper.fetchBankBalance(bank_id);
        String newBalance;
        if (type.equals("Withdraw")){
            newBalance = String.valueOf(Double.parseDouble(prevBalance) - Double.parseDouble(amount));
        } else {
            newBalance = String.valueOf(Double.parseDouble(prevBalance) + Double.parseDouble(amount));
        }
        return newBalance;
    }


    /**
     * Stops the refresh spinner and reloads this user's entries. clear() empties the list the
     * adapter was built with before transList is pointed at the new list passed to setData.
     */
    public void showUpdatedData() {
        swipeRefreshLayout.setRefreshing(false);
        transList.clear();
        transList = mySQLiteHelper.fetchTransactionList(user_id, "", "DW", "0");
        adapter.setData(transList);
    }

    /**
     * Changes the process default locale and this activity's resource configuration, then saves
     * the code under "lang" in "settings" so that loadLocale restores it next time.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    /**
     * Falls back to "bn" when no language has been saved.
     */
    public void loadLocale() {
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("lang", "bn");
        setLocale(language);
    }

    /**
     * True when an active network exists and is connected or still connecting; a null active
     * network gives false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }


}
