/*
 * Starts the app as a launcher would, under Robolectric with native graphics, then prints and
 * captures the screen it settles on. start advances the main looper through run. At each step it
 * starts the services the app asked for; if the current screen is finishing, it moves to the last
 * activity that screen started; otherwise it compares the shown text with the previous step's. It
 * stops once the screen has a list with items, text unchanged for 20 steps and every given picture
 * loaded, or after 60 seconds. Either way the text is printed and the decor view is drawn to a
 * PNG.
 */
package com.torvivik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvivik.debug.ApiEncryptionSwitch;
import com.torvivik.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command, not a test (surefire's default patterns skip it):
 * {@code mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 * Starts stubs/server, takes the app Robolectric created from the manifest, starts the activity of
 * the launcher intent and follows each screen that finishes into the one it started (the launch
 * screen's countdown opens the main screen), running the services the app starts, until the screen
 * shown has a filled list, its text has settled and its pictures have come; then prints the screen's
 * text and saves a PNG of it (target/start.png, or -Dstart.png=...).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * One step of app time; 20 unchanged steps means the text held still for 2 seconds.
     */
    private static final Duration STEP = Duration.ofMillis(100);

    @Test
    public void start() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The app's own debug switch: requests go out unencrypted (the native cipher is not in the tree).
        ApiEncryptionSwitch.Companion.updateEncryptStatus(false);
        // The application class is the one Robolectric created from the manifest.
        System.out.println("=== application " + app.getClass().getName() + " ===");

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The last element is the current screen; earlier screens stay in the list but are
        // destroyed.
        final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        screens.add(launch(intent));
        // One-element arrays so the lambda can update the previous text and the count of unchanged
        // steps.
        final String[] last = {""};
        final int[] stable = {0};
        boolean settled = run(() -> {
            // Services are drained first, so work the app asked for runs before the screen is
            // judged.
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                startService(service);
            }
            ActivityController<? extends Activity> current = screens.get(screens.size() - 1);
            if (current.get().isFinishing()) {
                // Only the last activity started is followed; any others started in the same step
                // are passed over.
                Intent next = lastStarted(app);
                if (next == null) {
                    throw new AssertionError(current.get().getClass().getName() + " finished without starting a screen");
                }
                // The old screen pauses, the new one is set up, and only then does the old one
                // stop and get destroyed, the same order in which the system switches screens.
                current.pause();
                screens.add(launch(next));
                current.stop().destroy();
                // false keeps run stepping with the new screen.
                return false;
            }
            View decor = current.get().getWindow().getDecorView();
            String text = String.join("\n", texts(decor, new ArrayList<>()));
            // Counts consecutive steps with equal text; any change resets it to 0, so it reaches
            // 20 after 20 equal steps in a row.
            stable[0] = text.equals(last[0]) ? stable[0] + 1 : 0;
            last[0] = text;
            return hasFilledList(decor) && stable[0] >= 20 && imagesShown(decor);
        }, 60);
        Activity shown = screens.get(screens.size() - 1).get();
        // Not a failure: the screen is printed and captured as it stands.
        if (!settled) {
            System.out.println("=== " + shown.getClass().getName() + " has no filled list or its pictures yet ===");
        }

        View decor = shown.getWindow().getDecorView();
        System.out.println("=== " + shown.getClass().getName() + " (" + decor.getWidth() + "x" + decor.getHeight() + ") ===");
        for (String text : texts(decor, new ArrayList<>())) {
            System.out.println(text);
        }
        // Sized from the laid-out decor view; createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // A picture fades in from its first draw on, so draw once, let the fade's time pass, and draw again.
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory unless -Dstart.png is given.
        File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + png + " ===");
    }

    private static ActivityController<? extends Activity> launch(Intent intent) {
        try {
            // asSubclass throws ClassCastException if the component named in the intent is not an
            // Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("=== start " + type.getName() + " ===");
            // setup takes the screen through create, start, resume and visible.
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs a service the app started, as the system would (an IntentService works on its own thread). */
    private static void startService(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            System.out.println("=== service " + type.getName() + " ===");
            // Created and given one start command with flags 0 and start id 1; it is never
            // destroyed.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The last activity started since the previous call. */
    private static Intent lastStarted(Application app) {
        Intent last = null;
        // Drains the whole queue, so intents started earlier cannot be picked up later.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    /**
     * Runs the main looper in steps of STEP, letting the app's clock (countdowns, delays) and its
     * background work (network replies posted back) go on, until the condition holds; false when
     * it didn't within the seconds given.
     */
    private static boolean run(java.util.function.BooleanSupplier condition, int seconds) throws InterruptedException {
        // Measures app time, not wall time: 60 seconds is 600 passes of 100 ms each.
        for (long waited = 0; waited < seconds * 1000L; waited += STEP.toMillis()) {
            if (condition.getAsBoolean()) {
                return true;
            }
            // A short real pause lets background threads post their replies before the looper
            // runs.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
        }
        // One last check after the time is up, so a condition met on the final step still counts.
        return condition.getAsBoolean();
    }

    private static boolean hasFilledList(View view) {
        // Hidden subtrees never count as a filled list.
        if (!view.isShown()) {
            return false;
        }
        // A RecyclerView counts only when it has an adapter with at least one item.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            return true;
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getCount() > 0) {
            return true;
        }
        if (view instanceof ViewGroup) {
            // Depth-first; returns at the first filled list found.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasFilledList(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether every shown picture view that was given a picture has it (Fresco loads them in the background). */
    private static boolean imagesShown(View view) {
        if (!view.isShown()) {
            // Hidden pictures do not hold up settling.
            return true;
        }
        if (view instanceof SimpleDraweeView) {
            SimpleDraweeView image = (SimpleDraweeView) view;
            // A view with no controller was never given a picture, so there is nothing to wait
            // for.
            return image.getController() == null || image.getHierarchy().hasImage();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!imagesShown(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The text of every shown TextView, in view-tree order. */
    private static List<String> texts(View view, List<String> out) {
        if (!view.isShown()) {
            return out;
        }
        // Empty TextViews are skipped, so an empty label does not add a blank line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
