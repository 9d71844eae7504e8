package com.teldano.hishaab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import HelperClass.MySQLiteHelper;

/**
 * A shop for the job tests: registered through RegistrationActivity on the backend replacement,
 * which logs its admin in. paid() extends its validity by test code alone, on both sides.
 */
public final class Shop {
    private Shop() {
    }

    /** The app's start: SplashScreen, followed to the screen it goes to (MainActivity once logged in). */
    public static Activity start() throws Exception {
        return next(Robolectric.buildActivity(SplashScreen.class).setup().get());
    }

    /** The activity that this one starts, built and shown as the app joins them. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = LaunchApp.waitForNext(from);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextInputLayout) activity.findViewById(id)).getEditText().setText(text);
    }

    /** A row of the list, laid out at a phone's size so that its holders exist. */
    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Taps the latest dialog's positive button; its handler runs on the main looper. */
    public static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a shop with its admin (name Rahim); the app stores both and logs the admin in. */
    public static RegistrationActivity register(String mobile, String password) throws Exception {
        Backend.start();
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(activity, R.id.store_name, "Shop " + mobile);
        type(activity, R.id.user_name, "Rahim");
        type(activity, R.id.mobile, mobile);
        type(activity, R.id.password, password);
        type(activity, R.id.c_password, password);
        ((CheckBox) activity.findViewById(R.id.checkbox_terms_and_conditions)).setChecked(true);
        activity.findViewById(R.id.registration).performClick();
        MySQLiteHelper db = new MySQLiteHelper(activity);
        Backend.waitFor(() -> db.fetchUserInfo(mobile, password).getCount() > 0);
        return activity;
    }

    /** A registered shop whose validity runs 30 more days, set by test code in both stores. */
    public static RegistrationActivity paid(String mobile, String password) throws Exception {
        RegistrationActivity activity = register(mobile, password);
        String validity = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000));
        new MySQLiteHelper(activity).getWritableDatabase()
                .execSQL("UPDATE tbl_agent SET agent_validity = ?", new Object[]{validity});
        Backend.store().execSQL("UPDATE agent SET agent_validity = ? WHERE agent_mobile1 = ?", new Object[]{validity, mobile});
        return activity;
    }
}
