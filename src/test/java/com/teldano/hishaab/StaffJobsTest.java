/*
 * Robolectric tests drive a paid shop's staff screens from the app's real start: each test
 * registers its own shop under its own mobile number through Shop.paid, follows SplashScreen to
 * MainActivity and then to the More, Employee, Salary or User screens with Shop.next, and works
 * their views, dialogs and popup menus directly. Results are checked in two places: the app's
 * local SQLite tables, read through MySQLiteHelper, and the backend replacement's tables, read
 * through Backend.store(). Backend.waitFor polls until a sync has landed on either side. The
 * private helpers at the top build the navigation path, and one() reads a single value from any
 * query.
 */
package com.teldano.hishaab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teldano.hishaab.Shop.confirm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import ModelClass.SalaryItemModel;

/** Staff jobs: employees, salary payment, salary records, app users. */
@RunWith(RobolectricTestRunner.class)
public class StaffJobsTest {

    /**
     * Returns the first column of the first row as a string, or null when the query yields no
     * rows. A COUNT(*) query returns a row even when nothing matches, so callers can call equals
     * on its result. The try-with-resources block closes the cursor before the value is compared.
     */
    private static String one(SQLiteDatabase db, String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Dialogs are not activities, so Shop.type cannot be used here; this does the same
     * TextInputLayout lookup on the dialog's views.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((TextInputLayout) dialog.findViewById(id)).getEditText().setText(text);
    }

    /** The dashboard of a paid shop's admin; its first start relaunches itself once the user's type is stored. */
    private static MainActivity main(String mobile) throws Exception {
        // The password is fixed. Each test passes a different mobile number, so every test works
        // on a shop of its own in both stores.
        Shop.paid(mobile, "secret9");
        // Shop.start follows SplashScreen to the screen it opens. Shop.next then follows that
        // screen's own relaunch, which yields the dashboard.
        return Shop.next(Shop.start());
    }

    private static MoreActivity more(String mobile) throws Exception {
        // The path to More goes through the dashboard's see-more link; clicking it starts
        // MoreActivity, and Shop.next builds it from that intent.
        MainActivity main = main(mobile);
        main.findViewById(R.id.txt_see_more).performClick();
        return Shop.next(main);
    }

    /**
     * Shop.row lays the list out at phone size before the lookup. A position that has no holder
     * returns null, and taking itemView of it throws here.
     */
    private static View row(RecyclerView list, int position) {
        return Shop.row(list, position).itemView;
    }

