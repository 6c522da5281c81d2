package com.dorretra;

import com.dorretra.activity.ChangePassActivity;
import com.dorretra.activity.HomeActivity;
import com.dorretra.activity.ProfileActivity;
import com.dorretra.activity.SignInActivity_;
import com.dorretra.prefrences.UserPref;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signed-in participant jobs, each from the Account tab (Profile) or the tab bar. */
public class ParticipantJobsTest extends ParticipantSteps {

    /** J34: Profile shows the stored user, refreshes it from the server and expands its sections. */
    @Test
    public void profileHubShowsRefreshesAndExpands() {
        HomeActivity home = signIn(PAUL, PAUL_PW);
        call("Service/EditProfile", "user_id", "2", "first_name", "Paula", "last_name", "Reed", "email", PAUL);
        home.findViewById(R.id.tab_account).performClick();
        ActivityController<ProfileActivity> controller = nextController(home);
        ProfileActivity profile = controller.get();
        String text = shown(profile);
        assertTrue(text, text.contains("Paul Reed") && text.contains("Settings") && text.contains("Participant"));
        assertFalse("a participant has no motivator section", text.contains("Motivator"));
        assertFalse(text.contains("Change Password") || text.contains("Upcoming Classes"));

        waitUntil("the refreshed user to be stored", () -> "Paula Reed".equals(UserPref.getUser(profile).getFull_name()));
        controller.pause().resume();
        assertTrue(shown(profile).contains("Paula Reed"));

        profile.findViewById(R.id.setting_layout).performClick();
        profile.findViewById(R.id.participant_layout).performClick();
        text = shown(profile);
        for (String entry : new String[]{"Edit Profile", "Change Password", "Upcoming Classes", "Class History", "Payment History", "My Cards"})
            assertTrue(entry, text.contains(entry));
        profile.findViewById(R.id.setting_layout).performClick();
        text = shown(profile);
        assertFalse(text.contains("Edit Profile"));
        assertTrue(text.contains("My Cards"));
    }

    /** J5: Log Out goes back to Home with the stored user gone, so the Account tab asks to sign in. */
    @Test
    public void signOutReturnsHomeAsGuest() {
        ProfileActivity profile = profile(PAUL, PAUL_PW).get();
        profile.findViewById(R.id.logout_layout).performClick();
        assertTrue(profile.isFinishing());
        HomeActivity home = next(profile);
        assertNull(UserPref.getUser(home).getUser_id());
        home.findViewById(R.id.tab_account).performClick();
        assertEquals(SignInActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** J6: the form's checks, the server's check of the current password, then the new one signs in. */
    @Test
    public void changePassword() {
        ProfileActivity profile = profile(PAUL, PAUL_PW).get();
        profile.findViewById(R.id.setting_layout).performClick();
        profile.findViewById(R.id.change_password_layout).performClick();
        ChangePassActivity screen = next(profile);
        String[][] tries = {{"", "", "", "Current password is required."}, {PAUL_PW, "", "", "New password is required."},
                {PAUL_PW, "abc", "", "Re-enter your new password."},
                {PAUL_PW, "abc", "abc", "Password is too short. It must be 6 characters. (enter in the min number of characters)"},
                {PAUL_PW, "newpass1", "newpass2", "Passwords don't match."}};
        for (String[] t : tries) {
            type(screen, R.id.edit_old_password, t[0]);
            type(screen, R.id.edit_new_password, t[1]);
            type(screen, R.id.edit_confirm_pass, t[2]);
            screen.findViewById(R.id.save_button).performClick();
            assertEquals(t[3], crouton(screen));
        }
        type(screen, R.id.edit_old_password, "wrong");
        type(screen, R.id.edit_confirm_pass, "newpass1");
        screen.findViewById(R.id.save_button).performClick();
        waitForDialog("The current password is incorrect.");
        ok();
        type(screen, R.id.edit_old_password, PAUL_PW);
        screen.findViewById(R.id.save_button).performClick();
        assertTrue(waitForDialog("Your password has been changed.").contains("Congratulations!"));
        ok();
        assertTrue(screen.isFinishing());
        assertEquals(1, call("Service/SignupLogin", "email", PAUL, "password", "newpass1").get("status").getAsInt());
        assertEquals("The password is incorrect.", call("Service/SignupLogin", "email", PAUL, "password", PAUL_PW).get("msg").getAsString());
    }
}
