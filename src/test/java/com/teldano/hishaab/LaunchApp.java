/*
 * Boots the launcher activity under Robolectric after starting the backend replacement, then keeps
 * building whatever activity the current one starts, until none starts within the wait. The last
 * one built is the screen the app settles on. Between checks, waitForNext advances the main looper
 * in 100 ms steps, which lets delayed hand-offs come due. The settled screen's decor view is
 * walked depth-first by dump for visible non-empty texts, and capture draws it into a bitmap.
 */
package com.teldano.hishaab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host runs it here: the backend replacement first, then the manifest's
 * launcher activity, followed to the screen it goes to; prints that screen's visible texts and
 * writes target/screenshots/launch.png. Run with: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Backend.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent from the package manager is passed along, so the first activity
        // receives the same action and categories a launcher tap would give it.
        Activity activity = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        for (Intent next; (next = waitForNext(activity)) != null; ) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
        // Runs any work still queued on the main looper, so the views show their final state
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder text = new StringBuilder("==== " + activity.getClass().getSimpleName() + " ====\n");
        dump(activity.getWindow().getDecorView(), text);
        System.out.print(text);
        System.out.println("png: " + capture(activity, new File("target/screenshots/launch.png")));
    }

    /** The activity this one starts within a few seconds, or null when it stays. */
    static Intent waitForNext(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        Backend.waitFor(() -> {
            // Each check moves the main looper's clock forward 100 ms so delayed posts come due.
            // getNextStartedActivity also removes the intent it returns.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    static void dump(View v, StringBuilder sb) {
        // A hidden or gone view drops its whole subtree. Children are visited in index order, so
        // texts print in that order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb);
    }

    static File capture(Activity activity, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        // With the w360dp-h640dp-xhdpi qualifiers, 2 pixels per dp give 720 by 1280 if the decor
        // fills the screen. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }
}
