/*
 * Shows a statement of transactions, one card per entry. Each card shows date, time, who made the
 * entry in the saved language, the money amounts, previous and new balance as due or advance, the
 * payment method and a note. The transaction type string drives three switches that choose labels
 * and which sections show. The payment method chooses between the bank and the other-details rows.
 * For goods transactions the card also holds a nested list whose items
 * MySQLiteHelper.fetchItemList loads from SQLite and ItemAdapter draws. The language is loaded
 * once in the constructor and read on every bind.
 */
package AdapterClass;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;

import ModelClass.ItemModel;
import ModelClass.TransactionModel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldano.hishaab.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CslStatementAdapter extends RecyclerView.Adapter<CslStatementAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    /**
     * Transactions to show. The field is final, so the list reference can't be swapped after
     * construction.
     */
    private final List<TransactionModel> transList;
    private final Context context;
    /**
     * Overwritten on each goods bind with that row's items, so it only ever holds the items of the
     * last such row bound.
     */
    private List<ItemModel> itemList;
    private MySQLiteHelper mySQLiteHelper;
    /**
     * Language from settings. "bn" selects the Bangla name of who made the entry; any other value
     * uses the plain name.
     */
    private String lang;

    /**
     * loadLocale must run here because onBindViewHolder reads lang. Exceptions are printed and
     * construction goes on.
     */
    public CslStatementAdapter(List<TransactionModel> transList, Context context) {
        this.transList = transList;
        this.context = context;

        try {
            loadLocale();
            inflater = LayoutInflater.from(context);
            //initialize class
            mySQLiteHelper = new MySQLiteHelper(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.row_csl_statement, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        TransactionModel model = transList.get(position);

        //format date
        holder.date.setText(MainHelper.dateFormatter(model.getTrans_date_time()));
        //format time
        String formatTime = MainHelper.timeFormatter(model.getTrans_date_time());
        holder.time.setText(formatTime);

        if (lang.equals("bn")) {
            holder.entry_by.setText(model.getTrans_by_name_bn());
        } else {
            holder.entry_by.setText(model.getTrans_by_name());
        }

        //for load data sales, purchase, SalesReturn and purchase Return
        switch (model.getTrans_type()) {
            // Goods types show the total row and label the first amount "sub total". Payment types
            // hide the total and label it cash payment or cash receive. A type not listed leaves
            // both the label and the total row as a reused holder had them.
            case "Purchase":
            case "Sales":
            case "PurchaseReturn":
            case "SalesReturn":
                holder.sub_total_text.setText(R.string.sub_total);
                holder.layout_total.setVisibility(View.VISIBLE);
                break;
            case "CP_Payment":
            case "LP_Payment":
            case "SP_Payment":
                //for load data of payments
                holder.layout_total.setVisibility(View.GONE);
                holder.sub_total_text.setText(R.string.cash_payment);
                break;
            case "CR_Payment":
            case "LR_Payment":
            case "SR_Payment":
                //for load data of receives
                holder.layout_total.setVisibility(View.GONE);
                holder.sub_total_text.setText(R.string.cash_receive);
                break;
        }

        // Each amount is a numeric string passed to MainHelper.formatter with the same arguments.
        // All amounts are set even when their rows are hidden further down.
        holder.sub_total.setText(MainHelper.formatter("special",2,model.getTrans_sub_total()));
        holder.vat.setText(MainHelper.formatter("special",2,model.getTrans_vat()));
        holder.transport.setText(MainHelper.formatter("special",2,model.getTrans_transport()));
        holder.labour.setText(MainHelper.formatter("special",2,model.getTrans_labour()));
        holder.interest.setText(MainHelper.formatter("special",2,model.getTrans_interest()));
        holder.discount.setText(MainHelper.formatter("special",2,model.getTrans_discount()));
        holder.total.setText(MainHelper.formatter("special",2,model.getTrans_total()));
        holder.paid_amount.setText(MainHelper.formatter("special",2,model.getTrans_paid_amount()));

        //check balance previous and current
        if (Double.parseDouble(model.getTrans_for_balance_new()) > 0) {
            //if current balance is > 0 than for new due balance
            holder.balance_type.setText(R.string.total_due);

            //for new due balance
            holder.balance.setText(MainHelper.formatter("special",2,model.getTrans_for_balance_new()));
        } else {
            //else advance balance
            holder.balance_type.setText(R.string.total_advance);

            // A new balance of zero or less is shown as advance with its sign flipped, so "-250"
            // shows 250 as total advance. Anything above zero shows as is under total due.
            double balance = (Double.parseDouble(model.getTrans_for_balance_new()) * -1);

            //for new advance balance
            holder.balance.setText(MainHelper.formatter("special",2,String.valueOf(balance)));
        }

        //check previous balance is > 0
        if (Double.parseDouble(model.getTrans_for_balance_old()) > 0) {
            //if previous balance is > 0 than previous due balance
            holder.previous_balance_type.setText(R.string.previous_due);

            //for previous balance
            holder.previous_balance.setText(MainHelper.formatter("special",2,model.getTrans_for_balance_old()));
        } else {
            //else previous advance balance
            holder.previous_balance_type.setText(R.string.previous_advance);

            // Same rule for the previous balance: "120" is a previous due of 120, while "-40" is a
            // previous advance of 40.
            double balance = (Double.parseDouble(model.getTrans_for_balance_old()) * -1);

            holder.previous_balance.setText(MainHelper.formatter("special",2,String.valueOf(balance)));
        }

        // Sets the entered-by label and the payment label by type. Sales and purchase returns show
        // cash receive, purchases and sales returns show cash payment. The three receive types
        // show total receive and the three payment types total payment.
        switch (model.getTrans_type()) {
            case "Sales":
                holder.entry_by_text.setText(R.string.sales_by);
                holder.payment_type.setText(R.string.cash_receive);
                break;
            case "SR_Payment":
            case "LR_Payment":
            case "CR_Payment":
                holder.entry_by_text.setText(R.string.entry_by);
                holder.payment_type.setText(R.string.total_receive);
                break;

            case "Purchase":
                holder.entry_by_text.setText(R.string.purchase_by);
                holder.payment_type.setText(R.string.cash_payment);
                break;
            case "SP_Payment":
            case "LP_Payment":
            case "CP_Payment":
                holder.entry_by_text.setText(R.string.entry_by);
                holder.payment_type.setText(R.string.total_payment);
                break;
            case "PurchaseReturn":
                holder.entry_by_text.setText(R.string.purchase_return_by);
                holder.payment_type.setText(R.string.cash_receive);
                break;

            case "SalesReturn":
                holder.entry_by_text.setText(R.string.sales_return_by);
                holder.payment_type.setText(R.string.cash_payment);
                break;
        }

        // Names the method and opens only its detail row: bank shows the bank account row, others
        // the specify row, cash neither. An unlisted value changes nothing here.
        switch (model.getTrans_payment_type()) {
            case "cash":
                holder.payment_type2.setText(R.string.cash);
                holder.layout_bank_account.setVisibility(View.GONE);
                holder.layout_others.setVisibility(View.GONE);
                break;
            case "bank":
                holder.payment_type2.setText(R.string.bank);
                holder.layout_bank_account.setVisibility(View.VISIBLE);
                holder.layout_others.setVisibility(View.GONE);
                break;
            case "others":
                holder.payment_type2.setText(R.string.others);
                holder.layout_bank_account.setVisibility(View.GONE);
                holder.layout_others.setVisibility(View.VISIBLE);
                break;
        }

        // Both detail texts are set whatever the method; only visibility decides which one shows.
        holder.others.setText(model.getTrans_others_specify());
        holder.bank_account.setText(model.getTrans_bank_account_name());
        holder.note.setText(model.getTrans_note());

        //for sub total
        if (Double.parseDouble(model.getTrans_sub_total())>0) {
            // Each extra amount row is shown only when its value parses above zero. A null or
            // non-numeric amount string makes Double.parseDouble throw, so every amount field must
            // hold a number.
            holder.layout_sub_total.setVisibility(View.VISIBLE);
        } else {
            holder.layout_sub_total.setVisibility(View.GONE);
        }

        //for vat
        if (Double.parseDouble(model.getTrans_vat())>0) {
            holder.layout_vat.setVisibility(View.VISIBLE);
        } else {
            holder.layout_vat.setVisibility(View.GONE);
        }

        //for transport
        if (Double.parseDouble(model.getTrans_transport())>0) {
            holder.layout_transport.setVisibility(View.VISIBLE);
        } else {
            holder.layout_transport.setVisibility(View.GONE);
        }

        //for labour
        if (Double.parseDouble(model.getTrans_labour())>0) {
            holder.layout_labour.setVisibility(View.VISIBLE);
        } else {
            holder.layout_labour.setVisibility(View.GONE);
        }

        //for interest
        if (Double.parseDouble(model.getTrans_interest())>0) {
            holder.layout_interest.setVisibility(View.VISIBLE);
        } else {
            holder.layout_interest.setVisibility(View.GONE);
        }

        //for discount
        if (Double.parseDouble(model.getTrans_discount())>0) {
            holder.layout_discount.setVisibility(View.VISIBLE);
        } else {
            holder.layout_discount.setVisibility(View.GONE);
        }

        //hide trans_note if empty
        if(model.getTrans_note().isEmpty()) {
            // The note must not be null, because isEmpty is called on it.
            holder.note.setVisibility(View.GONE);
        } else {
            holder.note.setVisibility(View.VISIBLE);
        }

        //hide others_specify if empty
        if(model.getTrans_others_specify().isEmpty()){
            // This runs after the payment-method switch and has the final say on layout_others.
            // With others chosen but nothing specified, the row stays hidden. With text specified,
            // it shows even for cash or bank.
            holder.layout_others.setVisibility(View.GONE);
        } else {
            holder.layout_others.setVisibility(View.VISIBLE);
        }

        //hide item recyclerview for receive and payment
        switch (model.getTrans_type()){
            // The six payment types hide the nested item list; every other type, including an
            // unlisted one, shows it.
            case "SP_Payment":
            case "SR_Payment":
            case "LP_Payment":
            case "LR_Payment":
            case "CP_Payment":
            case "CR_Payment":
                holder.layout_recyclerView.setVisibility(View.GONE);
                break;
            default:
                //for display sub_item_list
                itemList = new ArrayList<>();
                holder.layout_recyclerView.setVisibility(View.VISIBLE);
                holder.recyclerView.setHasFixedSize(true);
                //setup layout manager
                holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
                //add line divider
                if (holder.recyclerView.getItemDecorationCount() == 0) {
                    holder.recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
                }
                //get item list
                itemList = mySQLiteHelper.fetchItemList(model.getId_trans(),model.getTrans_id());
                //setup adapter
                ItemAdapter adapter = new ItemAdapter(itemList, context,model.getTrans_type());
                holder.recyclerView.setAdapter(adapter);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Row count follows the list given at construction.
        return transList.size();
    }

    /**
     * Sets the process default locale and this context's resource configuration to the code, then
     * saves it under "lang" in "settings" without blocking.
     */
    public void setLocale(String localeName) {
        Locale locale = new Locale(localeName);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        //set locale
        String LANG_CURRENT = "lang";
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LANG_CURRENT, localeName);
        editor.apply();
    }

    /**
     * Reads the saved language, "bn" by default, keeps it in lang and re-applies it through
     * setLocale.
     */
    public void loadLocale() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String langPref = "lang";
        lang = sharedPreferences.getString(langPref, "bn");
        setLocale(lang);
    }

    /**
     * Holds every view a statement card binds, so onBindViewHolder does no lookups by id.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView date, time, entry_by, entry_by_text, sub_total,sub_total_text, vat,
                transport, labour, discount,interest, payment_type,payment_type2, paid_amount, total, previous_balance_type,
                balance_type, previous_balance, balance, bank_account, others, note;
        private final LinearLayout layout_sub_total, layout_vat, layout_transport, layout_labour, layout_interest,
                layout_discount, layout_total, layout_bank_account, layout_others, layout_recyclerView;
        private final RecyclerView recyclerView;

        public MyViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            // This view's id comes from the androidx.media R class, not the app's own R.
            time = itemView.findViewById(androidx.media.R.id.time);
            entry_by = itemView.findViewById(R.id.entry_by);
            entry_by_text = itemView.findViewById(R.id.entry_by_text);
            sub_total = itemView.findViewById(R.id.sub_total);
            sub_total_text = itemView.findViewById(R.id.sub_total_text);
            vat = itemView.findViewById(R.id.vat);
            transport = itemView.findViewById(R.id.transport);
            labour = itemView.findViewById(R.id.labour_bill);
            discount = itemView.findViewById(R.id.discount);
            interest = itemView.findViewById(R.id.interest);
            payment_type = itemView.findViewById(R.id.payment_type);
            payment_type2 = itemView.findViewById(R.id.payment_type2);
            paid_amount = itemView.findViewById(R.id.paid_amount);
            total = itemView.findViewById(R.id.total);
            previous_balance_type = itemView.findViewById(R.id.previous_balance_type);
            balance_type = itemView.findViewById(R.id.balance_type);
            previous_balance = itemView.findViewById(R.id.previous_balance);
            balance = itemView.findViewById(R.id.balance);
            bank_account = itemView.findViewById(R.id.bank_account);
            others = itemView.findViewById(R.id.others);
            note = itemView.findViewById(R.id.note);
            //layouts
            layout_sub_total = itemView.findViewById(R.id.layout_sub_total);
            layout_vat = itemView.findViewById(R.id.layout_vat);
            layout_transport = itemView.findViewById(R.id.layout_transport);
            layout_labour = itemView.findViewById(R.id.layout_labour_bill);
            layout_interest = itemView.findViewById(R.id.layout_interest);
            layout_discount = itemView.findViewById(R.id.layout_discount);
            layout_total = itemView.findViewById(R.id.layout_total);
            layout_bank_account = itemView.findViewById(R.id.layout_bank_account);
            layout_others = itemView.findViewById(R.id.layout_others);
            layout_recyclerView = itemView.findViewById(R.id.layout_recyclerview);
            recyclerView = itemView.findViewById(R.id.recyclerview);
        }
    }
}
