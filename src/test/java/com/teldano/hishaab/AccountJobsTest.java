/*
 * End-to-end Robolectric tests that run the real screens against a test backend store, reached
 * through Backend.store(), and the app's local SQLite database. Shop helpers register, pay for,
 * log in and launch each shop. Each test drives the UI through clicks, dialogs and drawer items,
 * waits on the main looper with until() or sync(), then checks the screen, toasts, local tables
 * and backend tables. Setup helpers such as validity() and credit() write both stores directly,
 * outside the app. Robolectric's started-activity queue, latest toast and latest dialog are shared
 * state, so started() and toast() drain or reset them before the next wait.
 */
package com.teldano.hishaab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teldano.hishaab.Shop.confirm;
import static com.teldano.hishaab.Shop.row;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import HelperClass.JavaScriptInterface;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import ModelClass.SingleItemModel;

/** The dashboard, account, settings, licence, credit and SMS jobs through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The one password each shop here registers with. The password test later changes its shop to
     * newpass1.
     */
    private static final String PW = "secret";

    /** A paid shop started into its dashboard: the first one after a login relaunches itself with the copied profile. */
    private static MainActivity main(String mobile) throws Exception {
        Shop.paid(mobile, PW);
        MainActivity main = Shop.next(Shop.start());
        // Drains the started-activity queue so a later started() call sees only what the test
        // itself causes.
        started(main);
        return main;
    }

    /** The classes of the activities started so far (Robolectric keeps one queue for all), emptying it. */
    private static List<String> started(Activity a) {
        List<String> names = new ArrayList<>();
        // getNextStartedActivity removes each intent as it reads it, so the loop ends at null with
        // the queue empty.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    /**
     * Fires the drawer item's action through the menu, as a tap would, without opening the drawer
     * first.
     */
    private static void nav(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** Picks a drawer item and shows the screen it opens. */
    private static <T extends Activity> T drawer(MainActivity main, int item) throws Exception {
        nav(main, item);
        return Shop.next(main);
    }

    /** Opens MoreActivity from the dashboard, taps one of its tiles and shows the screen it opens. */
    private static <T extends Activity> T more(MainActivity main, Consumer<MoreActivity> tile) throws Exception {
        main.findViewById(R.id.txt_see_more).performClick();
        MoreActivity more = Shop.next(main);
        // The caller's tile action runs here, for example a go_to_ method called with a null view.
        tile.accept(more);
        return Shop.next(more);
    }

    /** Runs the main looper, its clock moving, until the condition holds (about ten seconds at most). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        Backend.waitFor(() -> {
            // Each poll advances the looper clock by 100 ms, so posted delays and callbacks from
            // background work get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
        // Checks once more after the wait, so a timeout fails the test here instead of letting it
        // go on with the condition false.
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the toast, then clears it so that the next wait needs a new one. */
    private static void toast(Activity a, int res) throws InterruptedException {
        until(() -> a.getString(res).equals(ShadowToast.getTextOfLatestToast()));
        // ShadowToast keeps the latest toast. Without this reset, two waits for the same message
        // in a row would both pass on one toast.
        ShadowToast.reset();
    }


    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Dialog d, int id, String text) {
        ((TextInputLayout) d.findViewById(id)).getEditText().setText(text);
    }

    private static String store(String sql, String... args) throws Exception {
        // Runs the query on the backend store with bound arguments. It returns the first column of
        // the first row, or null when no row matches, and the try block closes the cursor.
        try (Cursor c = Backend.store().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static String agent(String column, String mobile) throws Exception {
        // The column name is joined into the SQL text, while the mobile is bound as an argument.
        return store("SELECT " + column + " FROM agent WHERE agent_mobile1 = ?", mobile);
    }

    private static String local(Context c, String sql) {
        // A new helper on the given context opens the same local database the app writes, so the
        // app's own rows are visible.
        try (Cursor cursor = new MySQLiteHelper(c).getReadableDatabase().rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Sets the shop's validity the given days from now, in both stores, by test code. */
    private static void validity(Context c, String mobile, int days) throws Exception {
        // Example: days = 3 gives now plus 259,200,000 ms, formatted in local time. The long
        // literal keeps days times a day's milliseconds from overflowing int, which would happen
        // from 25 days up.
        String v = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + days * 86400000L));
        // The local update has no WHERE clause, so it sets the validity on every row of tbl_agent.
        new MySQLiteHelper(c).getWritableDatabase().execSQL("UPDATE tbl_agent SET agent_validity = ?", new Object[]{v});
        Backend.store().execSQL("UPDATE agent SET agent_validity = ? WHERE agent_mobile1 = ?", new Object[]{v, mobile});
    }

    /** Gives the shop credit on the backend alone (test code), and marks its agent row changed so the app fetches it. */
    private static void credit(String mobile, String amount) throws Exception {
        Backend.store().execSQL("UPDATE agent SET agent_balance = ? WHERE agent_mobile1 = ?", new Object[]{amount, mobile});
        // System.nanoTime() gives a value that differs from any earlier one. The update row is
        // chosen by the agent_id of the shop with that mobile.
        Backend.store().execSQL("UPDATE tbl_update SET agent = ? WHERE update_id = (SELECT agent_id FROM agent WHERE agent_mobile1 = ?)",
                new Object[]{String.valueOf(System.nanoTime()), mobile});
    }

    /** Pauses and resumes the dashboard, each time running the app's sync, until the condition holds. */
    private static void sync(ActivityController<MainActivity> main, BooleanSupplier done) throws InterruptedException {
        // Up to 20 pause and resume rounds. Each round idles the looper up to 25 times by 100 ms,
        // with 40 ms of real sleep between, so the app's background network work gets wall-clock
        // time to finish.
        for (int round = 0; round < 20 && !done.getAsBoolean(); round++) {
            main.pause().resume();
            for (int i = 0; i < 25 && !done.getAsBoolean(); i++, Thread.sleep(40)) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Fails the test if 20 rounds pass without the condition holding.
        assertTrue(done.getAsBoolean());
    }


    @Test
    public void launchGoesOnForACurrentVersionAndOffersTheUpdateForAnOldOne() throws Exception {
        Shop.paid("01820000001", PW);
        Activity first = Shop.start();                                   // type 0: goes on
        assertTrue(first instanceof MainActivity);
        // A current version shows no update banner on the dashboard.
        assertEquals(View.GONE, first.findViewById(R.id.layout_update_message).getVisibility());
        started(first);
        // the installed version is older than the backend's min_version (test-side data): type 1
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
        // A fresh splash screen after the version is lowered. The test then waits for its update
        // button to appear.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        until(() -> splash.findViewById(R.id.update).getVisibility() == View.VISIBLE);
        // For an old version the splash must start nothing on its own; only the update tap leads
        // anywhere.
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.findViewById(R.id.update).performClick();
        // The update tap opens the store listing for this package.
        assertEquals("https://play.google.com/store/apps/details?id=com.teldano.hishaab",
                shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void dashboardCountsDownTheValidityAndWarnsAtThreeDaysOrFewer() throws Exception {
        MainActivity main = main("01820000002");
        // A newly paid shop is expected to show 30 days left and a balance of 0. formatter builds
        // the expected text so it matches the app's locale formatting.
        assertEquals(MainHelper.formatter("regular", -1, "30"), text(main, R.id.txt_validity_left));
        assertEquals(View.GONE, main.findViewById(R.id.layout_validity_message).getVisibility());
        assertEquals(MainHelper.formatter("regular", -2, "0"), text(main, R.id.user_balance));
        // Three days left is the point at which the warning must appear, checked on a restart
        // after both stores are changed.
        validity(main, "01820000002", 3);
        main = (MainActivity) Shop.start();
        assertEquals(MainHelper.formatter("regular", -1, "3"), text(main, R.id.txt_validity_left));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_validity_message).getVisibility());
    }

    @Test
    public void anExpiredShopIsSentToRechargeUntilItBuysValidityWithCredit() throws Exception {
        MainActivity main = main("01820000003");
        validity(main, "01820000003", -1);
        // A second dashboard built after expiry. Its create and resume each send the shop to
        // recharge, and the extra pause and resume send it again.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        again.pause().resume();
        List<String> sent = started(main);
        assertTrue(sent.size() >= 4);                                    // on create, resume, pause and resume
        assertTrue(sent.stream().allMatch(RechargeActivity.class.getName()::equals));
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // no credit: the backend refuses
        recharge.findViewById(R.id.update_validity).performClick();
        // Accepts the purchase confirmation.
        confirm();
        until(() -> recharge.getString(R.string.insufficient_balance).equals(text(recharge, R.id.status_text)));
        // The refused purchase leaves the backend balance at 0.
        assertEquals("0", agent("agent_balance", "01820000003"));
        credit("01820000003", "250");
        recharge.findViewById(R.id.update_validity).performClick();
        confirm();
        until(() -> recharge.getString(R.string.validity_extend_successful).equals(text(recharge, R.id.status_text)));
        // A credit of 250 leaves 150 after the purchase, which pins the validity price at 100.
        assertEquals("150", agent("agent_balance", "01820000003"));
        String v = agent("agent_validity", "01820000003");
        // The new validity must be copied into the local table and shown on screen in
        // dateFormatter's form.
        assertEquals(v, local(recharge, "SELECT agent_validity FROM tbl_agent"));
        assertEquals(MainHelper.dateFormatter(v), text(recharge, R.id.validity));
        // the history lists the purchase under its date
        recharge.findViewById(R.id.recharge_history).performClick();
        RechargeHistory history = Shop.next(recharge);
        RecyclerView list = history.findViewById(R.id.recyclerview);
        until(() -> list.getAdapter() != null);
        // Two list items: the date header and the purchase under it.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Buy Validity", store("SELECT at_type FROM agent_account WHERE at_balance = '150'"));
        // back on the dashboard, which no longer sends it away
        started(history);
        recharge.findViewById(R.id.refresh).performClick();
        MainActivity back = Shop.next(recharge);
        assertEquals(MainHelper.formatter("regular", -1, "30"), text(back, R.id.txt_validity_left));
        // Three seconds of idle time with no new activity started shows the dashboard no longer
        // sends the shop to recharge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(started(back).isEmpty());
    }

    @Test
    public void aReferenceActivatesTheShopAndTheReferrerSeesIt() throws Exception {
        Shop.register("01820000004", PW);
        MainActivity main = main("01820000005");
        View banner = main.findViewById(R.id.reference_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.submit).performClick();                       // empty: nothing is sent
        type(d, R.id.reference_number, "01820000009");                    // nobody's number
        d.findViewById(R.id.submit).performClick();
        toast(main, R.string.incorrect_reference_number);
        type(d, R.id.reference_number, "01820000004");
        d.findViewById(R.id.submit).performClick();
        toast(main, R.string.successful);
        // On success the banner hides, the local shop status becomes "1" and the backend records
        // the referrer's mobile.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("1", local(main, "SELECT agent_status FROM tbl_agent"));
        assertEquals("01820000004", agent("_ref_mobile", "01820000005"));
        // the referrer logs in and finds the shop among its references, and shares the app
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Shop.type(login, R.id.edt_mobile, "01820000004");
        Shop.type(login, R.id.edt_password, PW);
        login.findViewById(R.id.login).performClick();
        // Follows two started screens, from the login screen on to the dashboard.
        MainActivity referrer = Shop.next(Shop.next(login));
        ReferenceActivity refs = more(referrer, m -> m.go_to_reference(null));
        RecyclerView list = refs.findViewById(R.id.recyclerview);
        until(() -> list.getAdapter() != null);
        // The referred shop is listed under the name "Shop" followed by its mobile.
        assertEquals("Shop 01820000005", ((TextView) row(list, 0).itemView.findViewById(R.id.name)).getText().toString());
        refs.findViewById(R.id.add_new).performClick();
        // add_new starts a chooser. The share intent inside its EXTRA_INTENT must end with the
        // referrer's own mobile.
        Intent share = shadowOf(refs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("- 01820000004"));
    }

    @Test
    public void changingThePasswordChecksTheRulesAndTheOldOne() throws Exception {
        MainActivity main = main("01820000006");
        AccountActivity account = drawer(main, R.id.menu_account);
        assertEquals("01820000006", text(account, R.id.mobile));
        account.findViewById(R.id.password_change).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Five tries in order: a five-character password, one with a space, a mismatch, a wrong
        // old password, and then a valid change. Each must raise the toast at the same index of
        // answers.
        String[][] tries = {{PW, "abc12", "abc12"}, {PW, "new pass", "new pass"}, {PW, "newpass1", "newpass2"},
                {"wrong1", "newpass1", "newpass1"}, {PW, "newpass1", "newpass1"}};
        int[] answers = {R.string.password_contain_at_least_six_character, R.string.white_space_not_allowed,
                R.string.password_not_match, R.string.error_login, R.string.successful};
        for (int i = 0; i < tries.length; i++) {
            type(d, R.id.password, tries[i][0]);
            type(d, R.id.new_password, tries[i][1]);
            type(d, R.id.confirm_new_password, tries[i][2]);
            d.findViewById(R.id.submit).performClick();
            // Each toast is awaited and then cleared, so the next try's toast cannot be mistaken
            // for this one.
            toast(account, answers[i]);
        }
        // The new password must reach the backend and the local table, so offline login also
        // accepts it.
        assertEquals("newpass1", store("SELECT user_password FROM app_user WHERE user_mobile = ?", "01820000006"));
        assertTrue(new MySQLiteHelper(account).offlineLogin("01820000006", "newpass1"));
    }

    @Test
    public void shopProfileIsEditedWithADistrictSuggestion() throws Exception {
        MainActivity main = main("01820000007");
        AgentActivity agent = drawer(main, R.id.menu_agent);
        agent.findViewById(R.id.update).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Submitting before any field is changed gives nothing_changed.
        d.findViewById(R.id.update).performClick();
        toast(agent, R.string.nothing_changed);
        MaterialAutoCompleteTextView district = (MaterialAutoCompleteTextView) ((TextInputLayout) d.findViewById(R.id.district)).getEditText();
        // The district suggestions arrive asynchronously, so the test waits until the adapter has
        // entries.
        until(() -> district.getAdapter() != null && district.getAdapter().getCount() > 0);
        int dhaka = 0;
        while (!"Dhaka".equals(((SingleItemModel) district.getAdapter().getItem(dhaka)).getName())) dhaka++;
        ListView suggestions = new ListView(agent);                       // the shown suggestion, tapped
        suggestions.setAdapter(new ArrayAdapter<>(agent, 0, Collections.singletonList(district.getAdapter().getItem(dhaka))));
        district.setText("\u09a2\u09be\u0995\u09be");
        // The listener gets a list whose only item, at position 0, is the Dhaka entry, as though
        // that suggestion had been tapped.
        district.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        type(d, R.id.upazila, "Savar");                                   // free text
        type(d, R.id.agent_name, "Karim Traders");
        type(d, R.id.mobile2, "01820000070");
        d.findViewById(R.id.update).performClick();
        toast(agent, R.string.successful);
        // The expected row holds the English and Bangla district from the picked suggestion. The
        // free-text upazila is stored unchanged in both its English and Bangla columns.
        assertEquals("Karim Traders|Dhaka|\u09a2\u09be\u0995\u09be|Savar|Savar|01820000070", store("SELECT agent_name || '|' ||"
                + " agent_district || '|' || agent_district_bn || '|' || agent_upazila || '|' || agent_upazila_bn || '|' || agent_mobile2"
                + " FROM agent WHERE agent_mobile1 = ?", "01820000007"));
        // The local copy keeps the English district name, while the screen shows the Bangla one.
        assertEquals("Dhaka", local(agent, "SELECT agent_district FROM tbl_agent"));
        assertEquals("\u09a2\u09be\u0995\u09be", text(agent, R.id.district));
        assertEquals("01820000070", text(agent, R.id.mobile2));
    }

    @Test
    public void printerChoiceNeedsAPaperSizeAndVatShowsInANewSale() throws Exception {
        MainActivity main = main("01820000008");
        SettingsActivity settings = drawer(main, R.id.menu_setting);
        settings.findViewById(R.id.printer_layout).performClick();
        Dialog p = ShadowDialog.getLatestDialog();
        p.findViewById(R.id.bluetooth_printer).performClick();
        p.findViewById(R.id.save).performClick();
        // Choosing Bluetooth without a paper size is refused.
        toast(settings, R.string.select_printer_type);
        p.findViewById(R.id.two_inch).performClick();
        p.findViewById(R.id.save).performClick();
        toast(settings, R.string.successful);
        // two_inch saves code "2" both locally and on the backend.
        assertEquals("2", local(settings, "SELECT user_printer FROM tbl_user"));
        assertEquals("2", store("SELECT user_printer FROM app_user WHERE user_mobile = ?", "01820000008"));
        // VAT on at 5 percent, local only
        settings.findViewById(R.id.vat_layout).performClick();
        androidx.appcompat.app.AlertDialog v = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((SwitchCompat) v.findViewById(R.id.vat)).setChecked(true);
        type(v, R.id.vat_percent, "5");
        confirm();
        // Stored locally as flag 1 and percent 5.0, the percent in the text form of a double.
        assertEquals("1|5.0", local(settings, "SELECT agent_vat || '|' || agent_vat_percent FROM tbl_agent"));
        main.go_to_sales(null);
        SalesActivity sales = Shop.next(main);
        sales.findViewById(R.id.add_sales).performClick();
        NewSalesActivity sale = Shop.next(sales);
        assertEquals(View.VISIBLE, sale.findViewById(R.id.vat_layout).getVisibility());
        // A new sale shows the VAT row with the percentage in parentheses.
        assertEquals("(5%)", text(sale, R.id.vat_percent));
    }

    @Test
    public void languageSwitchChangesTheTextsAndModeSwitchesToDark() throws Exception {
        MainActivity main = main("01820000010");
        assertEquals("\u0986\u09b0\u0993", text(main, R.id.txt_see_more));      // Bangla by default
        nav(main, R.id.menu_language);
        // The language item restarts the dashboard, now in English.
        MainActivity english = Shop.next(main);
        assertEquals("More", text(english, R.id.txt_see_more));
        AccountActivity account = drawer(english, R.id.menu_account);
        assertEquals("Account", ((androidx.appcompat.widget.Toolbar) account.findViewById(R.id.toolbar)).getTitle().toString());
        nav(english, R.id.menu_mode);
        // The mode item saves "dark" in the settings preferences and switches the app-wide night
        // mode on.
        assertEquals("dark", english.getSharedPreferences("settings", 0).getString("mode", ""));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Night mode is process-wide, so it is reset here and later tests start from the default.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void logoutForgetsTheUserAndExitAsksFirst() throws Exception {
        MainActivity main = main("01820000011");
        nav(main, R.id.menu_exit);
        // Exit asks first; accepting finishes the dashboard.
        confirm();
        assertTrue(main.isFinishing());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        started(again);
        LoginActivity login = drawer(again, R.id.menu_logout);
        assertTrue(again.isFinishing());
        // Logout resets the stored mobile to "0", so the next start goes to the login screen.
        assertEquals("0", login.getSharedPreferences("userInfo", 0).getString("user_mobile", "0"));
        assertTrue(Shop.start() instanceof LoginActivity);
    }

    @Test
    public void manualLinksAboutUsAndTheSisterApp() throws Exception {
        MainActivity main = main("01820000012");
        UserManual manual = drawer(main, R.id.menu_user_manual);
        // Waits for the manual's dialog to close before any tile is tapped.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        manual.findViewById(R.id.layout_um_sale).performClick();
        assertEquals("https://app-backend.example/manual/sale.html", shadowOf(manual).getNextStartedActivity().getDataString());
        manual.findViewById(R.id.layout_um_youtube).performClick();
        assertEquals("https://app-backend.example/manual/video.html", shadowOf(manual).getNextStartedActivity().getDataString());
        assertTrue(drawer(main, R.id.menu_about) instanceof AboutUs);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.agro_biz_link).performClick();
        // The login screen's link leads to the sister app's listing.
        assertTrue(shadowOf(login).getNextStartedActivity().getDataString().contains("com.mtagro.mtagro"));
    }

    @Test
    public void creditIsShownAndABkashRechargeLeavesItUnpaid() throws Exception {
        MainActivity main = main("01820000013");
        RechargeActivity recharge = more(main, m -> m.go_to_recharge(null));
        recharge.findViewById(R.id.balance_cardView).performClick();
        // Zero is formatted with the default locale, so the expected text matches the digits and
        // separator the app shows.
        String zero = new DecimalFormat("###0.00").format(0);  // in the app's locale
        until(() -> zero.equals(text(recharge, R.id.agent_balance)));
        recharge.findViewById(R.id.bkash_checkout).performClick();
        // With no amount entered, checkout is refused with a prompt and no page opens.
        assertEquals(recharge.getString(R.string.enter_amount), text(recharge, R.id.status_text));
        ((EditText) recharge.findViewById(R.id.bkash_payment_amount)).setText("100");
        // The ###0 pattern shows the 1.5 charge as 2.
        assertEquals(new DecimalFormat("###0").format(2), text(recharge, R.id.bkash_charge));  // 1.5 % of 100
        recharge.findViewById(R.id.bkash_checkout).performClick();
        BkashActivity bkash = Shop.next(recharge);
        // The amount sent to the page is 100 plus the 1.5 charge.
        assertEquals("101.5", bkash.getIntent().getStringExtra("amount"));
        WebView page = bkash.findViewById(R.id.webView);
        // the billing stand-in's page answers unpaid through the bridge
        ((JavaScriptInterface) shadowOf(page).getJavascriptInterface("Android")).onError("unpaid");
        // onError returns to RechargeActivity with the message shown. The backend balance stays 0.
        RechargeActivity back = Shop.next(bkash);
        assertEquals("unpaid", text(back, R.id.status_text));
        assertEquals("0", agent("agent_balance", "01820000013"));
    }

    @Test
    public void smsSettingsSwitchSenderAndRate() throws Exception {
        MainActivity main = main("01820000014");
        // Waits until a sync has stored sms_rate in preferences before opening the SMS screen.
        until(() -> main.getSharedPreferences("userInfo", 0).contains("sms_rate"));
        SmsActivity sms = more(main, m -> m.go_to_sms(null));
        // The rate 25.0 is shown through formatter, followed by the paisa label.
        assertEquals(MainHelper.formatter("regular", -2, "25.0") + " " + sms.getString(R.string.paisa), text(sms, R.id.sms_rate));
        SwitchCompat on = sms.findViewById(R.id.send_sms);
        assertTrue(on.isChecked());
        // Switching SMS off saves "0" on both the backend and the local table.
        on.performClick();
        toast(sms, R.string.successful);
        assertEquals("0", agent("agent_sms", "01820000014"));
        assertEquals("0", local(sms, "SELECT agent_sms FROM tbl_agent"));
        View save = sms.findViewById(R.id.save);
        assertEquals(View.GONE, save.getVisibility());
        Shop.type(sms, R.id.sms_sender, "Karim Store");
        // The save button appears only once the sender text changes, and it hides again after a
        // successful save.
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        toast(sms, R.string.successful);
        assertEquals("Karim Store", agent("agent_sms_sender", "01820000014"));
        assertEquals("Karim Store", local(sms, "SELECT agent_sms_sender FROM tbl_agent"));
        assertEquals(View.GONE, save.getVisibility());
    }

    @Test
    public void aSaleSmsFailsWithoutCreditAndIsResentOnceThereIsCredit() throws Exception {
        String mobile = "01820000015", customer = "01711000015";
        Activity reg = Shop.paid(mobile, PW);
        // A product is added locally before the app starts, so the sale's item picker has a row to
        // choose.
        new MySQLiteHelper(reg).addProduct("Rice", "R1", "Grain", "Chashi", "Food", "40", "50", "kg", "100", "100", "",
                "Rahim", "Rahim", MainHelper.get_now(reg, "created_at"));
        started(Shop.start());
        ActivityController<MainActivity> dashboard = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = dashboard.get();
        started(main);
        // a sale on credit to a customer with a mobile number, SMS switched on (the shop's default)
        main.go_to_sales(null);
        SalesActivity sales = Shop.next(main);
        sales.findViewById(R.id.add_sales).performClick();
        NewSalesActivity sale = Shop.next(sales);
        assertTrue(((SwitchCompat) sale.findViewById(R.id.send_sms)).isChecked());
        sale.findViewById(R.id.btn_add_new_sales_item).performClick();
        Dialog items = ShadowDialog.getLatestDialog();
        // Adds one unit of the first listed product with its plus button, then taps linearLayout
        // in the picker.
        row(items.findViewById(R.id.recyclerview), 0).itemView.findViewById(R.id.plus).performClick();
        items.findViewById(R.id.linearLayout).performClick();
        ((TextView) sale.findViewById(R.id.customer_name)).setText("Karim");
        ((TextView) sale.findViewById(R.id.txt_address)).setText("Mirpur");
        ((TextView) sale.findViewById(R.id.txt_mobile)).setText(customer);
        ((EditText) sale.findViewById(R.id.cash_receive)).setText("20");
        sale.findViewById(R.id.btn_submit).performClick();
        confirm();
        String sms = "SELECT trans_sms FROM tbl_transaction WHERE trans_type = 'Sales'";
        // trans_sms is "2" right after the sale. The waits below expect "1" once the sale syncs
        // with no credit, and "4" after the resend goes out.
        assertEquals("2", local(main, sms));
        // no credit: once the sale is synced the SMS is marked failed on both sides
        sync(dashboard, () -> "1".equals(local(main, sms)));
        String transId = local(main, "SELECT trans_id FROM tbl_transaction WHERE trans_type = 'Sales'");
        assertEquals("1", store("SELECT trans_sms FROM transactions WHERE trans_id = ?", transId));
        // No outbox message exists for the customer while the shop has no credit.
        assertNull(store("SELECT message FROM sms_outbox WHERE mobile = ?", customer));
        // credit given on the backend reaches the app; the details screen resends it through the open dashboard
        credit(mobile, "10");
        // Waits until the backend credit of 10 reaches the agent_balance preference.
        sync(dashboard, () -> "10".equals(main.getSharedPreferences("userInfo", 0).getString("agent_balance", "")));
        main.go_to_sales(null);
        SalesActivity list = Shop.next(main);
        row(list.findViewById(R.id.recyclerview), 0).itemView.performClick();
        DetailsActivity details = Shop.next(list);
        // The resend button shows on the failed sale. Tapping it puts trans_sms back to "2" for
        // the next sync.
        assertEquals(View.VISIBLE, details.findViewById(R.id.resend_sms).getVisibility());
        details.findViewById(R.id.resend_sms).performClick();
        assertEquals("2", local(main, sms));
        sync(dashboard, () -> "4".equals(local(main, sms)));
        // The outbox message ends with "Shop " and the shop's mobile, and sending it costs credit,
        // so the balance falls below 10.
        assertTrue(store("SELECT message FROM sms_outbox WHERE mobile = ?", customer).endsWith("Shop " + mobile));
        assertTrue(Double.parseDouble(agent("agent_balance", mobile)) < 10);
    }
}
