/*
 * Renders a ledger in a RecyclerView as a mix of date header rows and transaction rows, using each
 * ListItem's getType value (0 for a date, 1 for a transaction) to pick the layout and the binding
 * branch. A transaction row gets a label, debit and credit cells and a running balance, all chosen
 * from its transaction type string. Tapping a row opens a bottom sheet with the full breakdown.
 * For non-payment types, that sheet also lists line items fetched from MySQLiteHelper. For the
 * creator of a recent entry it offers a delete button, which routes through DeleteHelper on an
 * offline or online path depending on whether trans_id is "0". The constructor and setData both
 * call loadLocale, which stores the saved language in lang and applies it to the Context's
 * resources; the sheet later reads lang to pick which name to show.
 */
package AdapterClass;

import HelperClass.DateItem;
import HelperClass.DeleteHelper;
import HelperClass.GeneralItem;
import HelperClass.ListItem;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;

import ModelClass.ItemModel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.teldano.hishaab.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class CslLedgerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Single source for the item count, the view types and the binding; setData replaces it
     * wholesale, and a null list makes getItemCount report zero.
     */
    private List<ListItem> consolidatedList;
    /**
     * Reassigned each time the sheet of a non-payment transaction is opened, and read afterwards
     * by that sheet's delete action, which hands it to DeleteHelper.
     */
    private List<ItemModel> itemList;
    private MySQLiteHelper mySQLiteHelper;
    private DeleteHelper deleteHelper;
    private LayoutInflater inflater;
    /**
     * Read once from the "userInfo" preferences, with defaults "user", "0" and "0". user_id is
     * compared with the entry's creator to gate deletion, and user_type and permissions decide
     * whether purchase totals are shown.
     */
    private String user_type, permissions, user_id;
    /**
     * Language code filled by loadLocale, defaulting to "bn"; the bottom sheet uses it to choose
     * between the Bengali and the default creator name.
     */
    private String lang;

    /**
     * Keeps the list and context, applies the saved locale, builds the database and delete
     * helpers, then reads the session values. Any exception inside the try is printed and
     * swallowed, so fields assigned after the failing step stay null.
     */
    public CslLedgerAdapter(List<ListItem> consolidatedList, Context context) {
        this.consolidatedList = consolidatedList;
        this.context = context;

        try {
            loadLocale();

            mySQLiteHelper = new MySQLiteHelper(context);
            deleteHelper = new DeleteHelper(context);

            SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            user_type = sharedPreferences.getString("user_type", "user");
            permissions = sharedPreferences.getString("permissions", "0");
            user_id = sharedPreferences.getString("user_id", "0");
        } catch (Exception e){e.printStackTrace();}
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is taken from the parent's context and kept in a field, overwritten on
        // every call.
        inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;

        // 0 = date header row, 1 = transaction row
        switch (viewType) {
            // Type 0 inflates the date header layout, and type 1 inflates the ledger row layout.
            // Any other view type leaves holder null, so requireNonNull throws
            // NullPointerException instead of returning an empty holder.
            case 0: {
                View layoutView = inflater.inflate(R.layout.row_date, parent, false);
                holder = new DateViewHolder(layoutView);
                break;
            }
            case 1: {
                View layoutView = inflater.inflate(R.layout.row_csl_ledger, parent, false);
                holder = new GeneralViewHolder(layoutView);
                break;
            }
        }
        return Objects.requireNonNull(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Branches on the same type value that getItemViewType returned for this position, so the
        // casts below rely on every type 0 item being a DateItem and every type 1 item a
        // GeneralItem.
        switch (holder.getItemViewType()) {
            case 0:
                // The month name follows the process default Locale, which setLocale changes, so
                // under "bn" the header is written with Bengali month names.
                SimpleDateFormat tDateFormatter = new SimpleDateFormat("dd MMMM yyyy");
                DateItem dateItem = (DateItem) consolidatedList.get(position);
                DateViewHolder dateHolder = (DateViewHolder) holder;

                dateHolder.date.setText(tDateFormatter.format(dateItem.getDate()));
                break;
            case 1:
                GeneralItem generalItem = (GeneralItem) consolidatedList.get(position);
                GeneralViewHolder generalHolder = (GeneralViewHolder) holder;

                // Creating or updating a party record shows an initial or edited balance label.
                // The *P_Payment types read as cash payment and the *R_Payment types as cash
                // receive. Unknown types get an empty label so a recycled row does not keep the
                // previous entry's text.
                switch (generalItem.getTransactionModel().getTrans_type()) {
                    case "add_lender":
                    case "add_supplier":
                    case "add_customer":
                    case "add_user":
                        generalHolder.type.setText(context.getString(R.string.initial_balance));
                        break;
                    case "update_lender":
                    case "update_supplier":
                    case "update_customer":
                    case "update_user":
                        generalHolder.type.setText(context.getString(R.string.edited_balance));
                        break;
                    case "LP_Payment":
                    case "CP_Payment":
                    case "SP_Payment":
                        generalHolder.type.setText(context.getString(R.string.cash_payment));
                        break;
                    case "LR_Payment":
                    case "CR_Payment":
                    case "SR_Payment":
                        generalHolder.type.setText(context.getString(R.string.cash_receive));
                        break;
                    case "Purchase":
                        generalHolder.type.setText(context.getString(R.string.purchase));
                        break;
                    case "Sales":
                        generalHolder.type.setText(context.getString(R.string.sales));
                        break;
                    case "PurchaseReturn":
                        generalHolder.type.setText(context.getString(R.string.purchase_return));
                        break;
                    case "SalesReturn":
                        generalHolder.type.setText(context.getString(R.string.sales_return));
                        break;
                    default:
                        generalHolder.type.setText("");
                        break;
                }

                // Sales and PurchaseReturn put the paid amount under debit and the total under
                // credit, while Purchase and SalesReturn swap the two. Outgoing payments fill only
                // credit and incoming payments only debit. Party add and update records blank both
                // cells.
                switch (generalItem.getTransactionModel().getTrans_type()) {
                    case "PurchaseReturn":
                    case "Sales":
                        generalHolder.debit.setText(MainHelper.formatter("regular", -2,
                                generalItem.getTransactionModel().getTrans_paid_amount()));
                        generalHolder.credit.setText(MainHelper.formatter("regular", -2,
                                generalItem.getTransactionModel().getTrans_total()));
                        break;
                    case "Purchase":
                    case "SalesReturn":
                        generalHolder.debit.setText(MainHelper.formatter("regular", -2,
                                generalItem.getTransactionModel().getTrans_total()));
                        generalHolder.credit.setText(MainHelper.formatter("regular", -2,
                                generalItem.getTransactionModel().getTrans_paid_amount()));
                        break;
                    case "CP_Payment":
                    case "LP_Payment":
                    case "SP_Payment":
                        generalHolder.debit.setText("");
                        generalHolder.credit.setText(MainHelper.formatter("regular", -2,
                                generalItem.getTransactionModel().getTrans_paid_amount()));
                        break;
                    case "CR_Payment":
                    case "LR_Payment":
                    case "SR_Payment":
                        generalHolder.debit.setText(MainHelper.formatter("regular", -2,
                                generalItem.getTransactionModel().getTrans_paid_amount()));
                        generalHolder.credit.setText("");
                        break;
                    case "add_customer":
                    case "add_user":
                    case "update_customer":
                    case "update_user":
                    case "add_lender":
                    case "add_supplier":
                    case "update_lender":
                    case "update_supplier":
                        generalHolder.debit.setText("");
                        generalHolder.credit.setText("");
                        break;
                }
                // Negative balances are shown as positive with a debts/owed suffix
                String amount, type = "";
                // The stored new balance must parse as a double, or parseDouble throws. For
                // example, "-250" is negative, so the cell turns bold, amount becomes "250.0" and
                // a debts or owed suffix is added. A balance of "100" is passed on unchanged in
                // the regular typeface with no suffix.
                if (Double.parseDouble(generalItem.getTransactionModel().getTrans_for_balance_new()) < 0) {
                    generalHolder.balance.setTypeface(Typeface.DEFAULT_BOLD);
                    amount = String.valueOf((Double.parseDouble(generalItem.getTransactionModel().getTrans_for_balance_new())) * -1);
                    // Only the customer-side types (add and update customer, Sales, SalesReturn,
                    // CP and CR payments) read a negative balance as debts. Every other type,
                    // including supplier, lender and user entries, reads it as owed.
                    switch (generalItem.getTransactionModel().getTrans_type()) {
                        case "add_customer":
                        case "update_customer":
                        case "Sales":
                        case "SalesReturn":
                        case "CP_Payment":
                        case "CR_Payment":
                            type = " " + context.getString(R.string.debts);
                            break;
                        default:
                            type = " " + context.getString(R.string.owed);
                            break;
                    }
                } else {
                    amount = generalItem.getTransactionModel().getTrans_for_balance_new();
                    // The typeface is reset explicitly because holders are recycled; without this,
                    // a row that once showed a negative balance would stay bold.
                    generalHolder.balance.setTypeface(Typeface.DEFAULT);
                }
                // The suffix is appended after formatting, so only the number passes through
                // MainHelper.formatter; type stays empty for non-negative balances.
                generalHolder.balance.setText(MainHelper.formatter("regular", -2, amount)+type);

                // A new listener is set on every bind and captures this position's generalItem.
                // Each tap builds a fresh dialog, so no state carries over between taps.
                generalHolder.itemView.setOnClickListener(v -> {
                    BottomSheetDialog dialog = new BottomSheetDialog(context);
                    dialog.setContentView(R.layout.bottom_sheet_dialog_csl_ledger);

                    ImageView delete = dialog.findViewById(R.id.delete);

                    // Only the creator may delete, and only within 3 days
                    if (user_id.equals(generalItem.getTransactionModel().getTrans_by_id())
                            && MainHelper.dateTimeDiffInDays(context, generalItem.getTransactionModel().getTrans_date_time()) < 3) {
                        // A day difference of 0, 1 or 2 shows the icon; 3 or more hides it, and so
                        // does any entry made by another user id.
                        Objects.requireNonNull(delete).setVisibility(View.VISIBLE);
                    } else {
                        Objects.requireNonNull(delete).setVisibility(View.GONE);
                    }

                    // Every lookup below is wrapped in requireNonNull when used, so a view id
                    // missing from the sheet layout fails with NullPointerException as soon as the
                    // sheet is opened.
                    TextView date = dialog.findViewById(R.id.date);
                    TextView time = dialog.findViewById(R.id.time);
                    TextView entryBy = dialog.findViewById(R.id.entry_by);
                    TextView entryByTxt = dialog.findViewById(R.id.entry_by_text);
                    TextView subTotal = dialog.findViewById(R.id.sub_total);
                    TextView subTotalTxt = dialog.findViewById(R.id.sub_total_text);
                    TextView vat = dialog.findViewById(R.id.vat);
                    TextView transport = dialog.findViewById(R.id.transport);
                    TextView labourBill = dialog.findViewById(R.id.labour_bill);
                    TextView discount = dialog.findViewById(R.id.discount);
                    TextView interest = dialog.findViewById(R.id.interest);
                    TextView paymentTypeTxt = dialog.findViewById(R.id.payment_type);
                    TextView paymentType = dialog.findViewById(R.id.payment_type2);
                    TextView paidAmount = dialog.findViewById(R.id.paid_amount);
                    TextView total = dialog.findViewById(R.id.total);
                    TextView previousBalanceType = dialog.findViewById(R.id.previous_balance_type);
                    TextView balanceType = dialog.findViewById(R.id.balance_type);
                    TextView previousBalance = dialog.findViewById(R.id.previous_balance);
                    TextView balance = dialog.findViewById(R.id.balance);
                    TextView bankAccount = dialog.findViewById(R.id.bank_account);
                    TextView others = dialog.findViewById(R.id.others);
                    TextView note = dialog.findViewById(R.id.note);

                    LinearLayout layoutSubTotal = dialog.findViewById(R.id.layout_sub_total);
                    LinearLayout layoutVat = dialog.findViewById(R.id.layout_vat);
                    LinearLayout layoutTransport = dialog.findViewById(R.id.layout_transport);
                    LinearLayout layoutLabourBill = dialog.findViewById(R.id.layout_labour_bill);
                    LinearLayout layoutInterest = dialog.findViewById(R.id.layout_interest);
                    LinearLayout layoutDiscount = dialog.findViewById(R.id.layout_discount);
                    LinearLayout layoutTotal = dialog.findViewById(R.id.layout_total);
                    LinearLayout layoutBankAccount = dialog.findViewById(R.id.layout_bank_account);
                    LinearLayout layoutOthers = dialog.findViewById(R.id.layout_others);

                    LinearLayout recyclerViewLayout = dialog.findViewById(R.id.layout_recyclerview);
                    RecyclerView recyclerView = dialog.findViewById(R.id.recyclerview);

                    // Date and time are both derived from the single trans_date_time string by
                    // separate MainHelper formatters.
                    Objects.requireNonNull(date).setText(MainHelper.dateFormatter(generalItem.getTransactionModel().getTrans_date_time()));
                    Objects.requireNonNull(time).setText(MainHelper.timeFormatter(generalItem.getTransactionModel().getTrans_date_time()));

                    // Only the exact code "bn" selects the Bengali name; every other language
                    // shows the default name.
                    if (lang.equals("bn")) {
                        Objects.requireNonNull(entryBy).setText(generalItem.getTransactionModel().getTrans_by_name_bn());
                    } else {
                        Objects.requireNonNull(entryBy).setText(generalItem.getTransactionModel().getTrans_by_name());
                    }

                    // Payments hide the total row and relabel the sub-total row as the cash paid
                    // or received, while the four trade types show a sub-total and a total. Party
                    // add and update types match no case, so these views keep what the layout
                    // defines.
                    switch (generalItem.getTransactionModel().getTrans_type()) {
                        case "LP_Payment":
                        case "CP_Payment":
                        case "SP_Payment":
                            Objects.requireNonNull(layoutTotal).setVisibility(View.GONE);
                            Objects.requireNonNull(subTotalTxt).setText(R.string.cash_payment);
                            break;
                        case "LR_Payment":
                        case "CR_Payment":
                        case "SR_Payment":
                            Objects.requireNonNull(layoutTotal).setVisibility(View.GONE);
                            Objects.requireNonNull(subTotalTxt).setText(R.string.cash_receive);
                            break;
                        case "Sales":
                        case "SalesReturn":
                        case "PurchaseReturn":
                        case "Purchase":
                            Objects.requireNonNull(subTotalTxt).setText(R.string.sub_total);
                            Objects.requireNonNull(layoutTotal).setVisibility(View.VISIBLE);
                            break;
                    }

                    // All amount fields are filled regardless of type; the visibility checks
                    // further down decide which rows are actually seen.
                    Objects.requireNonNull(subTotal)
                            .setText(MainHelper.formatter("special", 2, generalItem.getTransactionModel().getTrans_sub_total()));
                    Objects.requireNonNull(vat)
                            .setText(MainHelper.formatter("special", 2, generalItem.getTransactionModel().getTrans_vat()));
                    Objects.requireNonNull(transport)
                            .setText(MainHelper.formatter("special", 2, generalItem.getTransactionModel().getTrans_transport()));
                    Objects.requireNonNull(labourBill)
                            .setText(MainHelper.formatter("special", 2, generalItem.getTransactionModel().getTrans_labour()));
                    Objects.requireNonNull(interest)
                            .setText(MainHelper.formatter("special", 2, generalItem.getTransactionModel().getTrans_interest()));
                    Objects.requireNonNull(discount)
                            .setText(MainHelper.formatter("special", 2, generalItem.getTransactionModel().getTrans_discount()));

                    Objects.requireNonNull(total)
                            .setText(MainHelper.formatter("special", 2, generalItem.getTransactionModel().getTrans_total()));
                    Objects.requireNonNull(paidAmount)
                            .setText(MainHelper.formatter("special", 2, generalItem.getTransactionModel().getTrans_paid_amount()));

                    // A positive new balance is shown as total due. Zero or negative is shown as
                    // total advance with the sign flipped, so "-75" appears as an advance of
                    // "75.0".
                    if (Double.parseDouble(generalItem.getTransactionModel().getTrans_for_balance_new()) > 0) {
                        Objects.requireNonNull(balanceType).setText(R.string.total_due);
                        Objects.requireNonNull(balance)
                                .setText(MainHelper.formatter("special", 2,
                                        generalItem.getTransactionModel().getTrans_for_balance_new()));
                    } else {
                        Objects.requireNonNull(balanceType).setText(R.string.total_advance);
                        Objects.requireNonNull(balance)
                                .setText(MainHelper.formatter("special", 2,
                                        String.valueOf((Double.parseDouble(generalItem.getTransactionModel().getTrans_for_balance_new())) * -1)));
                    }

                    // The previous balance follows the same rule as the new one, using the old
                    // balance field to choose between previous due and previous advance.
                    if (Double.parseDouble(generalItem.getTransactionModel().getTrans_for_balance_old()) > 0) {
                        Objects.requireNonNull(previousBalanceType).setText(R.string.previous_due);
                        Objects.requireNonNull(previousBalance)
                                .setText(MainHelper.formatter("special", 2,
                                        generalItem.getTransactionModel().getTrans_for_balance_old()));
                    } else {
                        Objects.requireNonNull(previousBalanceType).setText(R.string.previous_advance);
                        Objects.requireNonNull(previousBalance)
                                .setText(MainHelper.formatter("special", 2,
                                        String.valueOf((Double.parseDouble(generalItem.getTransactionModel().getTrans_for_balance_old())) * -1)));
                    }

                    // Relabels the creator line and the payment line per type. A purchase or sales
                    // return pairs with the opposite cash direction of the original trade, and
                    // payment types use a total payment or total receive caption instead.
                    switch (generalItem.getTransactionModel().getTrans_type()) {
                        case "Purchase":
                            Objects.requireNonNull(entryByTxt).setText(R.string.purchase_by);
                            Objects.requireNonNull(paymentTypeTxt).setText(R.string.cash_payment);
                            break;
                        case "Sales":
                            Objects.requireNonNull(entryByTxt).setText(R.string.sales_by);
                            Objects.requireNonNull(paymentTypeTxt).setText(R.string.cash_receive);
                            break;
                        case "PurchaseReturn":
                            Objects.requireNonNull(entryByTxt).setText(R.string.purchase_return_by);
                            Objects.requireNonNull(paymentTypeTxt).setText(R.string.cash_receive);
                            break;
                        case "SalesReturn":
                            Objects.requireNonNull(entryByTxt).setText(R.string.sales_return_by);
                            Objects.requireNonNull(paymentTypeTxt).setText(R.string.cash_payment);
                            break;
                        case "LP_Payment":
                        case "CP_Payment":
                        case "SP_Payment":
                            Objects.requireNonNull(entryByTxt).setText(R.string.entry_by);
                            Objects.requireNonNull(paymentTypeTxt).setText(R.string.total_payment);
                            break;
                        case "LR_Payment":
                        case "CR_Payment":
                        case "SR_Payment":
                            Objects.requireNonNull(entryByTxt).setText(R.string.entry_by);
                            Objects.requireNonNull(paymentTypeTxt).setText(R.string.total_receive);
                            break;
                    }

                    // "cash" hides both the bank-account and others rows, "bank" shows only the
                    // bank account, and "others" shows only the others row. Any other value leaves
                    // both rows as inflated.
                    switch (generalItem.getTransactionModel().getTrans_payment_type()) {
                        case "cash":
                            Objects.requireNonNull(paymentType).setText(R.string.cash);
                            Objects.requireNonNull(layoutBankAccount).setVisibility(View.GONE);
                            Objects.requireNonNull(layoutOthers).setVisibility(View.GONE);
                            break;
                        case "bank":
                            Objects.requireNonNull(paymentType).setText(R.string.bank);
                            Objects.requireNonNull(layoutBankAccount).setVisibility(View.VISIBLE);
                            Objects.requireNonNull(layoutOthers).setVisibility(View.GONE);
                            break;
                        case "others":
                            Objects.requireNonNull(paymentType).setText(R.string.others);
                            Objects.requireNonNull(layoutBankAccount).setVisibility(View.GONE);
                            Objects.requireNonNull(layoutOthers).setVisibility(View.VISIBLE);
                            break;
                    }

                    // These texts are set unconditionally; whether their rows are seen depends on
                    // the payment-type switch above and the emptiness checks below.
                    Objects.requireNonNull(others).setText(generalItem.getTransactionModel().getTrans_others_specify());
                    Objects.requireNonNull(bankAccount).setText(generalItem.getTransactionModel().getTrans_bank_account_name());
                    Objects.requireNonNull(note).setText(generalItem.getTransactionModel().getTrans_note());

                    // Each optional amount row is shown only when its value parses to more than
                    // zero, so zero and negative amounts hide the row. Every one of these strings
                    // must be numeric, or parseDouble throws before the sheet appears.
                    if (Double.parseDouble(generalItem.getTransactionModel().getTrans_sub_total()) > 0) {
                        Objects.requireNonNull(layoutSubTotal).setVisibility(View.VISIBLE);
                    } else {
                        Objects.requireNonNull(layoutSubTotal).setVisibility(View.GONE);
                    }

                    if (Double.parseDouble(generalItem.getTransactionModel().getTrans_vat()) > 0) {
                        Objects.requireNonNull(layoutVat).setVisibility(View.VISIBLE);
                    } else {
                        Objects.requireNonNull(layoutVat).setVisibility(View.GONE);
                    }

                    if (Double.parseDouble(generalItem.getTransactionModel().getTrans_transport()) > 0) {
                        Objects.requireNonNull(layoutTransport).setVisibility(View.VISIBLE);
                    } else {
                        Objects.requireNonNull(layoutTransport).setVisibility(View.GONE);
                    }

                    if (Double.parseDouble(generalItem.getTransactionModel().getTrans_labour()) > 0) {
                        Objects.requireNonNull(layoutLabourBill).setVisibility(View.VISIBLE);
                    } else {
                        Objects.requireNonNull(layoutLabourBill).setVisibility(View.GONE);
                    }

                    if (Double.parseDouble(generalItem.getTransactionModel().getTrans_interest()) > 0) {
                        Objects.requireNonNull(layoutInterest).setVisibility(View.VISIBLE);
                    } else {
                        Objects.requireNonNull(layoutInterest).setVisibility(View.GONE);
                    }

                    if (Double.parseDouble(generalItem.getTransactionModel().getTrans_discount()) > 0) {
                        Objects.requireNonNull(layoutDiscount).setVisibility(View.VISIBLE);
                    } else {
                        Objects.requireNonNull(layoutDiscount).setVisibility(View.GONE);
                    }

                    // note was already dereferenced through requireNonNull above, which is why it
                    // is used directly here. An empty note hides the whole field.
                    if (generalItem.getTransactionModel().getTrans_note().isEmpty()) {
                        note.setVisibility(View.GONE);
                    } else {
                        note.setVisibility(View.VISIBLE);
                    }

                    // This check runs after the payment-type switch and overrides it. An "others"
                    // payment with no specification ends up hidden, and a non-"others" payment
                    // that carries one ends up shown.
                    if (generalItem.getTransactionModel().getTrans_others_specify().isEmpty()) {
                        Objects.requireNonNull(layoutOthers).setVisibility(View.GONE);
                    } else {
                        Objects.requireNonNull(layoutOthers).setVisibility(View.VISIBLE);
                    }

                    // Payments have no item list; other transactions show their items
                    switch (generalItem.getTransactionModel().getTrans_type()) {
                        case "LP_Payment":
                        case "LR_Payment":
                        case "CP_Payment":
                        case "CR_Payment":
                        case "SP_Payment":
                        case "SR_Payment":
                            Objects.requireNonNull(recyclerViewLayout).setVisibility(View.GONE);
                            break;
                        default:
                            // The empty list is replaced straight away by the fetched one. The
                            // fetch uses both the local id and the server id. The result is kept
                            // in the field so the delete action below can pass the same items to
                            // DeleteHelper.
                            itemList = new ArrayList<>();
                            Objects.requireNonNull(recyclerViewLayout).setVisibility(View.VISIBLE);
                            // The RecyclerView belongs to a dialog built on this tap, so the
                            // divider decoration is added only once per list.
                            Objects.requireNonNull(recyclerView).setHasFixedSize(true);
                            recyclerView.setLayoutManager(new LinearLayoutManager(context));
                            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
                            itemList = mySQLiteHelper.fetchItemList(generalItem.getTransactionModel().getId_trans(),
                                    generalItem.getTransactionModel().getTrans_id());
                            recyclerView.setAdapter(new ItemAdapter(itemList, context, generalItem.getTransactionModel().getTrans_type()));
                            break;
                    }

                    // For purchases and purchase returns, the sub-total and total rows are forced
                    // visible for admins, or when the permissions string contains the character
                    // '1' anywhere. Otherwise both are hidden. Because this runs last, it
                    // overrides the sub-total check above in both directions.
                    switch (generalItem.getTransactionModel().getTrans_type()) {
                        case "Purchase":
                        case "PurchaseReturn":
                            if (user_type.equals("admin") |
                                    permissions.contains("1")) {
                                Objects.requireNonNull(layoutSubTotal).setVisibility(View.VISIBLE);
                                Objects.requireNonNull(layoutTotal).setVisibility(View.VISIBLE);
                            } else {
                                Objects.requireNonNull(layoutSubTotal).setVisibility(View.GONE);
                                Objects.requireNonNull(layoutTotal).setVisibility(View.GONE);
                            }
                            break;
                    }

                    // Showing the dialog before attaching the delete listener is fine, because the
                    // listener only matters once the user taps the icon.
                    dialog.show();

                    // Deletion needs a second confirmation. Cancel does nothing, and touching
                    // outside cannot dismiss the prompt, so the user must pick a button.
                    Objects.requireNonNull(delete).setOnClickListener(v1 -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.confirm_shift_delete);
                        builder.setNegativeButton(R.string.cancel, (dialog1, which) -> {});
                        builder.setPositiveButton(R.string.delete, (dialog1, which) -> {
                            // trans_id "0" means the record has not been synced yet
                            switch (generalItem.getTransactionModel().getTrans_type()) {
                                // For the trade types, an unsynced entry has its local transaction
                                // row and stock-history rows removed by local id before
                                // DeleteHelper reverses its effects with itemList. A synced entry
                                // is sent to the online path together with its trans_unique value.
                                // Only the offline branch shows a success toast here.
                                case "Purchase":
                                case "Sales":
                                case "SalesReturn":
                                case "PurchaseReturn":
                                    if (generalItem.getTransactionModel().getTrans_id().equals("0")) {
                                        mySQLiteHelper.deleteOfflineData("tbl_transaction",
                                                "id_trans",
                                                generalItem.getTransactionModel().getId_trans());
                                        mySQLiteHelper.deleteOfflineData("tbl_product_stock_history",
                                                "psh_id_trans",
                                                generalItem.getTransactionModel().getId_trans());
                                        deleteHelper.offlineDeleteSSPPR(itemList,
                                                generalItem.getTransactionModel().getId_trans(),
                                                generalItem.getTransactionModel().getTrans_id(),
                                                generalItem.getTransactionModel().getTrans_type(),
                                                generalItem.getTransactionModel().getTrans_payment_type(),
                                                generalItem.getTransactionModel().getTrans_id_for(),
                                                generalItem.getTransactionModel().getTrans_for_id(),
                                                generalItem.getTransactionModel().getTrans_total(),
                                                generalItem.getTransactionModel().getTrans_paid_amount(),
                                                generalItem.getTransactionModel().getTrans_bank_account_id());
                                        Toast.makeText(context, R.string.delete_successful, Toast.LENGTH_SHORT).show();
                                    } else {
                                        deleteHelper.onlineDeleteSSPPR(itemList,
                                                generalItem.getTransactionModel().getTrans_id(),
                                                generalItem.getTransactionModel().getTrans_type(),
                                                generalItem.getTransactionModel().getTrans_payment_type(),
                                                generalItem.getTransactionModel().getTrans_for_id(),
                                                generalItem.getTransactionModel().getTrans_total(),
                                                generalItem.getTransactionModel().getTrans_paid_amount(),
                                                generalItem.getTransactionModel().getTrans_bank_account_id(),
                                                generalItem.getTransactionModel().getTrans_unique());
                                    }
                                    break;
                                // Payment types go to the payment variants of DeleteHelper, which
                                // receive the sub-total and discount in addition to the paid
                                // amount. Party add and update types match no case, so confirming
                                // does nothing for them except dismiss the sheet.
                                case "LP_Payment":
                                case "LR_Payment":
                                case "CP_Payment":
                                case "CR_Payment":
                                case "SP_Payment":
                                case "SR_Payment":
                                    if (generalItem.getTransactionModel().getTrans_id().equals("0")) {
                                        deleteHelper.offlineDeletePayment(generalItem.getTransactionModel().getId_trans(),
                                                generalItem.getTransactionModel().getTrans_id(),
                                                generalItem.getTransactionModel().getTrans_type(),
                                                generalItem.getTransactionModel().getTrans_payment_type(),
                                                generalItem.getTransactionModel().getTrans_id_for(),
                                                generalItem.getTransactionModel().getTrans_for_id(),
                                                generalItem.getTransactionModel().getTrans_sub_total(),
                                                generalItem.getTransactionModel().getTrans_discount(),
                                                generalItem.getTransactionModel().getTrans_paid_amount(),
                                                generalItem.getTransactionModel().getTrans_bank_account_id());
                                    } else {
                                        deleteHelper.onlineDeletePayment(generalItem.getTransactionModel().getId_trans(),
                                                generalItem.getTransactionModel().getTrans_id(),
                                                generalItem.getTransactionModel().getTrans_type(),
                                                generalItem.getTransactionModel().getTrans_payment_type(),
                                                generalItem.getTransactionModel().getTrans_id_for(),
                                                generalItem.getTransactionModel().getTrans_for_id(),
                                                generalItem.getTransactionModel().getTrans_sub_total(),
                                                generalItem.getTransactionModel().getTrans_discount(),
                                                generalItem.getTransactionModel().getTrans_paid_amount(),
                                                generalItem.getTransactionModel().getTrans_bank_account_id(),
                                                generalItem.getTransactionModel().getTrans_unique());
                                    }
                                    break;
                            }
                            // Only the bottom sheet is dismissed; consolidatedList is not changed
                            // here, so the ledger rows change only when setData supplies a new
                            // list.
                            dialog.dismiss();
                        });
                        AlertDialog alert = builder.create();
                        // Keeps the confirmation open until one of its two buttons is pressed.
                        alert.setCanceledOnTouchOutside(false);
                        alert.show();
                    });
                });

                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The value from ListItem.getType is what onCreateViewHolder and onBindViewHolder switch
        // on, so it must be 0 or 1.
        return this.consolidatedList.get(position).getType ();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data is supplied.
        return consolidatedList != null ? consolidatedList.size() : 0;
    }

    /**
     * Swaps in the new list and requests a full redraw. Rows are rebound on a later layout pass,
     * after loadLocale has reapplied the saved language, so headers and labels are formatted under
     * that locale.
     */
    public void setData(List<ListItem> consolidatedList) {
        this.consolidatedList = consolidatedList;
        notifyDataSetChanged();
        loadLocale();
    }

    public void setLocale(String lang) {
        // Changing the JVM default Locale affects every default-locale formatter in the process,
        // including the header SimpleDateFormat. Updating the Context's resource configuration
        // makes getString return strings in that language.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        // The chosen code is saved to the "settings" preferences under "lang"; apply writes
        // asynchronously, so the value is held in memory at once and saved to disk later.
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    public void loadLocale() {
        // Reads the saved code, defaulting to "bn", caches it in lang and reapplies it through
        // setLocale, which writes the same value back to preferences.
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        lang = prefs.getString("lang", "bn");
        setLocale(lang);
    }

    /**
     * Holds the four text cells of a transaction row, looked up once when the holder is created
     * and reused on every rebind.
     */
    public static class GeneralViewHolder extends RecyclerView.ViewHolder {
        protected TextView type, debit, credit, balance;

        public GeneralViewHolder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.type);
            credit = itemView.findViewById(R.id.credit);
            debit = itemView.findViewById(R.id.debit);
            balance = itemView.findViewById(R.id.balance);
        }
    }

    /**
     * Holds the single text view of a date header row, filled with the formatted date on each
     * bind.
     */
    public static class DateViewHolder extends RecyclerView.ViewHolder {
        protected TextView date;

        public DateViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.row_date);
        }
    }
}
