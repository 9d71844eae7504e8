/*
 * Drives the app under Robolectric against a running backend to check that records made offline
 * are pushed, that other devices' changes are pulled, and what the connectivity bar shows.
 * network() switches the shadow connectivity state and also routes HTTPS through a proxy that
 * nothing answers, so both the app's checks and its requests see the change. A second device is
 * played on the one emulated install: keepInstall() snapshots the SQLite database and three
 * preference files, clearInstall() wipes them, and the returned Runnable restores the snapshot
 * later. unsynced() counts local rows whose server id is still '0', the measure most push
 * assertions rely on.
 */
package com.teldano.hishaab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import HelperClass.DeleteHelper;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import ModelClass.ExpensesItemModel;
import ModelClass.ItemModel;
import ModelClass.SalaryItemModel;

/** DataSyncHelper pushing offline records and pulling other devices' changes, on two installs of one shop. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    /**
     * One application context for every helper, so getSystemService, the preferences and each new
     * MySQLiteHelper all resolve to the same emulated install.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, passing or failing; the proxy settings are JVM-wide system
     * properties, so leaving them set would send later tests' requests to the dead proxy.
     */
    @After
    public void online() {
        network(true);
    }

    /** Without a network the app says so, and its requests fail: they go to a proxy that nothing answers. */
    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected Wi-Fi info when up, and null when down, which leaves the shadow with no active
        // network at all.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The shadow state alone does not stop real HTTP calls to the backend; clearing or setting
        // the proxy properties is what makes requests go through or fail.
        if (up) {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        } else {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "9");
        }
    }

    /**
     * Gathers the first column of every row as strings, in cursor order. An empty result gives an
     * empty list, and try-with-resources closes the cursor even if reading throws.
     */
    private static List<String> column(SQLiteDatabase db, String sql, String... args) {
        List<String> out = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    /**
     * A new helper on each call, so the query always reads the current database, including after
     * clearInstall or a restore has replaced its rows.
     */
    private List<String> local(String sql, String... args) {
        return column(new MySQLiteHelper(app).getReadableDatabase(), sql, args);
    }

    private int unsynced() {
        // One SQL row that adds up four subcounts. Each is the number of rows in one synced table
        // whose server id is still '0'.
        return Integer.parseInt(local("SELECT (SELECT count(*) FROM tbl_transaction WHERE trans_id='0')"
                + " + (SELECT count(*) FROM tbl_csl WHERE csl_id='0') + (SELECT count(*) FROM tbl_product WHERE product_id='0')"
                + " + (SELECT count(*) FROM tbl_employee WHERE employee_id='0')").get(0));
    }

    /** Lets the answers still on their way arrive. */
    private static void settle() throws InterruptedException {
        // Fifty rounds of draining the main looper with 20 ms sleeps in between, about a second in
        // all. This lets background HTTP threads post their results, which idle() then runs on the
        // main thread.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The preference files that hold the app's state; clearInstall and keepInstall treat exactly
     * these three, plus the database, as the install.
     */
    private static final String[] PREFS = {"userInfo", "updates", "settings"};

    /** Clears the app's data: its database and the preferences it keeps. */
    private void clearInstall() throws InterruptedException {
        // Settling first keeps answers still in flight from writing into the database after it has
        // been emptied.
        settle();
        new MySQLiteHelper(app).clearDatabase();
        for (String p : PREFS) app.getSharedPreferences(p, 0).edit().clear().commit();
        // Drops queued activity starts, so a later getNextStartedActivity sees only starts made by
        // the fresh install.
        shadowOf((Application) app).clearNextStartedActivities();
    }

    /** Keeps this install's data aside; running the answer clears the app's data and puts it back, as on a second device. */
    private Runnable keepInstall() throws Exception {
        settle();
        // Only the unique path is kept. The empty file is removed, and VACUUM INTO then writes a
        // full copy of the live database there.
        File file = File.createTempFile("install", ".db");
        file.delete();
        new MySQLiteHelper(app).getWritableDatabase().execSQL("VACUUM INTO ?", new Object[]{file.getPath()});
        Map<String, Map<String, ?>> prefs = new HashMap<>();
        // Each map is copied now, so later edits to the live preferences do not reach the
        // snapshot.
        for (String p : PREFS) prefs.put(p, new HashMap<>(app.getSharedPreferences(p, 0).getAll()));
        // The restore may run after other installs have been kept or restored, so it depends only
        // on the temp file and the copied maps.
        return () -> {
            try {
                clearInstall();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            SQLiteDatabase db = new MySQLiteHelper(app).getWritableDatabase();
            // Attaching the copy lets plain INSERT … SELECT move each table's rows inside SQLite.
            // The schema comes from the freshly cleared database, and columns are matched by
            // position.
            db.execSQL("ATTACH DATABASE ? AS kept", new Object[]{file.getPath()});
            // Only tables whose name starts with tbl are copied, which leaves SQLite's own
            // bookkeeping tables alone.
            for (String t : column(db, "SELECT name FROM kept.sqlite_master WHERE name LIKE 'tbl%'"))
                db.execSQL("INSERT INTO main." + t + " SELECT * FROM kept." + t);
            db.execSQL("DETACH DATABASE kept");
            for (String p : PREFS) {
                SharedPreferences.Editor e = app.getSharedPreferences(p, 0).edit();
                // The three files are expected to hold only Boolean and String values. Anything
                // that is not Boolean goes through the String cast.
                prefs.get(p).forEach((k, v) -> {
                    if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
                    else e.putString(k, (String) v);
                });
                // commit rather than apply, so the values are written before the app starts again
                // and reads them.
                e.commit();
            }
        };
    }

    /** The app from its start (SplashScreen) to the dashboard, kept as a controller to pause and resume. */
    private ActivityController<MainActivity> start() throws Exception {
        // The intent of the splash screen's next start, as LaunchApp.waitForNext returns it, is
        // handed to dashboard().
        Intent next = LaunchApp.waitForNext(Robolectric.buildActivity(SplashScreen.class).setup().get());
        return dashboard(next);
    }

    /** The dashboard; its first start after a login finds no profile in the preferences yet and starts itself again. */
    private ActivityController<MainActivity> dashboard(Intent intent) {
        // Each restart the dashboard asks for is followed by recursion. The first instance that
        // starts nothing ends it, and that controller is returned. Clearing the queue keeps a
        // leftover start from being taken for a restart.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Intent again = shadowOf(main.get()).getNextStartedActivity();
        shadowOf((Application) app).clearNextStartedActivities();
        return again == null ? main : dashboard(again);
    }

    /** A customer, a product, a sale of it on credit, a receipt, an expense, an employee, his salary and a deposit, as the screens store them. */
    private void recordOffline(String bankId) {
        // Writes through the database helper directly, with the network down, so every row keeps
        // its '0' server id. bankId must be the id of an account that already exists, because the
        // deposit refers to it.
        MySQLiteHelper db = new MySQLiteHelper(app);
        String now = MainHelper.get_now(app, "created_at");
        String uid = app.getSharedPreferences("userInfo", 0).getString("user_id", "0");
        // addCSL returns the customer's local row id. As a string it links the sale and the
        // receipt below to this customer.
        String cust = "" + db.addCSL("customer", "Karim", "Dhaka", "01911000001", "0", "100", "100", "1", "Rahim", "Rahim", now);
        db.addProduct("Rice", "P1", "Food", "B", "C", "50", "60", "kg", "20", "20", "", "Rahim", "Rahim", now);
        // The sale's item needs the product's local id, so it is read back after the insert.
        String pid = local("SELECT id_product FROM tbl_product WHERE product_name='Rice'").get(0);
        db.addSSPPR("Sales", Collections.singletonList(new ItemModel(pid, "0", "P1", "Rice", "Food", "B", "C", "2", "0", "kg", "50", "120", "18")),
                uid, "Rahim", "Rahim", "100", cust, "0", "0", "Karim", "Dhaka", "01911000001", "100", "120",
                "120", "0", "0", "0", "0", "120", "100", "cash", "", "", "0", "0", "", "", "0", now);
        db.addPayment("CR_Payment", uid, "Rahim", "Rahim", "150", cust, "0", "0", "Karim", "Dhaka", "01911000001",
                "120", "70", "50", "0", "0", "50", "cash", "", "", "0", "0", "", "", "0", now);
        db.addExpenses(Collections.singletonList(new ExpensesItemModel("", "0", "Rent", "30", now)), uid, "Rahim", "Rahim",
                "120", "cash", "", "", "0", "0", "", "30", "", now);
        db.addEmployee("Jamal", "Guard", "5000", "0", "Rahim", "Rahim", now);
        // The salary item refers to the employee by local id. The employee itself is not pushed
        // until the employee screen opens.
        String eid = local("SELECT id_employee FROM tbl_employee").get(0);
        db.addSalary(Collections.singletonList(new SalaryItemModel("", "", eid, "0", "Jamal", "Guard", "50", "0", "", "2026-12", uid, "Rahim", "Rahim", now)),
                uid, "Rahim", "Rahim", "70", "0", "50", "50", "cash", "", "", "0", "0", "", "", now, "2026-12");
        db.addPayment("Deposit", uid, "Rahim", "Rahim", "40", "0", "0", "0", "", "", "", "0",
                "0", "0", "0", "0", "30", "dw", bankId, "City Bank", "1030", "0", "", "", "0", now);
    }

    /** A fresh install's login; the first start finds no profile yet and starts the dashboard again. */
    private MainActivity logIn(String mobile, String password) throws Exception {
        // On a cleared install, Shop.start lands on the login screen rather than the dashboard.
        LoginActivity login = (LoginActivity) Shop.start();
        Shop.type(login, R.id.edt_mobile, mobile);
        Shop.type(login, R.id.edt_password, password);
        login.findViewById(R.id.login).performClick();
        // The login's next start leads into dashboard(), which follows the extra restart the
        // javadoc describes.
        return dashboard(LaunchApp.waitForNext(login)).get();
    }

    /** The shop's id in the backend's store. */
    private static String agent(String mobile) throws Exception {
        // Reads the backend's own store, so tests compare local rows with what the server saved
        // for this shop.
        return column(Backend.store(), "SELECT agent_id FROM agent WHERE agent_mobile1=?", mobile).get(0);
    }

    /** Requests for this script that the backend has answered so far (its log). */
    private static int requests(String script) throws Exception {
        // Counts log lines containing "/script " with a trailing space, so one script's path does
        // not also match a longer one. A count taken before an action and one after give the
        // number of requests the action made.
        return (int) Files.readAllLines(new File(Backend.start(), "server.log").toPath()).stream()
                .filter(l -> l.contains("/" + script + " ")).count();
    }

    @Test
    public void offlineRecordsArePushedOnceOnlineAndASecondInstallSeesThem() throws Exception {
        // Registers a paid shop and logs it in, after which start() runs the app from the splash
        // to the dashboard.
        Shop.paid("01830000001", "secret1");
        ActivityController<MainActivity> main = start();
        MainActivity a = main.get();
        a.findViewById(R.id.txt_see_more).performClick();
        MoreActivity more = Shop.next(a);
        more.go_to_bank(null);
        BankActivity bank = Shop.next(more);
        bank.findViewById(R.id.add_new).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextInputLayout) d.findViewById(R.id.name)).getEditText().setText("City Bank");
        ((TextInputLayout) d.findViewById(R.id.balance)).getEditText().setText("1000");
        d.findViewById(R.id.save).performClick();
        // A bank account is created while online and awaited, so the deposit recorded offline
        // below can take its bank_account_id.
        Backend.waitFor(() -> !local("SELECT bank_account_id FROM tbl_bank_account").isEmpty());

        // the backend unreachable: everything stays local and the bar says "not updated"
        network(false);
        recordOffline(local("SELECT bank_account_id FROM tbl_bank_account").get(0));
        // Pausing and resuming runs the dashboard's resume work while the network is down; settle
        // then lets any failed requests finish before the bar is read.
        main.pause().resume();
        settle();
        TextView message = a.findViewById(R.id.connection_message);
        assertEquals(a.getString(R.string.data_not_updated), message.getText().toString());
        // Eight rows are waiting: the customer, the product, the employee and the transactions
        // recorded above.
        assertEquals(8, unsynced());

        // back online: the receiver (registered twice, so it runs twice) pushes each record once, in
        // the code's order; payments, expenses, salary and deposits wait for the unsynced employee
        int csl = requests("csl/submit_csl.php"), product = requests("product/add_product.php"), sale = requests("ssppr/submit_ssppr.php");
        network(true);
        // The broadcast is what reaches the app's connectivity receiver; changing the shadow
        // network state sends none.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Five left means the customer, product and sale went up, while the employee and the four
        // transactions that wait for it did not.
        Backend.waitFor(() -> unsynced() == 5);
        settle();
        assertEquals(Arrays.asList("CR_Payment", "Expenses", "Salary", "Deposit"),
                local("SELECT trans_type FROM tbl_transaction WHERE trans_id='0' ORDER BY id_trans"));
        // A difference of exactly 1 for each script shows that the receiver, although it ran
        // twice, sent the customer, the product and the sale only once.
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(requests("csl/submit_csl.php") - csl,
                requests("product/add_product.php") - product, requests("ssppr/submit_ssppr.php") - sale));
        // the employee screen pushes the employee, and the rest follows
        more.go_to_employee(null);
        // Only opening the employee list is needed; its start pushes the employee, and the
        // remaining transactions follow.
        Shop.next(more);
        Backend.waitFor(() -> unsynced() == 0);
        main.pause().resume();
        assertEquals(View.GONE, a.findViewById(R.id.connection_message_layout).getVisibility());
        // The same SQL runs locally and, with the table names replaced and an agent filter added,
        // on the backend. Any difference in type, server id, link id or order fails the
        // comparison.
        String trans = "SELECT trans_type||' '||trans_id||' '||trans_for_id FROM tbl_transaction ORDER BY trans_id";
        String items = "SELECT psh_trans_id||' '||psh_product_id FROM tbl_product_stock_history ORDER BY psh_trans_id";
        List<String> ids = local(trans), pshA = local(items);
        String id = agent("01830000001");
        assertEquals(column(Backend.store(), trans.replace("tbl_transaction", "transactions WHERE _agent_id=?"), id), ids);
        assertEquals(column(Backend.store(), items.replace("tbl_product_stock_history", "psh WHERE _agent_id=?"), id), pshA);
        // The stock-history join shows that history rows hang off an initial-stock transaction and
        // the sale, each under its server id.
        assertEquals(Arrays.asList("Initial stock", "Sales"), local("SELECT trans_type FROM tbl_transaction JOIN tbl_product_stock_history ON psh_trans_id=trans_id ORDER BY trans_id"));

        // install B: the app's data cleared, the shop's admin logs in again and sees the records with their server ids
        main.pause().stop().destroy();
        clearInstall();
        logIn("01830000001", "secret1");
        // Login pulls the shop's records in the background. Waiting for the same row count keeps
        // the comparison from running before the pull is done.
        Backend.waitFor(() -> local(trans).size() == ids.size());
        assertEquals(ids, local(trans));
        assertEquals(pshA, local(items));
    }

    @Test
    public void changesOfASecondUserReachTheOtherThroughTheMarkers() throws Exception {
        Shop.paid("01830000002", "secret2");
        ActivityController<MainActivity> main = start();
        MainActivity a = main.get();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_user, 0);
        UserActivity users = Shop.next(a);
        users.findViewById(R.id.add_user).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextInputLayout) d.findViewById(R.id.user_name)).getEditText().setText("Karim");
        ((TextInputLayout) d.findViewById(R.id.mobile_number)).getEditText().setText("01830000003");
        ((RadioButton) d.findViewById(R.id.radio_user_user)).setChecked(true);
        d.findViewById(R.id.btn_save).performClick();
        SQLiteDatabase store = Backend.store();
        String sql = "SELECT user_password FROM app_user WHERE user_mobile='01830000003'";
        // Waiting for the user's row in the backend's store confirms the user was created there.
        // The password is then read from that store for the second login.
        Backend.waitFor(() -> !column(store, sql).isEmpty());
        String id = agent("01830000002");
        String password = column(store, sql).get(0);

        MySQLiteHelper db = new MySQLiteHelper(app);
        String now = MainHelper.get_now(app, "created_at");
        String cust = "" + db.addCSL("customer", "Karim", "Dhaka", "01911000001", "0", "0", "0", "1", "Rahim", "Rahim", now);
        String uid = app.getSharedPreferences("userInfo", 0).getString("user_id", "0");
        // A receipt of 50 from a new customer with no dues. The resume below pushes both the
        // receipt and the customer.
        db.addPayment("CR_Payment", uid, "Rahim", "Rahim", "50", cust, "0", "0", "Karim", "Dhaka", "01911000001",
                "0", "-50", "50", "0", "0", "50", "cash", "", "", "0", "0", "", "", "0", now);
        main.pause().resume();
        Backend.waitFor(() -> unsynced() == 0);
        main.pause().stop().destroy();
        // Install A's state is kept with the receipt already synced, before its data is cleared
        // for B.
        Runnable installA = keepInstall();

        // B: the second user's install sees A's receipt with its server id
        clearInstall();
        logIn("01830000003", password);
        String trans = "SELECT trans_type||' '||trans_id FROM tbl_transaction ORDER BY trans_id";
        Backend.waitFor(() -> local(trans).size() == 1);
        // B's only transaction must carry the same server id as the backend's only transaction for
        // this agent.
        assertEquals(column(store, trans.replace("tbl_transaction", "transactions WHERE _agent_id=?"), id), local(trans));
        Runnable installB = keepInstall();

        // A deletes the receipt (online, as the cash receive list does) and adds a customer offline
        installA.run();
        main = start();
        // The fields are joined with commas and split back, in the order onlineDeletePayment takes
        // them: local id, server id, trans_id_for, trans_for_id and trans_unique.
        List<String> r = local("SELECT id_trans||','||trans_id||','||trans_id_for||','||trans_for_id||','||trans_unique FROM tbl_transaction");
        String[] f = r.get(0).split(",");
        new DeleteHelper(main.get()).onlineDeletePayment(f[0], f[1], "CR_Payment", "cash", f[2], f[3], "50", "0", "50", "", f[4]);
        // The delete goes to the server first; the test waits until the local row is gone too.
        Backend.waitFor(() -> local(trans).isEmpty());
        new MySQLiteHelper(app).addCSL("customer", "Rafiq", "Khulna", "01911000002", "0", "0", "0", "1", "Rahim", "Rahim", now);
        main.pause().resume();
        Backend.waitFor(() -> unsynced() == 0);
        main.pause().stop().destroy();
        // A is kept again, now without the receipt and with the second customer, so it can be
        // restored after B's turn.
        installA = keepInstall();

        // B learns of both when it next resumes: checkUpdates sets the flags, the next sync pulls
        installB.run();
        main = start();
        // settle lets the answers from the start's update check arrive. The pause and resume that
        // follow then run the sync that acts on them.
        settle();
        main.pause().resume();
        String csl = "SELECT csl_name||' '||csl_id FROM tbl_csl ORDER BY csl_id";
        Backend.waitFor(() -> local(trans).isEmpty() && local(csl).size() == 2);
        // Only customers not marked deleted on the server count. B must hold exactly those, with
        // the same server ids and in the same order.
        assertEquals(column(store, csl.replace("tbl_csl", "csl WHERE _agent_id=? AND _deleted=0"), id), local(csl));
        assertEquals(2, local(csl).size());
        assertEquals(Collections.emptyList(), local(trans));

        // and A learns of B's expense the same way
        uid = app.getSharedPreferences("userInfo", 0).getString("user_id", "0");
        new MySQLiteHelper(app).addExpenses(Collections.singletonList(new ExpensesItemModel("", "0", "Tea", "20", now)), uid,
                "Karim", "Karim", "-20", "cash", "", "", "0", "0", "", "20", "", now);
        main.pause().resume();
        Backend.waitFor(() -> unsynced() == 0);
        main.pause().stop().destroy();
        installA.run();
        main = start();
        settle();
        main.pause().resume();
        String exp = "SELECT trans_type||' '||trans_id||' '||trans_by_name||' '||exp_item FROM tbl_transaction JOIN tbl_expenses ON exp_trans_id=trans_id";
        Backend.waitFor(() -> !local(exp).isEmpty());
        // The expected row is built in SQL from the agent's only server transaction. A must
        // therefore show that id, B's user name and the Tea item.
        assertEquals(column(store, "SELECT 'Expenses '||trans_id||' Karim Tea' FROM transactions WHERE _agent_id=?", id), local(exp));
    }

    @Test
    public void connectivityMessagesPullToRefreshAndAListScreen() throws Exception {
        Shop.paid("01830000004", "secret4");
        ActivityController<MainActivity> main = start();
        MainActivity a = main.get();
        TextView message = a.findViewById(R.id.connection_message);
        View bar = a.findViewById(R.id.connection_message_layout);
        network(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // One idle() runs the receiver's work posted to the main thread before the bar's text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.you_are_offline), message.getText().toString());

        // pull to refresh without a connection: a toast, and the spinner stops
        SwipeRefreshLayout refresh = a.findViewById(R.id.refresh);
        refresh.setRefreshing(true);
        // SwipeRefreshLayout has no public way to fire its refresh, so the private listener is
        // read by reflection and called, as a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(a.getString(R.string.no_data_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());

        // back online with nothing to push: the bar says so, then hides
        network(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.back_online), message.getText().toString());
        // Advancing the looper's clock by two seconds runs the delayed hide that follows the
        // back-online message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, bar.getVisibility());

        // a product and a walk-in sale made while the backend is unreachable go when the sales list resumes
        network(false);
        // The sales list is opened while the network is down, so its first resume cannot push
        // anything.
        a.go_to_sales(null);
        ActivityController<SalesActivity> sales = Robolectric.buildActivity(SalesActivity.class, LaunchApp.waitForNext(a)).setup();
        MySQLiteHelper db = new MySQLiteHelper(app);
        String now = MainHelper.get_now(app, "created_at");
        db.addProduct("Oil", "P2", "Food", "B", "C", "100", "120", "l", "10", "10", "", "Rahim", "Rahim", now);
        String pid = local("SELECT id_product FROM tbl_product").get(0);
        db.addSSPPR("Sales", Collections.singletonList(new ItemModel(pid, "0", "P2", "Oil", "Food", "B", "C", "1", "0", "l", "100", "120", "9")),
                app.getSharedPreferences("userInfo", 0).getString("user_id", "0"), "Rahim", "Rahim", "120", "0", "0", "0", "", "", "", "0", "0",
                "120", "0", "0", "0", "0", "120", "120", "cash", "", "", "0", "0", "", "", "0", now);
        // A resume without a network leaves both the product and the sale at '0', as the count of
        // 2 shows.
        sales.pause().resume();
        settle();
        assertEquals(2, unsynced());
        network(true);
        // Only the network differs between this resume and the one above, so the push on this one
        // is the sales list's own resume work.
        sales.pause().resume();
        Backend.waitFor(() -> unsynced() == 0);
        // %s takes the table name. The backend's query gets an agent filter appended, so only this
        // shop's sales are compared, with their server ids and codes.
        String sold = "SELECT trans_type||' '||trans_id||' '||trans_code FROM %s WHERE trans_type='Sales'";
        assertEquals(column(Backend.store(), String.format(sold, "transactions") + " AND _agent_id=?", agent("01830000004")),
                local(String.format(sold, "tbl_transaction")));

        // back on the dashboard, pull to refresh online fetches the newest page and stops the spinner
        sales.pause().stop();
        // refresh and listener still belong to this dashboard instance, which the sales list only
        // paused, so the same objects are used online.
        main.pause().resume();
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Backend.waitFor(() -> !refresh.isRefreshing());
        assertFalse(refresh.isRefreshing());
    }
}
