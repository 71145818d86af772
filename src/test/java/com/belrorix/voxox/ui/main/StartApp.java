/*
 * Walks the app once from launch to the signed-in screen under Robolectric with native graphics
 * enabled, so the views render to real pixels. start() drives the flow in sequence: it configures
 * the server host, builds the launcher activity, pages and clicks to the sign-in form, submits it,
 * and polls for the next activity. It captures the state with show after each step. show
 * serialises the visible view tree through the recursive dump and draws the decor view into a
 * bitmap written as PNG. Whether a next activity was started decides the name of the last capture,
 * either "3-sign-in-failed" or "3-logged-in".
 */
package com.belrorix.voxox.ui.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.ui.login.SignInFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.ui.SessionManager2;
import backend.BackendStub;

/**
 * The app's start here (README, "Start"): runs the backend stand-in on loopback, points the app's
 * server-host setting at it, starts the launcher from the manifest's MAIN/LAUNCHER filter and shows
 * each screen (its view tree with texts, and a PNG under the build directory's start/): the onboarding, the login
 * page, and after signing in with the seeded account (-Demail=, -Dpassword=) the logged-in screen.
 * Not part of the test suite: run it with mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        BackendStub backend = new BackendStub(new File("stubs/backend/data.txt")).start(0);
        System.out.println("backend stand-in on " + backend.getHostAndPort());
        SessionManager2.INSTANCE.setServerEnvironment(backend.getHostAndPort(), app);
        SessionManager2.INSTANCE.applyServerEnvironment(app);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        show(activity, "1-onboarding");
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3, false);
        idle();
        show(activity, "2-login");

        activity.findViewById(R.id.login).performClick();
        idle();
        View screen = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SignInFragment) {
                screen = fragment.requireView();
            }
        }
        ((EditText) screen.findViewById(R.id.email)).setText(System.getProperty("email", "alice@example.com"));
        ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("password", "secret1"));
        screen.findViewById(R.id.submit).performClick();
        // Waits up to about 10 s (400 × 25 ms) for the sign-in to start another activity. A null
        // intent afterwards means it did not, and the sign-in page is captured instead.
        for (int i = 0; i < 400 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
            idle();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            show(activity, "3-sign-in-failed");
        } else {
            // Gives the work that the sign-in started off the main thread 2 s to progress before
            // the next activity is built and captured.
            Thread.sleep(2000);
            idle();
            show(Robolectric.buildActivity(MainActivity.class, next).setup().get(), "3-logged-in");
        }
        backend.stop();
    }

    /**
     * Dumps the content view's tree first. It then measures and lays out the whole decor view at
     * exactly the display size in pixels, draws it into an ARGB_8888 bitmap and encodes it as PNG.
     * PNG is lossless, so the quality value 100 does not change the output.
     */
    private static void show(Activity activity, String name) throws Exception {
        StringBuilder tree = new StringBuilder();
        dump(activity.findViewById(android.R.id.content), "", tree);
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The output directory is found from where the robolectric.properties resource lives, two
        // levels up. For example target/test-classes/robolectric.properties puts the picture at
        // target/start/1-onboarding.png. The resource must be a plain file, not an entry inside a
        // jar.
        File classes = new File(StartApp.class.getClassLoader().getResource("robolectric.properties").toURI());
        File png = new File(classes.getParentFile().getParentFile(), "start/" + name + ".png");
        // mkdirs creates start/ on first use, and its result is not checked, so an existing
        // directory is fine.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screen " + name + " (" + png.getAbsolutePath() + ")\n" + tree);
    }

    private static void dump(View view, String indent, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so both GONE and
        // INVISIBLE branches are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        // Only ids above 0x7f000000, the range of the app package's resources, are printed with a
        // name. Framework ids such as android.R.id.content are printed without one.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.append(" \"").append(text.getText()).append('"');
            // The hint is shown only for empty text, so an unfilled field prints as EditText
            // #email "" hint "...".
            if (text.getText().length() == 0 && text.getHint() != null) {
                out.append(" hint \"").append(text.getHint()).append('"');
            }
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
