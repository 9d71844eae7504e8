/*
 * Shows one stored purchase, sales or return transaction with its item lines, and lets the viewer
 * delete it, resend its SMS, print it or share it as an image. onCreate reads user and agent
 * details from shared preferences and the two transaction ids from the launching intent. It then
 * fills the views from the MySQLiteHelper cursor and item list, and wires the click handlers. The
 * print and share paths reuse string fields and on-screen view text filled in onCreate, so they
 * depend on it having run first. PrintInvoice and PrintChallan draw two side-by-side copies on one
 * landscape PDF page and pass the file to PrintJobHelper. The share methods write a PNG through
 * MediaStore and open a share chooser.
 */
package com.teldano.hishaab;

import AdapterClass.ItemAdapter;

import HelperClass.BitmapCreator;
import HelperClass.BluetoothHelper;
import HelperClass.DeleteHelper;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.PrintJobHelper;

import ModelClass.ItemModel;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the loaded transaction in string fields after the cursor is closed, so the delete, print
 * and share handlers can still use it.
 */
public class DetailsActivity extends AppCompatActivity {

    /**
     * Display views for the header, totals and payment rows. PrintInvoice and PrintChallan read
     * the already formatted text back out of several of them, such as sub_total, discount, total,
     * paid_amount, previous_balance, balance, entry_by and note.
     */
    private TextView entry_by_text, entry_by, date_time, trans_for, trans_for_code, trans_for_address, trans_for_mobile,
            sub_total, total, paid_amount, note, previous_balance, balance, vat_percent, vat, transport, labour_bill, discount,
            payment_type, previous_balance_type, balance_type, payment_type2, description, bank_account, resend_sms_text;
    private ImageView trans_delete;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private ItemAdapter adapter;
    /**
     * Sub-buttons revealed by animateFab. Both their labels and the action they run depend on
     * which floating button last set fromClicked.
     */
    private AppCompatButton print_invoice, print_challan;
    /**
     * Sections that onCreate shows or hides according to the transaction's data and the user's
     * type and permissions.
     */
    private LinearLayout vat_layout, total_layout, payment_type2_layout, sub_total_layout, description_layout,
            bank_account_layout, n_balance_layout, o_balance_layout, resend_sms_layout;
    /**
     * Transaction and user values are kept as raw strings. Numeric ones such as oBalance, nBalance
     * and agent_balance are parsed again with Double.parseDouble wherever a sign or a comparison
     * is needed.
     */
    private String user_name, idCsl, cslId, trans_id, id_trans, trans_type, paymentType, Total, paidAmount,
            bankId, agent_id, agent_name, agent_address, agent_upazila, agent_district, agent_mobile1, agent_mobile2, agent_balance,
            for_name, for_address, for_mobile, permissions, oBalance, nBalance, user_type, trans_by_id, user_id,
            trans_code, trans_date_time, lang, user_printer, fromClicked, trans_sms, trans_unique;
    /**
     * Three preference files: userInfo holds user and agent data, settings holds the language, and
     * updates is only opened for editing here.
     */
    private SharedPreferences sp_settings, sp_info, sp_update;
    private SharedPreferences.Editor ed_update;
    private MySQLiteHelper mySQLiteHelper;
    private BluetoothHelper bluetoothHelper;
    private PrintJobHelper printJobHelper;
    private DeleteHelper deleteHelper;
    private List<ItemModel> itemList;
    private BitmapCreator bitmapCreator;
    /**
     * Static handle to the live activity. It is set in onCreate and cleared in onDestroy only
     * while it still refers to this object.
     */
    public static DetailsActivity instance;
    public static DetailsActivity getInstance(){
        return instance;
    }

    //----floating button----
    private Animation fab_open, fab_close;
    /**
     * True while the print_invoice and print_challan buttons are in their open state; every call
     * to animateFab flips it.
     */
    private boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Published before anything else, so getInstance already returns this activity while the
        // rest of setup runs.
        instance = this;
        // Applies the saved language to the resources before setContentView, so the inflated
        // layout resolves its strings in that language.
        loadLocale();
        setContentView(R.layout.activity_details);

        mySQLiteHelper = new MySQLiteHelper(this);
        bluetoothHelper = new BluetoothHelper(this);
        deleteHelper = new DeleteHelper(this);
        printJobHelper = new PrintJobHelper(this);

        sp_info = getSharedPreferences("userInfo", MODE_PRIVATE);
        sp_settings = getSharedPreferences("settings", MODE_PRIVATE);
        sp_update = getSharedPreferences("updates", MODE_PRIVATE);

        // Missing keys fall back to "0". The two exceptions are user_type, which falls back to
        // "user", and lang, which falls back to "bn".
        agent_id = sp_info.getString("agent_id", "0");
        // agent_balance is compared later against 0.5 before an SMS resend is allowed.
        agent_balance = sp_info.getString("agent_balance", "0");
        agent_mobile1 = sp_info.getString("agent_mobile1", "0");
        agent_mobile2 = sp_info.getString("agent_mobile2", "0");
        user_id = sp_info.getString("user_id", "0");
        user_type = sp_info.getString("user_type", "user");
        permissions = sp_info.getString("permissions", "0");
        lang = sp_settings.getString("lang", "bn");

        ed_update = sp_update.edit();



        // With lang "bn" the _bn variants of the user name and agent address keys are read; any
        // other language reads the plain keys. The PDF headers and the share text use these
        // values.
        if(lang.equals("bn")){
            user_name = sp_info.getString("user_name_bn", "0");
            agent_name = sp_info.getString("agent_name_bn", "0");
            agent_address = sp_info.getString("agent_address_bn", "0");
            agent_upazila = sp_info.getString("agent_upazila_bn", "0");
            agent_district = sp_info.getString("agent_district_bn", "0");
        }else{
            user_name = sp_info.getString("user_name", "0");
            agent_name = sp_info.getString("agent_name", "0");
            agent_address = sp_info.getString("agent_address", "0");
            agent_upazila = sp_info.getString("agent_upazila", "0");
            agent_district = sp_info.getString("agent_district", "0");
        }

