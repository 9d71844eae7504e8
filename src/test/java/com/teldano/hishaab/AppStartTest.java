/*
 * Robolectric tests that take the app from launch to its dashboard without any answer from the
 * backend. A fresh install's splash must hand over to the login screen. For the other two tests,
 * logIn writes a user, shop, update row and cash payment straight into the local SQLite store. It
 * then types the stored mobile and password and opens MainActivity from the intent the login click
 * started.
 */
package com.teldano.hishaab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import ModelClass.UserModel;

/** The start, the offline login into the dashboard, and the network receiver MainActivity registers. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startReachesLoginOnAFreshInstall() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = LaunchApp.waitForNext(splash);
        // With nothing stored, the splash is expected to lead straight to login.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A stored shop, unknown to the backend, with one active user and a cash receipt of 250 today. */
    private void storeShop() {
        // Locale.US keeps these timestamps in Western digits whatever the default locale is.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String now = f.format(new Date());
        // Thirty days is 2,592,000,000 ms, above the int maximum of 2,147,483,647, so the 30L
        // makes the product long instead of overflowing.
        String validity = f.format(new Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000));
        MySQLiteHelper db = new MySQLiteHelper(app);
        // The mobile and password here are the ones typed in logIn. The value "999999" repeats in
        // the agent and update rows, and user id "7" repeats in the payment.
        db.addUserList(new UserModel("7", "Rahim", "Rahim", "01711000000", "secret", "admin", "999999", "0",
                "0", "0", "2", "", "", now, now));
        db.addAgent("999999", "Shop", "Shop", "Dhaka", "Dhaka", "", "", "", "", "", "01711000000", "", "0", "", "0",
                "1", validity, "0", "0", "0", "0", "0", now, now);
        db.addUpdate("999999", now, now, now, now, now, now, now, now, now, now, now, now, now);
        // This 250 Cash payment is stamped now, so the dashboard test expects it as today's cash
        // in.
        db.addPayment("CR_Payment", "7", "Rahim", "Rahim", "250", "1", "0", "0", "Karim", "", "", "0",
                "0", "250", "0", "0", "250", "Cash", "0", "", "0", "0", "", "", "0", now);
    }

    private MainActivity logIn() {
        storeShop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextInputLayout) login.findViewById(R.id.edt_mobile)).getEditText().setText("01711000000");
        ((TextInputLayout) login.findViewById(R.id.edt_password)).getEditText().setText("secret");
        login.findViewById(R.id.login).performClick();
        // The started intent is read without idling, so the login click must start MainActivity
        // within performClick itself.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building from that same intent passes its extras on to the dashboard.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void storedUserLogsInOfflineAndSeesTodaysFigures() {
        MainActivity main = logIn();
        // The expected text goes through the same formatter and currency string, so the test does
        // not fix a number format.
        assertEquals(MainHelper.formatter("regular", -2, "250.0") + " " + main.getString(R.string.tk),
                ((TextView) main.findViewById(R.id.cash_in)).getText().toString());
    }

    @Test
    public void networkChangesShowOfflineThenSyncWhenBackOnline() {
        MainActivity main = logIn();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        TextView message = main.findViewById(R.id.connection_message);

        // Only the shadow's answer changes here, and the receiver learns of it only through the
        // broadcast below.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the work the receiver posted before the assertions read the views.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.you_are_offline), message.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.connection_message_layout).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // back online, then the pending sync starts and says so
        assertEquals(main.getString(R.string.updating_data), message.getText().toString());
    }
}
