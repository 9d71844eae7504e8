/*
 * Drives the registration, login and forgotten-password screens under Robolectric, checking the
 * app's local SQLite data through MySQLiteHelper and the remote store returned by Backend.store().
 * Each test registers its own mobile number, so no test depends on another's user. Results that
 * arrive later are awaited with Backend.waitFor polling a condition. The assertion after each wait
 * repeats the condition, so the test fails if the wait returns without it holding.
 */
package com.teldano.hishaab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import HelperClass.MySQLiteHelper;

/** Registration, login and password recovery through the app's screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    /**
     * Builds a LoginActivity through its whole lifecycle, types the mobile and password, and taps
     * login. It returns the activity at once, so callers wait for the outcome themselves.
     */
    private static LoginActivity logIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Shop.type(login, R.id.edt_mobile, mobile);
        Shop.type(login, R.id.edt_password, password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void registrationCreatesTheShopAndItsAdmin() throws Exception {
        RegistrationActivity activity = Shop.register("01710000001", "secret1");
        // Exactly one local user row matches the new mobile and password after registration.
        assertEquals(1, new MySQLiteHelper(activity).fetchUserInfo("01710000001", "secret1").getCount());
        // The join checks the remote side: the registering user is an admin, and its agent is
        // named "Shop " followed by the mobile.
        Cursor user = Backend.store().rawQuery("SELECT user_type, agent_name FROM app_user JOIN agent"
                + " ON agent.agent_id = app_user.user_agent_id WHERE user_mobile = ?", new String[]{"01710000001"});
        user.moveToFirst();
        assertEquals("admin", user.getString(0));
        assertEquals("Shop 01710000001", user.getString(1));
    }

    @Test
    public void firstLoginOnlineFillsTheDatabaseAndOpensMain() throws Exception {
        RegistrationActivity activity = Shop.register("01710000002", "secret2");
        MySQLiteHelper db = new MySQLiteHelper(activity);
        // With the local database emptied, the user row counted at the end shows that the login
        // itself stored the user again.
        db.clearDatabase();
        LoginActivity login = logIn("01710000002", "secret2");
        // A one-element array lets the lambda keep the started intent, since a lambda may only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        Backend.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(1, db.fetchUserInfo("01710000002", "secret2").getCount());
    }

    @Test
    public void wrongPasswordGetsErrorLogin() throws Exception {
        Shop.register("01710000003", "secret3");
        LoginActivity login = logIn("01710000003", "wrong!");
        String error = login.getString(R.string.error_login);
        // The login error arrives as a toast, so the wait compares against the latest toast's
        // text.
        Backend.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls until the view shows exactly this text, then asserts it.
     */
    private static void waitForText(TextView view, String text) throws InterruptedException {
        Backend.waitFor(() -> text.equals(view.getText().toString()));
        assertEquals(text, view.getText().toString());
    }

    @Test
    public void forgottenPasswordIsShownAfterTheRightOtp() throws Exception {
        Shop.register("01710000004", "secret4");
        ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        TextView message = forget.findViewById(R.id.message);

        // An unregistered number is tried first, and its message must appear before the registered
        // number is entered.
        Shop.type(forget, R.id.mobile, "01710000009");
        forget.findViewById(R.id.send_otp).performClick();
        waitForText(message, forget.getString(R.string.this_number_is_not_registered));

        Shop.type(forget, R.id.mobile, "01710000004");
        forget.findViewById(R.id.send_otp).performClick();
        waitForText(message, forget.getString(R.string.verification_code_sent));
        Cursor sms = Backend.store().rawQuery("SELECT message FROM sms_outbox WHERE mobile = ? ORDER BY id DESC",
                new String[]{"01710000004"});
        sms.moveToFirst();
        // DESC order puts the newest SMS to this number first. Removing every non-digit leaves the
        // digits that are then used as the code.
        String otp = sms.getString(0).replaceAll("\\D", "");
        assertNotNull(otp);

        // The wrong code is "111111" when the real one is "000000", and "000000" otherwise. This
        // way the first attempt can never match.
        Shop.type(forget, R.id.otp, otp.equals("000000") ? "111111" : "000000");
        forget.findViewById(R.id.confirm_otp).performClick();
        waitForText(message, forget.getString(R.string.incorrect_verification_code));

        Shop.type(forget, R.id.otp, otp);
        forget.findViewById(R.id.confirm_otp).performClick();
        // Once the right code is confirmed, the password field shows the stored password.
        waitForText(forget.findViewById(R.id.password), "secret4");
    }
}
