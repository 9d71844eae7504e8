/*
 * Renders a ledger as a RecyclerView list that mixes date header rows with transaction rows, both
 * drawn from one flat list of ListItem entries whose getType value picks the layout. A transaction
 * row maps its trans_type string to a label and puts the paid amount in either the debit or the
 * credit column. It then shows a running balance, taken from trans_by_balance when bank_id is "0"
 * and from trans_bank_balance otherwise. Tapping a row opens a bottom sheet whose labels and
 * visible sections depend on the same trans_type. The constructor reads the saved language,
 * applies it to the default locale and resources, and keeps it in lang for the sheet's name
 * choice.
 */
package AdapterClass;

import HelperClass.DateItem;
import HelperClass.GeneralItem;
import HelperClass.ListItem;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;

import ModelClass.ItemModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.teldano.hishaab.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class UserLedgerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Headers and transaction rows in display order; the adapter position is used directly as the
     * index here, and the list is replaced only through setData.
     */
    private List<ListItem> consolidatedList;
    private List<ItemModel> itemList;
    private final Context context;
    private LayoutInflater inflater;
    /**
     * Compared with "0" on every bind to choose the balance field and the side used for Deposit
     * and Withdraw, so it must not be null.
     */
    private final String bank_id;
    /**
     * Filled by loadLocale with the stored "lang" value, or "bn" when none is stored, and read
     * later when a row's bottom sheet opens.
     */
    private String lang;
    private MySQLiteHelper mySQLiteHelper;

    public UserLedgerAdapter(List<ListItem> consolidatedList, Context context, String bank_id) {
        this.consolidatedList = consolidatedList;
        this.context = context;
        this.bank_id = bank_id;
        // loadLocale runs before the helper is created, so if it throws, the helper stays null;
        // the exception is printed and the adapter is still built.
        try {
            loadLocale();
            this.mySQLiteHelper = new MySQLiteHelper(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) { //creating an new view using the custom layouts
        RecyclerView.ViewHolder view = null;
        // The inflater comes from the parent's context, so inflated rows pick up the parent's
        // theme.
        inflater = LayoutInflater.from(viewGroup.getContext());

        switch (i) {
            case 1: // general row
                View v1 = inflater.inflate(R.layout.row_csl_ledger, viewGroup, false);
                view = new GeneralViewHolder(v1);
                break;
            case 0: // date row
                View v2 = inflater.inflate(R.layout.row_date, viewGroup, false);
                view = new DateViewHolder(v2);
        }
        return Objects.requireNonNull(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // This switches on the holder's own type and not the list entry's. The two agree because
        // RecyclerView creates and reuses holders by the value getItemViewType returned for this
        // position.
        switch (holder.getItemViewType()) {
            case 1: // general row
                // The cast holds only while every entry with type 1 is a GeneralItem.
                GeneralItem generalItem = (GeneralItem) consolidatedList.get(i);
                // Stays empty for a trans_type that no case matches, so the type label is blanked
                // instead of keeping a recycled row's text.
                String str = "";

                GeneralViewHolder itemController = (GeneralViewHolder) holder;

                // Several codes share one label. The four "…P_Payment" codes listed here show the
                // cash payment string, and the four "…R_Payment" codes show the cash receive
                // string.
                switch (generalItem.getTransactionModel().getTrans_type()) {
                    case "sendMoney":
                        str = context.getString(R.string.send_money);
                        break;
                    case "receiveMoney":
                        str = context.getString(R.string.receive_money);
                        break;
                    case "Purchase":
                        str = context.getString(R.string.purchase);
                        break;
                    case "SP_Payment":
                    case "LP_Payment":
                    case "EP_Payment":
                    case "CP_Payment":
                        str = context.getString(R.string.cash_payment);
                        break;
                    case "SR_Payment":
                    case "LR_Payment":
                    case "ER_Payment":
                    case "CR_Payment":
                        str = context.getString(R.string.cash_receive);
                        break;
                    case "Sales":
                        str = context.getString(R.string.sales);
                        break;
                    case "SalesReturn":
                        str = context.getString(R.string.sales_return);
                        break;
                    case "PurchaseReturn":
                        str = context.getString(R.string.purchase_return);
                        break;
                    case "Deposit":
                        str = context.getString(R.string.bank_deposit);
                        break;
                    case "Withdraw":
                        str = context.getString(R.string.withdraw);
                        break;
                    case "Salary":
                        str = context.getString(R.string.salary_payment);
                        break;
                    case "update_user":
                        str = context.getString(R.string.edited_balance);
                        break;
                    case "add_user":
                        str = context.getString(R.string.initial_balance);
                        break;
                    case "OR_Payment":
                        str = context.getString(R.string.malik_dilo);
                        break;
                    case "OP_Payment":
                        str = context.getString(R.string.malik_nilo);
                        break;
                    case "Expenses":
                        str = context.getString(R.string.expenses);
                        break;
                }
                itemController.type.setText(str);
                // Decides which column holds the paid amount. The add_user and update_user cases
                // and any unlisted type clear both columns because recycled holders still carry
                // the last row's text.
                switch (generalItem.getTransactionModel().getTrans_type()) {
                    // These incoming types put the amount under debit. For example, a "Sales" row
                    // with a paid amount of 500 shows 500 in debit and an empty credit.
                    case "receiveMoney":
                    case "SR_Payment":
                    case "LR_Payment":
                    case "ER_Payment":
                    case "CR_Payment":
                    case "PurchaseReturn":
                    case "Sales":
                    case "OR_Payment":
                        itemController.debit.setText(MainHelper.formatter("regular",-2, generalItem.getTransactionModel().getTrans_paid_amount()));
                        itemController.credit.setText("");
                        break;
                    // These outgoing types put the amount under credit and empty the debit column.
                    case "sendMoney":
                    case "SalesReturn":
                    case "SP_Payment":
                    case "LP_Payment":
                    case "EP_Payment":
                    case "CP_Payment":
                    case "Purchase":
                    case "Salary":
                    case "Expenses":
                    case "OP_Payment":
                        itemController.debit.setText("");
                        itemController.credit.setText(MainHelper.formatter("regular",-2, generalItem.getTransactionModel().getTrans_paid_amount()));
                        break;
                    // Withdraw and Deposit flip sides with bank_id. With "0", a Withdraw goes to
                    // debit and a Deposit to credit. With any other id, each takes the opposite
                    // column, so one transfer lands on opposite sides in the two ledgers.
                    case "Withdraw":
                        if (bank_id.equals("0")) {
                            itemController.debit.setText(MainHelper.formatter("regular",-2, generalItem.getTransactionModel().getTrans_paid_amount()));
                            itemController.credit.setText("");
                        } else {
                            itemController.debit.setText("");
                            itemController.credit.setText(MainHelper.formatter("regular",-2, generalItem.getTransactionModel().getTrans_paid_amount()));
                        }
                        break;
                    case "Deposit":
                        if (bank_id.equals("0")) {
                            itemController.credit.setText(MainHelper.formatter("regular",-2, generalItem.getTransactionModel().getTrans_paid_amount()));
                            itemController.debit.setText("");
                        } else {
                            itemController.credit.setText("");
                            itemController.debit.setText(MainHelper.formatter("regular",-2, generalItem.getTransactionModel().getTrans_paid_amount()));
                        }
                        break;
                    case "add_user":
                    case "update_user":
                    default:
                        itemController.debit.setText("");
                        itemController.credit.setText("");
                }
                // The same string is formatted for display and parsed as a double for the sign
                // check, so a non-numeric balance throws NumberFormatException. For example,
                // "-250" parses to -250.0 and is drawn bold. The else branch resets the typeface
                // to DEFAULT because a recycled holder may still be bold.
                if (bank_id.equals("0")) {
                    itemController.balance.setText(MainHelper.formatter("regular",-2, generalItem.getTransactionModel().getTrans_by_balance()));
                    if (Double.parseDouble(generalItem.getTransactionModel().getTrans_by_balance()) < 0) {
                        itemController.balance.setTypeface(Typeface.DEFAULT_BOLD);
                    } else {
                        itemController.balance.setTypeface(Typeface.DEFAULT);
                    }
                } else {
                    // When bank_id is not "0", the bank balance field drives both the text and the
                    // bold check.
                    itemController.balance.setText(MainHelper.formatter("regular",-2, generalItem.getTransactionModel().getTrans_bank_balance()));
                    if (Double.parseDouble(generalItem.getTransactionModel().getTrans_bank_balance()) < 0) {
                        itemController.balance.setTypeface(Typeface.DEFAULT_BOLD);
                    } else {
                        itemController.balance.setTypeface(Typeface.DEFAULT);
                    }
                }

                // The listener is set again on every bind, so the lambda captures this position's
                // generalItem and not the item that a recycled holder last showed.
                itemController.itemView.setOnClickListener(v -> {
                    String transType = generalItem.getTransactionModel().getTrans_type();

                    // A new dialog is built on each tap from bottom_sheet_dialog_user_ledger, so
                    // every section starts with the layout's own labels and visibility.
                    final BottomSheetDialog dialog = new BottomSheetDialog(context);
                    dialog.setContentView(R.layout.bottom_sheet_dialog_user_ledger);
                    ImageView close = dialog.findViewById(R.id.close);
                    TextView date = dialog.findViewById(R.id.date);
                    TextView trans_time = dialog.findViewById(androidx.media.R.id.time);
                    TextView trans_for_label = dialog.findViewById(R.id.trans_for_text);
                    TextView trans_address_label = dialog.findViewById(R.id.address_text);
                    TextView trans_for_code = dialog.findViewById(R.id.trans_for_code);
                    TextView trans_for = dialog.findViewById(R.id.trans_for);
                    TextView trans_for_address = dialog.findViewById(R.id.trans_for_address);
                    TextView bank_name = dialog.findViewById(R.id.fund_transfer_name);
                    TextView bank_name_label = dialog.findViewById(R.id.fund_transfer_text);
                    TextView bank_account = dialog.findViewById(R.id.bank_account);
                    LinearLayout layout_code = dialog.findViewById(R.id.layout_code);
                    LinearLayout layout_trans_for = dialog.findViewById(R.id.layout_for);
                    LinearLayout layout_for_address = dialog.findViewById(R.id.layout_address);
                    LinearLayout fund_transfer_layout = dialog.findViewById(R.id.layout_fund_transfer);
                    LinearLayout bank_account_layout = dialog.findViewById(R.id.bank_account_layout);

                    // Every detail field is filled whatever the type; the visibility switch below
                    // decides which of them the user sees.
                    date.setText(MainHelper.dateFormatter(generalItem.getTransactionModel().getTrans_date_time()));
                    trans_time.setText(MainHelper.timeFormatter(generalItem.getTransactionModel().getTrans_date_time()));
                    // The code value is passed to the same formatter as the amounts, but with -1
                    // in place of -2.
                    trans_for_code.setText(MainHelper.formatter("regular",-1, generalItem.getTransactionModel().getTrans_for_code()));
                    trans_for.setText(generalItem.getTransactionModel().getTrans_for_name());
                    trans_for_address.setText(generalItem.getTransactionModel().getTrans_for_address());
                    bank_account.setText(generalItem.getTransactionModel().getTrans_bank_account_name());

                    // lang was fixed at construction, so changing the language later through
                    // setLocale on this adapter also updates this choice, while a change made
                    // elsewhere shows up only after a new adapter is built.
                    if (lang.equals("bn")) {
                        bank_name.setText(generalItem.getTransactionModel().getTrans_by_name_bn());
                    } else {
                        bank_name.setText(generalItem.getTransactionModel().getTrans_by_name());
                    }

                    // This switch sets only labels. OR_Payment, OP_Payment, Salary and Expenses
                    // have no case here and keep the layout's default text, but the next switch
                    // hides every section for them anyway.
                    switch (transType) {
                        case "SalesReturn":
                        case "Sales":
                        case "CR_Payment":
                        case "CP_Payment":
                            trans_for_label.setText(R.string.customer_name);
                            trans_address_label.setText(R.string.address);
                            break;
                        case "PurchaseReturn":
                        case "Purchase":
                        case "SP_Payment":
                        case "SR_Payment":
                            trans_for_label.setText(R.string.supplier_name);
                            trans_address_label.setText(R.string.address);
                            break;
                        case "LR_Payment":
                        case "LP_Payment":
                            trans_for_label.setText(R.string.lender_name);
                            trans_address_label.setText(R.string.address);
                            break;
                        case "EP_Payment":
                        case "ER_Payment":
                            trans_for_label.setText(R.string.employee_name);
                            trans_address_label.setText(R.string.designation);
                            break;
                        case "Deposit":
                        case "Withdraw":
                        case "add_user":
                        case "update_user":
                            bank_name_label.setText(R.string.entry_by);
                            break;
                        case "sendMoney":
                            bank_name_label.setText(R.string.receiver);
                            break;
                        case "receiveMoney":
                            bank_name_label.setText(R.string.sender);
                            break;
                    }
                    // Each listed case sets all five sections explicitly. Every trans_type named
                    // in the row label switch appears here, so only an unknown type falls through
                    // and keeps the layout's default visibility.
                    switch (transType) {
                        case "Purchase":
                        case "Sales":
                        case "LP_Payment":
                        case "LR_Payment":
                        case "EP_Payment":
                        case "ER_Payment":
                        case "SalesReturn":
                        case "PurchaseReturn":
                        case "SP_Payment":
                        case "CP_Payment":
                        case "SR_Payment":
                        case "CR_Payment":
                            // Party-linked types show the code, name and address rows and hide the
                            // fund transfer and bank account rows.
                            layout_code.setVisibility(View.VISIBLE);
                            layout_trans_for.setVisibility(View.VISIBLE);
                            layout_for_address.setVisibility(View.VISIBLE);
                            fund_transfer_layout.setVisibility(View.GONE);
                            bank_account_layout.setVisibility(View.GONE);
                            break;
                        case "OR_Payment":
                        case "OP_Payment":
                        case "Salary":
                        case "Expenses":
                            layout_code.setVisibility(View.GONE);
                            layout_trans_for.setVisibility(View.GONE);
                            layout_for_address.setVisibility(View.GONE);
                            fund_transfer_layout.setVisibility(View.GONE);
                            bank_account_layout.setVisibility(View.GONE);
                            break;
                        case "add_user":
                        case "update_user":
                        case "receiveMoney":
                        case "sendMoney":
                            // Transfer-style types show only the fund transfer row, which holds
                            // the name chosen by lang above.
                            fund_transfer_layout.setVisibility(View.VISIBLE);
                            layout_code.setVisibility(View.GONE);
                            layout_trans_for.setVisibility(View.GONE);
                            layout_for_address.setVisibility(View.GONE);
                            bank_account_layout.setVisibility(View.GONE);
                            break;
                        case "Withdraw":
                        case "Deposit":
                            // Bank movements also show the bank account row alongside the fund
                            // transfer row.
                            fund_transfer_layout.setVisibility(View.VISIBLE);
                            layout_code.setVisibility(View.GONE);
                            layout_trans_for.setVisibility(View.GONE);
                            layout_for_address.setVisibility(View.GONE);
                            bank_account_layout.setVisibility(View.VISIBLE);
                            break;
                    }
                    // Attaching the close listener after show() is enough, because the listener
                    // can only fire on a later tap.
                    dialog.show();
                    close.setOnClickListener(v1 -> dialog.dismiss());
                });
                break;
            case 0: // date row
                // A new formatter is built on each bind with the default locale, which setLocale
                // changed, so month names follow the chosen language; the pattern gives a
                // two-digit day, the full month name and a four-digit year.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
                // The cast holds only while every entry with type 0 is a DateItem.
                DateItem dateItem = (DateItem) consolidatedList.get(i);
                DateViewHolder dateViewHolder = (DateViewHolder) holder;
                dateViewHolder.date.setText(dateFormat.format(dateItem.getDate()));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the entry's own type, 0 for a date header or 1 for a transaction, and
        // RecyclerView passes it to onCreateViewHolder as i.
        return consolidatedList.get(position).getType();
    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException.
        return (consolidatedList != null) ? consolidatedList.size() : 0;
    }

    /**
     * Holds the single row_date text view of a header row.
     */
    public static class DateViewHolder extends RecyclerView.ViewHolder {
        protected TextView date;

        public DateViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.row_date);
        }
    }

    /**
     * Caches the four text views of a transaction row; onBindViewHolder overwrites the type and
     * balance views on every bind and writes debit and credit on every branch, including default.
     */
    public static class GeneralViewHolder extends RecyclerView.ViewHolder {
        protected TextView type, credit, debit, balance;

        public GeneralViewHolder(View itemView) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.type);
            credit = (TextView) itemView.findViewById(R.id.credit);
            debit = (TextView) itemView.findViewById(R.id.debit);
            balance = (TextView) itemView.findViewById(R.id.balance);
        }
    }

    /**
     * Stores the caller's list reference as the new source and redraws every row, because
     * notifyDataSetChanged gives no finer change detail.
     */
    public void setData(List<ListItem> consolidatedList) {
        this.consolidatedList = consolidatedList;
        notifyDataSetChanged();
    }

    /**
     * Applies the language in three places: the JVM default locale, the context's resource
     * configuration so later getString calls resolve in that language, and the "settings"
     * preferences under "lang". The apply() call writes that value asynchronously.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
        context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit()
                .putString("lang", lang)
                .apply();
    }

    /**
     * Reads the stored language, defaulting to "bn", and passes it back through setLocale, which
     * applies it and stores the same value again.
     */
    public void loadLocale() {
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        lang = prefs.getString("lang", "bn");
        setLocale(lang);
    }
}
