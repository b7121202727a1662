/*
 * STAND-IN: the device. Starts the app under Robolectric, Android's host here, and prints what the
 * player would see. Arguments (README.md):
 *   launch                      the first launch from the launcher
 *   game [username password]    the launch into the game, behind the resource check (with the seed
 *                               marker of an earlier good seeding), against the stand-in account
 *                               server; logs in with the name and password on the login screen
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.plugin.ZLLoginActivity;
import com.seldenia.FirstInstallResourceSeeder;
import com.seldenia.FirstInstallSeedActivity;
import com.seldenia.R;
import com.seldenia.ZLPlayerActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public final class AppHost {

    public static void main(String[] args) {
        System.setProperty("apphost.args", String.join(" ", args));
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // On a device the main looper runs posted work by itself. Under Robolectric, work
            // posted to it runs only when idle() is called here, so callbacks and dialogs appear
            // only inside this loop.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static String screenText(Activity activity) {
        return ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    /** Launches the app from its launcher; returns the activity it started next, or null. */
    public static Intent launch() throws InterruptedException {
        FirstInstallSeedActivity seed = Robolectric.buildActivity(FirstInstallSeedActivity.class).setup().get();
        System.out.println("screen: " + screenText(seed));
        waitFor(seed::isFinishing);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(seed).getNextStartedActivity();
        System.out.println("next activity: " + (next == null ? "none" : next.getComponent().getClassName()));
        return next;
    }

    /** Waits for the activity to open the login screen, and starts that screen. */
    public static ZLLoginActivity loginScreen(Activity from) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ZLLoginActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Logs in on the login screen; returns the error dialog's text, or null once the screen finishes. */
    public static String logIn(ZLLoginActivity login, String username, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.edit_username)).setText(username);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        waitFor(() -> login.isFinishing()
                || FennoLorSDK.dialog != null && !(FennoLorSDK.dialog instanceof ProgressDialog));
        return login.isFinishing() ? null
                : ((TextView) FennoLorSDK.dialog.findViewById(R.id.text_msg)).getText().toString();
    }

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("apphost.args", "launch").trim().split("\\s+");
        if (!"game".equals(args[0])) {
            launch();
            return;
        }
        AccountServer server = new AccountServer();
        if (args.length > 2) {
            server.addAccount(args[1], args[2]);
        }
        server.start();
        try {
            FirstInstallResourceSeeder.markSeedComplete(RuntimeEnvironment.getApplication());
            ZLPlayerActivity player = Robolectric.buildActivity(ZLPlayerActivity.class, launch()).setup().get();
            ZLLoginActivity login = loginScreen(player);
            System.out.println("game screen: " + screenText(player));
            System.out.println("next activity: " + login.getClass().getName());
            if (args.length > 2) {
                String error = logIn(login, args[1], args[2]);
                System.out.println(error == null ? "toast: " + ShadowToast.getTextOfLatestToast() : "error dialog: " + error);
                System.out.println("game screen: " + screenText(player));
            }
        } finally {
            server.stop();
        }
    }
}
