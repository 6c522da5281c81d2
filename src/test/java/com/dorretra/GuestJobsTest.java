package com.dorretra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dorretra.activity.HomeActivity_;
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

    /** The dialog on screen, once one shows. */
    private Dialog waitForDialog() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(Dialog dialog) {
        return screenText(dialog.getWindow().getDecorView());
    }
}
