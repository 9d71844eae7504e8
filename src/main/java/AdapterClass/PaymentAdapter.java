/*
 * Shows a mixed list of date headers and payment or receive transactions in a RecyclerView, and
 * handles each row's actions: expand, delete, print, share and SMS resend. The constructor loads
 * the saved language and the user and agent details from SharedPreferences once. Those fields then
 * decide whether balances are shown, who may delete, and what goes on printed receipts.
 * getItemViewType reads each ListItem's type, so onCreateViewHolder and onBindViewHolder choose
 * the date layout (0) or the payment layout (1). Printing opens settings, writes a two-copy PDF to
 * Downloads and opens it through openInvoice, or passes the transaction to the Bluetooth screen.
 * Sharing renders an image, saves it to MediaStore and sends it through a chooser.
 */
package AdapterClass;

import HelperClass.BitmapCreator;
import HelperClass.BluetoothHelper;
import HelperClass.DateItem;
import HelperClass.DeleteHelper;
import HelperClass.GeneralItem;
import HelperClass.ListItem;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teldano.hishaab.BluetoothActivity;
import com.teldano.hishaab.CashPayment;
import com.teldano.hishaab.CashReceive;
import com.teldano.hishaab.R;
import com.teldano.hishaab.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Adapter over one list that holds two kinds of rows. Each entry's getType value picks its layout:
 * 0 is a date header (DateItem) and 1 is a transaction (GeneralItem). The casts in
 * onBindViewHolder depend on the type and the class of each entry agreeing. Settings read at
 * construction time are reused on every bind and every click until a new adapter is built.
 */
