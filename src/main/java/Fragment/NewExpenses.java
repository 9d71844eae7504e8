/*
 * Records one expense made of several item rows and a payment source (cash, bank account or
 * other), stores it in the local SQLite database and lowers the matching balance. onCreateView
 * wires the form and adds the first row, and every keystroke in a row's amount field reruns
 * total(), which refreshes the shown sum. Submit runs Validation() to rebuild expensesList from
 * the rows, then fills the payment fields, checks the input the chosen type needs and calls
 * submitExpenses(). Confirming its dialog writes the expense, updates the balances and restarts
 * the host activity.
 */
package Fragment;

import AdapterClass.BankAccountAutoAdapter;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;

import ModelClass.BankAccountModel;
import ModelClass.ExpensesItemModel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.teldano.hishaab.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * The submit handler fills total, note, paymentType, bank_id, bank_name and others_specify, and
 * submitExpenses and the three balance methods read them afterwards, so those fields must be set
 * before the dialog is confirmed.
 */
public class NewExpenses extends Fragment {

    private SharedPreferences sp_update;
    private TextInputLayout edt_note,til_specify;
    private RadioGroup radioGroup;
    private RadioButton rb_cash,rb_bank,rb_others;
    private TextView bankId,txt_total;
    private LinearLayout itemLayout;
    private BankAccountAutoAdapter b_adapter;
    private List<BankAccountModel> bankAccountList;
    private List<ExpensesItemModel> expensesList;

    /**
     * Values read from the "userInfo" preferences fall back to "Data not found" when absent;
     * user_id, user_name and user_name_bn go into the stored expense as read.
     */
    private String user_id,user_name,user_name_bn,agent_id,expenses_at,unique,note,total,others_specify;
    private String paymentType,bank_id,bank_name;
    private String[] itemList;
    private MaterialAutoCompleteTextView auto_bank_account_name;
    private TextView txt_total_view;

    private MySQLiteHelper mySQLiteHelper;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mySQLiteHelper = new MySQLiteHelper(requireActivity());
        View v=inflater.inflate(R.layout.fragment_new_expenses, container, false);

        // Runs before getStringArray below, so the item suggestions load in the saved language.
        loadLocale();

        SharedPreferences  sp = requireActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        sp_update= requireActivity().getSharedPreferences("updates",Context.MODE_PRIVATE);
        expenses_at = sp_update.getString("expenses","Data not found");

        agent_id = sp.getString("agent_id", "Data not found");
        user_id = sp.getString("user_id", "Data not found");
        user_name = sp.getString("user_name", "Data not found");
        user_name_bn = sp.getString("user_name_bn", "Data not found");
        Random rnd= new Random();
        unique= String.valueOf(rnd.nextInt(1000000000) );

        itemLayout= v.findViewById(R.id.expenses_layout_list);
        AppCompatButton btn_add= v.findViewById(R.id.btn_add_new_expenses_item);
        AppCompatButton btn_submit= v.findViewById(R.id.btn_expenses_submit);
        txt_total= v.findViewById(R.id.edt_expenses_total);
        txt_total_view= v.findViewById(R.id.edt_expenses_total_view);
        edt_note= v.findViewById(R.id.edt_expenses_note);
        radioGroup= v.findViewById(R.id.radio_type);
        rb_cash= v.findViewById(R.id.radio_cash);
        rb_bank= v.findViewById(R.id.radio_bank);
        rb_others= v.findViewById(R.id.radio_others);
        TextInputLayout til_bank_account= v.findViewById(R.id.edt_bank_account);
        auto_bank_account_name = (MaterialAutoCompleteTextView) til_bank_account.getEditText();
        til_specify = v.findViewById(R.id.edt_specify);
        bankId = v.findViewById(R.id.bank_account_id);

        expensesList= new ArrayList<>();
        // Suggestion names offered in every row's item field; the field still takes typed text,
        // and Validation only requires it to be non-empty.
        itemList = getResources().getStringArray(R.array.expensesList);


        fetchAutoBankAccountList();

        btn_add.setOnClickListener(view -> addItem());

        // Checked before the change listener is attached, so this initial selection does not run
        // it; the starting visibility of the bank and specify fields comes from the layout.
        rb_cash.setChecked(true);

