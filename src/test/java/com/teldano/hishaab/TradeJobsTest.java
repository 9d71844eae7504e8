/*
 * Walks the trading screens of a paid shop under Robolectric, from the list screens to their entry
 * forms, and checks the totals, stock and balances the forms leave in the local database and,
 * where a sale syncs, in the backend's store. open() sets up a shop with two products and two
 * parties and lands on the dashboard; next() follows starts by class, and pickItems and pickParty
 * drive the dialogs the forms open. num and stored each read one number from the local and the
 * backend database. Details, printing and sharing tests start from soldAndOpened, which makes a
 * sale, waits for its server id and opens its details.
 */
package com.teldano.hishaab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teldano.hishaab.Shop.confirm;
import static com.teldano.hishaab.Shop.row;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.UUID;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;

/** Sales, purchases, returns and rejects, their details, delete, printing and sharing. */
@RunWith(RobolectricTestRunner.class)
public class TradeJobsTest {
    /**
     * Set by open() from the registration screen. num reads through it, so every test must call
     * open, directly or through soldAndOpened, before any num.
     */
    private MySQLiteHelper db;

    @Before
    public void picasso() {
        // the host starts no content provider by itself; Picasso.get() takes its context from this one
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    /** A paid shop with two products (Rice: tp 40, mrp 50, stock 100; Salt: tp 20, mrp 25, stock 30), logged in on the dashboard. */
    private MainActivity open(String mobile) throws Exception {
        Activity reg = Shop.paid(mobile, "secret1");
        db = new MySQLiteHelper(reg);
        String now = MainHelper.get_now(reg, "created_at");
        // Rice is the first product and Salt the second, which is the row order that pickItems'
        // tap counts follow.
        db.addProduct("Rice", "R1", "Grain", "Chashi", "Food", "40", "50", "kg", "100", "100", "", "Rahim", "Rahim", now);
        db.addProduct("Salt", "S1", "Spice", "Molla", "Food", "20", "25", "kg", "30", "30", "", "Rahim", "Rahim", now);
        // Karim is a customer with a balance of 200, and Molla Traders a supplier at 0. pickParty
        // takes row 0 of whichever list the form opens.
        db.addCSL("customer", "Karim", "Mirpur", "01711111111", "0", "200", "200", "1", "Rahim", "Rahim", now);
        db.addCSL("supplier", "Molla Traders", "Dhaka", "01722222222", "0", "0", "0", "0", "Rahim", "Rahim", now);
        while (shadowOf(reg).getNextStartedActivity() != null) ; // registration's own start of MainActivity
        return (MainActivity) Shop.start();
    }

    /**
     * The screen of the given class that this one starts. Starts of other screens are skipped: the
     * splash's update check may start MainActivity late, and the host queues every start together.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        // A one-element array, because the lambda may only read effectively final locals but can
        // still write into an array.
        Intent[] found = new Intent[1];
        Backend.waitFor(() -> {
            // Each poll advances the main looper 100 ms, so starts posted with a delay are made
            // before the queue is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Pops every queued start. A later match overwrites an earlier one, so the last start
            // of that class is the one kept.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        });
        // Fails with the class's name when no start of it was seen.
        assertNotNull(cls.getSimpleName() + " not started", found[0]);
        // The found intent carries whatever extras the calling screen put in it, and the new
        // activity is built and set up from it.
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    /**
     * tile is one of MoreActivity's go_to_* methods, called with a null view as a tap on that tile
     * would call it.
     */
    private static <T extends Activity> T more(MainActivity main, Class<T> cls, java.util.function.Consumer<MoreActivity> tile) throws Exception {
        main.findViewById(R.id.txt_see_more).performClick();
        MoreActivity more = next(main, MoreActivity.class);
        tile.accept(more);
        return next(more, cls);
    }

    /** Picks the first party of the list that the party button opens. */
    private static void pickParty(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // Row 0 is the first party in the list; a click on its view picks it and closes the
        // dialog.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview), 0).itemView.performClick();
    }


    /** Opens the item picker, taps plus on the given product rows as often as given, and closes it. */
    private static void pickItems(Activity screen, int addButton, int... plusTaps) {
        screen.findViewById(addButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerview);
        // plusTaps[p] is the tap count for product row p. For example, pickItems(screen, id, 0, 2)
        // skips Rice and adds 2 Salt.
        for (int p = 0; p < plusTaps.length; p++)
            for (int i = 0; i < plusTaps[p]; i++) row(list, p).itemView.findViewById(R.id.plus).performClick();
        // Clicking this layout closes the picker and hands the chosen items to the form.
        dialog.findViewById(R.id.linearLayout).performClick();
    }


    private static long stored(String sql, String... args) throws Exception {
        // Opens the backend's store for each call and closes it together with the cursor.
        try (android.database.sqlite.SQLiteDatabase store = Backend.store(); Cursor c = store.rawQuery(sql, args)) {
            // Fails, naming the SQL, when no row comes back; otherwise the first column of the
            // first row is returned.
            assertTrue(sql, c.moveToFirst());
            return c.getLong(0);
        }
    }

    private double num(String sql, String... args) {
        // Local counts come back as doubles too, so assertions on them pass a delta.
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, args)) {
            assertTrue(sql, c.moveToFirst());
            return c.getDouble(0);
        }
    }

    @Test
    public void saleOnCreditToANewCustomerMovesStockCashAndBalance() throws Exception {
        MainActivity main = open("01770000001");
        main.go_to_sales(null);
        SalesActivity sales = next(main, SalesActivity.class);
        sales.findViewById(R.id.add_sales).performClick();
        NewSalesActivity sale = next(sales, NewSalesActivity.class);

        // Submitting with no items must stop at that check, before payment or party checks run.
        sale.findViewById(R.id.btn_submit).performClick();
        assertEquals(sale.getString(R.string.add_sales_item), ShadowToast.getTextOfLatestToast());
        pickItems(sale, R.id.btn_add_new_sales_item, 1);
        ((EditText) sale.findViewById(R.id.cash_receive)).setText("50"); // paid in full: no name needed
        ((RadioButton) sale.findViewById(R.id.radio_bank)).setChecked(true);
        sale.findViewById(R.id.btn_submit).performClick();
        assertEquals(sale.getString(R.string.select_bank_account), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset(); // a typed name that no account was picked for is no account either
        ((com.google.android.material.textfield.TextInputLayout) sale.findViewById(R.id.edt_bank_account)).getEditText().setText("City");
        sale.findViewById(R.id.btn_submit).performClick();
        assertEquals(sale.getString(R.string.select_bank_account), ShadowToast.getTextOfLatestToast());
        ((RadioButton) sale.findViewById(R.id.radio_others)).setChecked(true);
        sale.findViewById(R.id.btn_submit).performClick();
        assertEquals(sale.getString(R.string.specify_payment), ShadowToast.getTextOfLatestToast());
        ((RadioButton) sale.findViewById(R.id.radio_cash)).setChecked(true);

        // The second pick adds to the 1 Rice already on the form, giving 2 × 50 + 25 = 125.
        pickItems(sale, R.id.btn_add_new_sales_item, 1, 1); // now 2 Rice at 50, 1 Salt at 25
        ((TextView) sale.findViewById(R.id.customer_name)).setText("Jamal");
        ((TextView) sale.findViewById(R.id.txt_address)).setText("Mirpur");
        ((EditText) sale.findViewById(R.id.cash_receive)).setText("100");
        sale.findViewById(R.id.btn_submit).performClick();
        // Answers the confirmation dialog that the submit opened.
        confirm();

        // 125 is the whole bill. A customer typed in by name is created with 125 − 100 = 25 still
        // due, and stock falls from 100 to 98 and from 30 to 29, with one stock-history row per
        // product line.
        assertEquals(125.0, num("SELECT trans_total FROM tbl_transaction WHERE trans_type = 'Sales'"), 0.001);
        assertEquals(98.0, num("SELECT product_stock FROM tbl_product WHERE product_name = 'Rice'"), 0.001);
        assertEquals(29.0, num("SELECT product_stock FROM tbl_product WHERE product_name = 'Salt'"), 0.001);
        assertEquals(25.0, num("SELECT csl_balance FROM tbl_csl WHERE csl_name = 'Jamal'"), 0.001);
        assertEquals(2, num("SELECT count(*) FROM tbl_product_stock_history WHERE psh_type = 'Sales'"), 0.001);
        assertTrue(sale.isFinishing());
    }

    @Test
    public void aSaleAddsTheShopsVat() throws Exception {
        MainActivity main = open("01770000013");
        // agent_vat "1" turns VAT on and vat_percent sets 10, so 1 Rice at 50 gives a total of 50
        // + 5 = 55, paid exactly.
        main.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("agent_vat", "1").putString("vat_percent", "10").commit();
        main.go_to_sales(null);
        SalesActivity sales = next(main, SalesActivity.class);
        sales.findViewById(R.id.add_sales).performClick();
        NewSalesActivity sale = next(sales, NewSalesActivity.class);
        pickItems(sale, R.id.btn_add_new_sales_item, 1); // 1 Rice at 50, and 10% VAT
        ((EditText) sale.findViewById(R.id.cash_receive)).setText("55");
        sale.findViewById(R.id.btn_submit).performClick();
        confirm();
        assertEquals(55.0, num("SELECT trans_total FROM tbl_transaction WHERE trans_type = 'Sales'"), 0.001);
    }

    @Test
    public void purchaseAtANewRateRaisesStockOwesTheSupplierAndMarksTheRate() throws Exception {
        MainActivity main = open("01770000002");
        PurchaseActivity list = more(main, PurchaseActivity.class, m -> m.go_to_purchase(null));
        list.findViewById(R.id.add_purchase).performClick();
        NewPurchaseActivity purchase = next(list, NewPurchaseActivity.class);

        pickItems(purchase, R.id.btn_add_ssppr_item, 3); // 3 Rice
        // Three Rice are picked but no supplier, so the submit stops at the supplier check.
        purchase.findViewById(R.id.btn_submit).performClick();
        assertEquals(purchase.getString(R.string.select_supplier_name), ShadowToast.getTextOfLatestToast());

        purchase.findViewById(R.id.btn_add_ssppr_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View rice = row(dialog.findViewById(R.id.recyclerview), 0).itemView;
        EditText rate = rice.findViewById(R.id.product_rate);
        // Clearing the rate and then tapping plus and minus leaves the quantity at 3 + 1 − 1 = 3,
        // and the row must survive an empty rate.
        rate.setText(""); // plus and minus take a cleared rate as 0
        rice.findViewById(R.id.plus).performClick();
        rice.findViewById(R.id.minus).performClick();
        rate.requestFocus();
        rate.setText("45");
        dialog.findViewById(R.id.linearLayout).performClick();
        // The supplier is picked only now, after the items have been priced at 45.
        pickParty(purchase, R.id.add_csl);
        ((EditText) purchase.findViewById(R.id.cash_payment)).setText("100");
        purchase.findViewById(R.id.btn_submit).performClick();
        confirm();

        // 3 × 45 = 135. Rice stock rises from 100 to 103, and the supplier is owed 135 − 100 = 35.
        // The product row with status '3' carries the new tp of 45.
        assertEquals(135.0, num("SELECT trans_total FROM tbl_transaction WHERE trans_type = 'Purchase'"), 0.001);
        assertEquals(103.0, num("SELECT product_stock FROM tbl_product WHERE product_name = 'Rice'"), 0.001);
        assertEquals(45.0, num("SELECT product_tp FROM tbl_product WHERE product_name = 'Rice' AND product_status = '3'"), 0.001);
        assertEquals(35.0, num("SELECT csl_balance FROM tbl_csl WHERE csl_name = 'Molla Traders'"), 0.001);
    }

    @Test
    public void salesReturnTakesStockBackAndLowersTheCustomersDue() throws Exception {
        MainActivity main = open("01770000003");
        SalesReturnActivity list = more(main, SalesReturnActivity.class, m -> m.go_to_sales_return(null));
        list.findViewById(R.id.add_new).performClick();
        NewSalesReturnActivity ret = next(list, NewSalesReturnActivity.class);

        ret.findViewById(R.id.submit).performClick();
        assertEquals(ret.getString(R.string.add_sales_item), ShadowToast.getTextOfLatestToast());

        pickItems(ret, R.id.add_ssppr_item, 1); // 1 Rice at 50
        pickParty(ret, R.id.add_csl);          // Karim, due 200
        ret.findViewById(R.id.submit).performClick();
        confirm();

        // One Rice returned at the mrp of 50. Stock rises from 100 to 101, and Karim's due falls
        // from 200 to 150.
        assertEquals(50.0, num("SELECT trans_total FROM tbl_transaction WHERE trans_type = 'SalesReturn'"), 0.001);
        assertEquals(101.0, num("SELECT product_stock FROM tbl_product WHERE product_name = 'Rice'"), 0.001);
        assertEquals(150.0, num("SELECT csl_balance FROM tbl_csl WHERE csl_name = 'Karim'"), 0.001);
    }

    @Test
    public void returnsFetchTheirPartiesFromTheServerWhenNoneIsStored() throws Exception {
        MainActivity main = open("01770000014");
        // Both parties must have server ids before the pickers can fetch them back from the server
        // once the local table is emptied.
        Backend.waitFor(() -> num("SELECT count(*) FROM tbl_csl WHERE csl_id = '0'") == 0); // Karim and Molla synced
        SalesReturnActivity sales = more(main, SalesReturnActivity.class, m -> m.go_to_sales_return(null));
        sales.findViewById(R.id.add_new).performClick();
        NewSalesReturnActivity salesReturn = next(sales, NewSalesReturnActivity.class);
        PurchaseReturnActivity purchases = more(main, PurchaseReturnActivity.class, m -> m.go_to_purchase_return(null));
        purchases.findViewById(R.id.add_new).performClick();
        NewPurchaseReturnActivity purchaseReturn = next(purchases, NewPurchaseReturnActivity.class);
        for (Activity ret : new Activity[]{salesReturn, purchaseReturn}) {
            // An empty tbl_csl makes each picker fetch from the server. Two rows afterwards means
            // both parties came back before row 0 is picked.
            db.getWritableDatabase().execSQL("DELETE FROM tbl_csl");
            ret.findViewById(R.id.add_csl).performClick();
            Backend.waitFor(() -> num("SELECT count(*) FROM tbl_csl") == 2);
            row(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview), 0).itemView.performClick();
        }
        assertEquals("Karim", ((TextView) salesReturn.findViewById(R.id.csl_name)).getText().toString());
        assertEquals("Molla Traders", ((TextView) purchaseReturn.findViewById(R.id.csl_name)).getText().toString());
    }

    @Test
    public void theSalesListPagesOnWithoutRepeatingRows() throws Exception {
        MainActivity main = open("01770000015");
        // 40 stored rows past the backend's ids, rising with time: a sale at each even one, an expense at each odd one
        for (int id = 1000001; id <= 1000040; id++)
            db.getWritableDatabase().execSQL("INSERT INTO tbl_transaction (trans_id, trans_type, trans_code, trans_date_time, trans_for_code,"
                    + " trans_for_name, trans_for_address, trans_total, trans_paid_amount, trans_sms) VALUES (?, ?, ?, ?, '1', 'Karim', '', '10', '10', '0')",
                    new Object[]{id, id % 2 == 0 ? "Sales" : "Expenses", id, String.format(java.util.Locale.US, "2026-12-01 10:%02d:00", id % 100)});
        main.go_to_sales(null);
        SalesActivity sales = next(main, SalesActivity.class);
        RecyclerView list = sales.findViewById(R.id.recyclerview);
        // Two rounds: each scrolls to the last row and then tells the scroll listeners about a
        // drag and a 10-pixel move, so the list's paging code asks for another page.
        for (int page = 1; page <= 2; page++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            row(list, 0); // laid out at the end of the list
            // scrollToPosition reports no drag, so the listeners are read from RecyclerView's
            // private list and called directly.
            @SuppressWarnings("unchecked")
            java.util.List<RecyclerView.OnScrollListener> listeners =
                    org.robolectric.util.ReflectionHelpers.getField(list, "mScrollListeners");
            for (RecyclerView.OnScrollListener l : listeners) {
                l.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING);
                l.onScrolled(list, 0, 10);
            }
        }
        // After two page loads the list still holds 20 rows, the number of stored sales, so no
        // page added a row twice.
        assertEquals(20, list.getAdapter().getItemCount()); // every sale once, the oldest last
    }

    @Test
    public void purchaseReturnSendsStockBackAndCreditsTheSupplier() throws Exception {
        MainActivity main = open("01770000004");
        PurchaseReturnActivity list = more(main, PurchaseReturnActivity.class, m -> m.go_to_purchase_return(null));
        list.findViewById(R.id.add_new).performClick();
        NewPurchaseReturnActivity ret = next(list, NewPurchaseReturnActivity.class);

        pickParty(ret, R.id.add_csl);
        ret.findViewById(R.id.btn_submit).performClick();
        assertEquals(ret.getString(R.string.add_purchase_item), ShadowToast.getTextOfLatestToast());

        // 2 Salt at tp 20 is 40. The supplier's balance goes from 0 to −40, and Salt stock from 30
        // to 28.
        pickItems(ret, R.id.add_ssppr_item, 0, 2); // 2 Salt at tp 20
        ret.findViewById(R.id.btn_submit).performClick();
        confirm();

        assertEquals(40.0, num("SELECT trans_total FROM tbl_transaction WHERE trans_type = 'PurchaseReturn'"), 0.001);
        assertEquals(28.0, num("SELECT product_stock FROM tbl_product WHERE product_name = 'Salt'"), 0.001);
        assertEquals(-40.0, num("SELECT csl_balance FROM tbl_csl WHERE csl_name = 'Molla Traders'"), 0.001);
    }

    @Test
    public void rejectIsRecordedListedAndDeletedWithItsStock() throws Exception {
        MainActivity main = open("01770000005");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting no active network here keeps the reject from being pushed, so the delete below
        // runs on the local row only.
        shadowOf(cm).setActiveNetworkInfo(null); // offline: the reject stays unsynced and is deleted locally
        RejectActivity list = more(main, RejectActivity.class, m -> m.go_to_reject(null));
        list.findViewById(R.id.add_new).performClick();
        NewReject reject = next(list, NewReject.class);

        reject.findViewById(R.id.submit).performClick();
        assertEquals(reject.getString(R.string.add_reject_item), ShadowToast.getTextOfLatestToast());

        pickItems(reject, R.id.add_ssppr_item, 0, 2); // 2 Salt
        reject.findViewById(R.id.submit).performClick();
        confirm();
        // 2 Salt at tp 20 is 40, and stock falls from 30 to 28.
        assertEquals(40.0, num("SELECT trans_total FROM tbl_transaction WHERE trans_type = 'Reject'"), 0.001);
        assertEquals(28.0, num("SELECT product_stock FROM tbl_product WHERE product_name = 'Salt'"), 0.001);

        // The list is opened again so that the new reject is its first row.
        RejectActivity again = more(main, RejectActivity.class, m -> m.go_to_reject(null));
        row(again.findViewById(R.id.recyclerview), 0).itemView.performClick();
        RejectDetails details = next(again, RejectDetails.class);
        details.findViewById(R.id.trans_delete).performClick();
        confirm();
        Backend.waitFor(() -> num("SELECT count(*) FROM tbl_transaction WHERE trans_type = 'Reject'") == 0);
        assertEquals(0, num("SELECT count(*) FROM tbl_transaction WHERE trans_type = 'Reject'"), 0.001);
        // Deleting the reject puts the 2 Salt back, so stock returns to 30.
        assertEquals(30.0, num("SELECT product_stock FROM tbl_product WHERE product_name = 'Salt'"), 0.001);
    }

    /** A cash sale of 2 Rice to Karim (due 200, pays 60), opened in its details from the sales list. */
    private DetailsActivity soldAndOpened(String mobile) throws Exception {
        return soldAndOpened(mobile, true);
    }

    /** Without Karim: an unnamed walk-in customer who pays the 100 in full. */
    private DetailsActivity soldAndOpened(String mobile, boolean toKarim) throws Exception {
        MainActivity main = open(mobile);
        main.go_to_sales(null);
        SalesActivity sales = next(main, SalesActivity.class);
        sales.findViewById(R.id.add_sales).performClick();
        NewSalesActivity sale = next(sales, NewSalesActivity.class);
        // Two Rice at 50 make a total of 100.
        pickItems(sale, R.id.btn_add_new_sales_item, 2);
        if (toKarim) pickParty(sale, R.id.add_customer);
        ((EditText) sale.findViewById(R.id.cash_receive)).setText(toKarim ? "60" : "100");
        sale.findViewById(R.id.btn_submit).performClick();
        confirm();
        // the list's resume sends the sale to the backend; details are opened once it has its server id
        main.go_to_sales(null);
        next(main, SalesActivity.class);
        Backend.waitFor(() -> num("SELECT count(*) FROM tbl_transaction WHERE trans_type = 'Sales' AND trans_id != '0'") == 1);
        main.go_to_sales(null);
        SalesActivity list = next(main, SalesActivity.class);
        row(list.findViewById(R.id.recyclerview), 0).itemView.performClick();
        return next(list, DetailsActivity.class);
    }

    @Test
    public void detailsShowTheSaleAndDeleteReversesIt() throws Exception {
        DetailsActivity details = soldAndOpened("01770000006");
        assertEquals("Karim", ((TextView) details.findViewById(R.id.trans_for)).getText().toString());
        assertEquals(MainHelper.formatter("special", 2, "100.0"), ((TextView) details.findViewById(R.id.total)).getText().toString());
        assertEquals(MainHelper.formatter("special", 2, "240.0"), ((TextView) details.findViewById(R.id.balance)).getText().toString());
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(240.0, num("SELECT csl_balance FROM tbl_csl WHERE csl_name = 'Karim'"), 0.001);
        // The local trans_id is now the server's id, and the backend's store must hold exactly one
        // row with it.
        String synced = String.valueOf((long) num("SELECT trans_id FROM tbl_transaction WHERE trans_type = 'Sales'"));
        assertEquals(1, stored("SELECT count(*) FROM transactions WHERE trans_id = ?", synced));

        details.findViewById(R.id.trans_delete).performClick();
        confirm();
        Backend.waitFor(() -> num("SELECT count(*) FROM tbl_transaction WHERE trans_type = 'Sales'") == 0);
        assertEquals(0, num("SELECT count(*) FROM tbl_transaction WHERE trans_type = 'Sales'"), 0.001);
        assertEquals(0, stored("SELECT count(*) FROM transactions WHERE trans_id = ?", synced));  // deleted on the server too
        // Deleting reverses the sale: Rice goes from 98 back to 100, and Karim from 240 back to
        // 200.
        assertEquals(100.0, num("SELECT product_stock FROM tbl_product WHERE product_name = 'Rice'"), 0.001);
        assertEquals(200.0, num("SELECT csl_balance FROM tbl_csl WHERE csl_name = 'Karim'"), 0.001);
        assertTrue(details.isFinishing());
    }

    @Test
    public void challanPrintsOnABluetoothPrinter() throws Exception {
        DetailsActivity details = soldAndOpened("01770000008");
        // user_printer "2" takes the Bluetooth path in this test, and "1" the print service in the
        // next.
        details.getSharedPreferences("userInfo", 0).edit().putString("user_printer", "2").commit();
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(printer));
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        // Drains the socket's output sink into printed on its own thread until the stream ends or
        // fails, so the app's writes don't block while it prints.
        Thread reader = new Thread(() -> {
            try (java.io.InputStream in = shadowOf(socket).getOutputStreamSink()) {
                for (int b; (b = in.read()) != -1; ) printed.write(b);
            } catch (java.io.IOException e) {
                // the printer's end closed
            }
        });
        reader.start();

        details.findViewById(R.id.print_option).performClick();
        details.findViewById(R.id.print_challan).performClick();
        BluetoothActivity bluetooth = next(details, BluetoothActivity.class);
        TextView status = bluetooth.findViewById(R.id.status);
        bluetooth.findViewById(R.id.print).performClick();
        Backend.waitFor(() -> status.getText().toString().equals(bluetooth.getString(R.string.successful)));
        // The join is limited to 5 seconds, so a stream that never closes cannot hang the test;
        // whatever bytes arrived are checked.
        reader.join(5000);
        assertEquals(bluetooth.getString(R.string.successful), status.getText().toString());
        byte[] bytes = printed.toByteArray();
        // Only the length and a few leading bytes are compared with fixed values.
        assertTrue(bytes.length > 1000);
        assertEquals(0x1B, bytes[0]);
        assertEquals(0x1D, bytes[2]);
        assertEquals('v', bytes[3]);
    }

    @Test
    @Config(shadows = {PrintHost.Writer.class, PrintHost.Reader.class, PrintHost.ReaderPage.class, PrintHost.Spooler.class})
    public void invoicePrintsThroughThePrintService() throws Exception {
        DetailsActivity details = soldAndOpened("01770000012");
        details.getSharedPreferences("userInfo", 0).edit().putString("user_printer", "1").commit();
        details.findViewById(R.id.print_option).performClick();
        details.findViewById(R.id.print_invoice).performClick();
        assertEquals(details.getString(R.string.successful), ShadowToast.getTextOfLatestToast());
        // The PrintHost shadows in @Config record jobs and drawn pages in static lists, which the
        // asserts below read.
        assertEquals(1, PrintHost.spooled.size());
        PrintHost.Spooled job = PrintHost.spooled.get(0);
        assertEquals(details.getString(R.string.app_name) + " Document", job.name);
        // A landscape page of 842 × 595 points. The two copies are told apart by the x of their
        // drawn text: 0 to 421, and 421 to 842.
        assertEquals(android.print.PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE, job.attributes.getMediaSize());
        assertTrue(new String(job.document, java.nio.charset.StandardCharsets.ISO_8859_1).contains("/MediaBox [0 0 842 595]"));
        assertTrue(drawn(PrintHost.drawnPages.get(0), "Karim", 0, 421));  // the two copies side by side
        assertTrue(drawn(PrintHost.drawnPages.get(0), "Karim", 421, 842));
    }

    /**
     * Scans the canvas shadow's text history for a draw that contains the text and whose x lies in
     * [from, to).
     */
    private static boolean drawn(android.graphics.Canvas page, String text, int from, int to) {
        org.robolectric.shadows.ShadowCanvas canvas = shadowOf(page);
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            org.robolectric.shadows.ShadowCanvas.TextHistoryEvent event = canvas.getDrawnTextEvent(i);
            if (event.text.contains(text) && event.x >= from && event.x < to) return true;
        }
        return false;
    }

    @Test
    public void invoiceIsSharedAsAnImage() throws Exception {
        DetailsActivity details = soldAndOpened("01770000009");
        details.findViewById(R.id.share_option).performClick();
        details.findViewById(R.id.print_invoice).performClick();
        // The share goes through a chooser. Its wrapped send intent carries the image as a stream
        // Uri, and decoding that Uri proves a real bitmap was written.
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap bitmap = BitmapFactory.decodeStream(details.getContentResolver().openInputStream(image));
        assertNotNull(bitmap);
        assertTrue(bitmap.getHeight() > 0);
    }

    @Test
    public void anSmsThatFailedForWantOfCreditOffersAResendThatStillNeedsCredit() throws Exception {
        DetailsActivity first = soldAndOpened("01770000010"); // the shop has no SMS credit
        // The wait holds until the sale's trans_sms turns '1', the state this test starts the
        // resend from.
        Backend.waitFor(() -> num("SELECT count(*) FROM tbl_transaction WHERE trans_type = 'Sales' AND trans_sms = '1'") == 1);
        // A new details screen from the same intent reads the updated trans_sms when it opens.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, first.getIntent()).setup().get(); // opened again
        View resend = details.findViewById(R.id.resend_sms);
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        assertEquals(details.getString(R.string.insufficient_balance), ShadowToast.getTextOfLatestToast());
        // The refused resend leaves the sale marked as before.
        assertEquals(1, num("SELECT count(*) FROM tbl_transaction WHERE trans_type = 'Sales' AND trans_sms = '1'"), 0.001);
    }

    @Test
    public void anUnnamedSalePaidInFullIsRecordedForAGenericCustomer() throws Exception {
        DetailsActivity details = soldAndOpened("01770000011", false);
        // With no party picked, details shows the generic customer string, and no tbl_csl row is
        // created under that name.
        assertEquals(details.getString(R.string.customer), ((TextView) details.findViewById(R.id.trans_for)).getText().toString());
        assertEquals(0, num("SELECT count(*) FROM tbl_csl WHERE csl_name = ?", details.getString(R.string.customer)), 0.001);
        // Stock still falls by the 2 Rice sold: from 100 to 98.
        assertEquals(98.0, num("SELECT product_stock FROM tbl_product WHERE product_name = 'Rice'"), 0.001);
    }
}