@SuppressWarnings({"ConstantConditions", "unchecked"})
public class PaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Read by getItemViewType, onBindViewHolder and the expand click listener, all by adapter
    // position. setData replaces it, and it may be null; getItemCount then reports 0.
    private List<ListItem> consolidatedList;
    // Hosting context, used for strings, dialogs, starting activities, the content resolver and
    // permission checks. Receipt permissions can only be requested when this is a CashReceive or
    // CashPayment screen.
    private final Context context;
    // Set on every payment-row bind from the creator's name in the current language. The print
    // listener uses a copy taken for its own row.
    private String entryBy;
    // Created in the constructor and created again from the parent's context in
    // onCreateViewHolder, so inflation uses the RecyclerView's own context.
    private LayoutInflater inflater;
    // Used only by the resend-SMS click, which marks a transaction's SMS state in the local
    // database.
    private MySQLiteHelper mySQLiteHelper;
    // Asked at click time whether a Bluetooth printer is connected, when the printer setting is
    // neither "0" nor "1".
    private BluetoothHelper bluetoothHelper;
    // Performs the delete confirmed in the row's dialog. It picks the offline or the online
    // variant depending on the transaction id.
    private DeleteHelper deleteHelper;

    // SharedPreferences...
    private String user_printer, agent_id, agent_balance, user_id, user_name, user_type, permissions, agent_name, agent_mobile1, agent_mobile2, agent_address, agent_upazila, agent_district, lang;
    // The "userInfo" preferences. Every value read from it falls back to "0" when the key is
    // absent.
    private SharedPreferences sp_info;
    // The "settings" preferences that store the chosen language code. Both loadLocale and
    // setLocale read it again.
    private SharedPreferences sharedPreferences;

    // Constructor...
    public PaymentAdapter(List<ListItem> consolidatedList, Context context) {
        // The list is stored as given, not copied, so changes made by the caller show up on the
        // next bind.
        this.consolidatedList = consolidatedList;
        // Kept for the life of the adapter, so an activity context stays reachable as long as the
        // adapter does.
        this.context = context;

        // All setup runs inside one try block. If any step throws, the stack trace is printed and
        // every field after the failing step stays null. loadLocale must run first, because it
        // sets lang, which the language branch below reads.
        try {
            // language
            loadLocale();
            // Set layout inflater...
            inflater = LayoutInflater.from(context);
            // MySQLite Object
            mySQLiteHelper = new MySQLiteHelper(context);
            // BluetoothHelper Object
            bluetoothHelper = new BluetoothHelper(context);
            // DeleteHelper Object
            deleteHelper = new DeleteHelper(context);


            // SharedPreferences...
            sp_info = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            // printer
            user_printer = sp_info.getString("user_printer", "0");
            // agent
            agent_id = sp_info.getString("agent_id", "0");
            // Parsed as a double by the resend-SMS click. With the default "0", 0 > 0.5 is false
            // and the insufficient-balance toast appears. The value is read only here, so a later
            // change to the balance is not seen by this adapter.
            agent_balance = sp_info.getString("agent_balance", "0");
            // user
            user_id = sp_info.getString("user_id", "0");
            user_name = sp_info.getString("user_name", "0");
            user_type = sp_info.getString("user_type", "0");
            // A string checked with contains() for single digits: "2" for customer, "3" for
            // supplier, "4" for lender and "6" for the EP/ER types. An admin user_type bypasses
            // it.
            permissions = sp_info.getString("permissions", "0");
            // agent
            agent_mobile1 = sp_info.getString("agent_mobile1", "0");
            // Both mobile numbers are printed on the PDF header joined by ", ". If neither key is
            // set, the line reads "0, 0".
            agent_mobile2 = sp_info.getString("agent_mobile2", "0");
            // language based values
            if (lang.equals("bn")) {
                // user
                user_name = sp_info.getString("user_name_bn", "0");
                // agent
                agent_name = sp_info.getString("agent_name_bn", "0");
                // With lang "bn", the user and agent names and the agent address come from the
                // keys ending in "_bn". Any other language uses the plain keys. These values feed
                // the receipt header and the "print by" line.
                agent_address = sp_info.getString("agent_address_bn", "0");
                agent_upazila = sp_info.getString("agent_upazila_bn", "0");
                agent_district = sp_info.getString("agent_district_bn", "0");
            } else {
                // user
                user_name = sp_info.getString("user_name", "0");
                // agent
                agent_name = sp_info.getString("agent_name", "0");
                // The English-side values, used whenever lang is anything other than "bn". An
                // unknown or missing code lands here too.
                agent_address = sp_info.getString("agent_address", "0");
                agent_upazila = sp_info.getString("agent_upazila", "0");
                agent_district = sp_info.getString("agent_district", "0");
            }

        } catch (Exception e) {
            // The stack trace is printed and nothing else happens. The adapter is still
            // constructed, but fields left null will fail later when a row binds or is clicked.
            e.printStackTrace();
        }

    }

    // View Holder
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The inflater is taken from the parent each time, so the inflated rows pick up the
        // RecyclerView's context and theme.
        inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        // The view type comes from getItemViewType, which reads ListItem.getType(). Only 0 and 1
        // have a case here.
        switch (viewType) {
            // date row
            case 0:
                // Date header row, inflated without attaching to the parent; RecyclerView attaches
                // it itself.
                View v1 = inflater.inflate(R.layout.row_date, parent, false);
                viewHolder = new DateViewHolder(v1);
                break;
            // payment row
            case 1:
                // Transaction row. GeneralViewHolder is an inner class, so it can reach the
                // adapter's list and notify methods.
                View v = inflater.inflate(R.layout.row_payment, parent, false);
                viewHolder = new GeneralViewHolder(v);
                break;
        }

        // For a view type other than 0 or 1, viewHolder is still null here and requireNonNull
        // throws a NullPointerException.
        return Objects.requireNonNull(viewHolder);
    }
    // View Holder class
    public static class DateViewHolder extends RecyclerView.ViewHolder {

        /**
         * The single text view of a date header. It is filled in onBindViewHolder with the
         * formatted date.
         */
        protected TextView date;

        /**
         * Looks up the date text view once, so binding a recycled header only sets text.
         */
        public DateViewHolder(View itemView) {
            super(itemView);

            // Found by id in row_date. If the id is missing from the layout, this is null and the
            // bind throws.
            date = itemView.findViewById(R.id.row_date);

        }
    }
    // Non-static inner class because its expand listener reads consolidatedList and calls
    // notifyItemChanged on the adapter. All views are looked up once here, so onBindViewHolder
    // only sets text, visibility and listeners.
    public class GeneralViewHolder extends RecyclerView.ViewHolder {

        /**
         * Text views of a transaction row. payment_type shows the direction, payment_type2 the
         * total label and payment_type3 the method. Interest, discount, note, bank and others
         * values are filled only when their layouts are shown.
         */
        protected TextView code, name, address, interest, discount, note, payment, payment_type, payment_type2, payment_type3, payment_by, specify, paid_amount, bank_account, o_balance_type, n_balance_type, o_balance, n_balance, time, resend_sms_text;
        /**
         * Container layouts whose visibility onBindViewHolder switches per transaction, including
         * the part that expands and collapses.
         */
        private final LinearLayout o_balance_layout, n_balance_layout, bank_layout, note_layout, others_layout, interest_layout, discount_layout, expandableLayout, resend_sms_layout, print_layout;
        /**
         * Action icons. The sms icon shows the failed state, while delete, print and share get
         * click listeners on every bind.
         */
        private final ImageView sms, delete, offline, print, share;

        /**
         * Binds every view reference and sets the one listener that does not depend on the bound
         * item, the expand toggle.
         */
        public GeneralViewHolder(View itemView) {
            super(itemView);

            // Each findViewById must match an id in row_payment, or the later setText and
            // setVisibility calls throw.
            code = itemView.findViewById(R.id.code);
            name = itemView.findViewById(R.id.name);
            address = itemView.findViewById(R.id.address);
            interest = itemView.findViewById(R.id.interest);
            interest_layout = itemView.findViewById(R.id.interest_layout);
            discount = itemView.findViewById(R.id.discount);
            discount_layout = itemView.findViewById(R.id.discount_layout);
            note = itemView.findViewById(R.id.note);
            note_layout = itemView.findViewById(R.id.note_layout);
            o_balance = itemView.findViewById(R.id.o_balance);
            o_balance_layout = itemView.findViewById(R.id.o_balance_layout);
            o_balance_type = itemView.findViewById(R.id.o_balance_type);
            n_balance = itemView.findViewById(R.id.n_balance);
            n_balance_layout = itemView.findViewById(R.id.n_balance_layout);
            n_balance_type = itemView.findViewById(R.id.n_balance_type);
            payment_type = itemView.findViewById(R.id.payment_type);
            payment_type2 = itemView.findViewById(R.id.payment_type2);
            payment_type3 = itemView.findViewById(R.id.payment_type3);
            payment_by = itemView.findViewById(R.id.payment_by);
            paid_amount = itemView.findViewById(R.id.paid_amount);
            payment = itemView.findViewById(R.id.payment);
            print_layout = itemView.findViewById(R.id.print_layout);
            bank_account = itemView.findViewById(R.id.bank_account);
            specify = itemView.findViewById(R.id.specify);
            bank_layout = itemView.findViewById(R.id.bank_account_layout);
            others_layout = itemView.findViewById(R.id.others_layout);
            resend_sms_layout = itemView.findViewById(R.id.resend_sms);
            // The time view is looked up with an id from the androidx.media R class, not the app's
            // R. The row layout has to use that same id for this lookup to find it.
            time = itemView.findViewById(androidx.media.R.id.time);
            resend_sms_text = itemView.findViewById(R.id.resend_sms_text);
            sms = itemView.findViewById(R.id.row_trans_sms);
            delete = itemView.findViewById(R.id.delete);
            offline = itemView.findViewById(R.id.offline);
            print = itemView.findViewById(R.id.print);
            share = itemView.findViewById(R.id.share);

            // Its visibility follows the model's expanded flag on each bind, so the open or closed
            // state survives recycling.
            expandableLayout = itemView.findViewById(R.id.expandable_layout);
            // The tappable title area. It is held only as a local, because only its listener is
            // needed.
            LinearLayout expandableTitle = itemView.findViewById(R.id.expandable_title);

            // Tapping the title flips the expanded flag on the row's model and asks for a rebind.
            // onBindViewHolder then shows or hides expandableLayout from that flag, so the state
            // lives in the data, not the view.
            expandableTitle.setOnClickListener(v -> {

                // The current adapter position is used, not a stored one, so the right item is
                // toggled after inserts or moves. The cast assumes the row is a GeneralItem.
                GeneralItem generalItem = (GeneralItem) consolidatedList.get(getAdapterPosition());

                generalItem.getTransactionModel().setExpanded(!generalItem.getTransactionModel().isExpanded());
                // Triggers onBindViewHolder for this row only. That rebind applies the new
                // expanded state.
                notifyItemChanged(getAdapterPosition());

            });
        }

    }

    // When UI loads...
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Chooses the binding path by the holder's view type, the same 0 or 1 returned by
        // getItemViewType.
        switch (holder.getItemViewType()) {
            // date row
            case 0:

                // The cast holds because view type 0 is reserved for DateItem entries.
                DateItem dateItem = (DateItem) consolidatedList.get(position);
                // Pattern: two-digit day, full month name, four-digit year. The month name uses
                // the default Locale, which setLocale changed, so it follows the chosen language.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");

                DateViewHolder dateViewHolder = (DateViewHolder) holder;
                // Writes the formatted header date. A new formatter is made on each bind, so no
                // shared state is kept between rows.
                dateViewHolder.date.setText(sdf.format(dateItem.getDate()));

                break;
            // payment row
            case 1:

                // View type 1 entries are GeneralItem objects wrapping the transaction model that
                // every field below reads.
                GeneralItem item = (GeneralItem) consolidatedList.get(position);
                GeneralViewHolder generalViewHolder = (GeneralViewHolder) holder;

                // The code, paid amount and sub total go through MainHelper.formatter. Money
                // values get the localized currency suffix.
                generalViewHolder.code.setText(MainHelper.formatter("regular", -1, item.getTransactionModel().getTrans_for_code()));
                generalViewHolder.name.setText(item.getTransactionModel().getTrans_for_name());
                generalViewHolder.address.setText(item.getTransactionModel().getTrans_for_address());
                // paid_amount shows trans_paid_amount, while payment shows trans_sub_total. The
                // receipt table uses the same two values.
                generalViewHolder.paid_amount.setText(MainHelper.formatter("special", 2, item.getTransactionModel().getTrans_paid_amount()) + " " + context.getString(R.string.tk));
                generalViewHolder.payment.setText(MainHelper.formatter("special", 2, item.getTransactionModel().getTrans_sub_total()) + " " + context.getString(R.string.tk));

                // A trans_id of "0" marks a locally stored transaction. It shows the offline icon
                // and later uses the offline delete path.
                if (item.getTransactionModel().getTrans_id().equals("0")) {
                    generalViewHolder.offline.setVisibility(View.VISIBLE);
                } else {
                    generalViewHolder.offline.setVisibility(View.GONE);
                }
                // Set payment type
                if (item.getTransactionModel().getTrans_type().contains("R")) {
                    generalViewHolder.payment_type2.setText(R.string.total_receive);
                } else {
                    generalViewHolder.payment_type2.setText(R.string.total_payment);
                }

                // Payment For
                generalViewHolder.o_balance_layout.setVisibility(View.VISIBLE);
                generalViewHolder.n_balance_layout.setVisibility(View.VISIBLE);
                // Balances show only for an admin or a user whose permissions string has the digit
                // for that ledger. Negative stored balances are shown as advance, and zero or
                // positive ones as due.
                switch (item.getTransactionModel().getTrans_type()) {
                    case "CR_Payment":
                    case "CP_Payment":
                        // Customer ledger (CR/CP). These are also the only types whose print area
                        // is made visible, and only when the same permission check passes.
                        if (user_type.equals("admin") | permissions.contains("2")) {

                            // A negative old balance is an advance and is shown as its magnitude.
                            // For example, "-150" parses to -150.0, is multiplied by -1 to 150.0,
                            // and is formatted under the previous advance label.
                            if (Double.parseDouble(item.getTransactionModel().getTrans_for_balance_old()) < 0) {
                                generalViewHolder.o_balance_type.setText(R.string.previous_advance);
                                double balance1 = Double.parseDouble(item.getTransactionModel().getTrans_for_balance_old()) * -1;
                                generalViewHolder.o_balance.setText(MainHelper.formatter("special", 2, String.valueOf(balance1)) + " " + context.getString(R.string.tk));
                            } else {
                                generalViewHolder.o_balance_type.setText(R.string.previous_due);
                                generalViewHolder.o_balance.setText(MainHelper.formatter("special", 2, item.getTransactionModel().getTrans_for_balance_old()) + " " + context.getString(R.string.tk));
                            }
                            // Same sign rule for the balance after the transaction: below zero
                            // shows the total advance label with the negated value, otherwise the
                            // total due label with the stored value.
                            if (Double.parseDouble(item.getTransactionModel().getTrans_for_balance_new()) < 0) {
                                generalViewHolder.n_balance_type.setText(R.string.total_advance);
                                double balance2 = Double.parseDouble(item.getTransactionModel().getTrans_for_balance_new()) * -1;
                                generalViewHolder.n_balance.setText(MainHelper.formatter("special", 2, String.valueOf(balance2)) + " " + context.getString(R.string.tk));
                            } else {
                                generalViewHolder.n_balance_type.setText(R.string.total_due);
                                generalViewHolder.n_balance.setText(MainHelper.formatter("special", 2, item.getTransactionModel().getTrans_for_balance_new()) + " " + context.getString(R.string.tk));
                            }
                            // Print is offered only for customer transactions the user is allowed
                            // to see in full.
                            generalViewHolder.print_layout.setVisibility(View.VISIBLE);
                        } else {
                            generalViewHolder.o_balance_layout.setVisibility(View.GONE);
                            generalViewHolder.n_balance_layout.setVisibility(View.GONE);
                            generalViewHolder.print_layout.setVisibility(View.GONE);
                        }
                        break;
                    // Ledger for the EP/ER types, gated on permission digit "6". The print area is
                    // hidden for these whatever the permission.
                    case "EP_Payment":
                    case "ER_Payment":
                        if (user_type.equals("admin") | permissions.contains("6")) {

                            if (Double.parseDouble(item.getTransactionModel().getTrans_for_balance_old()) < 0) {
                                generalViewHolder.o_balance_type.setText(R.string.previous_advance);
                                double balance1 = Double.parseDouble(item.getTransactionModel().getTrans_for_balance_old()) * -1;
                                generalViewHolder.o_balance.setText(MainHelper.formatter("special", 2, String.valueOf(balance1)) + " " + context.getString(R.string.tk));
                            } else {
                                generalViewHolder.o_balance_type.setText(R.string.previous_due);
                                generalViewHolder.o_balance.setText(MainHelper.formatter("special", 2, item.getTransactionModel().getTrans_for_balance_old()) + " " + context.getString(R.string.tk));
                            }
                            if (Double.parseDouble(item.getTransactionModel().getTrans_for_balance_new()) < 0) {
                                generalViewHolder.n_balance_type.setText(R.string.total_advance);
                                double balance2 = Double.parseDouble(item.getTransactionModel().getTrans_for_balance_new()) * -1;
                                generalViewHolder.n_balance.setText(MainHelper.formatter("special", 2, String.valueOf(balance2)) + " " + context.getString(R.string.tk));
                            } else {
                                generalViewHolder.n_balance_type.setText(R.string.total_due);
                                generalViewHolder.n_balance.setText(MainHelper.formatter("special", 2, item.getTransactionModel().getTrans_for_balance_new()) + " " + context.getString(R.string.tk));
                            }
                        } else {
                            generalViewHolder.o_balance_layout.setVisibility(View.GONE);
                            generalViewHolder.n_balance_layout.setVisibility(View.GONE);
                        }
                        generalViewHolder.print_layout.setVisibility(View.GONE);
                        break;
                    // Supplier ledger (SP/SR), gated on permission digit "3". The sign rule for
                    // the balances is the same as for customers, and printing is hidden.
                    case "SP_Payment":
                    case "SR_Payment":
                        if (user_type.equals("admin") | permissions.contains("3")) {
                            if (Double.parseDouble(item.getTransactionModel().getTrans_for_balance_old()) < 0) {
                                generalViewHolder.o_balance_type.setText(R.string.previous_advance);
                                double balance1 = Double.parseDouble(item.getTransactionModel().getTrans_for_balance_old()) * -1;
                                generalViewHolder.o_balance.setText(MainHelper.formatter("special", 2, String.valueOf(balance1)) + " " + context.getString(R.string.tk));
                            } else {
                                generalViewHolder.o_balance_type.setText(R.string.previous_due);
                                generalViewHolder.o_balance.setText(MainHelper.formatter("special", 2, item.getTransactionModel().getTrans_for_balance_old()) + " " + context.getString(R.string.tk));
                            }
                            if (Double.parseDouble(item.getTransactionModel().getTrans_for_balance_new()) < 0) {
                                generalViewHolder.n_balance_type.setText(R.string.total_advance);
                                double balance2 = Double.parseDouble(item.getTransactionModel().getTrans_for_balance_new()) * -1;
                                generalViewHolder.n_balance.setText(MainHelper.formatter("special", 2, String.valueOf(balance2)) + " " + context.getString(R.string.tk));
                            } else {
                                generalViewHolder.n_balance_type.setText(R.string.total_due);
                                generalViewHolder.n_balance.setText(MainHelper.formatter("special", 2, item.getTransactionModel().getTrans_for_balance_new()) + " " + context.getString(R.string.tk));
                            }
                        } else {
                            generalViewHolder.o_balance_layout.setVisibility(View.GONE);
                            generalViewHolder.n_balance_layout.setVisibility(View.GONE);
                        }
                        generalViewHolder.print_layout.setVisibility(View.GONE);
                        break;
                    // Lender ledger (LP/LR), gated on permission digit "4". Balances follow the
                    // same sign rule, and printing is hidden.
                    case "LP_Payment":
                    case "LR_Payment":
                        if (user_type.equals("admin") | permissions.contains("4")) {

                            if (Double.parseDouble(item.getTransactionModel().getTrans_for_balance_old()) < 0) {
                                generalViewHolder.o_balance_type.setText(R.string.previous_advance);
                                double balance1 = Double.parseDouble(item.getTransactionModel().getTrans_for_balance_old()) * -1;
                                generalViewHolder.o_balance.setText(MainHelper.formatter("special", 2, String.valueOf(balance1)) + " " + context.getString(R.string.tk));
                            } else {
                                generalViewHolder.o_balance_type.setText(R.string.previous_due);
                                generalViewHolder.o_balance.setText(MainHelper.formatter("special", 2, item.getTransactionModel().getTrans_for_balance_old()) + " " + context.getString(R.string.tk));
                            }
                            if (Double.parseDouble(item.getTransactionModel().getTrans_for_balance_new()) < 0) {
                                generalViewHolder.n_balance_type.setText(R.string.total_advance);
                                double balance2 = Double.parseDouble(item.getTransactionModel().getTrans_for_balance_new()) * -1;
                                generalViewHolder.n_balance.setText(MainHelper.formatter("special", 2, String.valueOf(balance2)) + " " + context.getString(R.string.tk));
                            } else {
                                generalViewHolder.n_balance_type.setText(R.string.total_due);
                                generalViewHolder.n_balance.setText(MainHelper.formatter("special", 2, item.getTransactionModel().getTrans_for_balance_new()) + " " + context.getString(R.string.tk));
                            }
                        } else {
                            generalViewHolder.o_balance_layout.setVisibility(View.GONE);
                            generalViewHolder.n_balance_layout.setVisibility(View.GONE);
                        }
                        generalViewHolder.print_layout.setVisibility(View.GONE);
                        break;
                }
                // Trans type
                switch (item.getTransactionModel().getTrans_type()) {
                    case "EP_Payment":
                    case "CP_Payment":
                    case "SP_Payment":
                        generalViewHolder.payment_type.setText(R.string.cash_payment);
                        break;
                    case "ER_Payment":
                    case "CR_Payment":
                    case "SR_Payment":
                        generalViewHolder.payment_type.setText(R.string.cash_receive);
                        break;
                    case "LR_Payment":
                        generalViewHolder.payment_type.setText(R.string.loan_receive);
                        break;
                    case "LP_Payment":
                        generalViewHolder.payment_type.setText(R.string.loan_payment);
                        break;
                }

                // Payment Type
                switch (item.getTransactionModel().getTrans_payment_type()) {
                    case "cash":
                        generalViewHolder.payment_type3.setText(R.string.cash);
                        generalViewHolder.bank_layout.setVisibility(View.GONE);
                        generalViewHolder.others_layout.setVisibility(View.GONE);
                        break;
                    case "bank":
                        generalViewHolder.payment_type3.setText(R.string.bank);
                        generalViewHolder.bank_account.setText(item.getTransactionModel().getTrans_bank_account_name());
                        generalViewHolder.bank_layout.setVisibility(View.VISIBLE);
                        generalViewHolder.others_layout.setVisibility(View.GONE);
                        break;
                    case "others":
                        generalViewHolder.payment_type3.setText(R.string.others);
                        generalViewHolder.specify.setText(item.getTransactionModel().getTrans_others_specify());
                        generalViewHolder.bank_layout.setVisibility(View.GONE);
                        generalViewHolder.others_layout.setVisibility(View.VISIBLE);
                        break;
                }

                // Interest and Discount
                if (Double.parseDouble(item.getTransactionModel().getTrans_interest()) == 0.00) {
                    generalViewHolder.interest_layout.setVisibility(View.GONE);
                } else {
                    generalViewHolder.interest_layout.setVisibility(View.VISIBLE);
                    generalViewHolder.interest.setText(MainHelper.formatter("special", 2, item.getTransactionModel().getTrans_interest()) + " " + context.getString(R.string.tk));
                }

                // Same zero test for the discount. Only a nonzero parsed value shows the discount
                // row.
                if (Double.parseDouble(item.getTransactionModel().getTrans_discount()) == 0.00) {
                    generalViewHolder.discount_layout.setVisibility(View.GONE);
                } else {
                    generalViewHolder.discount_layout.setVisibility(View.VISIBLE);
                    generalViewHolder.discount.setText(MainHelper.formatter("special", 2, item.getTransactionModel().getTrans_discount()) + " " + context.getString(R.string.tk));
                }

                // Time
                String transTimeStr = item.getTransactionModel().getTrans_date_time();
                // Only the time part of the stored date-time is shown; the date header row above
                // carries the day.
                generalViewHolder.time.setText(MainHelper.timeFormatter(transTimeStr));

                // note
                if (item.getTransactionModel().getTrans_note().isEmpty()) {
                    generalViewHolder.note_layout.setVisibility(View.GONE);
                } else {
                    generalViewHolder.note_layout.setVisibility(View.VISIBLE);
                    generalViewHolder.note.setText(item.getTransactionModel().getTrans_note());
                }

                // language
                if (lang.equals("bn")) {
                    entryBy = item.getTransactionModel().getTrans_by_name_bn();
                } else {
                    entryBy = item.getTransactionModel().getTrans_by_name();
                }

                // sms
                if (item.getTransactionModel().getTrans_sms().contains("1")) {
                    generalViewHolder.sms.setImageResource(R.drawable.ic_sms_failed);
                } else {
                    generalViewHolder.sms.setImageDrawable(null);
                }
                generalViewHolder.payment_by.setText(entryBy);
                // Lambdas need an effectively final local. Reading the field at click time would
                // return the name from whichever row was bound last.
                final String rowEntryBy = entryBy;

                // row expanded
                final boolean isExpanded = item.getTransactionModel().isExpanded();
                generalViewHolder.expandableLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

                // only the creator may delete, within 3 days
                if (user_id.equals(item.getTransactionModel().getTrans_by_id()) && MainHelper.dateTimeDiffInDays(context, item.getTransactionModel().getTrans_date_time()) < 3) {
                    // The button shows only for the user whose id matches trans_by_id and only
                    // while MainHelper counts fewer than 3 days since the transaction. For
                    // example, a 2-day-old entry shows it and a 3-day-old one does not.
                    generalViewHolder.delete.setVisibility(View.VISIBLE);
                } else {
                    generalViewHolder.delete.setVisibility(View.GONE);
                }

                // A confirmation dialog comes first. Nothing is deleted unless the positive button
                // is pressed.
                generalViewHolder.delete.setOnClickListener(view -> {

                    // Built from the adapter's context, so it must be an activity context for the
                    // dialog to be shown.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setMessage(R.string.confirm_shift_delete);
                    // Cancel does nothing beyond the default dismissal.
                    alertDialogBuilder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {

                    });

                    // The trans_id again chooses the path. "0" goes through the offline delete,
                    // and any other id goes through the online one, which also receives
                    // trans_unique. Both get the amounts, discount and bank account needed to
                    // update balances.
                    alertDialogBuilder.setPositiveButton(R.string.delete, (dialogInterface, i) -> {

                        if (item.getTransactionModel().getTrans_id().equals("0")) {

                            deleteHelper.offlineDeletePayment(item.getTransactionModel().getId_trans(), item.getTransactionModel().getTrans_id(), item.getTransactionModel().getTrans_type(), item.getTransactionModel().getTrans_payment_type(),
                                    item.getTransactionModel().getTrans_id_for(), item.getTransactionModel().getTrans_for_id(), item.getTransactionModel().getTrans_sub_total(), item.getTransactionModel().getTrans_discount(),
                                    item.getTransactionModel().getTrans_paid_amount(), item.getTransactionModel().getTrans_bank_account_id());

                        } else {

                            deleteHelper.onlineDeletePayment(item.getTransactionModel().getId_trans(), item.getTransactionModel().getTrans_id(), item.getTransactionModel().getTrans_type(), item.getTransactionModel().getTrans_payment_type(),
                                    item.getTransactionModel().getTrans_id_for(), item.getTransactionModel().getTrans_for_id(), item.getTransactionModel().getTrans_sub_total(), item.getTransactionModel().getTrans_discount(),
                                    item.getTransactionModel().getTrans_paid_amount(), item.getTransactionModel().getTrans_bank_account_id(), item.getTransactionModel().getTrans_unique());

                        }

                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // Touches outside the dialog do not dismiss it. Only the buttons or system
                    // back close it.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();

                });

                // The action depends on user_printer. "0" opens settings, "1" builds a PDF
                // receipt, and any other value sends the transaction to the Bluetooth screen when
                // a printer is connected.
                generalViewHolder.print.setOnClickListener(view -> {
                    // With no printer chosen, settings opens with from=details so the user can
                    // pick one.
                    if (user_printer.equals("0")) {
                        Intent intent = new Intent(context, SettingsActivity.class);
                        intent.putExtra("from", "details");
                        context.startActivity(intent);
                    } else if (user_printer.equals("1")) {
                        // Runtime storage permission applies only from Android 6.0 (API 23) on.
                        // Older versions go straight to the read check and open.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                // The request goes through the screen that hosts the list, when it
                                // is a CashReceive or CashPayment activity. For any other context,
                                // no request is made.
                                if (context instanceof CashReceive)
                                    PermissionRequester.requestPermission((CashReceive) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                else if (context instanceof CashPayment)
                                    PermissionRequester.requestPermission((CashPayment) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            } else {
                                // One page, drawn onto a canvas. The page is finished before it is
                                // written out.
                                PdfDocument pdfDocument = new PdfDocument();

                                Paint paint = new Paint();
                                // Every string drawn on the page uses this font from the app's
                                // assets, including text in the chosen language.
                                paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "kalpurush.ttf"));
                                // 595 by 842 points, the A4 size in PDF points. The page is
                                // numbered 1.
                                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
                                PdfDocument.Page myPage = pdfDocument.startPage(pageInfo);
                                Canvas canvas = myPage.getCanvas();

                                // list_label, ledger_type and type start empty. Types that no case
                                // matches, such as EP and ER, print blank labels.
                                String trans_type, list_label = "", ledger_type = "", type = "";

                                // Sets the "by" label, the total label and the ledger label per
                                // type. Loan types keep the cash direction but get loan ledger
                                // labels. Any other type leaves trans_type empty.
                                switch (item.getTransactionModel().getTrans_type()) {
                                    case "CP_Payment":
                                    case "SP_Payment":
                                        trans_type = context.getString(R.string.cash_payment);
                                        type = context.getString(R.string.total_payment);
                                        ledger_type = context.getString(R.string.cash_payment);
                                        break;
                                    case "CR_Payment":
                                    case "SR_Payment":
                                        trans_type = context.getString(R.string.cash_receive);
                                        type = context.getString(R.string.total_receive);
                                        ledger_type = context.getString(R.string.cash_receive);
                                        break;
                                    case "LP_Payment":
                                        trans_type = context.getString(R.string.cash_payment);
                                        type = context.getString(R.string.total_payment);
                                        ledger_type = context.getString(R.string.loan_payment);
                                        break;
                                    case "LR_Payment":
                                        trans_type = context.getString(R.string.cash_receive);
                                        type = context.getString(R.string.total_receive);
                                        ledger_type = context.getString(R.string.loan_receive);
                                        break;
                                    default:
                                        trans_type = "";
                                }
                                // list label
                                switch (item.getTransactionModel().getTrans_type()) {
                                    case "CR_Payment":
                                    case "CP_Payment":
                                        list_label = context.getString(R.string.customer_name);
                                        break;
                                    case "SR_Payment":
                                    case "SP_Payment":
                                        list_label = context.getString(R.string.supplier_name);
                                        break;
                                    case "LR_Payment":
                                    case "LP_Payment":
                                        list_label = context.getString(R.string.lender_name);
                                        break;
                                }

                                // header
                                paint.setTextAlign(Paint.Align.CENTER);
                                paint.setTextSize(20);
                                canvas.drawText(agent_name, pageInfo.getPageWidth() / 2, 50, paint);
                                paint.setTextSize(12);
                                canvas.drawText(agent_address + ", " + agent_upazila + ", " + agent_district, pageInfo.getPageWidth() / 2, 65, paint);
                                canvas.drawText(agent_mobile1 + ", " + agent_mobile2, pageInfo.getPageWidth() / 2, 80, paint);
                                paint.setTextAlign(Paint.Align.LEFT);
                                // Left-hand details start at x 30, and date and time sit at x 430,
                                // each as label, colon and value.
                                canvas.drawText(context.getString(R.string.invoice_no) + " " + context.getString(R.string.colon) + " " + MainHelper.formatter("regular", -1, item.getTransactionModel().getTrans_id()), 30, 100, paint);
                                canvas.drawText(context.getString(R.string.date) + " " + context.getString(R.string.colon) + " " + MainHelper.dateFormatter(item.getTransactionModel().getTrans_date_time()), 430, 100, paint);
                                canvas.drawText(context.getString(R.string.time) + " " + context.getString(R.string.colon) + " " + MainHelper.timeFormatter(item.getTransactionModel().getTrans_date_time()), 430, 115, paint);
                                canvas.drawText(list_label + " " + context.getString(R.string.colon) + " " + item.getTransactionModel().getTrans_for_name(), 30, 120, paint);
                                canvas.drawText(context.getString(R.string.address) + " " + context.getString(R.string.colon) + " " + item.getTransactionModel().getTrans_for_address() + " , " + context.getString(R.string.mobile_number) + " " + context.getString(R.string.colon) + " " + item.getTransactionModel().getTrans_for_mobile(), 30, 140, paint);
                                canvas.drawText(trans_type + " " + context.getString(R.string.by) + " " + context.getString(R.string.colon) + " " + rowEntryBy, 30, 160, paint);
                                // The "print by" line appears only when the person printing is not
                                // the creator, who is already named on the line above.
                                if (!user_id.equals(item.getTransactionModel().getTrans_by_id()))
                                    canvas.drawText(context.getString(R.string.print_by) + " " + context.getString(R.string.colon) + " " + user_name, 30, 180, paint);
                                if (!item.getTransactionModel().getTrans_note().isEmpty())
                                    canvas.drawText(context.getString(R.string.note) + " " + context.getString(R.string.colon) + " " + item.getTransactionModel().getTrans_note(), 30, 200, paint);

                                // table
                                paint.setStrokeWidth(0.5f);
                                canvas.drawLine(220, 200, 550, 200, paint);
                                canvas.drawLine(220, 220, 550, 220, paint);
                                canvas.drawLine(220, 240, 550, 240, paint);
                                canvas.drawLine(220, 260, 550, 260, paint);
                                canvas.drawLine(220, 200, 220, 260, paint);
                                canvas.drawLine(300, 200, 300, 260, paint);
                                canvas.drawLine(385, 200, 385, 260, paint);
                                canvas.drawLine(465, 200, 465, 260, paint);
                                canvas.drawLine(550, 200, 550, 260, paint);

                                // Balance labels follow the same sign rule as the row: below zero
                                // is advance, otherwise due. The values in the table are printed
                                // as stored, with their sign.
                                String o_balance = Double.parseDouble(item.getTransactionModel().getTrans_for_balance_old()) < 0 ? context.getString(R.string.previous_advance) : context.getString(R.string.previous_due);
                                String n_balance = Double.parseDouble(item.getTransactionModel().getTrans_for_balance_new()) < 0 ? context.getString(R.string.total_advance) : context.getString(R.string.total_due);

                                // Labels are left-aligned at x 230 and 395, just inside the first
                                // and third columns. The values are drawn next.
                                canvas.drawText(o_balance, 230, 215, paint);
                                canvas.drawText(context.getString(R.string.interest), 395, 215, paint);
                                canvas.drawText(context.getString(R.string.discount), 230, 235, paint);
                                canvas.drawText(ledger_type, 395, 235, paint);
                                canvas.drawText(type, 230, 255, paint);
                                canvas.drawText(n_balance, 395, 255, paint);

                                // Values are right-aligned at x 375 and 540, so they end just
                                // inside the second and fourth columns. Alignment goes back to
                                // LEFT afterwards for the text that follows.
                                paint.setTextAlign(Paint.Align.RIGHT);
                                canvas.drawText(MainHelper.formatter("regular", -2, item.getTransactionModel().getTrans_for_balance_old()), 375, 215, paint);
                                canvas.drawText(MainHelper.formatter("regular", -2, item.getTransactionModel().getTrans_interest()), 540, 215, paint);
                                canvas.drawText(MainHelper.formatter("special", 2, item.getTransactionModel().getTrans_discount()), 375, 235, paint);
                                canvas.drawText(MainHelper.formatter("regular", -2, item.getTransactionModel().getTrans_sub_total()), 540, 235, paint);
                                canvas.drawText(MainHelper.formatter("regular", -2, item.getTransactionModel().getTrans_paid_amount()), 375, 255, paint);
                                canvas.drawText(MainHelper.formatter("regular", -2, item.getTransactionModel().getTrans_for_balance_new()), 540, 255, paint);
                                paint.setTextAlign(Paint.Align.LEFT);

                                // authority
                                canvas.drawLine(320, 330, 430, 330, paint);
                                canvas.drawText(context.getString(R.string.authority), 360, 343, paint);
                                paint.setTextAlign(Paint.Align.CENTER);
                                paint.setTextSize(8);
                                // Small centered footer at size 8. The text size and alignment are
                                // set again at the start of the second copy.
                                canvas.drawText(context.getString(R.string.powered_by), 298, 390, paint);

                                // header
                                paint.setTextSize(20);
                                canvas.drawText(agent_name, pageInfo.getPageWidth() / 2, 471, paint);
                                paint.setTextSize(12);
                                canvas.drawText(agent_address + ", " + agent_upazila + ", " + agent_district, pageInfo.getPageWidth() / 2, 486, paint);
                                canvas.drawText(agent_mobile1 + ", " + agent_mobile2, pageInfo.getPageWidth() / 2, 506, paint);
                                paint.setTextAlign(Paint.Align.LEFT);
                                canvas.drawText(context.getString(R.string.invoice_no) + " " + context.getString(R.string.colon) + " " + MainHelper.formatter("regular", -1, item.getTransactionModel().getTrans_id()), 30, 520, paint);
                                canvas.drawText(context.getString(R.string.date) + " " + context.getString(R.string.colon) + " " + MainHelper.dateFormatter(item.getTransactionModel().getTrans_date_time()), 430, 520, paint);
                                canvas.drawText(context.getString(R.string.time) + " " + context.getString(R.string.colon) + " " + MainHelper.timeFormatter(item.getTransactionModel().getTrans_date_time()), 430, 535, paint);
                                canvas.drawText(list_label + " " + context.getString(R.string.colon) + " " + item.getTransactionModel().getTrans_for_name(), 30, 540, paint);
                                canvas.drawText(context.getString(R.string.address) + " " + context.getString(R.string.colon) + " " + item.getTransactionModel().getTrans_for_address() + " , " + context.getString(R.string.mobile_number) + " " + context.getString(R.string.colon) + " " + item.getTransactionModel().getTrans_for_mobile(), 30, 560, paint);
                                canvas.drawText(trans_type + " " + context.getString(R.string.by) + " " + context.getString(R.string.colon) + " " + rowEntryBy, 30, 580, paint);

                                // Same conditional lines as the top copy: "print by" only when the
                                // printer is not the creator, and the note only when it is not
                                // empty.
                                if (!user_id.equals(item.getTransactionModel().getTrans_by_id()))
                                    canvas.drawText(context.getString(R.string.print_by) + " " + context.getString(R.string.colon) + " " + user_name, 30, 600, paint);
                                if (!item.getTransactionModel().getTrans_note().isEmpty())
                                    canvas.drawText(context.getString(R.string.note) + " " + context.getString(R.string.colon) + " " + item.getTransactionModel().getTrans_note(), 30, 620, paint);

                                // table
                                paint.setStrokeWidth(0.5f);
                                canvas.drawLine(220, 620, 550, 620, paint);
                                canvas.drawLine(220, 640, 550, 640, paint);
                                canvas.drawLine(220, 660, 550, 660, paint);
                                canvas.drawLine(220, 680, 550, 680, paint);
                                canvas.drawLine(220, 620, 220, 680, paint);
                                canvas.drawLine(300, 620, 300, 680, paint);
                                canvas.drawLine(385, 620, 385, 680, paint);
                                canvas.drawLine(465, 620, 465, 680, paint);
                                canvas.drawLine(550, 620, 550, 680, paint);

                                canvas.drawText(o_balance, 230, 635, paint);
                                canvas.drawText(context.getString(R.string.interest), 395, 635, paint);
                                canvas.drawText(context.getString(R.string.discount), 230, 655, paint);
                                canvas.drawText(ledger_type, 395, 655, paint);
                                canvas.drawText(type, 230, 675, paint);
                                canvas.drawText(n_balance, 395, 675, paint);

                                paint.setTextAlign(Paint.Align.RIGHT);
                                canvas.drawText(MainHelper.formatter("regular", -2, item.getTransactionModel().getTrans_for_balance_old()), 375, 635, paint);
                                canvas.drawText(MainHelper.formatter("regular", -2, item.getTransactionModel().getTrans_interest()), 540, 635, paint);
                                canvas.drawText(MainHelper.formatter("special", 2, item.getTransactionModel().getTrans_discount()), 375, 655, paint);
                                canvas.drawText(MainHelper.formatter("regular", -2, item.getTransactionModel().getTrans_sub_total()), 540, 655, paint);
                                canvas.drawText(MainHelper.formatter("regular", -2, item.getTransactionModel().getTrans_paid_amount()), 375, 675, paint);
                                canvas.drawText(MainHelper.formatter("regular", -2, item.getTransactionModel().getTrans_for_balance_new()), 540, 675, paint);
                                paint.setTextAlign(Paint.Align.LEFT);

                                // customer
                                canvas.drawLine(320, 750, 430, 750, paint);
                                canvas.drawText(context.getString(R.string.customer), 360, 763, paint);
                                paint.setTextAlign(Paint.Align.CENTER);
                                paint.setTextSize(8);
                                canvas.drawText(context.getString(R.string.powered_by), 298, 810, paint);

                                // Dash pattern and stroke style are set only now, so only the
                                // separator is dashed and earlier text is drawn unchanged. The
                                // line at y 421 splits the 842-point page in half.
                                paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 1));
                                paint.setStyle(Paint.Style.STROKE);
                                canvas.drawLine(30, 421, 560, 421, paint);


                                // The page has to be finished before the document can be written.
                                pdfDocument.finishPage(myPage);

                                // Fixed name in the public Downloads folder, so every print
                                // replaces the previous receipt.
                                String targetPdf = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
                                File filePath = new File(targetPdf, "hishaab_payment.pdf");

                                // A write failure is printed and the receipt is not opened. The
                                // document is closed either way.
                                try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
                                    // Writes the whole document. try-with-resources closes the
                                    // stream whether or not the write succeeds.
                                    pdfDocument.writeTo(outputStream);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    pdfDocument.close();
                                    return;
                                }

                                // close the document
                                pdfDocument.close();
                            }

                            // Runs after either permission branch above. When read access is
                            // granted, the saved file is opened; otherwise a request is made
                            // through the hosting screen.
                            if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                if (context instanceof CashReceive)
                                    PermissionRequester.requestPermission((CashReceive) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                else if (context instanceof CashPayment)
                                    PermissionRequester.requestPermission((CashPayment) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            } else {
                                // Opens the fixed receipt path, the file the branch above just
                                // wrote when it ran.
                                openInvoice();
                            }
                        }
                    } else if (bluetoothHelper.isPrinterConnected()) {
                        // BluetoothActivity receives the type, a "payment" marker and both ids, so
                        // it can load the transaction itself.
                        Intent intent = new Intent(context, BluetoothActivity.class);
                        intent.putExtra("trans_type", item.getTransactionModel().getTrans_type());
                        intent.putExtra("type", "payment");
                        intent.putExtra("id_trans", item.getTransactionModel().getId_trans());
                        intent.putExtra("trans_id", item.getTransactionModel().getTrans_id());
                        context.startActivity(intent);
                    }
                });

                // Sharing renders the receipt as an image, stores it in the shared image
                // collection, then offers it through a chooser.
                generalViewHolder.share.setOnClickListener(v -> {

                    // BitmapCreator is given the type, "payment" and both ids, so it loads the
                    // transaction itself. The arguments to drawPaymentText are passed through
                    // unchanged.
                    BitmapCreator BitmapCreator = new BitmapCreator(context, item.getTransactionModel().getTrans_type(), "payment", item.getTransactionModel().getId_trans(), item.getTransactionModel().getTrans_id());
                    Bitmap bitmap = BitmapCreator.drawPaymentText("3", 250);

                    // save the image to the gallery
                    final ContentResolver contentResolver = context.getContentResolver();
                    final ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                    final Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    try {

                        // PNG is lossless, so the quality value of 100 has no effect. An
                        // IOException is printed and the share still goes ahead with the same Uri.
                        OutputStream outputStream = contentResolver.openOutputStream(uri);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The text extra adds a thank-you line signed with the current user's name in
                    // the display language.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/png");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.thanks_with) + " - " + user_name);
                    context.startActivity(Intent.createChooser(share, "Share image"));
                });

                // The resend option appears under the same condition as the failed-SMS icon:
                // trans_sms containing "1".
                if (item.getTransactionModel().getTrans_sms().contains("1")) {
                    generalViewHolder.resend_sms_layout.setVisibility(View.VISIBLE);
                } else {
                    generalViewHolder.resend_sms_layout.setVisibility(View.GONE);
                }

                // A resend needs an active network and an agent balance above 0.5. It then sets
                // the transaction's SMS flag to "2" in the local database and shows the sending
                // text. Each failed check shows a toast instead.
                generalViewHolder.resend_sms_layout.setOnClickListener(v -> {

                    if (isNetworkConnected()) {
                        // agent_balance comes from preferences read in the constructor. For
                        // example, "0.40" fails this check and "1" passes.
                        if (Double.parseDouble(agent_balance) > 0.5) {
                            mySQLiteHelper.updateTransSms("2", item.getTransactionModel().getTrans_id());
                            // Changes only this holder's label. The sms flag read on the next bind
                            // decides what the row shows after that.
                            generalViewHolder.resend_sms_text.setText(R.string.sms_sending);
                        } else {
                            Toast.makeText(context, R.string.insufficient_balance, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                    }

                });


                break;

        }

    }

    // Item type at the given position
    @Override
    public int getItemViewType(int position) {
        // Must return 0 or 1 to match the cases in onCreateViewHolder and onBindViewHolder.
        return consolidatedList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so a list can be supplied later through setData.
        return (consolidatedList != null) ? consolidatedList.size() : 0;
    }

    // open pdf files
    private void openInvoice() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Must match the name used when the PDF is written in the print listener.
        String fileName = "hishaab_payment.pdf";
        String targetPdf = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();

        File filePath = new File(targetPdf, fileName);

        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW);
        // The extension is taken from the path ("pdf") and mapped to its MIME type, so the chooser
        // lists apps that can view PDFs.
        String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(filePath.toString());
        String mimetype = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        intent.setDataAndType(Uri.fromFile(filePath), mimetype);
        // A chooser is used so the user picks the viewer each time.
        Intent intent1 = Intent.createChooser(intent, "Open with");
        context.startActivity(intent1);
    }


    // In the event that data changes...
    public void setData(List<ListItem> consolidatedList) {
        // The new list replaces the old one and every row rebinds. Expanded state lives in the
        // item models, so it carries over only where the same model objects are passed in.
        this.consolidatedList = consolidatedList;
        notifyDataSetChanged();
    }

    // Language codes
    public void setLocale(String lang) {
        // Sets the JVM default locale and the app resources' configuration, so later getString
        // calls and SimpleDateFormat month names use this language. The code is then saved under
        // "lang" in the "settings" preferences.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        sharedPreferences = context.getSharedPreferences("settings",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    public void loadLocale(){
        // Falls back to "bn" when no language has been saved. It stores the code in lang for the
        // name branches and then applies it through setLocale, which also writes it back.
        sharedPreferences = context.getSharedPreferences("settings",Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("lang", "bn");
        lang = language;
        setLocale(language);
    }

    // Check for internet connectivity
    private boolean isNetworkConnected() {
        // Connected means an active network exists and reports connected. With no active network,
        // getActiveNetworkInfo returns null and the result is false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

}
