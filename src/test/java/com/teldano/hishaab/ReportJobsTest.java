/*
 * Robolectric tests that record figures through the app's own screens and then check the reports,
 * statements and history built from them. The figures are a product, a cash sale and an expense.
 * The helpers work as a chain. product, sell and expense each open a screen from the dashboard,
 * fill it in, finish it and drain the queued started activities so the next Shop.next finds the
 * right screen. synced restarts the dashboard and waits until no local transaction is left without
 * a server id. day combines these into one shop: tp 40, mrp 50, stock 10, three units sold for 150
 * cash, then 30 of expense. The expected values in the report tests are worked out from those
 * numbers.
 */
package com.teldano.hishaab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teldano.hishaab.Shop.confirm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;

/**
 * Reports, statements and history on figures recorded through the app's own screens:
 * a product, a cash sale and an expense, synced to the backend replacement where a job reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    /**
     * Formats a value as the report cards show money, with the same "regular", -2 format that n
     * uses, followed by the currency string. For example, tk(a, 150) formats "150.0".
     */
    private static String tk(Activity a, double v) {
        return MainHelper.formatter("regular", -2, String.valueOf(v)) + " " + a.getString(R.string.tk);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Going through the decor view lets the activity overload reuse the view-based lookup.
        return text(a.getWindow().getDecorView(), id);
    }


    /** Started activities queue up app-wide; a recording step leaves none for the next. */
    private static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) ;
    }

    /**
     * The exact 1080 × 1920 measure and layout pass makes the RecyclerView bind its visible rows.
     * Without it, findViewHolderForAdapterPosition returns null.
     */
    private static void list(RecyclerView list) {
        int exactly = View.MeasureSpec.EXACTLY;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(1920, exactly));
        list.layout(0, 0, 1080, 1920);
    }

    /** Product tile → ProductActivity → its add dialog. */
    private static void product(Activity main, String name, String tp, String mrp, String stock) throws Exception {
        ((MainActivity) main).go_to_product(null);
        Activity products = Shop.next(main);
        products.findViewById(R.id.add_product).performClick();
        // The add dialog is the latest AlertDialog. Its type field is left empty here.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextInputLayout) dialog.findViewById(R.id.edt_product_name)).getEditText().setText(name);
        ((TextInputLayout) dialog.findViewById(R.id.edt_product_tp)).getEditText().setText(tp);
        ((TextInputLayout) dialog.findViewById(R.id.edt_product_mrp)).getEditText().setText(mrp);
        ((TextInputLayout) dialog.findViewById(R.id.edt_product_initial_stock)).getEditText().setText(stock);
        dialog.findViewById(R.id.txt_save_product).performClick();
        // The product screen is finished and the queue drained, so the next tile opens from a
        // clean dashboard.
        products.finish();
        drain(main);
    }

    /** Sales tile → SalesActivity → NewSalesActivity: qty units of the first product, paid cash. */
    private static void sell(Activity main, int qty, String cash, String... customer) throws Exception {
        ((MainActivity) main).go_to_sales(null);
        Activity sales = Shop.next(main);
        sales.findViewById(R.id.add_sales).performClick();
        Activity sale = Shop.next(sales);
        sale.findViewById(R.id.btn_add_new_sales_item).performClick();
        AlertDialog items = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView rows = items.findViewById(R.id.recyclerview);
        // The picker's list must be laid out before its first row's holder can be found.
        list(rows);
        // Each tap on plus adds one unit of the first product. With qty 3 and mrp 50, the sale
        // comes to 150.
        for (int i = 0; i < qty; i++)
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.plus).performClick();
        items.findViewById(R.id.linearLayout).performClick();
        ((TextView) sale.findViewById(R.id.cash_receive)).setText(cash);
        // The customer is optional. When given, it must have two elements, the name and then the
        // address, or customer[1] throws.
        if (customer.length > 0) {
            ((TextView) sale.findViewById(R.id.customer_name)).setText(customer[0]);
            ((TextView) sale.findViewById(R.id.txt_address)).setText(customer[1]);
        }
        sale.findViewById(R.id.btn_submit).performClick();
        // confirm() accepts the prompt that the submit opened.
        confirm();
        sales.finish();
        drain(main);
    }

    /** Expenses tile → ExpensesActivity → NewExpenses: one item of the expense head list. */
    private static void expense(Activity main, int head, String amount) throws Exception {
        ((MainActivity) main).go_to_expenses(null);
        Activity expenses = Shop.next(main);
        // The Expenses screen fetches its list first. Adding before the progress view is gone
        // could race with that fetch.
        Backend.waitFor(() -> expenses.findViewById(R.id.progress_expenses).getVisibility() == View.GONE);
        expenses.findViewById(R.id.add_expenses).performClick();
        // Running the looper lets the new expense row inflate before its fields are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // findViewById returns the first expenses_layout_list view, which is the row just added.
        View row = expenses.findViewById(R.id.expenses_layout_list);
        ((TextInputLayout) row.findViewById(R.id.edt_expenses_name)).getEditText()
                .setText(expenses.getResources().getStringArray(R.array.expensesList)[head]);
        ((TextInputLayout) row.findViewById(R.id.edt_expenses_amount)).getEditText().setText(amount);
        expenses.findViewById(R.id.btn_expenses_submit).performClick();
        confirm();
        expenses.finish();
        drain(main);
    }

    /** A shop with a product (tp 40, mrp 50, stock 10), a cash sale of 3 and 30 of store rent. */
    private static Activity day(String mobile) throws Exception {
        Shop.paid(mobile, "secret");
        Activity main = Shop.start();
        product(main, "Rice", "40", "50", "10");
        sell(main, 3, "150");
        // Syncing here means the sale has its server id before the expense is recorded.
        main = synced(main); // the Expenses screen then opens with no expenses and fetches them
        expense(main, 7, "30");
        return synced(main);
    }

    /** The dashboard again: its resume pushes the offline rows; waits till each has its server id. */
    private static Activity synced(Activity main) throws Exception {
        // The old dashboard is finished so that Shop.start brings up a fresh one, whose resume
        // pushes the offline rows.
        main.finish();
        Activity again = Shop.start();
        MySQLiteHelper db = new MySQLiteHelper(again);
        // A trans_id of 0 marks a local transaction the server has not yet numbered.
        Backend.waitFor(() -> count(db, "SELECT COUNT(*) FROM tbl_transaction WHERE trans_id = 0") == 0);
        assertEquals(0, count(db, "SELECT COUNT(*) FROM tbl_transaction WHERE trans_id = 0"));
        return again;
    }

    /**
     * COUNT(*) always yields one row, so moveToFirst succeeds and column 0 holds the count.
     */
    private static int count(MySQLiteHelper db, String sql, String... args) {
        Cursor c = db.getReadableDatabase().rawQuery(sql, args);
        c.moveToFirst();
        return c.getInt(0);
    }

    /**
     * Like tk but without the currency string, matching the detail cards and the custom report.
     */
    private static String n(double v) {
        return MainHelper.formatter("regular", -2, String.valueOf(v));
    }

    /** Picks a day, daysAgo before today, in the DatePickerDialog that a tap on this view opens. */
    private static void date(View dateView, int daysAgo) {
        dateView.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar now = Calendar.getInstance();
        // Calendar.add rolls over month and year boundaries. For example, three days before the
        // 2nd of a month lands in the month before.
        now.add(Calendar.DAY_OF_MONTH, -daysAgo);
        picker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        // The positive button runs the date-set listener with the updated date, as a user's OK
        // would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity more(Activity main) throws Exception {
        main.findViewById(R.id.txt_see_more).performClick();
        return Shop.next(main);
    }

    @Test
    public void todaysSummarySumsTheSaleAndExpenseRecorded() throws Exception {
        Activity main = day("01810000001");
        Activity more = more(main);
        ((MoreActivity) more).go_to_report(null);
        Activity report = Shop.next(more);
        // The report sees the synced 150 of sales and 30 of expense.
        assertEquals(tk(report, 150), text(report, R.id.sales));
        assertEquals(tk(report, 30), text(report, R.id.expenses));
        assertEquals(tk(report, 150), text(report, R.id.cash_in));
        assertEquals(tk(report, 30), text(report, R.id.cash_out));
        // Sales profit is 150 − 3 × 40 = 30, and subtracting the 30 expense gives a net profit of
        // 0.
        assertEquals(tk(report, 150 - 3 * 40), text(report, R.id.profit));
        assertEquals(tk(report, 150 - 3 * 40 - 30), text(report, R.id.net_profit));
        // Stock left is 10 − 3 = 7, worth 7 × 40 = 280 at tp and 7 × 50 = 350 at mrp.
        assertEquals(tk(report, 7 * 40), text(report, R.id.tp));
        assertEquals(tk(report, 7 * 50), text(report, R.id.mrp));
        // Cash in hand is 150 received minus 30 paid out, which is 120.
        assertEquals(tk(report, 120), text(report, R.id.cash_in_hand));
        // No purchase was recorded, so the purchase section stays hidden.
        assertEquals(View.GONE, report.findViewById(R.id.purchase_layout).getVisibility());
    }

    /** The last (today's, this month's, this year's) card of the report the fragment shows. */
    private static View lastCard(Activity details) throws Exception {
        RecyclerView cards = details.findViewById(R.id.recyclerview);
        // The cards are set only once the fragment has its data, which may come from the backend.
        Backend.waitFor(() -> cards.getAdapter() != null);
        list(cards);
        int last = cards.getAdapter().getItemCount() - 1;
        // Scrolling and laying out again binds the last card, which may fall outside the first
        // screen of rows.
        cards.scrollToPosition(last);
        list(cards);
        return cards.findViewHolderForAdapterPosition(last).itemView;
    }

    @Test
    public void dailyMonthlyAndYearlyReportsShowTheSyncedFigures() throws Exception {
        Activity more = more(day("01810000002"));
        ((MoreActivity) more).go_to_report(null);
        Activity report = Shop.next(more);
        report.findViewById(R.id.daily_layout).performClick();
        ReportDetails details = Shop.next(report);
        // Each tab swaps the fragment, and its last card covers today, this month or this year.
        // Since every figure falls on today, all three show the same sums.
        for (int tab : new int[]{R.id.daily_report, R.id.monthly_report, R.id.yearly_report}) {
            ((com.google.android.material.bottomnavigation.BottomNavigationView) details.findViewById(R.id.bottomNavigationView))
                    .setSelectedItemId(tab);
            shadowOf(Looper.getMainLooper()).idle();
            View card = lastCard(details);
            assertEquals(n(150), text(card, R.id.sales));
            assertEquals(n(30), text(card, R.id.expenses));
            assertEquals(n(30), text(card, R.id.store_rent));
            assertEquals(n(150), text(card, R.id.cash_in));
            assertEquals(n(30), text(card, R.id.cash_out));
            // Net profit is sales 150, minus cost 120, minus the 30 expense, which is 0.
            assertEquals(n(150 - 120 - 30), text(card, R.id.net_profit));
            assertEquals(n(7 * 50), text(card, R.id.stock));
            assertEquals(n(120), text(card, R.id.cash_in_hand));
        }
    }

    @Test
    public void customReportSumsTheRangeAndAsksForTheDates() throws Exception {
        Activity more = more(day("01810000003"));
        ((MoreActivity) more).go_to_report(null);
        Activity report = Shop.next(more);
        report.findViewById(R.id.custom_layout).performClick();
        Activity custom = Shop.next(report);
        // Viewing with no dates set is refused, and the start date is asked for first.
        custom.findViewById(R.id.view).performClick();
        assertEquals(custom.getString(R.string.set_start_date), ShadowToast.getTextOfLatestToast());
        date(custom.findViewById(R.id.start_date_view), 0);
        custom.findViewById(R.id.view).performClick();
        assertEquals(custom.getString(R.string.set_end_date), ShadowToast.getTextOfLatestToast());
        date(custom.findViewById(R.id.end_date_view), 0);
        custom.findViewById(R.id.view).performClick();
        assertEquals(n(150), text(custom, R.id.sales));
        assertEquals(n(30), text(custom, R.id.store_rent));
        assertEquals(View.VISIBLE, custom.findViewById(R.id.layout_store_rent).getVisibility());
        assertEquals(View.GONE, custom.findViewById(R.id.layout_breakfast).getVisibility());
        assertEquals(n(150), text(custom, R.id.cash_in));
        assertEquals(n(30), text(custom, R.id.cash_out));
        // Sales profit is 150 − 120 = 30 before the expense.
        assertEquals(n(150 - 120), text(custom, R.id.sales_profit));
        assertEquals(n(150 - 120 - 30), text(custom, R.id.net_profit));
        assertEquals(View.GONE, custom.findViewById(R.id.purchase_cardView).getVisibility());
        // a type filter narrows the stock rows; the cash and expense cards, which it cannot narrow, hide
        ((TextInputLayout) custom.findViewById(R.id.type)).getEditText().setText("Spices");
        custom.findViewById(R.id.view).performClick();
        assertEquals(n(0), text(custom, R.id.sales));
        assertEquals(n(0), text(custom, R.id.net_profit));
        assertEquals(View.GONE, custom.findViewById(R.id.sales_cardView).getVisibility());
        assertEquals(View.GONE, custom.findViewById(R.id.expenses_cardView).getVisibility());
        assertEquals(View.GONE, custom.findViewById(R.id.transaction_cardView).getVisibility());
        // Clear empties the dates and hides the results again.
        custom.findViewById(R.id.clear).performClick();
        assertEquals("", text(custom, R.id.start_date));
        assertEquals(View.GONE, custom.findViewById(R.id.profit_cardView).getVisibility());
    }

    /** Picks the first suggestion of an auto-complete field as a tap on it would. */
    private static void pick(AutoCompleteTextView field, String typed) {
        // This writes the typed text into the field.
        field.setText(typed);
        ListView shown = new ListView(field.getContext());
        shown.setAdapter(field.getAdapter());
        // The field's click listener is called for position 0 with a throwaway ListView holding
        // the field's adapter, so the listener can read the chosen item through the parent, as it
        // would from a shown dropdown.
        field.getOnItemClickListener().onItemClick(shown, null, 0, 0);
    }

    private static String submitStatement(Activity statement) {
        statement.findViewById(R.id.submit).performClick();
        // When the submit is refused, the latest toast is the validation message.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void customerStatementListsTheCreditSaleAndItsChecks() throws Exception {
        Shop.paid("01810000004", "secret");
        Activity main = Shop.start();
        product(main, "Oil", "80", "100", "5");
        // Two units of Oil at mrp 100 come to 200, and with only 40 paid the sale goes on the
        // customer's credit.
        sell(main, 2, "40", "Karim", "Dhaka");
        Activity more = more(synced(main));
        ((MoreActivity) more).go_to_statement(null);
        Activity statement = Shop.next(more);
        // The checks come in a fixed order: type, at least one box, start date, then customer
        // name. Each step fixes one check and reveals the next.
        assertEquals(statement.getString(R.string.select_type), submitStatement(statement));
        ((RadioButton) statement.findViewById(R.id.radio_customer)).setChecked(true);
        assertEquals(statement.getString(R.string.check_at_least_one), submitStatement(statement));
        ((CheckBox) statement.findViewById(R.id.check_all)).setChecked(true);
        assertEquals(statement.getString(R.string.set_start_date), submitStatement(statement));
        date(statement.findViewById(R.id.start_date_view), 0);
        date(statement.findViewById(R.id.end_date_view), 0);
        assertEquals(statement.getString(R.string.enter_customer_name), submitStatement(statement));
        pick((AutoCompleteTextView) ((TextInputLayout) statement.findViewById(R.id.csl_name)).getEditText(), "Kar");
        statement.findViewById(R.id.submit).performClick();
        Activity csl = Shop.next(statement);
        // The statement shows 200 of sales and 40 received.
        assertEquals(MainHelper.formatter("special", 2, "200.0"), text(csl, R.id.sales));
        assertEquals(MainHelper.formatter("special", 2, "40.0"), text(csl, R.id.cash_receive));
        assertEquals(View.GONE, csl.findViewById(R.id.layout_cash_payment).getVisibility());
        RecyclerView rows = csl.findViewById(R.id.recyclerview);
        assertEquals(1, rows.getAdapter().getItemCount());

        // offline, a range the local rows cover opens from them alone
        ConnectivityManager cm = (ConnectivityManager) statement.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app works offline, and today's range is served from the local
        // rows.
        shadowOf(cm).setActiveNetworkInfo(null);
        statement.findViewById(R.id.submit).performClick();
        Activity offline = Shop.next(statement);
        assertEquals(MainHelper.formatter("special", 2, "200.0"), text(offline, R.id.sales));

        // a range before the first local row asks the server, which has nothing there
        date(statement.findViewById(R.id.start_date_view), 3);
        date(statement.findViewById(R.id.end_date_view), 2);
        ShadowToast.reset();
        statement.findViewById(R.id.submit).performClick();
        String none = statement.getString(R.string.no_transactions_found);
        Backend.waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(none, ShadowToast.getTextOfLatestToast());
        // Nothing is found in that range, so no statement screen is started.
        assertEquals(null, shadowOf(statement).getNextStartedActivity());
    }

    @Test
    public void productStatementCountsStockInAndOut() throws Exception {
        Activity more = more(day("01810000005"));
        ((MoreActivity) more).go_to_statement(null);
        Activity statement = Shop.next(more);
        ((RadioButton) statement.findViewById(R.id.radio_product)).setChecked(true);
        ((CheckBox) statement.findViewById(R.id.check_all)).setChecked(true);
        date(statement.findViewById(R.id.start_date_view), 0);
        date(statement.findViewById(R.id.end_date_view), 0);
        statement.findViewById(R.id.submit).performClick();
        Activity products = Shop.next(statement);
        assertEquals(MainHelper.formatter("regular", -1, "0.0"), text(products, R.id.in));
        // The three units sold count as stock out. Nothing was bought, so stock in is 0.
        assertEquals(MainHelper.formatter("regular", -1, "3.0"), text(products, R.id.out));
        RecyclerView rows = products.findViewById(R.id.recyclerview);
        list(rows);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(text(row, R.id.row_name).endsWith("Rice"));
        // The remaining stock is 10 − 3 = 7.
        assertEquals(MainHelper.formatter("special", 1, "7"), text(row, R.id.row_stock));
    }

    /** Long-press on the product's row → its menu → delete → confirm; the server deletes it. */
    private static void deleteProduct(Activity main) throws Exception {
        ((MainActivity) main).go_to_product(null);
        Activity products = Shop.next(main);
        RecyclerView rows = products.findViewById(R.id.recyclerview);
        list(rows);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_product_layout).performLongClick();
        // The popup's third item is taken as delete by position, not by its title.
        MenuItem delete = ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(2);
        delete.getClass().getMethod("invoke").invoke(delete);
        confirm();
        MySQLiteHelper db = new MySQLiteHelper(main);
        // The product leaves the local list only after the server has accepted the delete.
        Backend.waitFor(() -> db.fetchProductList("regular").isEmpty());
        products.finish();
        drain(main);
    }

    @Test
    public void historyShowsTheDeletedProductAndRestoresIt() throws Exception {
        Shop.paid("01810000006", "secret");
        Activity main = Shop.start();
        product(main, "Salt", "20", "25", "4");
        main = synced(main);
        MySQLiteHelper db = new MySQLiteHelper(main);
        // The product must have its server id before it is deleted, so the delete goes through the
        // server.
        Backend.waitFor(() -> count(db, "SELECT COUNT(*) FROM tbl_product WHERE product_id = 0") == 0);
        deleteProduct(main);
        Activity back = synced(main); // the dashboard's sync learns of the new history entry
        // The isHistory flag turns on once the dashboard's sync has picked up the new history
        // entry.
        Backend.waitFor(() -> back.getSharedPreferences("updates", 0).getBoolean("isHistory", false));
        main = back;
        Activity more = more(main);
        ((MoreActivity) more).go_to_history(null);
        Activity history = Shop.next(more);
        RecyclerView rows = history.findViewById(R.id.recyclerview);
        // The history list shows three items, of which the test reads positions 1 and 2.
        Backend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        list(rows);
        View deleted = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(history.getString(R.string.deleted_a_product), text(deleted, R.id.history_type));
        View added = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(history.getString(R.string.added_a_product), text(added, R.id.history_type));
        added.performClick(); // an add entry shows its filled slots only, and offers no restore
        Dialog addSheet = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, addSheet.findViewById(R.id.layout_6).getVisibility());
        // Slot 6 of the add entry shows the tp of 20 entered for the product.
        assertEquals("20", ((TextView) addSheet.findViewById(R.id.old_6)).getText().toString());
        assertEquals(View.GONE, addSheet.findViewById(R.id.new_6).getVisibility());
        assertEquals(View.GONE, addSheet.findViewById(R.id.layout_3).getVisibility());
        assertEquals(View.GONE, addSheet.findViewById(R.id.restore).getVisibility());
        addSheet.findViewById(R.id.close).performClick();
        deleted.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Salt", ((TextView) sheet.findViewById(R.id.old_1)).getText().toString());
        TextView restore = sheet.findViewById(R.id.restore);
        assertEquals(View.VISIBLE, restore.getVisibility());
        // Restoring asks for confirmation before the product comes back.
        restore.performClick();
        confirm();
        Backend.waitFor(() -> !db.fetchProductList("regular").isEmpty());
        assertEquals("Salt", db.fetchProductList("regular").get(0).getName());
        // After the restore, the button's text reads as restored.
        assertEquals(history.getString(R.string.restored), restore.getText().toString());
        // Exactly one local delete_product history row has history_deleted_item_id 0.
        assertEquals(1, count(db, "SELECT COUNT(*) FROM tbl_history WHERE history_type = 'delete_product' AND history_deleted_item_id = 0"));
    }
}