        // bankId is set only by picking a suggestion, and counts only while the name is the picked one.
        auto_bank_account_name.setOnItemClickListener((adapterView, view, i, l) -> {
            BankAccountModel model = (BankAccountModel) adapterView.getItemAtPosition(i);
            bankId.setText(model.getId());
            bankId.setTag(model.getName());
        });
        radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {
            if(rb_cash.isChecked()){
                til_bank_account.setVisibility(View.GONE);
                til_specify.setVisibility(View.GONE);
            }else if(rb_bank.isChecked()){
                til_bank_account.setVisibility(View.VISIBLE);
                til_specify.setVisibility(View.GONE);
            }else{
                til_bank_account.setVisibility(View.GONE);
                til_specify.setVisibility(View.VISIBLE);
            }
        });

        // Validation must pass first, because it rebuilds expensesList with the item names and
        // amounts that addExpenses later stores. The type checks below then stop a bank payment
        // with no picked account and an "others" payment with an empty description, showing a
        // toast and focusing the field.
        btn_submit.setOnClickListener(view -> {
            if(Validation()){

                // Taken from the hidden total view that total() keeps in sync, e.g. "12.5"; the
                // balance methods parse it as a double.
                total= txt_total.getText().toString();
                note= Objects.requireNonNull(edt_note.getEditText()).getText().toString().trim();
                if(rb_cash.isChecked()){
                    paymentType="cash";
                    bank_id="";
                    bank_name="";
                    others_specify="";
                }else if(rb_bank.isChecked()){
                    paymentType="bank";
                    bank_name= auto_bank_account_name.getText().toString();
                    bank_id= bank_name.equals(bankId.getTag()) ? bankId.getText().toString() : "";
                    others_specify="";
                }else{
                    paymentType="others";
                    bank_id="";
                    bank_name="";
                    others_specify= Objects.requireNonNull(til_specify.getEditText()).getText().toString().trim();
                }
                if(paymentType.equals("bank")){
                    if(bank_name.isEmpty() || bank_id.isEmpty()){
                        til_bank_account.requestFocus();
                        Toast.makeText(getContext(),R.string.select_bank_account,Toast.LENGTH_SHORT).show();
                    }else{
                        submitExpenses();
                    }
                }else if(paymentType.equals("others")){
                    if(others_specify.isEmpty()){
                        til_specify.requestFocus();
                        Toast.makeText(getContext(),R.string.specify_payment,Toast.LENGTH_SHORT).show();
                    }else{
                        submitExpenses();
                    }
                }else{
                    submitExpenses();
                }
            }
        });

        // Added last, once all views exist, so the form opens with one empty row; the total views
        // keep their layout text until an amount is typed or a row is removed.
        addItem();

        return v;
    }

    /**
     * Suggestions come from the bank accounts stored locally; the empty list created first is
     * replaced by the helper's result.
     */
    private void fetchAutoBankAccountList() {
        bankAccountList=new ArrayList<>();
        bankAccountList= mySQLiteHelper.fetchBankAccountList();

        b_adapter=new BankAccountAutoAdapter(requireContext(), bankAccountList);
        auto_bank_account_name.setAdapter(b_adapter);
    }

    /**
     * Nothing is written until the positive button is pressed; the negative button only closes the
     * dialog.
     */
    private void submitExpenses() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {

        });
        builder.setPositiveButton(R.string.submit, (dialog, which) -> {

            // Each balance method reads the stored balance again when called, so the values passed
            // here and in the update calls below are each computed from the database at that
            // moment.
            mySQLiteHelper.addExpenses(expensesList,user_id,user_name,user_name_bn,userBalance(),paymentType,
                    bank_id,bank_name,bankBalance(),othersBalance(),others_specify,total,note,MainHelper.get_now(requireActivity(),"created_at"));

            mySQLiteHelper.updateUserBalance(user_id,userBalance());
            // All three updates run on every submit; for a non-matching payment type the balance
            // method returns the stored value unchanged, so that balance is written back as read.
            mySQLiteHelper.updateBankBalance(bank_id,bankBalance());
            mySQLiteHelper.updateOthersBalance(othersBalance());

            Toast.makeText(getActivity(),R.string.successful,Toast.LENGTH_SHORT).show();

            // Finishing and restarting with the activity's own intent rebuilds the screen, giving
            // a blank form and suggestions reloaded from the database.
            Intent refresh = requireActivity().getIntent();
            requireActivity().finish();
            startActivity(refresh);
        });

        AlertDialog dialog = builder.create();
        // Tapping outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(getString(R.string.confirm_expenses));
        dialog.show();
    }


    /**
     * Returns the user's balance minus total only for cash, e.g. stored "500" and total "120.0"
     * give "380.0"; any other type returns the stored string unchanged. Both strings must parse as
     * doubles or NumberFormatException is thrown, even when the result is the unchanged value.
     */
    private String userBalance() {
        String old_blnc= mySQLiteHelper.fetchUserBalance(user_id);
        double new_blnc= Double.parseDouble(old_blnc) - Double.parseDouble(total);
        return paymentType.equals("cash") ? String.valueOf(new_blnc) : old_blnc;
    }
    /**
     * Same rule for the account in bank_id, lowered only when paymentType is "bank".
     */
    private String bankBalance() {
        String old_blnc= mySQLiteHelper.fetchBankBalance(bank_id);
        double new_blnc= Double.parseDouble(old_blnc) - Double.parseDouble(total);
        return paymentType.equals("bank") ? String.valueOf(new_blnc) : old_blnc;
    }
    /**
     * Same rule for the single stored others balance, lowered only when paymentType is "others".
     */
    private String othersBalance() {
        String old_blnc= mySQLiteHelper.fetchOthersBalance();
        double new_blnc= Double.parseDouble(old_blnc) - Double.parseDouble(total);
        return paymentType.equals("others") ? String.valueOf(new_blnc) : old_blnc;
    }

    private void addItem() {
        // Inflated without a parent and then added to itemLayout; the remove listener captures
        // this row view, so its own icon removes exactly that row.
        View v= getLayoutInflater().inflate(R.layout.row_add_expenses,null,false);

        TextInputLayout til_item= v.findViewById(R.id.edt_expenses_name);
        MaterialAutoCompleteTextView item=(MaterialAutoCompleteTextView) til_item.getEditText();

        ImageView remove= v.findViewById(R.id.image_remove_expenses_row);
        TextInputLayout edt_amount= v.findViewById(R.id.edt_expenses_amount);

        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, itemList);
        item.setAdapter(arrayAdapter);

        remove.setOnClickListener(view -> removeView(v));

        itemLayout.addView(v);
        // Every text change in this row's amount reruns total() over all rows, so the shown sum
        // follows typing.
        Objects.requireNonNull(edt_amount.getEditText()).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { total(); }
            @Override
            public void afterTextChanged(Editable editable) { }
        });
    }

    /**
     * Recomputes the total after removal so the sum drops that row's amount; removing the last row
     * shows "0".
     */
    private void removeView(View v) {
        itemLayout.removeView(v);
        total();
    }

    /**
     * Rebuilds expensesList with amounts only (Validation later replaces it with full models) and
     * writes the sum raw to txt_total and formatted to txt_total_view. On each pass the sum is
     * recomputed over the rows collected so far, so the final pass holds the full sum: rows "10",
     * "" and "2.5" read as 10, 0 and 2.5 and end at "12.5". The local total hides the field of
     * that name, which only the submit handler sets.
     */
    private void total() {
        expensesList.clear();
        double total;
        if(itemLayout.getChildCount()==0){
            txt_total.setText("0");
            txt_total_view.setText(MainHelper.formatter("special",2,"0"));
        }else{
            for (int i=0; i<itemLayout.getChildCount(); i++){
                View v=itemLayout.getChildAt(i);
                String value= Objects.requireNonNull(((TextInputLayout) v.findViewById(R.id.edt_expenses_amount)).getEditText()).getText().toString().trim();
                // Empty text or a lone "." would make Double.parseDouble throw, so both count as
                // zero.
                if(value.equals("")||value.equals(".")){
                    value="0";
                }
                ExpensesItemModel model = new ExpensesItemModel();
                model.setExp_amount(value);
                expensesList.add(model);

                total=0;
                for (int j = 0; j< expensesList.size(); j++) {
                    total=total+ Double.parseDouble(expensesList.get(j).getExp_amount());
                }
                txt_total.setText(String.valueOf(total));
                txt_total_view.setText(MainHelper.formatter("special",2,String.valueOf(total)));
            }
        }
    }

    /**
     * Returns false with one toast when there are no rows, and false with another toast when any
     * row has an empty item name or an amount that parses to zero, such as "0.00". Every row is
     * still added to expensesList with the failing field left unset, and each model gets trans id
     * "0" and the current creation time.
     */
    private boolean Validation() {
        expensesList.clear();
        boolean allGood=true;
        for (int i=0; i<itemLayout.getChildCount(); i++) {
            View v = itemLayout.getChildAt(i);
            String item = Objects.requireNonNull(((MaterialAutoCompleteTextView) ((TextInputLayout) v.findViewById(R.id.edt_expenses_name)).getEditText())).getText().toString();
            String amount = Objects.requireNonNull(((TextInputLayout) v.findViewById(R.id.edt_expenses_amount)).getEditText()).getText().toString().trim();
            if(amount.equals("")||amount.equals(".")){
                amount="0";
            }
            ExpensesItemModel model = new ExpensesItemModel();
            if (item.isEmpty()) {
                allGood= false;
            }else{
                model.setExp_item(item);
            }
            if (Double.parseDouble(amount)==0.0) {
                allGood= false;
            }else{
                model.setExp_amount(amount);
            }
            model.setExp_trans_id("0");
            model.setExp_created_at(MainHelper.get_now(requireActivity(),"created_at"));
            expensesList.add(model);
        }
        if(expensesList.size()==0){
            Toast.makeText(getActivity(), R.string.add_expenses_item,Toast.LENGTH_SHORT).show();
            return false;
        }else{
            if(!allGood){
                Toast.makeText(getActivity(), R.string.enter_details_correctly,Toast.LENGTH_SHORT).show();
            }
            return allGood;
        }
    }


    /**
     * Sets the JVM default locale and the activity's resource configuration to lang, then saves it
     * under "lang" in the "settings" preferences so loadLocale restores it.
     */
    public void setLocale(String lang) {
        java.util.Locale myLocale = new java.util.Locale(lang);
        java.util.Locale.setDefault(myLocale);
        android.content.res.Resources res = requireActivity().getResources();
        android.content.res.Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, res.getDisplayMetrics());

        SharedPreferences.Editor editor = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putString("lang", lang);
        editor.apply();
    }
    /**
     * Uses "bn" when no language has been saved.
     */
    public void loadLocale() {
        SharedPreferences prefs = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        String language = prefs.getString("lang", "bn");
        setLocale(language);
    }



}