        // Together, the two ids select the transaction row and its items. A trans_id of "0" later
        // chooses the local delete path. getExtras is read without a check, so the activity has to
        // be started with extras.
        id_trans = getIntent().getExtras().getString("id_trans", "0");
        trans_id = getIntent().getExtras().getString("trans_id", "0");
        // trans_type drives the toolbar title, the payment label, the item adapter and whether
        // print and share are offered. The switches recognise Sales, Purchase, SalesReturn and
        // PurchaseReturn.
        trans_type = getIntent().getExtras().getString("trans_type", "0");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        entry_by_text = (TextView) findViewById(R.id.entry_by_text);
        entry_by = (TextView) findViewById(R.id.entry_by);
        date_time = (TextView) findViewById(R.id.date_time);
        trans_for = (TextView) findViewById(R.id.trans_for);
        trans_for_code = (TextView) findViewById(R.id.trans_for_code);
        trans_for_address = (TextView) findViewById(R.id.trans_for_address);
        trans_for_mobile = (TextView) findViewById(R.id.trans_for_mobile);
        trans_delete = (ImageView) findViewById(R.id.trans_delete);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        sub_total = (TextView) findViewById(R.id.sub_total);
        vat_percent = (TextView) findViewById(R.id.vat_percent);
        vat = (TextView) findViewById(R.id.vat);
        transport = (TextView) findViewById(R.id.transport);
        labour_bill = (TextView) findViewById(R.id.labour_bill);
        discount = (TextView) findViewById(R.id.discount);
        total = (TextView) findViewById(R.id.total);
        payment_type = (TextView) findViewById(R.id.payment_type);
        paid_amount = (TextView) findViewById(R.id.paid_amount);
        previous_balance_type = (TextView) findViewById(R.id.previous_balance_type);
        previous_balance = (TextView) findViewById(R.id.previous_balance);
        balance_type = (TextView) findViewById(R.id.balance_type);
        balance = (TextView) findViewById(R.id.balance);
        note = (TextView) findViewById(R.id.note);
        payment_type2 = (TextView) findViewById(R.id.payment_type2);
        bank_account = (TextView) findViewById(R.id.bank_account);
        description = (TextView) findViewById(R.id.description);
        description_layout = (LinearLayout) findViewById(R.id.description_layout);
        bank_account_layout = (LinearLayout) findViewById(R.id.bank_account_layout);
        payment_type2_layout = (LinearLayout) findViewById(R.id.payment_type2_layout);
        sub_total_layout = (LinearLayout) findViewById(R.id.sub_total_layout);
        vat_layout = (LinearLayout) findViewById(R.id.vat_layout);
        total_layout = (LinearLayout) findViewById(R.id.total_layout);
        o_balance_layout = (LinearLayout) findViewById(R.id.o_balance_layout);
        n_balance_layout = (LinearLayout) findViewById(R.id.n_balance_layout);
        resend_sms_layout = (LinearLayout) findViewById(R.id.resend_sms);
        resend_sms_text = (TextView) findViewById(R.id.resend_sms_text);
        print_invoice = (AppCompatButton) findViewById(R.id.print_invoice);
        print_challan = (AppCompatButton) findViewById(R.id.print_challan);
        // The floating buttons are locals because only the listeners set up below use them.
        FloatingActionButton Print_option = (FloatingActionButton) findViewById(R.id.print_option);
        FloatingActionButton Share_option = (FloatingActionButton) findViewById(R.id.share_option);
        // The open and close animations are loaded once here and replayed by animateFab.
        fab_open = AnimationUtils.loadAnimation(DetailsActivity.this,R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(DetailsActivity.this,R.anim.fab_close);

        // Every returned row is processed, so if more than one row matches, the fields and views
        // end up with the last row's values. With zero rows the fields stay null and the views
        // keep their layout defaults.
        Cursor cursor = mySQLiteHelper.fetchTransaction(id_trans, trans_id);
        if(cursor.getCount() > 0){
            while (cursor.moveToNext()){
                // The name of the user who entered the transaction is taken from the column that
                // matches the chosen language.
                if(lang.equals("bn")){
                    entry_by.setText(cursor.getString(cursor.getColumnIndex("trans_by_name_bn")));
                }else{
                    entry_by.setText(cursor.getString(cursor.getColumnIndex("trans_by_name")));
                }

                // The VAT row is shown only when the VAT amount parses to more than zero.
                if(Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_vat"))) > 0){
                    vat_layout.setVisibility(View.VISIBLE);
                }else {
                    vat_layout.setVisibility(View.GONE);
                }
                // These raw values are copied out so that the delete, print and share paths can
                // still use them after the cursor is closed.
                idCsl = cursor.getString(cursor.getColumnIndex("trans_id_for"));
                cslId = cursor.getString(cursor.getColumnIndex("trans_for_id"));
                paymentType = cursor.getString(cursor.getColumnIndex("trans_payment_type"));
                Total = cursor.getString(cursor.getColumnIndex("trans_total"));
                paidAmount = cursor.getString(cursor.getColumnIndex("trans_paid_amount"));
                bankId = cursor.getString(cursor.getColumnIndex("trans_bank_account_id"));
                trans_by_id = cursor.getString(cursor.getColumnIndex("trans_by_id"));
                trans_code = cursor.getString(cursor.getColumnIndex("trans_code"));
                trans_date_time = cursor.getString(cursor.getColumnIndex("trans_date_time"));
                for_name = cursor.getString(cursor.getColumnIndex("trans_for_name"));
                for_address = cursor.getString(cursor.getColumnIndex("trans_for_address"));
                for_mobile = cursor.getString(cursor.getColumnIndex("trans_for_mobile"));
                oBalance = cursor.getString(cursor.getColumnIndex("trans_for_balance_old"));
                nBalance = cursor.getString(cursor.getColumnIndex("trans_for_balance_new"));
                trans_sms = cursor.getString(cursor.getColumnIndex("trans_sms"));
                trans_unique = cursor.getString(cursor.getColumnIndex("trans_unique"));

                // The stored date-time string is shown through MainHelper.dateTimeFormatter, while
                // the PDFs split it into a date and a time with separate formatters.
                date_time.setText(MainHelper.dateTimeFormatter(trans_date_time));
                trans_for.setText(cursor.getString(cursor.getColumnIndex("trans_for_name")));
                trans_for_code.setText(MainHelper.formatter("regular", -1, cursor.getString(cursor.getColumnIndex("trans_for_code"))));
                trans_for_address.setText(cursor.getString(cursor.getColumnIndex("trans_for_address")));
                trans_for_mobile.setText(cursor.getString(cursor.getColumnIndex("trans_for_mobile")));
                // The VAT percentage is derived from the amounts, not read from a column. For
                // trans_vat 15 and trans_sub_total 200, 15 / 200 * 100 = 7.5, which is formatted
                // with two decimals and wrapped in parentheses with a percent sign.
                vat_percent.setText("(" + MainHelper.formatter("special", 2,
                        String.valueOf(Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_vat")))/Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_sub_total")))*100))+"%)");
                // Money amounts all go through the "special" formatter with 2 decimals, and the
                // PDFs later copy this displayed text.
                sub_total.setText(MainHelper.formatter("special", 2, cursor.getString(cursor.getColumnIndex("trans_sub_total"))));
                vat.setText(MainHelper.formatter("special", 2, cursor.getString(cursor.getColumnIndex("trans_vat"))));
                transport.setText(MainHelper.formatter("special", 2, cursor.getString(cursor.getColumnIndex("trans_transport"))));
                labour_bill.setText(MainHelper.formatter("special", 2, cursor.getString(cursor.getColumnIndex("trans_labour"))));
                discount.setText(MainHelper.formatter("special", 2, cursor.getString(cursor.getColumnIndex("trans_discount"))));
                total.setText(MainHelper.formatter("special", 2, cursor.getString(cursor.getColumnIndex("trans_total"))));
                paid_amount.setText(MainHelper.formatter("special", 2, paidAmount));

