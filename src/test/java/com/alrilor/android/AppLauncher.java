/*
 * launch starts from the launcher activity and follows each activity that finishes and starts
 * another, at most four hops. When it reaches the login screen it types in the demo account. dump
 * and the screenshot then describe the last activity built. The backend and the base-URL property
 * are set once, as the class initialises, so every test in this JVM shares them.
 */
package com.alrilor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alrilor.android.activity.user.LoginActivity;
import com.zenreren.android.R;

import com.alrilor.stubs.backend.BackendStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * "Start the app": does the host's part. Starts the backend stand-in on this machine and points the app's
 * base-URL setting at it (with a demo account), boots the manifest's application under Robolectric, starts the LAUNCHER activity
 * (following the screens it hands on to), prints the view tree and writes target/screenshots/launch.png.
 * Run: mvn -B test-compile exec:java   (or mvn test -Dtest=AppLauncher)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    static final String DEMO_NAME = "demo@example.org";
    static final String DEMO_PASS = "demo123";
    static final BackendStandIn BACKEND;

    static {
        try {
            // The constructor can throw IOException, which a static initialiser cannot declare, so
            // it is rethrown unchecked and the class fails to initialise.
            BACKEND = new BackendStandIn(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        BACKEND.start();
        BACKEND.addAccount(DEMO_NAME, DEMO_PASS);
        // This is the property AlriLorApplication.getBaseURL reads, so every backend URL the app
        // builds points at this server; it is set while the class initialises, before launch runs.
        System.setProperty("alrilor.base_url", BACKEND.getBaseUrl());
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure f : result.getFailures()) {
            System.out.println("FAILED: " + f.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "app launched" : "launch failed");
        // Robolectric leaves non-daemon threads: without exit, exec:java waits for them for ever
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", backend stand-in at " + BACKEND.getBaseUrl());
        // This implicit MAIN/LAUNCHER query, limited to this package, finds the entry activity the
        // manifest declares; get(0) throws if there is none, and if there are several it takes the
        // first.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_ALL);
        // Making the intent explicit gives it the component whose class name each hop reads.
        intent.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        Activity activity = null;
        // Each hop builds the intent's activity; the loop ends when an activity stays open or
        // after four hops, and activity is left holding the last one built.
        for (int hop = 0; intent != null && hop < 4; hop++) {
            System.out.println("starting: " + intent.getComponent().getClassName());
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // as on a device, an activity that finishes in onCreate goes no further
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
            activity = controller.get();
            if (!activity.isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            // Runs what the activity posted to the main looper, so a hand-off done after onCreate
            // is recorded as well.
            shadowOf(Looper.getMainLooper()).idle();
            // Only a finishing activity hands on, so one that starts another but stays open ends
            // the walk.
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
            if (activity instanceof LoginActivity) {
                // No stored session: sign in to the backend stand-in with the demo account, as a user would
                dump(activity.getWindow().getDecorView(), "");
                System.out.println("signing in as " + DEMO_NAME);
                ((EditText) activity.findViewById(R.id.input_name)).setText(DEMO_NAME);
                ((EditText) activity.findViewById(R.id.input_password)).setText(DEMO_PASS);
                activity.findViewById(R.id.btn_login).performClick();
                // Polls up to 100 times at 50 ms, about five seconds: sleeping gives other threads
                // time and idling runs what they post. If no activity starts, intent stays null
                // and the login screen is the last one.
                for (int i = 0; intent == null && i < 100; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                    intent = shadowOf(activity).getNextStartedActivity();
                }
            }
        }
        View decor = activity.getWindow().getDecorView();
        dump(decor, "");
        // With the xhdpi qualifier, 2 pixels per dp, a full-screen 360 by 640 dp window gives a
        // 720 by 1280 bitmap.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screenshots/launch.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // EditText and Button are TextView subclasses, so their text is printed too.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each group prints at most its first 12 children, at any depth.
            for (int i = 0; i < g.getChildCount() && i < 12; i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
