package com.dorretra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;

import com.dorretra.activity.ClassDetailActivity;
import com.dorretra.activity.HomeActivity;
import com.dorretra.activity.HomeActivity_;
import com.dorretra.activity.SignInActivity_;
import com.dorretra.activity.SplashActivity_;
import com.dorretra.prefrences.UserPref;
import com.dorretra.utils.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guest jobs, one short test each, run from the launcher the way a user runs them. */
public class GuestJobsTest extends AppTestBase {

    /** J1: a failed load offers a retry; another app version blocks with the update dialog; else Home. */
    @Test
    public void j1_start() {
        StandInServer stopped = StandInServer.start(0);
        stopped.stop();
        Config.BASE_URL = stopped.baseUrl();
        Activity splash = open(SplashActivity_.class, new Intent());
        Dialog error = waitForDialog();
        assertTrue(dialogText(error).startsWith("Error!\nNo internet connection."));

        Config.BASE_URL = server.baseUrl();
        server.setSeedValue("androidversion", "8");
        error.findViewById(R.id.ok_button).performClick();
        Dialog update = waitForDialog();
        assertEquals("Alert!\nA newer version of Dorretra is available. \nPlease Update\nExit\nUpdate\n", dialogText(update));
        update.findViewById(R.id.ok_button).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.dorretra",
                shadowOf(splash).getNextStartedActivity().getDataString());
        assertNull(UserPref.getClassType(splash));

        server.setSeedValue("androidversion", "7");
        Activity home = launch();
        assertTrue(home instanceof HomeActivity_);
        assertTrue(UserPref.getClassType(home).contains("Yoga"));
        assertTrue(UserPref.getCityName(home).contains("Vancouver"));
    }

    /** J2: sign in from the Account tab (field messages, a wrong password) and from a class's Book Now. */
    @Test
    public void j2_signIn() {
        HomeActivity home = launch();
        home.findViewById(R.id.tab_account).performClick();
        Activity signIn = next(home);
        assertTrue(signIn instanceof SignInActivity_);
        typeSignIn(signIn, "", "");
        assertTrue(crouton(signIn).endsWith("Email address not registered.\n"));
        typeSignIn(signIn, "participant@dorretra.test", "");
        assertTrue(crouton(signIn).endsWith("Password can't be blank.\n"));
        typeSignIn(signIn, "participant@dorretra.test", "wrong-password");
        assertEquals("Error!\nThe password is incorrect.\nOk\n", tapOk());
        assertNull(UserPref.getUser(signIn).getUser_id());
        typeSignIn(signIn, "participant@dorretra.test", "participate123");
        assertEquals("Congratulations!\nYou have signed in successfully.\nOk\n", tapOk());
        assertEquals("2", UserPref.getUser(signIn).getUser_id());
        home = next(signIn);
        assertTrue(home instanceof HomeActivity_ && signIn.isFinishing());

        home.findViewById(R.id.tab_account).performClick();
        Activity profile = next(home);
        profile.findViewById(R.id.logout_layout).performClick();
        home = next(profile);
        ClassDetailActivity detail = openClass(home, "Boxing Bootcamp");
        detail.findViewById(R.id.book_now_button).performClick();
        signIn = next(detail);
        typeSignIn(signIn, "motivator@dorretra.test", "motivate123");
        assertEquals("Congratulations!\nYou have signed in successfully.\nOk\n", tapOk());
        assertTrue(signIn.isFinishing());
        assertEquals("1", UserPref.getUser(signIn).getUser_id());
    }

    private void typeSignIn(Activity signIn, String email, String password) {
        ((EditText) signIn.findViewById(R.id.edit_email)).setText(email);
        ((EditText) signIn.findViewById(R.id.edit_password)).setText(password);
        signIn.findViewById(R.id.signIn_button).performClick();
    }

    /** Home → Class Schedule (this week, Toronto) → the named class's row → its detail screen. */
    private ClassDetailActivity openClass(Activity home, String name) {
        home.findViewById(R.id.search_class_schedule).performClick();
        Activity schedule = next(home);
        RecyclerView list = schedule.findViewById(R.id.class_list);
        waitUntil(name + " in the schedule", () -> row(list, name) != null);
        row(list, name).performClick();
        ClassDetailActivity detail = next(schedule);
        waitUntil("the class detail", () -> detail.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The first row of a list whose texts hold the given text, laid out as on a tall screen; null if none. */
    static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (screenText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    /** The messages the screen's crouton bar shows, oldest first. */
    static String crouton(Activity screen) {
        return screenText(screen.findViewById(R.id.error_check_layout));
    }

    /** Waits for a dialog, taps its OK and returns what it said. */
    private String tapOk() {
        Dialog dialog = waitForDialog();
        String text = dialogText(dialog);
        dialog.findViewById(R.id.ok_button).performClick();
        return text;
    }

    /** The dialog on screen, once one shows. */
    private Dialog waitForDialog() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(Dialog dialog) {
        return screenText(dialog.getWindow().getDecorView());
    }
}