                // A negative old balance is relabelled previous_advance and shown as a positive
                // number, so -500 appears as 500 under that label. Otherwise the layout's own
                // label stays and the stored value is formatted as is.
                if(Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_for_balance_old")))<0){
                    previous_balance_type.setText(R.string.previous_advance);
                    previous_balance.setText(MainHelper.formatter("special", 2,
                        String.valueOf(Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_for_balance_old")))*-1)));
                }else {
                    previous_balance.setText(MainHelper.formatter("special", 2, cursor.getString(cursor.getColumnIndex("trans_for_balance_old"))));
                }

                // The new balance follows the same rule, switching to the total_advance label when
                // it is below zero.
                if(Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_for_balance_new")))<0){
                    balance_type.setText(R.string.total_advance);
                    balance.setText(MainHelper.formatter("special", 2,
                            String.valueOf(Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_for_balance_new")))*-1)));
                }else {
                    balance.setText(MainHelper.formatter("special", 2, cursor.getString(cursor.getColumnIndex("trans_for_balance_new"))));
                }

                // Sales and PurchaseReturn count as cash received, while Purchase and SalesReturn
                // count as cash paid out. Any other type leaves the layout's label.
                switch (trans_type){
                    case "Sales":
                    case "PurchaseReturn":
                        payment_type.setText(R.string.cash_receive);
                        break;
                    case "Purchase":
                    case "SalesReturn":
                        payment_type.setText(R.string.cash_payment);
                        break;
                }

                switch (trans_type){
                    case "Purchase":
                        toolbar.setTitle(R.string.purchase_details);
                        break;
                    case "Sales":
                        toolbar.setTitle(R.string.sales_details);
                        break;
                    case "PurchaseReturn":
                        toolbar.setTitle(R.string.purchase_return_details);
                        break;
                    case "SalesReturn":
                        toolbar.setTitle(R.string.sales_return_details);
                        break;
                }
                // setSupportActionBar runs after the title is set, so the action bar shows the
                // title chosen by the switch above.
                setSupportActionBar(toolbar);

                // This switch reads the cursor's trans_type column, not the intent extra. Admins
                // always see these sections. Other users need a digit in the permissions string:
                // "3" for balances and "1" for totals on purchase types, and "2" for balances on
                // sales types. The test is a substring check, so "23" grants both "2" and "3".
                // Sales types leave the sub-total and total layouts as the layout defines them.
                switch (cursor.getString(cursor.getColumnIndex("trans_type"))){
                    case "Purchase":
                    case "PurchaseReturn":
                        if(user_type.equals("admin")|permissions.contains("3")){
                            o_balance_layout.setVisibility(View.VISIBLE);
                            n_balance_layout.setVisibility(View.VISIBLE);
                        }else {
                            o_balance_layout.setVisibility(View.GONE);
                            n_balance_layout.setVisibility(View.GONE);
                        }
                        if (user_type.equals("admin")|permissions.contains("1")){
                            sub_total_layout.setVisibility(View.VISIBLE);
                            total_layout.setVisibility(View.VISIBLE);
                        }else{
                            sub_total_layout.setVisibility(View.GONE);
                            total_layout.setVisibility(View.GONE);
                        }
                        break;

                    case "Sales":
                    case "SalesReturn":
                        if(user_type.equals("admin")|permissions.contains("2")){
                            o_balance_layout.setVisibility(View.VISIBLE);
                            n_balance_layout.setVisibility(View.VISIBLE);
                        }else {
                            o_balance_layout.setVisibility(View.GONE);
                            n_balance_layout.setVisibility(View.GONE);
                        }
                        break;
                }

                // An empty note hides the note view entirely instead of showing blank text.
                if(cursor.getString(cursor.getColumnIndex("trans_note")).isEmpty()){
                    note.setVisibility(View.GONE);
                }else{
                    note.setText(cursor.getString(cursor.getColumnIndex("trans_note")));
                }

                // This test compares text, so only the exact string "0" hides the payment method
                // row.
                if(cursor.getString(cursor.getColumnIndex("trans_paid_amount")).equals("0")){
                    payment_type2_layout.setVisibility(View.GONE);
                }else{
                    // Only "others" and "bank" reveal an extra detail row, the free-text
                    // description or the bank account name. "cash" just sets the label, and other
                    // values leave the row as the layout defines it.
                    switch (paymentType){
                        case "others":
                            payment_type2.setText(R.string.others);
                            description.setText(cursor.getString(cursor.getColumnIndex("trans_others_specify")));
                            description_layout.setVisibility(View.VISIBLE);
                            break;
                        case "bank":
                            payment_type2.setText(R.string.bank);
                            bank_account.setText(cursor.getString(cursor.getColumnIndex("trans_bank_account_name")));
                            bank_account_layout.setVisibility(View.VISIBLE);
                            break;
                        case "cash":
                            payment_type2.setText(R.string.cash);
                            break;
                    }
                }
            }
        }

        // The cursor is closed once the loop ends; from here on, only the copied fields and view
        // text carry the data.
        cursor.close();

        //----setting items list----
        itemList = new ArrayList<>();
        // The item list is shown top to bottom with a vertical divider between rows.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The list returned here replaces the empty one created above. It is the same list the
        // adapter shows, the delete handler passes on and both PDF loops iterate.
        itemList = mySQLiteHelper.fetchItemList(id_trans, trans_id);
        adapter = new ItemAdapter(itemList, this, trans_type);
        recyclerView.setAdapter(adapter);


        // Delete is offered only when the date is known, the viewer is the user who entered the
        // transaction, and MainHelper.dateTimeDiffInDays returns less than 3. A difference of 2
        // shows the icon; 3 hides it.
        if(trans_date_time != null && user_id.equals(trans_by_id) && MainHelper.dateTimeDiffInDays(this, trans_date_time)<3){
            trans_delete.setVisibility(View.VISIBLE);
        }else {
            trans_delete.setVisibility(View.GONE);
        }

        // Tapping the delete icon first asks for confirmation. Cancel does nothing, and the
        // positive button runs the deletion below.
        trans_delete.setOnClickListener(view -> {
            AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(DetailsActivity.this);
            // Setting Dialog Message
            alertDialog1.setMessage(R.string.confirm_shift_delete);
            //----Cancel Button
            alertDialog1.setNegativeButton(R.string.cancel, (dialog, which) -> {});
            //----OK Button
            alertDialog1.setPositiveButton(R.string.delete, (dialog, which) -> {
                // A trans_id of "0" deletes locally. The transaction row and its stock history
                // rows are removed by id_trans, then DeleteHelper.offlineDeleteSSPPR gets the
                // items and amounts, and a success toast is shown. Any other trans_id goes to
                // onlineDeleteSSPPR with the server id and trans_unique, and no toast is shown in
                // this method.
                if(trans_id.equals("0")){
                    mySQLiteHelper.deleteOfflineData("tbl_transaction", "id_trans", id_trans);
                    mySQLiteHelper.deleteOfflineData("tbl_product_stock_history", "psh_id_trans", id_trans);
                    deleteHelper.offlineDeleteSSPPR(itemList, id_trans, trans_id, trans_type, paymentType, idCsl, cslId, Total, paidAmount, bankId);
                    Toast.makeText(this, R.string.delete_successful, Toast.LENGTH_SHORT).show();
                }else {
                    deleteHelper.onlineDeleteSSPPR(itemList, trans_id, trans_type, paymentType, cslId, Total, paidAmount, bankId, trans_unique);
                }
            });
            AlertDialog alertDialog = alertDialog1.create();
            // Touches outside the dialog do not dismiss it, so the user has to choose one of its
            // buttons.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        });

        // Printing and sharing are offered only for Sales and SalesReturn; for the other types
        // both floating buttons are hidden.
        if(trans_type.equals("Sales") | trans_type.equals("SalesReturn")){
            Print_option.setVisibility(View.VISIBLE);
            Share_option.setVisibility(View.VISIBLE);
        }else {
            Print_option.setVisibility(View.GONE);
            Share_option.setVisibility(View.GONE);
        }

        //----printing option----
        Print_option.setOnClickListener(view -> {
            // The sub-button labels are switched to their print wording before any choice is
            // shown, because the share button reuses the same buttons with share wording.
            print_invoice.setText(getString(R.string.print_invoice));
            print_challan.setText(getString(R.string.print_challan));
            fromClicked = "print";
            // The printer setting is re-read from userInfo on each tap. "0" opens SettingsActivity
            // with from=details, "1" uses the PDF methods, and "2" or "3" go through PrintPos.
            user_printer = sp_info.getString("user_printer", "0");
            switch (user_printer){
                case "0":
                    Intent intent2 = new Intent(DetailsActivity.this, SettingsActivity.class);
                    intent2.putExtra("from", "details");
                    startActivity(intent2);
                    break;
                case "1":
                    // Admins and holders of "2" get a choice of invoice or challan through
                    // animateFab; everyone else prints the challan directly.
                    if(user_type.equals("admin")|permissions.contains("2")){
                        animateFab();
                    }else {
                        PrintChallan();
                    }
                    break;
                case "2":
                case "3":
                    if(user_type.equals("admin")|permissions.contains("2")){
                        animateFab();
                    }else {
                        PrintPos("challan");
                    }
                    break;
            }
        });

        // Sets fromClicked to "share" so that the sub-buttons produce images instead of prints.
        // The same admin or "2" rule decides between offering both choices and sharing the challan
        // directly.
        Share_option.setOnClickListener(view -> {
            fromClicked = "share";
            print_invoice.setText(getString(R.string.share_invoice));
            print_challan.setText(getString(R.string.share_challan));
            if(user_type.equals("admin")|permissions.contains("2")){
                animateFab();
            }else {
                shareChallan();
            }
        });

        // The action depends on fromClicked. With "print", it routes by the user_printer value
        // read on the last Print_option tap, and values other than "1", "2" and "3" do nothing.
        // Any other fromClicked value shares the invoice image.
        print_invoice.setOnClickListener(view -> {
            if(fromClicked.equals("print")){
                switch (user_printer){
                    case "1":
                        PrintInvoice();
                        break;
                    case "2":
                    case "3":
                        PrintPos("invoice");
                        break;
                }
            }else {
                shareInvoice2();
            }
        });

        // Mirrors print_invoice for the challan: the PDF challan for "1", the Bluetooth path for
        // "2" or "3", and shareChallan when not printing.
        print_challan.setOnClickListener(view -> {
            if(fromClicked.equals("print")){
                switch (user_printer){
                    case "1":
                        PrintChallan();
                        break;
                    case "2":
                    case "3":
                        PrintPos("challan");
                        break;
                }
            }else {
                shareChallan();
            }
        });

        // The resend row appears only when trans_sms contains "1"; a null value or any other value
        // hides it.
        if(trans_sms != null && trans_sms.contains("1")){
            resend_sms_layout.setVisibility(View.VISIBLE);
        }else{
            resend_sms_layout.setVisibility(View.GONE);
        }

        // A resend needs a connection and an agent_balance above 0.5, so 0.6 passes but 0.5 does
        // not. On success this handler only sets the stored SMS flag to "2" for trans_id through
        // updateTransSms and changes the label to sms_sending.
        resend_sms_layout.setOnClickListener(view -> {
            if(isNetworkConnected()) {
                if (Double.parseDouble(agent_balance) > 0.5) {
                    mySQLiteHelper.updateTransSms("2", trans_id);
                    resend_sms_text.setText(R.string.sms_sending);
                } else {
                    Toast.makeText(this, R.string.insufficient_balance, Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(this, R.string.sms_sending, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Renders the challan to a bitmap with BitmapCreator and stores it as a new PNG in the shared
     * images collection. It then offers the image through a share chooser along with a thank-you
     * line naming user_name.
     */
    private void shareChallan() {
        bitmapCreator = new BitmapCreator(this, trans_type, "challan", id_trans, trans_id);
        Bitmap bitmap = bitmapCreator.drawChallanText("3", 250);

        ContentResolver cr = getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // insert creates a new image entry and returns its Uri, and the PNG bytes are written into
        // that entry next.
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        OutputStream outputStream = null;
        try {
            outputStream = cr.openOutputStream(uri);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // EXTRA_STREAM carries the image Uri and EXTRA_TEXT the thank-you line; the chooser lets
        // the user pick the receiving app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.thanks_with)+" - "+user_name);
        startActivity(Intent.createChooser(intent, "Share image"));
    }

    /**
     * Same flow as shareChallan, except BitmapCreator is asked for the invoice drawing instead of
     * the challan.
     */
    private void shareInvoice2() {
        bitmapCreator = new BitmapCreator(this, trans_type, "invoice", id_trans, trans_id);
        Bitmap bitmap = bitmapCreator.drawInvoiceText("3", 250);

        ContentResolver cr = getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        OutputStream outputStream = null;
        try {
            outputStream = cr.openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.thanks_with)+" - "+user_name);
        startActivity(Intent.createChooser(intent, "Share image"));
    }

    /**
     * BluetoothActivity is started with the trans_type, the print type and both ids only when
     * bluetoothHelper reports a connected printer. Otherwise the tap has no effect in this method.
     */
    private void PrintPos(String pType) {
        if(bluetoothHelper.isPrinterConnected()){
            Intent intent = new Intent(DetailsActivity.this, BluetoothActivity.class);
            intent.putExtra("trans_type", trans_type);
            intent.putExtra("type", pType);
            intent.putExtra("id_trans", id_trans);
            intent.putExtra("trans_id", trans_id);
            startActivity(intent);
        }
    }

    /**
     * Toggles the two sub-buttons. When isOpen is true it plays fab_close and makes them
     * unclickable; otherwise it plays fab_open and makes them clickable. They therefore respond to
     * taps only in the open state.
     */
    private void animateFab() {
        if (isOpen) {
            print_challan.startAnimation(fab_close);
            print_invoice.startAnimation(fab_close);
            print_challan.setClickable(false);
            print_invoice.setClickable(false);
            isOpen = false;

        } else {
            print_challan.startAnimation(fab_open);
            print_invoice.startAnimation(fab_open);
            print_challan.setClickable(true);
            print_invoice.setClickable(true);
            isOpen = true;
        }
    }

    /**
     * Draws two identical invoice copies side by side on one 842 by 595 PDF page, which is A4
     * landscape in points. Copy 2 is copy 1 shifted right by 421, half the page width, so text at
     * x 30 reappears at 451. Amounts are copied from the on-screen views, so they print exactly as
     * formatted in onCreate.
     */
    private void PrintInvoice() {
        PdfDocument document = new PdfDocument();
        Paint paint = new Paint();
        // The asset font applies to everything drawn with this Paint. The note layouts use a plain
        // TextPaint without it, and the item names set it on their own TextPaint.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "kalpurush.ttf");
        paint.setTypeface(typeface);

        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(842, 595, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();

        paint.setTextAlign(Paint.Align.LEFT);

//---------QrCode-----------
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // trans_unique is encoded as an 85 by 85 QR code and drawn at the top right of each
            // copy, at x 321 to 406 and at 742 to 827, again 421 apart. Any failure is caught, and
            // the page is then drawn without the code.
            BitMatrix bitMatrix = multiFormatWriter.encode(trans_unique, BarcodeFormat.QR_CODE, 85, 85);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap qrCodeBitmap = barcodeEncoder.createBitmap(bitMatrix);
            Rect destRect = new Rect(321, 0, 406, 85);
            Rect destRect2 = new Rect(742, 0, 827, 85);
            canvas.drawBitmap(qrCodeBitmap, null, destRect, paint);
            canvas.drawBitmap(qrCodeBitmap, null, destRect2, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //----copy 1----
        paint.setTextSize(20);
        canvas.drawText(agent_name, 30, 30, paint);
        canvas.drawText(agent_name, 451, 30, paint);
        paint.setTextSize(12);
        canvas.drawText(agent_address + ", " + agent_upazila + ", " + agent_district, 30, 45, paint);
        canvas.drawText(MainHelper.formatPhoneNumber(this, agent_mobile1) + ", " + MainHelper.formatPhoneNumber(this, agent_mobile2), 30, 60, paint);
        //----copy 2----
        canvas.drawText(agent_address + ", " + agent_upazila + ", " + agent_district, 451, 45, paint);
        canvas.drawText(MainHelper.formatPhoneNumber(this, agent_mobile1) + ", " + MainHelper.formatPhoneNumber(this, agent_mobile2), 451, 60, paint);

        //----copy 1----
        canvas.drawText(getString(R.string.invoice_no) + " " + getString(R.string.colon) + " " + MainHelper.plainFormatter(trans_id), 30, 90, paint);
        canvas.drawText(getString(R.string.date) + " " + getString(R.string.colon) + " " + MainHelper.dateFormatter(trans_date_time), 280, 90, paint);
        canvas.drawText(getString(R.string.time) + " " + getString(R.string.colon) + " " + MainHelper.timeFormatter(trans_date_time), 280, 105, paint);
        canvas.drawText(getString(R.string.customer_name) + " " + getString(R.string.colon) + " " + for_name, 30, 105, paint);
        canvas.drawText(getString(R.string.address) + " " + getString(R.string.colon) + " " + for_address, 30, 120, paint);
        canvas.drawText(getString(R.string.mobile_number) + " " + getString(R.string.colon) + " " + MainHelper.formatPhoneNumber(this, for_mobile), 240, 120, paint);
        //----copy 2----
        canvas.drawText(getString(R.string.invoice_no) + " " + getString(R.string.colon) + " " + MainHelper.plainFormatter(trans_id), 451, 90, paint);
        canvas.drawText(getString(R.string.date) + " " + getString(R.string.colon) + " " + MainHelper.dateFormatter(trans_date_time), 701, 90, paint);
        canvas.drawText(getString(R.string.time) + " " + getString(R.string.colon) + " " + MainHelper.timeFormatter(trans_date_time), 701, 105, paint);
        canvas.drawText(getString(R.string.customer_name) + " " + getString(R.string.colon) + " " + for_name, 451, 105, paint);
        canvas.drawText(getString(R.string.address) + " " + getString(R.string.colon) + " " + for_address, 451, 120, paint);
        canvas.drawText(getString(R.string.mobile_number) + " " + getString(R.string.colon) + " " + MainHelper.formatPhoneNumber(this, for_mobile), 661, 120, paint);

        // Horizontal rules for the item table: a header band from y 130 to 150 and the table's
        // bottom at 410. Below that, a totals block from x 256 has rules every 20 down to 510, and
        // a last rule at 535.
        paint.setStrokeWidth(0.5f);
        canvas.drawLine(25, 130, 396, 130, paint);
        canvas.drawLine(25, 150, 396, 150, paint);
        canvas.drawLine(25, 410, 396, 410, paint);
        canvas.drawLine(256, 430, 396, 430, paint);
        canvas.drawLine(256, 450, 396, 450, paint);
        canvas.drawLine(256, 470, 396, 470, paint);
        canvas.drawLine(256, 490, 396, 490, paint);
        canvas.drawLine(256, 510, 396, 510, paint);
        canvas.drawLine(256, 535, 396, 535, paint);

        // The labels default to the due wording and switch to the advance wording when the raw
        // balance is negative. The amounts drawn beside them are the view text, which onCreate
        // already turned positive.
        String pb = getString(R.string.previous_due);
        String tb = getString(R.string.total_due);
        if(Double.parseDouble(oBalance)<0){
            pb = getString(R.string.previous_advance);
        }
        if(Double.parseDouble(nBalance)<0){
            tb = getString(R.string.total_advance);
        }

        //----copy 1----
        canvas.drawText(getString(R.string.sub_total), 258, 425, paint);
        canvas.drawText(getString(R.string.discount), 258, 445, paint);
        canvas.drawText(getString(R.string.total), 258, 465, paint);
        // Every type other than Sales gets the cash_payment label. Printing is only offered for
        // Sales and SalesReturn, so in practice that means SalesReturn.
        if(trans_type.equals("Sales")){
            canvas.drawText(getString(R.string.cash_receive), 258, 485, paint);
        }else {
            canvas.drawText(getString(R.string.cash_payment), 258, 485, paint);
        }
        canvas.drawText(pb, 258, 505, paint);
        canvas.drawText(tb, 258, 525, paint);

        // Amounts are right-aligned at 394, just inside the border at 396, and alignment is reset
        // to LEFT afterwards for the following labels.
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(sub_total.getText().toString(), 394, 425, paint);
        canvas.drawText(discount.getText().toString(), 394, 445, paint);
        canvas.drawText(total.getText().toString(), 394, 465, paint);
        canvas.drawText(paid_amount.getText().toString(), 394, 485, paint);
        canvas.drawText(previous_balance.getText().toString(), 394, 505, paint);
        canvas.drawText(balance.getText().toString(), 394, 525, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        //------order list 1-----
        canvas.drawLine(25, 130, 25, 410, paint);
        canvas.drawText(getString(R.string.sl), 27, 145, paint);
        canvas.drawLine(48, 130, 48, 410, paint);
        canvas.drawText(getString(R.string.code), 50, 145, paint);
        canvas.drawLine(75, 130, 75, 410, paint);
        canvas.drawText(getString(R.string.product_name), 85, 145, paint);
        canvas.drawLine(256, 130, 256, 535, paint);
        canvas.drawText(getString(R.string.rate), 266, 145, paint);
        canvas.drawLine(293, 130, 293, 410, paint);
        canvas.drawText(getString(R.string.quantity), 295, 145, paint);
        canvas.drawLine(330, 130, 330, 535, paint);
        // Sales headers the last column as value; any other type uses return_value, with a start
        // point shifted left for the longer label.
        if(trans_type.equals("Sales")){
            canvas.drawText(getString(R.string.value), 355, 145, paint);
        }else {
            canvas.drawText(getString(R.string.return_value), 340, 145, paint);
        }
        canvas.drawLine(396, 130, 396, 535, paint);

        //------copy 2-----
        canvas.drawLine(446, 130, 817, 130, paint);
        canvas.drawLine(446, 150, 817, 150, paint);
        canvas.drawLine(446, 410, 817, 410, paint);
        canvas.drawLine(677, 430, 817, 430, paint);
        canvas.drawLine(677, 450, 817, 450, paint);
        canvas.drawLine(677, 470, 817, 470, paint);
        canvas.drawLine(677, 490, 817, 490, paint);
        canvas.drawLine(677, 510, 817, 510, paint);
        canvas.drawLine(677, 535, 817, 535, paint);

        //---copy 2----
        canvas.drawText(getString(R.string.sub_total), 679, 425, paint);
        canvas.drawText(getString(R.string.discount), 679, 445, paint);
        canvas.drawText(getString(R.string.total), 679, 465, paint);
        if(trans_type.equals("Sales")){
            canvas.drawText(getString(R.string.cash_receive), 679, 485, paint);
        }else {
            canvas.drawText(getString(R.string.cash_payment), 679, 485, paint);
        }
        canvas.drawText(pb, 679, 505, paint);
        canvas.drawText(tb, 679, 525, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(sub_total.getText().toString(), 815, 425, paint);
        canvas.drawText(discount.getText().toString(), 815, 445, paint);
        canvas.drawText(total.getText().toString(), 815, 465, paint);
        canvas.drawText(paid_amount.getText().toString(), 815, 485, paint);
        canvas.drawText(previous_balance.getText().toString(), 815, 505, paint);
        canvas.drawText(balance.getText().toString(), 815, 525, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        //------order list 2-----
        canvas.drawLine(446, 130, 446, 410, paint);
        canvas.drawText(getString(R.string.sl), 448, 145, paint);
        canvas.drawLine(469, 130, 469, 410, paint);
        canvas.drawText(getString(R.string.code), 471, 145, paint);
        canvas.drawLine(496, 130, 496, 410, paint);
        canvas.drawText(getString(R.string.product_name), 506, 145, paint);
        canvas.drawLine(677, 130, 677, 535, paint);
        canvas.drawText(getString(R.string.rate), 687, 145, paint);
        canvas.drawLine(714, 130, 714, 410, paint);
        canvas.drawText(getString(R.string.quantity), 716, 145, paint);
        canvas.drawLine(751, 130, 751, 535, paint);
        if(trans_type.equals("Sales")){
            canvas.drawText(getString(R.string.value), 776, 145, paint);
        }else {
            canvas.drawText(getString(R.string.return_value), 761, 145, paint);
        }
        canvas.drawLine(817, 130, 817, 535, paint);

        //----copy 1----
        if(trans_by_id.equals(user_id)){
            canvas.drawText(getString(R.string.entry_by) + " " + getString(R.string.colon) + " " + user_name, 30, 425, paint);
        }else{
            if(trans_type.equals("Sales")){
                canvas.drawText(getString(R.string.sales_by) + " " + getString(R.string.colon) + " " + entry_by.getText().toString(), 30, 425, paint);
            }else{
                canvas.drawText(getString(R.string.sales_return_by) + " " + getString(R.string.colon) + " " + entry_by.getText().toString(), 30, 425, paint);
            }
            canvas.drawText(getString(R.string.print_by) + " " + getString(R.string.colon) + " " + user_name, 30, 445, paint);
        }
        // The note label is drawn only when the note view has text.
        if(!note.getText().toString().isEmpty()){
            canvas.drawText(getString(R.string.note) + " " + getString(R.string.colon), 30, 465, paint);
        }
        // The note wraps within a width of 200 and is drawn from (60, 454) by translating the
        // canvas. save and restore keep that translation from affecting later drawing.
        TextPaint textPaint = new TextPaint();
        StaticLayout staticLayout = new StaticLayout(note.getText().toString(), textPaint, 200, Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0.0f, false);
        canvas.save();
        canvas.translate(60, 454);
        staticLayout.draw(canvas);
        canvas.restore();
        // A signature line with the authority label goes under the left copy; the right copy gets
        // the same line labelled customer.
        canvas.drawLine(120, 530, 220, 530, paint);
        canvas.drawText(getString(R.string.authority), 150, 543, paint);
        // The powered_by line is drawn at size 8, and the size is reset to 12 for the rest of the
        // page.
        paint.setTextSize(8);
        canvas.drawText(getString(R.string.powered_by), 50, 570, paint);
        paint.setTextSize(12);

        //----copy 2----
        if(trans_by_id.equals(user_id)){
            canvas.drawText(getString(R.string.entry_by) + " " + getString(R.string.colon) + " " + user_name, 451, 425, paint);
        }else{
            if(trans_type.equals("Sales")){
                canvas.drawText(getString(R.string.sales_by) + " " + getString(R.string.colon) + " " + entry_by.getText().toString(), 451, 425, paint);
            }else{
                canvas.drawText(getString(R.string.sales_return_by) + " " + getString(R.string.colon) + " " + entry_by.getText().toString(), 451, 425, paint);
            }
            canvas.drawText(getString(R.string.print_by) + " " + getString(R.string.colon) + " " + user_name, 451, 445, paint);
        }
        if(!note.getText().toString().isEmpty()){
            canvas.drawText(getString(R.string.note) + " " + getString(R.string.colon), 451, 465, paint);
        }
        TextPaint textPaint2 = new TextPaint();
        StaticLayout staticLayout2 = new StaticLayout(note.getText().toString(), textPaint2, 200, Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0.0f, false);
        canvas.save();
        canvas.translate(481, 454);
        staticLayout2.draw(canvas);
        canvas.restore();
        canvas.drawLine(541, 530, 641, 530, paint);
        canvas.drawText(getString(R.string.customer), 571, 543, paint);
        paint.setTextSize(8);
        canvas.drawText(getString(R.string.powered_by), 471, 570, paint);
        paint.setTextSize(12);

        // Rows start at baseline 165 and step down by 20. Row 1 sits at 165, row 2 at 185, and row
        // 13 at 405, just above the table's bottom rule at 410. i numbers the rows from 1.
        int i=1;
        int speace=165;
        for (ItemModel itemModel:itemList) {
            paint.setTextSize(12);
            canvas.drawText(MainHelper.formatter("regular", -1, String.valueOf(i)), 32, speace, paint);
            canvas.drawText(MainHelper.formatter("regular", -1, String.valueOf(i)), 453, speace, paint);
            canvas.drawText(itemModel.getItem_code(), 50, speace, paint);
            canvas.drawText(itemModel.getItem_code(), 471, speace, paint);
            paint.setTextAlign(Paint.Align.CENTER);
            // The quantity is centred at 312, the middle of its column from 293 to 330.
            canvas.drawText(MainHelper.formatter("special", 1, itemModel.getItem_quantity()), 312, speace, paint);
            canvas.drawText(MainHelper.formatter("special", 1, itemModel.getItem_quantity()), 733, speace, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            // The row value is right-aligned at 394 with two decimals.
            canvas.drawText(MainHelper.formatter("special", 2, itemModel.getItem_value()), 394, speace, paint);
            canvas.drawText(MainHelper.formatter("special", 2, itemModel.getItem_value()), 815, speace, paint);
            paint.setTextSize(10);
            // The rate is derived per row as value divided by quantity. Value 250 and quantity 5
            // give 50.0, drawn right-aligned at 290 in size 10. With a quantity of 0, the double
            // division gives Infinity or NaN before formatting.
            double val = Double.parseDouble(itemModel.getItem_value())/Double.parseDouble(itemModel.getItem_quantity());
            canvas.drawText(MainHelper.formatter("special", 1, String.valueOf(val)), 290, speace, paint);
            canvas.drawText(MainHelper.formatter("special", 1, String.valueOf(val)), 711, speace, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            // The product name wraps within a width of 184 using a 10-point asset-font TextPaint.
            // Its top is placed 10 above the row baseline so its first line lines up with the
            // other cells.
            TextPaint textPaint1 = new TextPaint();
            textPaint1.setTextSize(10);
            textPaint1.setTypeface(Typeface.createFromAsset(getAssets(), "kalpurush.ttf"));
            StaticLayout staticLayout1 = new StaticLayout(itemModel.getItem_name(), textPaint1, 184, Layout.Alignment.ALIGN_NORMAL,
                    1.0f, 0.0f, false);
            canvas.save();
            canvas.translate(80, speace-10);
            staticLayout1.draw(canvas);
            canvas.restore();
            TextPaint textPaint3 = new TextPaint();
            textPaint3.setTextSize(10);
            textPaint3.setTypeface(Typeface.createFromAsset(getAssets(), "kalpurush.ttf"));
            StaticLayout staticLayout3 = new StaticLayout(itemModel.getItem_name(), textPaint3, 184, Layout.Alignment.ALIGN_NORMAL,
                    1.0f, 0.0f, false);
            canvas.save();
            canvas.translate(501, speace-10);
            staticLayout3.draw(canvas);
            canvas.restore();
            // Each row moves the baseline down 20 and increments the serial number.
            speace = speace+20;
            i++;
        }

        // Dashed stroke, 5 on and 5 off, for the cut line down the page middle at x 421 from y 40
        // to 550. It is drawn last, so this path effect affects nothing else on the page.
        paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 1));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine((pageInfo.getPageWidth() / 2), 40, (pageInfo.getPageWidth() / 2), 550, paint);

        // The page has to be finished before writeTo, which writes only completed pages.
        document.finishPage(page);

        // The PDF goes to a new temporary file in the app cache directory. If creating or writing
        // the file fails, the method returns and nothing is sent to print.
        File tempDir = getCacheDir();
        File tempPdfFile;
        try {
            tempPdfFile = File.createTempFile("temp_pdf", ".pdf", tempDir);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try (FileOutputStream fos = new FileOutputStream(tempPdfFile)) {
            document.writeTo(fos);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Closing the document after the write releases its page resources; the file on disk stays
        // for printing.
        document.close();

        // PrintJobHelper receives the finished file and handles the actual print job.
        printJobHelper.printPDF(tempPdfFile);
    }

    /**
     * Uses the same two-copy landscape page as PrintInvoice, but with no prices. The columns are
     * serial, code, product name, quantity and unit, and the only amount is the paid amount in a
     * single box under the table.
     */
    private void PrintChallan() {
        PdfDocument document = new PdfDocument();
        Paint paint = new Paint();
        Typeface typeface = Typeface.createFromAsset(getAssets(), "kalpurush.ttf");
        paint.setTypeface(typeface);

        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(842, 595, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();

        paint.setTextAlign(Paint.Align.LEFT);

//---------QrCode-----------
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(trans_unique, BarcodeFormat.QR_CODE, 85, 85);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap qrCodeBitmap = barcodeEncoder.createBitmap(bitMatrix);
            Rect destRect = new Rect(321, 0, 406, 85);
            Rect destRect2 = new Rect(742, 0, 827, 85);
            canvas.drawBitmap(qrCodeBitmap, null, destRect, paint);
            canvas.drawBitmap(qrCodeBitmap, null, destRect2, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //----copy 1----
        paint.setTextSize(20);
        canvas.drawText(agent_name, 30, 30, paint);
        canvas.drawText(agent_name, 451, 30, paint);
        paint.setTextSize(12);
        canvas.drawText(agent_address + ", " + agent_upazila + ", " + agent_district, 30, 45, paint);
        canvas.drawText(MainHelper.formatPhoneNumber(this, agent_mobile1) + ", " + MainHelper.formatPhoneNumber(this, agent_mobile2), 30, 60, paint);
        //----copy 2----
        canvas.drawText(agent_address + ", " + agent_upazila + ", " + agent_district, 451, 45, paint);
        canvas.drawText(MainHelper.formatPhoneNumber(this, agent_mobile1) + ", " + MainHelper.formatPhoneNumber(this, agent_mobile2), 451, 60, paint);

        //----copy 1----
        canvas.drawText(getString(R.string.invoice_no) + " " + getString(R.string.colon) + " " + MainHelper.plainFormatter(trans_id), 30, 90, paint);
        canvas.drawText(getString(R.string.date) + " " + getString(R.string.colon) + " " + MainHelper.dateFormatter(trans_date_time), 280, 90, paint);
        canvas.drawText(getString(R.string.time) + " " + getString(R.string.colon) + " " + MainHelper.timeFormatter(trans_date_time), 280, 105, paint);
        canvas.drawText(getString(R.string.customer_name) + " " + getString(R.string.colon) + " " + for_name, 30, 105, paint);
        canvas.drawText(getString(R.string.address) + " " + getString(R.string.colon) + " " + for_address, 30, 120, paint);
        canvas.drawText(getString(R.string.mobile_number) + " " + getString(R.string.colon) + " " + MainHelper.formatPhoneNumber(this, for_mobile), 240, 120, paint);
        //----copy 2----
        canvas.drawText(getString(R.string.invoice_no) + " " + getString(R.string.colon) + " " + MainHelper.plainFormatter(trans_id), 451, 90, paint);
        canvas.drawText(getString(R.string.date) + " " + getString(R.string.colon) + " " + MainHelper.dateFormatter(trans_date_time), 701, 90, paint);
        canvas.drawText(getString(R.string.time) + " " + getString(R.string.colon) + " " + MainHelper.timeFormatter(trans_date_time), 701, 105, paint);
        canvas.drawText(getString(R.string.customer_name) + " " + getString(R.string.colon) + " " + for_name, 451, 105, paint);
        canvas.drawText(getString(R.string.address) + " " + getString(R.string.colon) + " " + for_address, 451, 120, paint);
        canvas.drawText(getString(R.string.mobile_number) + " " + getString(R.string.colon) + " " + MainHelper.formatPhoneNumber(this, for_mobile), 661, 120, paint);

        // The table rules match the invoice, but the only box below the table is one row from x
        // 270 to 396, ending at y 430.
        paint.setStrokeWidth(0.5f);
        canvas.drawLine(25, 130, 396, 130, paint);
        canvas.drawLine(25, 150, 396, 150, paint);
        canvas.drawLine(25, 410, 396, 410, paint);
        canvas.drawLine(270, 430, 396, 430, paint);

        // Sales is labelled cash_receive and any other type cash_payment, the same as in the
        // invoice.
        if(trans_type.equals("Sales")){
            canvas.drawText(getString(R.string.cash_receive), 272, 425, paint);
        }else {
            canvas.drawText(getString(R.string.cash_payment), 272, 425, paint);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(paid_amount.getText().toString(), 394, 425, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        //------order list 1-----
        canvas.drawLine(25, 130, 25, 410, paint);
        canvas.drawText(getString(R.string.sl), 27, 145, paint);
        canvas.drawLine(48, 130, 48, 410, paint);
        canvas.drawText(getString(R.string.code), 50, 145, paint);
        canvas.drawLine(75, 130, 75, 410, paint);
        canvas.drawText(getString(R.string.product_name), 85, 145, paint);
        canvas.drawLine(270, 130, 270, 430, paint);
        canvas.drawText(getString(R.string.quantity), 272, 145, paint);
        canvas.drawLine(307, 130, 307, 410, paint);
        canvas.drawText(getString(R.string.unit), 339, 145, paint);
        canvas.drawLine(396, 130, 396, 430, paint);
        canvas.drawLine(337, 410, 337, 430, paint);

        //------copy 2-----
        canvas.drawLine(446, 130, 817, 130, paint);
        canvas.drawLine(446, 150, 817, 150, paint);
        canvas.drawLine(446, 410, 817, 410, paint);
        canvas.drawLine(691, 430, 817, 430, paint);

        //---copy 2----
        if(trans_type.equals("Sales")){
            canvas.drawText(getString(R.string.cash_receive), 693, 425, paint);
        }else {
            canvas.drawText(getString(R.string.cash_payment), 693, 425, paint);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(paid_amount.getText().toString(), 815, 425, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        //------order list 2-----
        canvas.drawLine(446, 130, 446, 410, paint);
        canvas.drawText(getString(R.string.sl), 448, 145, paint);
        canvas.drawLine(469, 130, 469, 410, paint);
        canvas.drawText(getString(R.string.code), 471, 145, paint);
        canvas.drawLine(496, 130, 496, 410, paint);
        canvas.drawText(getString(R.string.product_name), 506, 145, paint);
        canvas.drawLine(691, 130, 691, 430, paint);
        canvas.drawText(getString(R.string.quantity), 693, 145, paint);
        canvas.drawLine(728, 130, 728, 410, paint);
        canvas.drawText(getString(R.string.unit), 760, 145, paint);
        canvas.drawLine(817, 130, 817, 430, paint);
        canvas.drawLine(758, 410, 758, 430, paint);

        //----copy 1----
        if(trans_type.equals("Sales")){
            canvas.drawText(getString(R.string.sales_by) + " " + getString(R.string.colon) + " " + entry_by.getText().toString(), 30, 425, paint);
        }else {
            canvas.drawText(getString(R.string.sales_return_by) + " " + getString(R.string.colon) + " " + entry_by.getText().toString(), 30, 425, paint);
        }
        if(!trans_by_id.equals(user_id)){
            canvas.drawText(getString(R.string.print_by) + " " + getString(R.string.colon) + " " + user_name, 30, 445, paint);
        }
        if(!note.getText().toString().isEmpty()){
            canvas.drawText(getString(R.string.note) + " " + getString(R.string.colon), 30, 465, paint);
        }
        TextPaint textPaint = new TextPaint();
        StaticLayout staticLayout = new StaticLayout(note.getText().toString(), textPaint, 200, Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0.0f, false);
        canvas.save();
        canvas.translate(60, 454);
        staticLayout.draw(canvas);
        canvas.restore();
        // This signature line runs from 120 to 230, 10 longer than the invoice's.
        canvas.drawLine(120, 530, 230, 530, paint);
        canvas.drawText(getString(R.string.authority), 150, 543, paint);
        paint.setTextSize(8);
        canvas.drawText(getString(R.string.powered_by), 50, 570, paint);
        paint.setTextSize(12);

        //----copy 2----
        if(trans_type.equals("Sales")){
            canvas.drawText(getString(R.string.sales_by) + " " + getString(R.string.colon) + " " + entry_by.getText().toString(), 451, 425, paint);
        }else {
            canvas.drawText(getString(R.string.sales_return_by) + " " + getString(R.string.colon) + " " + entry_by.getText().toString(), 451, 425, paint);
        }
        if(!trans_by_id.equals(user_id)){
            canvas.drawText(getString(R.string.print_by) + " " + getString(R.string.colon) + " " + user_name, 451, 445, paint);
        }
        if(!note.getText().toString().isEmpty()){
            canvas.drawText(getString(R.string.note) + " " + getString(R.string.colon), 451, 465, paint);
        }
        TextPaint textPaint2 = new TextPaint();
        StaticLayout staticLayout2 = new StaticLayout(note.getText().toString(), textPaint2, 200, Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0.0f, false);
        canvas.save();
        canvas.translate(481, 454);
        staticLayout2.draw(canvas);
        canvas.restore();
        canvas.drawLine(541, 530, 651, 530, paint);
        canvas.drawText(getString(R.string.customer), 571, 543, paint);
        paint.setTextSize(8);
        canvas.drawText(getString(R.string.powered_by), 471, 570, paint);
        paint.setTextSize(12);

        // Rows use the same 165 start and 20 step as the invoice.
        int i=1;
        int speace=165;
        for (ItemModel itemModel:itemList) {
            paint.setTextSize(12);
            canvas.drawText(MainHelper.formatter("regular", -1, String.valueOf(i)), 32, speace, paint);
            canvas.drawText(MainHelper.formatter("regular", -1, String.valueOf(i)), 453, speace, paint);
            canvas.drawText(itemModel.getItem_code(), 50, speace, paint);
            canvas.drawText(itemModel.getItem_code(), 471, speace, paint);
            paint.setTextAlign(Paint.Align.CENTER);
            // The quantity is centred at 288, the middle of 270 to 307. The unit is centred at
            // 352, the middle of 307 to 396.
            canvas.drawText(MainHelper.formatter("special", 1, itemModel.getItem_quantity()), 288, speace, paint);
            canvas.drawText(MainHelper.formatter("special", 1, itemModel.getItem_quantity()), 709, speace, paint);
            canvas.drawText(itemModel.getItem_unit(), 352, speace, paint);
            canvas.drawText(itemModel.getItem_unit(), 773, speace, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            TextPaint textPaint1 = new TextPaint();
            textPaint1.setTextSize(10);
            textPaint1.setTypeface(Typeface.createFromAsset(getAssets(), "kalpurush.ttf"));
            StaticLayout staticLayout1 = new StaticLayout(itemModel.getItem_name(), textPaint1, 184, Layout.Alignment.ALIGN_NORMAL,
                    1.0f, 0.0f, false);
            canvas.save();
            canvas.translate(80, speace-10);
            staticLayout1.draw(canvas);
            canvas.restore();
            TextPaint textPaint3 = new TextPaint();
            textPaint3.setTextSize(10);
            textPaint3.setTypeface(Typeface.createFromAsset(getAssets(), "kalpurush.ttf"));
            StaticLayout staticLayout3 = new StaticLayout(itemModel.getItem_name(), textPaint3, 184, Layout.Alignment.ALIGN_NORMAL,
                    1.0f, 0.0f, false);
            canvas.save();
            canvas.translate(501, speace-10);
            staticLayout3.draw(canvas);
            canvas.restore();
            speace = speace+20;
            i++;
        }

        // The same dashed cut line at half the page width is drawn last, so its path effect
        // touches nothing else.
        paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 1));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine((pageInfo.getPageWidth() / 2), 40, (pageInfo.getPageWidth() / 2), 550, paint);

        document.finishPage(page);

        // Same temporary-file handling as PrintInvoice: any IOException returns before printing.
        File tempDir = getCacheDir();
        File tempPdfFile;
        try {
            tempPdfFile = File.createTempFile("temp_pdf", ".pdf", tempDir);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try (FileOutputStream fos = new FileOutputStream(tempPdfFile)) {
            document.writeTo(fos);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        document.close();

        // The finished challan PDF is passed to PrintJobHelper.
        printJobHelper.printPDF(tempPdfFile);
    }

    /**
     * Builds a 550 by 1000 bitmap with the app logo at the top left and agent_name centred, then
     * saves and shares it the same way as shareInvoice2. Only the logo and the name are drawn on
     * it.
     */
    private void shareInvoice() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "kalpurush.ttf");
        TextPaint paint = new TextPaint();
        paint.setColor(Color.BLACK);
        paint.setAlpha(250);
        paint.setTypeface(typeface);

        paint.setTextSize(60);
        // RGB_565 has no alpha channel, and the white fill drawn next gives the image its
        // background.
        Bitmap bitmap = Bitmap.createBitmap(550, 1000, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.HINTING_ON);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.WHITE);
        canvas.drawPaint(p);

        //----printing logo----
        Bitmap logobitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_hishaab_logo);
        // The logo is scaled to 100 by 100 and placed at (20, 0).
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(logobitmap, 100, 100, true);
        int x = 20;
        int y = 0;
        canvas.drawBitmap(scaledBitmap, x, y, null);

        // largest text size at which the agent name fits on one line
        int textSize = 0;
        paint.setTextAlign(Paint.Align.CENTER);
        // Sizes are tried from 60 down to 6 against a width of 540. If 60 through 41 wrap and 40
        // fits on one line, 40 is used. If no size fits, textSize stays 0.
        for (int length = 60; length > 5; length--) {
            paint.setTextSize(length);
            StaticLayout textLayout = new StaticLayout(agent_name, paint, 540, Layout.Alignment.ALIGN_NORMAL, 1, -7, false);
            int lineCount0 = textLayout.getLineCount();
            if (lineCount0 == 1) {
                textSize = length;
                break;
            }
        }
        paint.setTextSize(textSize);
        // Centre alignment at x 275, half of the 550 width, centres the name; 60 is its baseline.
        canvas.drawText(agent_name, 275, 60, paint);
        canvas.save();
        canvas.restore();

        ContentResolver cr = getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        OutputStream outputStream = null;
        try
        {
            outputStream = cr.openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.thanks_with)+" - "+user_name);
        startActivity(Intent.createChooser(intent, "Share image"));
    }

    /**
     * Returns true only when there is an active network that is connected or connecting, and false
     * when there is no active network info.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(MainActivity.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    //-----language settings-----
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);
        sp_settings = getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_settings.edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    //-----loading Settings-----

    public void loadLocale(){
        sp_settings = getSharedPreferences("settings", MODE_PRIVATE);
        String language = sp_settings.getString("lang", "bn");
        setLocale(language);
    }

    @Override
    protected void onDestroy() {
        // Clearing the handle only when it still points here means that destroying an older
        // instance does not wipe a newer one set in its own onCreate.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, the saved language is reapplied through MainActivity's
        // instance and its loadLocale.
        MainActivity.instance.loadLocale();
    }
}
