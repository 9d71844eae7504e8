/*
 * Exercises cash receipts and payments, expenses, owner transactions, bank accounts with deposits
 * and withdrawals, and money transfers between users, driving their activities, dialogs and popup
 * menus under Robolectric. Each test opens its own paid shop under a distinct mobile through open,
 * which can seed local parties first. Balances are then checked in the local tables (local, num)
 * and in Backend's store (remote). Backend writes land later, so checks of synced ids, remote rows
 * and late toasts sit behind Backend.waitFor, while confirm() answers the dialogs that guard saves
 * and deletes. Steps inside a test depend on the rows that earlier steps created.
 */
package com.teldano.hishaab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teldano.hishaab.Shop.confirm;
import static com.teldano.hishaab.Shop.row;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;

/** Cash receipts and payments, expenses, owner transactions, banks and fund transfers. */
@RunWith(RobolectricTestRunner.class)
public class CashJobsTest {

    /** The host installs no manifest providers: Picasso's, which the party rows use, is set up here. */
    @Before
    public void picasso() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.teldano.hishaab.com.squareup.picasso");
    }

    /**
     * Builds a new helper on the application context on every call, so reading local tables
     * doesn't need any activity to be alive.
     */
    private static MySQLiteHelper db() {
        return new MySQLiteHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the first column of the first row as text, or null when the query yields no rows,
     * and closes the cursor either way. A COUNT(*) always returns a row (for example "2"). A
     * SELECT of a deleted transaction returns null, which tests use to detect deletions.
     */
    private static String one(SQLiteDatabase d, String sql, String... args) {
        Cursor c = d.rawQuery(sql, args);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    private static String local(String sql, String... args) {
        return one(db().getReadableDatabase(), sql, args);
    }

    /** A value of the backend replacement's store. */
    private static String remote(String sql, String... args) {
        try {
            return one(Backend.store(), sql, args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A query with no row gives null, and Double.parseDouble then throws a NullPointerException.
     * num therefore only suits rows that exist.
     */
    private static double num(String sql, String... args) {
        return Double.parseDouble(local(sql, args));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }



    /** Picks a bank account suggestion of an auto-complete field, as a tap on its drop-down does. */
    private static void pick(AutoCompleteTextView field, int position) {
        // A throwaway ListView holding the field's own adapter is passed to the click listener as
        // its parent, with a null view and id 0. The account's name is then set as the field's
        // text, matching what a tap on the drop-down shows.
        ListView list = new ListView(field.getContext());
        list.setAdapter(field.getAdapter());
        String name = ((ModelClass.BankAccountModel) field.getAdapter().getItem(position)).getName();
        field.getOnItemClickListener().onItemClick(list, null, position, 0);
        field.setText(name);
    }

    /** A paid shop with the given parties ("type name balance"), stored before the start syncs them. */
    private static MainActivity open(String mobile, String... parties) throws Exception {
        // Each party string is split on spaces into type, name and balance, so names can't contain
        // spaces. For example, "customer Karim 500" stores customer Karim with 500 in both balance
        // arguments, address Dhaka and a fixed phone.
        Shop.paid(mobile, "secret8");
        for (String party : parties) {
            String[] p = party.split(" ");
            db().addCSL(p[0], p[1], "Dhaka", "01799000001", "0", p[2], p[2], "0", "Rahim", "Rahim",
                    MainHelper.get_now(RuntimeEnvironment.getApplication(), "created_at"));
        }
        return (MainActivity) Shop.start();
    }

    /** NewPayment of the given kind ("customer", "supplier", ...) from CashReceive or CashPayment. */
    private static NewPayment newPayment(android.app.Activity list, int kind) throws Exception {
        // add_new opens a chooser dialog, and the kind id picks the party type there.
        // Shop.next(list) then yields the NewPayment started from list.
        list.findViewById(R.id.add_new).performClick();
        ShadowDialog.getLatestDialog().findViewById(kind).performClick();
        return Shop.next(list);
    }

    private static void pickParty(NewPayment pay, int position) throws InterruptedException {
        // The picker is used only after its search field exists. The party at the given position
        // is then tapped.
        pay.findViewById(R.id.add_csl).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.searchEditText) != null);
        row(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview), position).itemView.performClick();
    }

    @Test
    public void cashReceiptFromACustomerIsStoredSyncedAndListed() throws Exception {
        MainActivity main = open("01780000001", "customer Karim 500");
        main.go_to_cash_receive(null);
        CashReceive receipts = Shop.next(main);
        NewPayment pay = newPayment(receipts, R.id.customer);

        // Submitting with no party gives select_customer_name, and submitting again with a party
        // but no amount gives enter_amount, in that order.
        pay.findViewById(R.id.submit).performClick();
        assertEquals(pay.getString(R.string.select_customer_name), toast());
        pickParty(pay, 0);
        pay.findViewById(R.id.submit).performClick();
        assertEquals(pay.getString(R.string.enter_amount), toast());

        ((EditText) pay.findViewById(R.id.payment)).setText("200");
        ((EditText) pay.findViewById(R.id.discount)).setText("20");
        pay.findViewById(R.id.submit).performClick();
        confirm();
        // Karim starts at 500, and a 200 payment with a 20 discount leaves 500 − 200 − 20 = 280.
        // The user's cash rises only by the 200 actually paid.
        assertEquals(280, num("SELECT csl_balance FROM tbl_csl WHERE csl_name='Karim'"), 0);
        assertEquals(200, num("SELECT user_balance FROM tbl_user"), 0);
        // The wait ends once the local trans_id is no longer "0". After that the remote
        // transaction row is expected to exist.
        Backend.waitFor(() -> !"0".equals(local("SELECT trans_id FROM tbl_transaction WHERE trans_type='CR_Payment'")));
        assertEquals("200", remote("SELECT trans_paid_amount FROM transactions WHERE trans_type='CR_Payment'"));
        RecyclerView list = receipts.findViewById(R.id.recyclerview);
        // The receipt is expected at list position 1. The print and delete tests use the same
        // position.
        assertEquals("Karim", ((TextView) row(list, 1).itemView.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void cashPaymentToASupplierByOthersNeedsItsSpecification() throws Exception {
        MainActivity main = open("01780000002", "supplier Rafiq 1000");
        main.go_to_cash_payment(null);
        CashPayment payments = Shop.next(main);
        NewPayment pay = newPayment(payments, R.id.supplier);
        pickParty(pay, 0);
        ((EditText) pay.findViewById(R.id.payment)).setText("300");
        ((android.widget.RadioButton) pay.findViewById(R.id.radio_others)).setChecked(true);
        // With "others" chosen as the payment type, submitting without a specification gives
        // specify_payment.
        pay.findViewById(R.id.submit).performClick();
        assertEquals(pay.getString(R.string.specify_payment), toast());

        Shop.type(pay, R.id.edt_specify, "bKash");
        pay.findViewById(R.id.submit).performClick();
        confirm();
        // Rafiq's 1000 drops by the 300 paid, leaving 700. The payment is recorded as "others",
        // and the agent's others balance shows −300.
        assertEquals(700, num("SELECT csl_balance FROM tbl_csl WHERE csl_name='Rafiq'"), 0);
        assertEquals("others", local("SELECT trans_payment_type FROM tbl_transaction WHERE trans_type='SP_Payment'"));
        assertEquals(-300, num("SELECT agent_others_balance FROM tbl_agent"), 0);
        Backend.waitFor(() -> remote("SELECT trans_id FROM transactions WHERE trans_type='SP_Payment'") != null);
        assertEquals("bKash", remote("SELECT trans_others_specify FROM transactions WHERE trans_type='SP_Payment'"));
    }

    /** Offline, the party picker looks for parties of the payment's own kind (here customers, no supplier). */
    @Test
    public void partyPickerLooksForThePaymentsOwnKindOffline() throws Exception {
        MainActivity main = open("01780000003", "customer Karim 500");
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection for the rest of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.go_to_cash_receive(null);
        CashReceive receipts = Shop.next(main);
        NewPayment pay = newPayment(receipts, R.id.customer);
        pay.findViewById(R.id.add_csl).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The customer picker lists only the one customer seeded, Karim.
        assertEquals(1, ((RecyclerView) picker.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        menu(picker.findViewById(R.id.recyclerview), 2); // the party's details open from a picker too
        assertEquals("Karim", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_name)).getText().toString());

        main.go_to_cash_payment(null);
        pay = newPayment(Shop.next(main), R.id.supplier);
        pay.findViewById(R.id.add_csl).performClick();
        // No supplier is stored, so tapping add_csl on a supplier payment shows
        // add_supplier_first.
        assertEquals(pay.getString(R.string.add_supplier_first), toast());
    }

    /** A cash receipt of the amount from the first customer, through CashReceive and NewPayment. */
    private static CashReceive receipt(MainActivity main, String amount) throws Exception {
        main.go_to_cash_receive(null);
        CashReceive receipts = Shop.next(main);
        NewPayment pay = newPayment(receipts, R.id.customer);
        pickParty(pay, 0);
        ((EditText) pay.findViewById(R.id.payment)).setText(amount);
        pay.findViewById(R.id.submit).performClick();
        confirm();
        return receipts;
    }

    @Test
    public void paymentRowPrintsThroughBluetoothOrIsShared() throws Exception {
        MainActivity main = open("01780000004", "customer Karim 500");
        // The user_printer preference is set to "2", Bluetooth is enabled with one bonded device,
        // and the connect permission is granted. Under these conditions the print button is
        // expected to start BluetoothActivity.
        main.getSharedPreferences("userInfo", 0).edit().putString("user_printer", "2").commit();
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        shadowOf(bt).setBondedDevices(Collections.singleton(bt.getRemoteDevice("00:11:22:33:44:55")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        CashReceive receipts = receipt(main, "200");
        View item = row(receipts.findViewById(R.id.recyclerview), 1).itemView;

        item.findViewById(R.id.print).performClick();
        // The print intent names BluetoothActivity and carries type "payment" and the row's
        // transaction type "CR_Payment".
        Intent print = shadowOf(receipts).getNextStartedActivity();
        assertEquals(BluetoothActivity.class.getName(), print.getComponent().getClassName());
        assertEquals("payment", print.getStringExtra("type"));
        assertEquals("CR_Payment", print.getStringExtra("trans_type"));
        item.findViewById(R.id.share).performClick();
        // Share starts a chooser, and the intent wrapped in its EXTRA_INTENT is an ACTION_SEND of
        // a PNG image.
        Intent share = shadowOf(receipts).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
    }

    @Test
    public void deletingASyncedReceiptReversesItsBalances() throws Exception {
        MainActivity main = open("01780000005", "customer Karim 500");
        CashReceive receipts = receipt(main, "200");
        // The test waits for both the remote row and a non-"0" local id, so the receipt has synced
        // on both sides before it's deleted.
        Backend.waitFor(() -> remote("SELECT trans_id FROM transactions WHERE trans_type='CR_Payment'") != null);
        Backend.waitFor(() -> !"0".equals(local("SELECT trans_id FROM tbl_transaction WHERE trans_type='CR_Payment'")));
        // Reloads the list after the sync, so the row tapped reflects the current local data.
        receipts.showUpdatedData();
        row(receipts.findViewById(R.id.recyclerview), 1).itemView.findViewById(R.id.delete).performClick();
        confirm();
        // The local row disappearing (the query gives null) marks the delete as finished.
        Backend.waitFor(() -> local("SELECT trans_id FROM tbl_transaction WHERE trans_type='CR_Payment'") == null);
        assertEquals(receipts.getString(R.string.delete_successful), toast());
        // Reversal restores the starting values: Karim is back to 500 and the user's cash back to
        // 0 after the 200 receipt.
        assertEquals(500, num("SELECT csl_balance FROM tbl_csl WHERE csl_name='Karim'"), 0);
        assertEquals(0, num("SELECT user_balance FROM tbl_user"), 0);
    }

    @Test
    public void expensesOfSeveralItemsAreStoredSyncedAndDeletedTheSameDay() throws Exception {
        MainActivity main = open("01780000006");
        main.go_to_expenses(null);
        ExpensesActivity expenses = Shop.next(main);
        expenses.findViewById(R.id.add_expenses).performClick();
        // Runs the main looper's pending work so the expense form is ready before it is submitted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Submitting with an empty item row gives enter_details_correctly.
        expenses.findViewById(R.id.btn_expenses_submit).performClick();
        assertEquals(expenses.getString(R.string.enter_details_correctly), toast());

        // After a second item row is added, rows 0 and 1 get the first two names of expensesList
        // with amounts 100 and 50.
        expenses.findViewById(R.id.btn_add_new_expenses_item).performClick();
        ViewGroup items = expenses.findViewById(R.id.expenses_layout_list);
        String[] names = expenses.getResources().getStringArray(R.array.expensesList), amounts = {"100", "50"};
        for (int i = 0; i < 2; i++) {
            ((TextInputLayout) items.getChildAt(i).findViewById(R.id.edt_expenses_name)).getEditText().setText(names[i]);
            ((TextInputLayout) items.getChildAt(i).findViewById(R.id.edt_expenses_amount)).getEditText().setText(amounts[i]);
        }
        expenses.findViewById(R.id.btn_expenses_submit).performClick();
        confirm();
        // One Expenses transaction holds the total 100 + 50 = 150, tbl_expenses holds two item
        // rows, and the user's cash falls to −150.
        assertEquals(150, num("SELECT trans_paid_amount FROM tbl_transaction WHERE trans_type='Expenses'"), 0);
        assertEquals("2", local("SELECT COUNT(*) FROM tbl_expenses"));
        assertEquals(-150, num("SELECT user_balance FROM tbl_user"), 0);
        // The remaining steps work on the ExpensesActivity started after the save.
        ExpensesActivity again = Shop.next(expenses);
        Backend.waitFor(() -> !"0".equals(local("SELECT trans_id FROM tbl_transaction WHERE trans_type='Expenses'")));
        assertEquals("2", remote("SELECT COUNT(*) FROM expense"));

        again.showUpdatedData();
        View item = row(again.findViewById(R.id.expenses_recyclerview), 0).itemView;
        item.findViewById(R.id.row_expenses_delete).performClick();
        confirm();
        // The cash balance returning to 0 marks the delete as done. The transaction and both item
        // rows are gone with it.
        Backend.waitFor(() -> num("SELECT user_balance FROM tbl_user") == 0);
        assertEquals(null, local("SELECT trans_id FROM tbl_transaction WHERE trans_type='Expenses'"));
        assertEquals("0", local("SELECT COUNT(*) FROM tbl_expenses"));
        assertEquals(0, num("SELECT user_balance FROM tbl_user"), 0);
    }

    private static MoreActivity more(MainActivity main) throws Exception {
        main.findViewById(R.id.txt_see_more).performClick();
        return Shop.next(main);
    }

    @Test
    public void ownerCapitalInAndOutIsFilteredAndDeleted() throws Exception {
        MainActivity main = open("01780000007");
        MoreActivity more = more(main);
        more.go_to_owner_transaction(null);
        OwnerTransaction owner = Shop.next(more);
        // The amounts 1000 and 400 go with the receive and payment buttons in turn. Each sheet
        // first rejects an empty amount.
        String[] kinds = {"1000", "400"};
        int[] buttons = {R.id.receive, R.id.payment};
        for (int i = 0; i < 2; i++) {
            owner.findViewById(buttons[i]).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(R.id.submit).performClick();
            assertEquals(owner.getString(R.string.enter_amount), toast());
            ((EditText) sheet.findViewById(R.id.paid_amount)).setText(kinds[i]);
            sheet.findViewById(R.id.submit).performClick();
            confirm();
            // n is an effectively final copy of i + 1 for the lambda. Each pass waits until n
            // owner transactions (types starting with "O") exist locally.
            int n = i + 1;
            Backend.waitFor(() -> String.valueOf(n).equals(local("SELECT COUNT(*) FROM tbl_transaction WHERE trans_type LIKE 'O%'")));
        }
        // 1000 received minus 400 paid out leaves the user's cash at 600.
        assertEquals(600, num("SELECT user_balance FROM tbl_user"), 0);
        assertEquals("2", remote("SELECT COUNT(*) FROM transactions WHERE trans_type LIKE 'O%'"));

        // Runs pending main-looper work before the toolbar's filter action is triggered.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((androidx.appcompat.widget.Toolbar) owner.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_filter, 0);
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.apply).performClick();
        // Applying the filter without a start date gives set_start_date.
        assertEquals(owner.getString(R.string.set_start_date), toast());
        // Today's date in yyyy-MM-dd is used for both ends, so the range holds both of today's
        // transactions. The receive total shows only the 1000, formatted with
        // MainHelper.formatter.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        ((TextView) filter.findViewById(R.id.start_date)).setText(today);
        ((TextView) filter.findViewById(R.id.end_date)).setText(today);
        filter.findViewById(R.id.apply).performClick();
        assertEquals(MainHelper.formatter("special", 2, "1000.0"), ((TextView) owner.findViewById(R.id.total_receive)).getText().toString());

        owner.showUpdatedData();
        View delete = row(owner.findViewById(R.id.recyclerview), 0).itemView.findViewById(R.id.delete);
        // Today's row shows its delete button. Deleting it leaves one owner transaction.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        confirm();
        Backend.waitFor(() -> "1".equals(local("SELECT COUNT(*) FROM tbl_transaction WHERE trans_type LIKE 'O%'")));
    }

    /** Adds an account through BankAccount's dialog and waits for the server's answer. */
    private static void addBank(BankActivity bank, String name, String balance) throws InterruptedException {
        bank.findViewById(R.id.add_new).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.name)).getEditText().setText(name);
        ((TextInputLayout) dialog.findViewById(R.id.balance)).getEditText().setText(balance);
        dialog.findViewById(R.id.save).performClick();
        // Binds the name as a query argument and waits until the account exists locally.
        Backend.waitFor(() -> local("SELECT bank_account_id FROM tbl_bank_account WHERE bank_account_name=?", name) != null);
    }

    @Test
    public void bankAccountsAreAddedEditedAndDeletedOnline() throws Exception {
        MainActivity main = open("01780000008");
        MoreActivity more = more(main);
        more.go_to_bank(null);
        BankActivity bank = Shop.next(more);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        bank.findViewById(R.id.add_new).performClick();
        // Saving the empty dialog stores no account. The dialog is then dismissed, so the next
        // latest dialog is the one addBank opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        assertEquals(0, db().fetchBankAccountList().size());
        ShadowDialog.getLatestDialog().dismiss();
        addBank(bank, "City", "5000");
        assertEquals(5000, num("SELECT bank_account_balance FROM tbl_bank_account"), 0);

        RecyclerView list = bank.findViewById(R.id.recyclerview);
        menu(list, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        // Saving the edit dialog unchanged gives nothing_changed. After the balance is changed to
        // 6000, the save shows up as the local balance.
        edit.findViewById(R.id.save).performClick();
        assertEquals(bank.getString(R.string.nothing_changed), toast());
        ((TextInputLayout) edit.findViewById(R.id.balance)).getEditText().setText("6000");
        edit.findViewById(R.id.save).performClick();
        Backend.waitFor(() -> num("SELECT bank_account_balance FROM tbl_bank_account") == 6000);
        assertEquals(6000, num("SELECT bank_account_balance FROM tbl_bank_account"), 0);

        // The popup's item 1 deletes the account. After confirming, both the local list and the
        // adapter end up empty.
        menu(list, 1);
        confirm();
        Backend.waitFor(() -> db().fetchBankAccountList().isEmpty());
        assertEquals(0, db().fetchBankAccountList().size());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Long-presses the first row and picks the popup's item (0 edit, 1 delete). */
    private static void menu(RecyclerView list, int item) throws Exception {
        // The long press opens the row's popup menu. MenuItem declares no invoke, so reflection
        // calls it on the item's runtime class to run the item as a tap would.
        row(list, 0).itemView.performLongClick();
        android.view.MenuItem entry = ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(item);
        entry.getClass().getMethod("invoke").invoke(entry);
    }

    @Test
    public void bankDepositIsStoredSyncedShownInTheLedgerAndDeleted() throws Exception {
        MainActivity main = open("01780000009");
        MoreActivity more = more(main);
        more.go_to_bank(null);
        BankActivity bank = Shop.next(more);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        addBank(bank, "City", "5000");
        ((com.google.android.material.bottomnavigation.BottomNavigationView) bank.findViewById(R.id.bottomNavigationView))
                .setSelectedItemId(R.id.deposit_withdraw);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        bank.findViewById(R.id.deposit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.amount)).setText("1000");
        dialog.findViewById(R.id.submit).performClick();
        // Submitting a deposit with no account chosen gives select_bank_account.
        assertEquals(bank.getString(R.string.select_bank_account), toast());
        pick((AutoCompleteTextView) ((TextInputLayout) dialog.findViewById(R.id.bank_account)).getEditText(), 0);
        dialog.findViewById(R.id.submit).performClick();
        confirm();
        // A 1000 deposit moves cash into the bank: the user's cash goes from 0 to −1000 and the
        // account from 5000 to 6000.
        assertEquals(-1000, num("SELECT user_balance FROM tbl_user"), 0);
        assertEquals(6000, num("SELECT bank_account_balance FROM tbl_bank_account"), 0);
        Backend.waitFor(() -> !"0".equals(local("SELECT trans_id FROM tbl_transaction WHERE trans_type='Deposit'")));
        assertEquals("1000", remote("SELECT trans_paid_amount FROM transactions WHERE trans_type='Deposit'"));

        ((com.google.android.material.bottomnavigation.BottomNavigationView) bank.findViewById(R.id.bottomNavigationView))
                .setSelectedItemId(R.id.bank_account);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Tapping the account opens its UserLedger, which lists two entries after the deposit.
        row(bank.findViewById(R.id.recyclerview), 0).itemView.performClick();
        UserLedger ledger = Shop.next(bank);
        assertEquals(2, ((RecyclerView) ledger.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        ((com.google.android.material.bottomnavigation.BottomNavigationView) bank.findViewById(R.id.bottomNavigationView))
                .setSelectedItemId(R.id.deposit_withdraw);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The fragment's static instance reloads its list so the synced deposit row can be
        // deleted.
        Fragment.DepositWithdraw.instance.showUpdatedData();
        row(bank.findViewById(R.id.recyclerview), 0).itemView.findViewById(R.id.delete).performClick();
        confirm();
        Backend.waitFor(() -> local("SELECT trans_id FROM tbl_transaction WHERE trans_type='Deposit'") == null);
        // Deleting the deposit restores cash to 0 and the account to 5000.
        assertEquals(0, num("SELECT user_balance FROM tbl_user"), 0);
        assertEquals(5000, num("SELECT bank_account_balance FROM tbl_bank_account"), 0);

        // A 400 withdrawal from the same account shows in row 0's payment field, visible and
        // formatted with MainHelper.formatter.
        bank.findViewById(R.id.withdraw).performClick();
        Dialog out = ShadowDialog.getLatestDialog();
        ((EditText) out.findViewById(R.id.amount)).setText("400");
        pick((AutoCompleteTextView) ((TextInputLayout) out.findViewById(R.id.bank_account)).getEditText(), 0);
        out.findViewById(R.id.submit).performClick();
        confirm();
        Fragment.DepositWithdraw.instance.showUpdatedData();
        TextView withdrawn = row(bank.findViewById(R.id.recyclerview), 0).itemView.findViewById(R.id.payment);
        assertTrue(withdrawn.isShown());
        assertEquals(MainHelper.formatter("special", 2, "400"), withdrawn.getText().toString());
    }

    /** The view of the fragment FundTransferActivity shows (its ids repeat the bottom bar's). */
    private static View fund(MainActivity main, int tile) throws Exception {
        main.findViewById(tile).performClick();
        FundTransferActivity fund = Shop.next(main);
        // Idles the looper so the fragment is attached before it is looked up in frameContainer.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return fund.getSupportFragmentManager().findFragmentById(R.id.frameContainer).getView();
    }

    @Test
    public void moneySentToAnotherUserIsCanceledOrReceivedAndListed() throws Exception {
        // the second user is added as UserActivity sends it, before the start syncs users
        Shop.paid("01780000010", "secret8");
        // The form carries the shop's agent_id and admin user_id taken from the store, plus the
        // new user's names, mobile, password, a zero balance and type "user". The server's answer
        // must contain "success".
        java.net.HttpURLConnection add = (java.net.HttpURLConnection) new java.net.URL(HelperClass.URLs.ADD_USER).openConnection();
        add.setDoOutput(true);
        add.getOutputStream().write(("agent_id=" + remote("SELECT agent_id FROM agent WHERE agent_mobile1='01780000010'")
                + "&user_id=" + remote("SELECT user_id FROM app_user WHERE user_mobile='01780000010'")
                + "&edit_user_id=Not_id&new_user_name=Karim&new_user_name_bn=Karim&user_mobile=01780000011"
                + "&new_password=karim1&user_balance=0&user_type=user&permissions=").getBytes("UTF-8"));
        String answer = new String(add.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(answer, answer.contains("success"));
        MainActivity main = (MainActivity) Shop.start();
        // Both users, the admin and Karim, must be in the local user list before transfers start.
        Backend.waitFor(() -> db().fetchUserList().size() == 2);

        View send = fund(main, R.id.send_money);
        // The list's adapter being set means the send page has loaded.
        Backend.waitFor(() -> ((RecyclerView) send.findViewById(R.id.recyclerview)).getAdapter() != null);
        send.findViewById(R.id.send_money).performClick();
        assertEquals(main.getString(R.string.select_receiver), toast());
        AutoCompleteTextView receiver = (AutoCompleteTextView) ((TextInputLayout) send.findViewById(R.id.receiver)).getEditText();
        ListView options = new ListView(main);
        // The options list uses the same adapter type the app uses for receivers, built for the
        // logged-in user id from userInfo. Position 0 is the receiver picked for both sends.
        options.setAdapter(new AdapterClass.CustomSpinnerAdapter(main, db().fetchSpinnerUserList(
                main.getSharedPreferences("userInfo", 0).getString("user_id", "0"))));
        // 500 is sent and then canceled. 300 is then sent, after a submit without a receiver again
        // gives select_receiver.
        for (String amount : new String[]{"500", "300"}) {
            if (amount.equals("300")) { // the last send's receiver isn't kept for the next
                ((TextInputLayout) send.findViewById(R.id.amount)).getEditText().setText(amount);
                send.findViewById(R.id.send_money).performClick();
                assertEquals(main.getString(R.string.select_receiver), toast());
            }
            receiver.getOnItemClickListener().onItemClick(options, null, 0, 0);
            ((TextInputLayout) send.findViewById(R.id.amount)).getEditText().setText(amount);
            // Resetting the toasts means the wait only sees toasts from this send, not an earlier
            // "successful".
            ShadowToast.reset();
            send.findViewById(R.id.send_money).performClick();
            Backend.waitFor(() -> main.getString(R.string.successful).equals(toast()));
            if (amount.equals("500")) {
                ShadowToast.reset();
                row(send.findViewById(R.id.recyclerview), 0).itemView.findViewById(R.id.cancel).performClick();
                Backend.waitFor(() -> main.getString(R.string.request_canceled).equals(toast()));
            }
        }
        // The canceled 500 transfer is marked "canceled" in the remote fund_transfer table.
        assertEquals("canceled", remote("SELECT _state FROM fund_transfer WHERE fund_amount=500"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Shop.type(login, R.id.edt_mobile, "01780000011");
        Shop.type(login, R.id.edt_password, "karim1");
        login.findViewById(R.id.login).performClick();
        MainActivity karim = Shop.next(login);
        View receive = fund(karim, R.id.receive_money);
        Backend.waitFor(() -> ((RecyclerView) receive.findViewById(R.id.recyclerview)).getAdapter() != null);
        ShadowToast.reset();
        // Karim accepts the only pending transfer, the 300, since the 500 was canceled.
        row(receive.findViewById(R.id.recyclerview), 0).itemView.findViewById(R.id.receive).performClick();
        Backend.waitFor(() -> karim.getString(R.string.successful).equals(toast()));
        // Karim's remote balance rises to 300 and the sending admin's falls to −300.
        assertEquals("300", remote("SELECT user_balance FROM app_user WHERE user_mobile='01780000011'"));
        assertEquals("-300", remote("SELECT user_balance FROM app_user WHERE user_mobile='01780000010'"));

        View history = fund(karim, R.id.fund_history);
        Backend.waitFor(() -> ((RecyclerView) history.findViewById(R.id.recyclerview)).getAdapter() != null);
        // Karim's fund history lists exactly one transfer.
        assertEquals(1, ((RecyclerView) history.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }
}
