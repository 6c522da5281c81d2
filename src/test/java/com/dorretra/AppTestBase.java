package com.dorretra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dorretra.activity.HomeActivity;
import com.dorretra.application.AppController;
import com.dorretra.prefrences.UserPref;

import com.dorretra.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server for each test and runs screens the way the app joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    /** Requests the app has sent whose replies have not yet been handed back. */
    private final AtomicInteger pending = new AtomicInteger();

    @Before
    public void startServer() {
        server = StandInServer.start(0);
        Config.BASE_URL = server.baseUrl();
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** From now on every request the app sends fails, as when the server cannot handle it. */
    protected void serverFails() {
        Config.BASE_URL = server.baseUrl() + "down/";
    }

    /** Requests reach the stand-in again. */
    protected void serverAnswers() {
        Config.BASE_URL = server.baseUrl();
    }

    /** Runs the main looper until the condition holds (Volley replies arrive there), or fails. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Waits until every request the app has sent has had its reply handled. */
    protected void waitForReplies() {
        waitUntil("the app's requests to be answered", () -> pending.get() == 0);
    }

    /** Starts the manifest's MAIN/LAUNCHER screen and waits until it has opened Home. */
    @SuppressWarnings("unchecked")
    protected HomeActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo;
        launcher.setClassName(info.packageName, info.name);
        Activity splash;
        try {
            splash = open((Class<Activity>) Class.forName(info.name), launcher);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        waitUntil("the home screen to be started", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        return next(splash);
    }

    /** Signs in through the Account tab and the sign-in screen; returns Home with the user stored. */
    protected HomeActivity signIn(String email, String password) {
        HomeActivity home = launch();
        home.findViewById(R.id.tab_account).performClick();
        Activity signIn = next(home);
        ((EditText) signIn.findViewById(R.id.edit_email)).setText(email);
        ((EditText) signIn.findViewById(R.id.edit_password)).setText(password);
        signIn.findViewById(R.id.signIn_button).performClick();
        waitUntil("the user to be signed in", () -> UserPref.getUser(signIn).getUser_id() != null);
        return home;
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was started from " + from.getClass().getSimpleName(), intent != null);
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return open(screen, intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Every visible text of a view tree, one line each: what a user reads on the screen. */
    protected static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) out.append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