    /** Long-presses a row and picks the popup item with that title. */
    private static void pick(View row, String title) throws Exception {
        // The long press opens the row's popup, and the shadow keeps the most recently shown one.
        row.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (title.contentEquals(item.getTitle())) {
                // MenuItem declares no invoke method, so it is looked up on the item's runtime
                // class and called by reflection. This runs the item's handler as a tap would.
                item.getClass().getMethod("invoke").invoke(item);
                return;
            }
        }
        // No item carries the title, so the test fails and names the missing title.
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void employeeIsAddedSyncedEditedDeactivatedAndDeleted() throws Exception {
        // The employee screen is reached through More's handler, which is called with a null view.
        MoreActivity more = more("01790000001");
        more.go_to_employee(null);
        EmployeeActivity employees = Shop.next(more);
        MySQLiteHelper db = new MySQLiteHelper(employees);

        employees.findViewById(R.id.add_new).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Save validates the dialog before anything is stored, so the dialog must still be showing
        // afterwards.
        dialog.findViewById(R.id.save).performClick();          // empty name: stays open
        assertTrue(dialog.isShowing());
        type(dialog, R.id.name, "Karim");
        type(dialog, R.id.designation, "Cashier");
        type(dialog, R.id.salary, "12000");
        dialog.findViewById(R.id.save).performClick();
        assertEquals(1, db.fetchEmployeeList("All").size());
        // A new local row starts with id "0". The wait lasts until that id changes, which the test
        // takes as the backend's id arriving by sync; that id then keys every backend query below.
        Backend.waitFor(() -> !"0".equals(db.fetchEmployeeList("All").get(0).getEmployee_id()));
        String id = db.fetchEmployeeList("All").get(0).getEmployee_id();
        assertEquals("12000", one(Backend.store(), "SELECT employee_salary FROM employee WHERE employee_id = ?", id));

        RecyclerView list = employees.findViewById(R.id.recyclerview);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.debts).getVisibility()); // balance 0
        // Calling row() again lays the list out anew, so the holder reflects the adapter's latest
        // data.
        pick(row(list, 0), employees.getString(R.string.edit));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        type(dialog, R.id.salary, "13000");
        dialog.findViewById(R.id.save).performClick();
        Backend.waitFor(() -> "13000".equals(db.fetchEmployeeList("All").get(0).getEmployee_salary()));
        assertEquals("13000", one(Backend.store(), "SELECT employee_salary FROM employee WHERE employee_id = ?", id));

        pick(row(list, 0), employees.getString(R.string.deactivate));
        // Deactivating sets employee_status to "1", first locally and then in the backend row.
        Backend.waitFor(() -> "1".equals(db.fetchEmployeeList("All").get(0).getEmployee_status()));
        assertEquals("1", one(Backend.store(), "SELECT employee_status FROM employee WHERE employee_id = ?", id));

        pick(row(list, 0), employees.getString(R.string.details));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Karim", ((TextView) dialog.findViewById(R.id.txt_name)).getText().toString());

        // Delete opens a confirmation, and confirm() taps its positive button.
        pick(row(list, 0), employees.getString(R.string.delete));
        confirm();
        Backend.waitFor(() -> db.fetchEmployeeList("All").isEmpty());
        assertEquals(0, db.fetchEmployeeList("All").size());
        // The employee leaves the local "All" list, but the backend keeps its row and marks it
        // with _deleted = 1.
        assertEquals("1", one(Backend.store(), "SELECT _deleted FROM employee WHERE employee_id = ?", id));
    }

    /**
     * The current month in yyyy-MM form, computed once when the class loads. It serves as both the
     * salary month and the transaction's trans_for_name.
     */
    private static final String THIS_MONTH = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());

    /** Picks this month in NewSalary's month picker. */
    private static void pickThisMonth(NewSalary form) {
        // Opens the month picker. Its NumberPickers are collected depth-first, and the first is
        // taken as the month wheel and the second as the year wheel.
        form.findViewById(R.id.set_month_year).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based (0 for January), and it is set on the month wheel
        // unchanged.
        wheels.get(0).setValue(now.get(Calendar.MONTH));
        wheels.get(1).setValue(now.get(Calendar.YEAR));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button, so the form's month field is filled before
        // the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * Walks the view tree depth-first in child order, so the pickers are listed in layout order.
     */
    private static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static SalaryActivity salaries(MoreActivity more) throws Exception {
        more.go_to_salary(null);
        return Shop.next(more);
    }

    private static void paymentsTab(SalaryActivity salary) {
        ((BottomNavigationView) salary.findViewById(R.id.bottomNavigationView))
                .setSelectedItemId(R.id.salary_payment);
        // Lets posted work from the tab switch finish, so the payments tab's views exist before
        // they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** More, salary, its payments tab and the new-payment button. */
    private static NewSalary newSalary(MoreActivity more) throws Exception {
        SalaryActivity salary = salaries(more);
        paymentsTab(salary);
        salary.findViewById(R.id.add_new).performClick();
        return Shop.next(salary);
    }

    @Test
    public void salariesArePaidForThisMonthInCashAndSynced() throws Exception {
        MoreActivity more = more("01790000004");
        MySQLiteHelper db = new MySQLiteHelper(more);
        // Two employees are added straight into the local store, at 12000 and 8000; their salaries
        // add up to the expected 20000.
        db.addEmployee("Karim", "Cashier", "12000", "0", "Rahim", "Rahim", "2026-01-01 10:00:00");
        db.addEmployee("Rina", "Helper", "8000", "0", "Rahim", "Rahim", "2026-01-01 10:00:00");
        // Right after registration the only user is the admin, who makes the payment.
        String userId = db.fetchUserList().get(0).getUser_id();
        NewSalary form = newSalary(more);

        form.findViewById(R.id.submit).performClick();                 // no month yet
        // The first submit is refused with the set_month toast.
        assertEquals(form.getString(R.string.set_month), ShadowToast.getTextOfLatestToast());
        pickThisMonth(form);
        ((CheckBox) form.findViewById(R.id.cb_salary)).setChecked(true);
        // With the salary box checked, this adds the shop's employees to the form. The total shows
        // 12000 + 8000 as the double string "20000.0".
        form.findViewById(R.id.add_employee).performClick();
        assertEquals("20000.0", ((TextView) form.findViewById(R.id.total)).getText().toString());
        form.findViewById(R.id.submit).performClick();
        // Submit asks for confirmation; confirm() accepts it and the payment is stored.
        confirm();

        SQLiteDatabase local = db.getReadableDatabase();
        // One Salary transaction is stored. It is named by the month, has labour and paid amounts
        // of 20000.0 each, and is paid in cash, because no payment-type radio was touched.
        assertEquals(THIS_MONTH + "|20000.0|20000.0|cash", one(local, "SELECT trans_for_name || '|' || trans_labour || '|'"
                + " || trans_paid_amount || '|' || trans_payment_type FROM tbl_transaction WHERE trans_type = 'Salary'"));
        // One tbl_salary row per employee for the month.
        assertEquals("2", one(local, "SELECT COUNT(*) FROM tbl_salary WHERE salary_month = ?", THIS_MONTH));
        // The admin's balance ends at -20000 after paying the total.
        assertEquals(-20000, Double.parseDouble(db.fetchUserBalance(userId)), 0.001);

        // After saving, the form starts SalaryActivity, which Shop.next builds.
        SalaryActivity payments = Shop.next(form);
        SQLiteDatabase store = Backend.store();
        // The backend gets one salary row per employee, keyed by the admin's id. Its transaction
        // amount reads back as "20000", without the decimal.
        Backend.waitFor(() -> one(store, "SELECT COUNT(*) FROM salary WHERE salary_by_id = ?", userId).equals("2"));
        assertEquals("20000", one(store, "SELECT trans_paid_amount FROM transactions WHERE trans_by_id = ?", userId));
        assertTrue(payments.findViewById(R.id.add_new).isShown());
    }

    /** A cash salary payment of this month as NewSalary stores it (one employee line), made secondsAgo. */
    private static void paid(MySQLiteHelper db, String userId, String salary, String bonus, int secondsAgo) {
        // total is salary plus bonus. The new balance is the user's current balance minus total,
        // so three calls of 300, 12000+1000 and 500 starting from 0 leave -300, -13300 and -13800.
        double total = Double.parseDouble(salary) + Double.parseDouble(bonus);
        String balance = String.valueOf(Double.parseDouble(db.fetchUserBalance(userId)) - total);
        List<SalaryItemModel> items = new ArrayList<>();
        items.add(new SalaryItemModel("", "", "1", "0", "Karim", "Cashier", salary, bonus, "", THIS_MONTH,
                userId, "Rahim", "Rahim", ""));
        // The timestamp is secondsAgo before now, which places this payment in time against the
        // others.
        db.addSalary(items, userId, "Rahim", "Rahim", balance, bonus, salary, String.valueOf(total), "cash", "", "",
                "0", "0", "", "", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                        .format(new Date(System.currentTimeMillis() - secondsAgo * 1000L)), THIS_MONTH);
        // The user's balance is set to the computed value as well, matching what the test expects
        // after a real payment.
        db.updateUserBalance(userId, balance);
    }

    @Test
    public void salaryRecordsShowMonthlyTotalsAndDetailsAndASyncedPaymentIsDeleted() throws Exception {
        MoreActivity more = more("01790000005");
        MySQLiteHelper db = new MySQLiteHelper(more);
        String userId = db.fetchUserList().get(0).getUser_id();
        db.addEmployee("Karim", "Cashier", "12000", "0", "Rahim", "Rahim", "2026-01-01 10:00:00");
        // Three payments, all filed under THIS_MONTH: 300 a day ago, 12000 with a 1000 bonus a
        // second ago, and 500 now. The month row then shows salaries 300 + 12000 + 500 = 12800 and
        // a bonus of 1000.
        paid(db, userId, "300", "0", 24 * 60 * 60);
        paid(db, userId, "12000", "1000", 1);
        paid(db, userId, "500", "0", 0);
        SalaryActivity salary = salaries(more);
        RecyclerView months = salary.findViewById(R.id.recyclerview);
        View month = row(months, 0);
        assertEquals(MainHelper.MonthFormatter(THIS_MONTH), text(month, R.id.month));
        assertEquals(MainHelper.formatter("special", 2, "12800.0"), text(month, R.id.salary));
        assertEquals(MainHelper.formatter("special", 2, "1000.0"), text(month, R.id.bonus));

        SQLiteDatabase local = db.getReadableDatabase();
        // Waits until no local Salary transaction still has id '0', meaning all three have backend
        // ids and a delete can reach the backend.
        Backend.waitFor(() -> "0".equals(one(local, "SELECT COUNT(*) FROM tbl_transaction WHERE trans_type = 'Salary' AND trans_id = '0'")));
        paymentsTab(salary);
        RecyclerView payments = salary.findViewById(R.id.recyclerview);
        // The payments list is expected newest first, so position 2 is yesterday's 300 payment and
        // position 0 is the 500 paid now.
        row(payments, 2).performClick();                                  // yesterday's: no delete
        // Shop.next builds the details screen that the click started.
        assertEquals(View.GONE, Shop.next(salary).findViewById(R.id.delete).getVisibility());
        row(payments, 0).performClick();
        SalaryDetails details = Shop.next(salary);
        String transId = details.getIntent().getStringExtra("transId");
        // The transaction id and total come from the intent that opened the details, so the later
        // checks do not depend on list order.
        double paid = Double.parseDouble(details.getIntent().getStringExtra("total_payment"));
        // The name cell reads as a number, ". ", and then the name; the split keeps only the name.
        assertEquals("Karim", text(row(details.findViewById(R.id.recyclerview), 0), R.id.employee_name).split("\\. ")[1]);
        SQLiteDatabase store = Backend.store();
        details.findViewById(R.id.delete).performClick();
        confirm();
        // Deleting leaves two local Salary transactions.
        Backend.waitFor(() -> one(local, "SELECT COUNT(*) FROM tbl_transaction WHERE trans_type = 'Salary'").equals("2"));
        assertEquals("0", one(local, "SELECT COUNT(*) FROM tbl_salary WHERE salary_trans_id = ?", transId));
        // The deleted payment's total is given back to the balance: -13800 + 500 = -13300 when the
        // newest payment is the one removed.
        assertEquals(-13800 + paid, Double.parseDouble(db.fetchUserBalance(userId)), 0.001);
        // The backend drops this transaction's row outright, and the user's two other transactions
        // remain.
        assertEquals("0", one(store, "SELECT COUNT(*) FROM transactions WHERE trans_id = ?", transId));
        assertEquals("2", one(store, "SELECT COUNT(*) FROM transactions WHERE trans_by_id = ?", userId));
    }

    @Test
    public void employeeBalanceNeedsDebtsOrOwedIsStoredSignedAndAnUnchangedEditIsRefused() throws Exception {
        MoreActivity more = more("01790000006");
        more.go_to_employee(null);
        EmployeeActivity employees = Shop.next(more);
        MySQLiteHelper db = new MySQLiteHelper(employees);
        employees.findViewById(R.id.add_new).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        type(dialog, R.id.name, "Karim");
        type(dialog, R.id.designation, "Cashier");
        type(dialog, R.id.salary, "12000");
        type(dialog, R.id.balance, "500");
        dialog.findViewById(R.id.save).performClick();
        // Entering a balance without choosing debts or owed is refused with a toast, and no
        // employee is stored.
        assertEquals(employees.getString(R.string.select_debts_owed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.fetchEmployeeList("All").size());
        dialog.findViewById(R.id.radio_balance_debts).performClick();
        dialog.findViewById(R.id.save).performClick();
        // Debts store the balance as a negative number: 500 is entered and -500 is stored.
        assertEquals(-500, Double.parseDouble(db.fetchEmployeeList("All").get(0).getEmployee_balance()), 0.001);

        // Opening edit and saving without changing any field is refused with the nothing_changed
        // toast.
        pick(row(employees.findViewById(R.id.recyclerview), 0), employees.getString(R.string.edit));
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.save).performClick();
        assertEquals(employees.getString(R.string.nothing_changed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void salaryFormPreselectsLastMonthAndRefusesDuplicatesZeroTotalsAndABanklessBankPayment() throws Exception {
        MoreActivity more = more("01790000007");
        new MySQLiteHelper(more).addEmployee("Karim", "Cashier", "12000", "0", "Rahim", "Rahim", "2026-01-01 10:00:00");
        NewSalary form = newSalary(more);
        form.findViewById(R.id.set_month_year).performClick();
        // Confirms the picker without touching its wheels, so whatever month it pre-selects is
        // accepted.
        confirm();                                                     // the pre-selected month
        // Last month is computed with Calendar.add, which also rolls the year back when the
        // current month is January.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        assertEquals(MainHelper.MonthFormatter(new SimpleDateFormat("yyyy-MM", Locale.US)
                .format(last.getTime())), ((TextInputLayout) form.findViewById(R.id.month_year)).getEditText().getText().toString());

        form.findViewById(R.id.submit).performClick();
        // With neither salary nor bonus checked, submit is refused.
        assertEquals(form.getString(R.string.enter_salary_or_bonus), ShadowToast.getTextOfLatestToast());

        ((CheckBox) form.findViewById(R.id.cb_salary)).setChecked(true);
        AutoCompleteTextView name = (AutoCompleteTextView)
                ((TextInputLayout) form.findViewById(R.id.employee_name)).getEditText();
        // A spare ListView carries the name field's adapter, so the item-click listener can be
        // called as if the first suggestion had been tapped.
        ListView choices = new ListView(form);
        choices.setAdapter(name.getAdapter());
        name.getOnItemClickListener().onItemClick(choices, null, 0, 0);
        // Choosing the same employee twice is refused, and the total stays at that one salary,
        // 12000.0.
        name.getOnItemClickListener().onItemClick(choices, null, 0, 0);
        assertEquals(form.getString(R.string.employee_already_added), ShadowToast.getTextOfLatestToast());
        assertEquals("12000.0", ((TextView) form.findViewById(R.id.total)).getText().toString());

        form.findViewById(R.id.radio_bank).performClick();
        form.findViewById(R.id.submit).performClick();
        // Bank payment without a chosen bank account is refused, and no transaction of any kind is
        // stored locally.
        assertEquals(form.getString(R.string.select_bank_account), ShadowToast.getTextOfLatestToast());
        assertEquals("0", one(new MySQLiteHelper(form).getReadableDatabase(), "SELECT COUNT(*) FROM tbl_transaction"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static UserActivity users(String mobile) throws Exception {
        MainActivity main = main(mobile);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Runs the drawer's handler for the user menu item as a tap would, which starts
        // UserActivity from the dashboard.
        nav.getMenu().performIdentifierAction(R.id.menu_user, 0);
        return Shop.next(main);
    }

    @Test
    public void adminAddsAUserWhoGetsThePasswordBySmsThenEditsBlocksAndDeletesIt() throws Exception {
        UserActivity users = users("01790000002");
        MySQLiteHelper db = new MySQLiteHelper(users);
        users.findViewById(R.id.add_user).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        type(dialog, R.id.user_name, "Salam");
        type(dialog, R.id.mobile_number, "0179000");                 // too short
        dialog.findViewById(R.id.radio_user_user).performClick();
        dialog.findViewById(R.id.btn_save).performClick();
        // The short number is reported as an error on the mobile field's layout rather than as a
        // toast.
        assertEquals(users.getString(R.string.enter_11_digit_mobile_number),
                ((TextInputLayout) dialog.findViewById(R.id.mobile_number)).getError().toString());

        type(dialog, R.id.mobile_number, "01790000002");             // the admin's own number
        // The check against registered numbers goes through the backend and answers later.
        // Clearing earlier toasts keeps the wait below from matching an old one.
        ShadowToast.reset();
        dialog.findViewById(R.id.btn_save).performClick();
        String taken = users.getString(R.string.this_number_already_registered);
        Backend.waitFor(() -> taken.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(taken, ShadowToast.getTextOfLatestToast());

        type(dialog, R.id.mobile_number, "01790000003");
        // Together with the user-type radio chosen above, this switch gives the stored type and
        // permissions checked below as "user" and "6".
        dialog.findViewById(R.id.switch_employee_balance).performClick();
        dialog.findViewById(R.id.btn_save).performClick();
        SQLiteDatabase store = Backend.store();
        Backend.waitFor(() -> db.fetchUserList().size() == 2);
        // The backend sets the new user's password; reading it back lets the SMS text be compared
        // in full.
        String password = one(store, "SELECT user_password FROM app_user WHERE user_mobile = ?", "01790000003");
        assertEquals("user|6", one(store, "SELECT user_type || '|' || user_permissions FROM app_user WHERE user_mobile = ?", "01790000003"));
        // The backend replacement writes outgoing SMS to sms_outbox, and the test waits until the
        // message for this number exists.
        Backend.waitFor(() -> one(store, "SELECT message FROM sms_outbox WHERE mobile = ?", "01790000003") != null);
        assertEquals(users.getString(R.string.your_hishaab_password_is) + " " + password,
                one(store, "SELECT message FROM sms_outbox WHERE mobile = ?", "01790000003"));

        RecyclerView list = users.findViewById(R.id.recyclerview);
        // Finds Salam's position from the local user list, on the assumption that the screen lists
        // users in the same order.
        int salam = db.fetchUserList().get(0).getUser_name().equals("Salam") ? 0 : 1;
        pick(row(list, salam), users.getString(R.string.edit));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Toggling this switch changes the stored permissions to "16".
        dialog.findViewById(R.id.switch_tp).performClick();
        dialog.findViewById(R.id.btn_save).performClick();
        Backend.waitFor(() -> "16".equals(one(store, "SELECT user_permissions FROM app_user WHERE user_mobile = ?", "01790000003")));
        assertEquals("16", one(store, "SELECT user_permissions FROM app_user WHERE user_mobile = ?", "01790000003"));

        pick(row(list, salam), users.getString(R.string.deactivate));
        Backend.waitFor(() -> "1".equals(one(store, "SELECT user_status FROM app_user WHERE user_mobile = ?", "01790000003")));
        // The deactivation reaches the local tbl_user row as well as the backend.
        assertEquals("1", one(db.getReadableDatabase(), "SELECT user_status FROM tbl_user WHERE user_mobile = ?", "01790000003"));

        pick(row(list, salam), users.getString(R.string.delete));
        confirm();
        // After the delete, only the admin is left in the local list.
        Backend.waitFor(() -> db.fetchUserList().size() == 1);
        assertEquals(1, db.fetchUserList().size());
    }

    @Test
    public void aUserWhoIsNotAdminDoesNotReachTheUserScreen() throws Exception {
        Shop.paid("01790000008", "secret9");
        // Every local user is made a plain user after registration and before the app starts, so
        // the dashboard opens for a non-admin.
        new MySQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("UPDATE tbl_user SET user_type = 'user'");
        MainActivity main = Shop.next(Shop.start());
        ((NavigationView) main.findViewById(R.id.nav_view))
                .getMenu().performIdentifierAction(R.id.menu_user, 0);
        // Runs work posted by the menu handler, so any activity it starts is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every activity start the shadow recorded for the dashboard until none is left;
        // none of them may target UserActivity.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; )
            assertTrue(!next.getComponent().getClassName().equals(UserActivity.class.getName()));
    }
}
