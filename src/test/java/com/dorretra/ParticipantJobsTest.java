/*
 * Drives signed-in participant flows end to end under Robolectric, starting each from Home's tab
 * bar or from Profile's sections. Each test taps views by id, follows the next started activity
 * with next or nextController, and checks both the screen and the server, read back through call
 * or user. Server replies arrive in the background, so each step waits with waitUntil, waitFor or
 * waitForDialog before asserting, and closes each dialog with ok before the next tap. The tests
 * treat user id "2" as the PAUL account. The private helpers editProfile and pickPhoto are shared
 * by the profile and photo tests.
 */
package com.dorretra;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.dorretra.activity.AddPaymentActivity_;
import com.dorretra.activity.CardListActivity_;
import com.dorretra.activity.ChangePassActivity;
import com.dorretra.activity.EditProfileActivity;
import com.dorretra.activity.HomeActivity;
import com.dorretra.activity.ProfileActivity;
import com.dorretra.activity.SignInActivity_;
import com.dorretra.prefrences.UserPref;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
        // Renames the user on the server after sign-in, so the stored user keeps the old name
        // until Profile's refresh stores the new one; the assertions on either side of the wait
        // tell the two states apart.
        call("Service/EditProfile", "user_id", "2", "first_name", "Paula", "last_name", "Reed", "email", PAUL);
        home.findViewById(R.id.tab_account).performClick();
        ActivityController<ProfileActivity> controller = nextController(home);
        ProfileActivity profile = controller.get();
        String text = shown(profile);
        // The whole screen text is the failure message, so a miss shows what was actually on
        // screen.
        assertTrue(text, text.contains("Paul Reed") && text.contains("Settings") && text.contains("Participant"));
        assertFalse("a participant has no motivator section", text.contains("Motivator"));
        // Both sections start collapsed, so none of their entries show before the header taps
        // further down.
        assertFalse(text.contains("Change Password") || text.contains("Upcoming Classes"));

        // The refresh updates the stored user before the screen changes; the pause().resume() that
        // follows makes the screen read the stored user again.
        waitUntil("the refreshed user to be stored", () -> "Paula Reed".equals(UserPref.getUser(profile).getFull_name()));
        controller.pause().resume();
        assertTrue(shown(profile).contains("Paula Reed"));

        // Each header tap expands its own section; the second settings tap below collapses only
        // that section, which is why My Cards stays visible.
        profile.findViewById(R.id.setting_layout).performClick();
        profile.findViewById(R.id.participant_layout).performClick();
        text = shown(profile);
        // Expects every entry of the settings and participant sections on screen at once.
        for (String entry : new String[]{"Edit Profile", "Change Password", "Upcoming Classes", "Class History", "Payment History", "My Cards"})
            assertTrue(entry, text.contains(entry));
        profile.findViewById(R.id.setting_layout).performClick();
        text = shown(profile);
        assertFalse(text.contains("Edit Profile"));
        assertTrue(text.contains("My Cards"));
    }

    /**
     * J5: Log Out goes back to Home with the stored user gone, so the Account tab asks to sign in;
     * Profile's refresh, still on its way at the tap, does not store the user again.
     */
    @Test
    public void signOutReturnsHomeAsGuest() {
        HomeActivity signedIn = signIn(PAUL, PAUL_PW);
        ProfileActivity profile;
        // The stand-in answers one request at a time: holding it keeps the refresh on its way until after the tap.
        synchronized (server) {
            // The Profile screen is started and Log Out is tapped while the lock is held, so the
            // refresh cannot finish in between.
            signedIn.findViewById(R.id.tab_account).performClick();
            profile = next(signedIn);
            profile.findViewById(R.id.logout_layout).performClick();
        }
        // Log Out finishes Profile and starts Home.
        assertTrue(profile.isFinishing());
        HomeActivity home = next(profile);
        // Once the lock is released, waitForReplies lets the held refresh complete; the null user
        // id then proves its late reply did not write the user back.
        waitForReplies();
        assertNull(UserPref.getUser(home).getUser_id());
        home.findViewById(R.id.tab_account).performClick();
        // With no stored user, the Account tab starts the sign-in screen instead of Profile.
        assertEquals(SignInActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** J6: the form's checks, the server's check of the current password, then the new one signs in. */
    @Test
    public void changePassword() {
        ProfileActivity profile = profile(PAUL, PAUL_PW).get();
        profile.findViewById(R.id.setting_layout).performClick();
        profile.findViewById(R.id.change_password_layout).performClick();
        ChangePassActivity screen = next(profile);
        // Each row holds the current, new and confirm values and the expected crouton. Each row
        // fills one more field than the one before, so the checks run in field order and stop at
        // the first failure. "abc" has 3 characters, under the minimum of 6.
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
        // The new field still holds "newpass1" from the last row, so setting the confirm field to
        // match passes every form check and sends the request; only the server can reject the
        // wrong current password.
        type(screen, R.id.edit_old_password, "wrong");
        type(screen, R.id.edit_confirm_pass, "newpass1");
        screen.findViewById(R.id.save_button).performClick();
        waitForDialog("The current password is incorrect.");
        ok();
        // Only the current password changes; the new and confirm fields keep "newpass1".
        type(screen, R.id.edit_old_password, PAUL_PW);
        screen.findViewById(R.id.save_button).performClick();
        assertTrue(waitForDialog("Your password has been changed.").contains("Congratulations!"));
        ok();
        assertTrue(screen.isFinishing());
        // Checks through the server directly: the new password logs in with status 1 and the old
        // one is refused.
        assertEquals(1, call("Service/SignupLogin", "email", PAUL, "password", "newpass1").get("status").getAsInt());
        assertEquals("The password is incorrect.", call("Service/SignupLogin", "email", PAUL, "password", PAUL_PW).get("msg").getAsString());
    }

    /** J7: the form's checks; a gallery photo from the upload dialog and new values are saved on the server. */
    @Test
    public void editProfileWithGalleryPhoto() throws IOException {
        ActivityController<EditProfileActivity> screen = editProfile(profile(PAUL, PAUL_PW).get());
        EditProfileActivity edit = screen.get();
        type(edit, R.id.edit_first_name, "");
        edit.findViewById(R.id.save_button).performClick();
        assertEquals("First name is required.", crouton(edit));
        type(edit, R.id.edit_first_name, "Paula");
        // "555" fails the phone check; the spaced ten-digit number below passes it.
        type(edit, R.id.edit_phone_number, "555");
        edit.findViewById(R.id.save_button).performClick();
        assertEquals("Enter valid phone number.", crouton(edit));
        type(edit, R.id.edit_phone_number, "416 555 0199");
        type(edit, R.id.edit_about_me, "Runs most mornings.");

        // Writes a real 4x4 PNG into the cache dir, so the file Uri handed back by the picker
        // points at an image that can be decoded.
        File picture = new File(edit.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery result carries the file Uri as its data, and the returned action shows that
        // the gallery choice used ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pickPhoto(screen, R.id.gallery_button, new Intent().setData(Uri.fromFile(picture))));
        edit.findViewById(R.id.save_button).performClick();
        assertTrue(waitForDialog("Your profile has been updated.").contains("Congratulations!"));
        ok();
        assertTrue(edit.isFinishing());
        // Reads the record back from the server. Only the first name was changed, so the full name
        // becomes "Paula" plus the unchanged "Reed".
        JsonObject saved = user("2");
        assertEquals("Paula Reed", saved.get("full_name").getAsString());
        assertEquals("416 555 0199", saved.get("phoneNo").getAsString());
        assertEquals("Runs most mornings.", saved.get("about_me").getAsString());
        // Only the presence of profile_pic is checked, not its content.
        assertTrue(saved.has("profile_pic"));
    }

    /** J8: an unverified user resends the link; opening it verifies the email and unlocks the cards. */
    @Test
    public void resendVerificationEmail() {
        String email = "nora@dorretra.test";
        // The new account is unverified, so the My Cards entry below answers with the verification
        // dialog instead of opening.
        signUp(email, "participant");
        ActivityController<ProfileActivity> controller = profile(email, "secret123");
        ProfileActivity profile = controller.get();
        profile.findViewById(R.id.participant_layout).performClick();
        profile.findViewById(R.id.add_card_layout).performClick();
        waitForDialog("Please verify your registered email address.");
        ok();

        EditProfileActivity edit = editProfile(profile).get();
        edit.findViewById(R.id.verify_email).performClick();
        assertTrue(waitForDialog("A verification link has been sent to " + email + ".").contains("Successfully!"));
        ok();
        assertTrue(edit.isFinishing());
        // Expects exactly two verify-link entries for this email in the server log after the
        // resend.
        assertEquals(2, server.log().stream().filter(l -> l.startsWith("verify link:") && l.contains(email)).count());
        verify(email);

        // Resuming Profile lets it fetch the user again; the wait then sees the verified flag
        // stored before My Cards is tried once more.
        controller.pause().resume();
        waitUntil("the verified user to be stored", () -> "YES".equals(UserPref.getUser(profile).getIs_email_verified()));
        profile.findViewById(R.id.add_card_layout).performClick();
        // Once verified, the same entry starts the card list instead of showing the dialog.
        assertEquals(CardListActivity_.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /** J9: the motivator tick needs a photo (taken with the camera here) and an about-me; then it is saved. */
    @Test
    public void becomeMotivatorWithCameraPhoto() {
        ActivityController<ProfileActivity> controller = profile(PAUL, PAUL_PW);
        ActivityController<EditProfileActivity> screen = editProfile(controller.get());
        EditProfileActivity edit = screen.get();
        // The certificates upload only appears after the motivator tick.
        assertFalse(shown(edit).contains("Upload certificates"));
        edit.findViewById(R.id.become_motivator).performClick();
        assertTrue(shown(edit).contains("Upload certificates"));
        // With the tick on, save asks first for a photo and then for about-me, one crouton per
        // tap.
        edit.findViewById(R.id.save_button).performClick();
        assertEquals("Profile picture is mandatory for a motivator.", crouton(edit));

        // Grants the camera permission to the app before the camera choice is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A camera result carries a Bitmap under the "data" extra instead of a Uri.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pickPhoto(screen, R.id.camera_button,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))));
        edit.findViewById(R.id.save_button).performClick();
        assertEquals("About me is mandatory for a motivator.", crouton(edit));
        type(edit, R.id.edit_about_me, "Weekend trail runs.");
        edit.findViewById(R.id.save_button).performClick();
        waitForDialog("Your profile has been updated.");
        ok();
        JsonObject saved = user("2");
        assertEquals("YES", saved.get("is_motivator").getAsString());
        assertTrue(saved.has("profile_pic"));
        // After resume, Profile shows the Motivator section that the first test found absent for a
        // plain participant.
        controller.pause().resume();
        assertTrue(shown(controller.get()).contains("Motivator"));
    }

    /** J18: My Cards lists the saved cards; a new approved one is saved; delete removes it. */
    @Test
    @Config(shadows = ApprovingStripe.class, instrumentedPackages = "com.stripe.android")
    public void savedCards() {
        // ApprovingStripe shadows Stripe here, and instrumentedPackages lets Robolectric shadow
        // classes in com.stripe.android. fromParticipantSection opens the participant section's My
        // Cards entry.
        Activity cards = fromParticipantSection(R.id.add_card_layout);
        waitFor(cards, "No Saved Cards, Add your new card.");
        cards.findViewById(R.id.add_card).performClick();
        // The list starts the add-card screen for a result. The test opens that screen itself from
        // the intent and feeds its result back to the list by hand below.
        ShadowActivity.IntentForResult add = shadowOf(cards).getNextStartedActivityForResult();
        Activity card = open(AddPaymentActivity_.class, add.intent);
        assertTrue(shown(card).contains("Add New Card"));
        fillCard(card, "4242424242424242");
        card.findViewById(R.id.save_button).performClick();
        waitForDialog("Your card has been saved.");
        ok();
        // Passes the card screen's result code and intent back to the list, as the system would
        // when the card screen closes.
        shadowOf(cards).receiveResult(add.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        String text = shown(cards);
        // A saved card shows as its masked last four digits together with the holder name.
        assertTrue(text, text.contains("..XXXX-4242") && text.contains("Paul Reed") && !text.contains("No Saved Cards"));

        row(cards, R.id.list, "..XXXX-4242").findViewById(R.id.delete).performClick();
        // The delete is checked on the server first, since the row is removed asynchronously; the
        // empty-list text is asserted only after that.
        waitUntil("the card to be removed on the server",
                () -> call("Stripeapi/GetSavedCards", "user_id", "2").getAsJsonArray("cards").size() == 0);
        assertTrue(shown(cards).contains("No Saved Cards, Add your new card."));
    }

    /** J23: Refer a friend (tab bar) shows the user's referral code and shares the store link with it. */
    @Test
    public void referAFriend() {
        HomeActivity home = signIn(PAUL, PAUL_PW);
        home.findViewById(R.id.tab_refer).performClick();
        Activity refer = next(home);
        // "PAUL2024" is the referral code shown for this user.
        waitFor(refer, "PAUL2024");
        refer.findViewById(R.id.share_button).performClick();
        // The share button starts a chooser, and its EXTRA_INTENT wraps the ACTION_SEND intent.
        Intent share = shadowOf(refer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text carries the store link for the app package, with the user's code as
        // referrer.
        assertTrue(text, text.startsWith("Your friend has just referred you to Dorretra Athletics!")
                && text.contains("details?id=com.dorretra&referrer=PAUL2024"));
    }

    /** J24: the inbox (unread count, search) and a chat: its history, read marks and two replies. */
    @Test
    public void messagesInboxAndChat() {
        // Messages are sent through the server before sign-in, so the inbox has them on its first
        // load.
        call("Service/Sendmessage", "user_id", "1", "receiver_user_id", "2", "message_text", "See you at the park.");
        String nora = signUp("nora@dorretra.test", "participant");
        // signUp returns the new user's id, which is used here as the sender.
        call("Service/Sendmessage", "user_id", nora, "receiver_user_id", "2", "message_text", "Hello from Nora.");
        HomeActivity home = signIn(PAUL, PAUL_PW);
        home.findViewById(R.id.tab_messages).performClick();
        Activity inbox = next(home);
        waitFor(inbox, "See you at the park.");
        assertTrue(shown(inbox).contains("Hello from Nora."));
        // The row for user 1 shows an unread count of 1, for its single unread message.
        assertEquals("1", ((TextView) row(inbox, R.id.list, "Maya Stone").findViewById(R.id.count)).getText().toString());

        row(inbox, R.id.list, "Maya Stone").performClick();
        Activity chat = next(inbox);
        waitFor(chat, "See you at the park.");
        // The test expects user 1's conversation at index 1 of user 2's list; its count_msg turns
        // "0" once opening the chat marks it read.
        waitUntil("the chat to be marked read", () -> call("Service/GetMessageList", "user_id", "2").getAsJsonArray("datauser")
                .get(1).getAsJsonObject().get("count_msg").getAsString().equals("0"));
        // Send stays disabled while the message field is empty.
        assertFalse(chat.findViewById(R.id.send_button).isEnabled());
        for (String reply : new String[]{"Great, thanks!", "Bring water?"}) {
            type(chat, R.id.message, reply);
            chat.findViewById(R.id.send_button).performClick();
            // The field is cleared once a reply has gone, so waiting on that keeps the second
            // reply from being typed while the first is still being sent.
            waitUntil("the reply to be sent", () -> ((EditText) chat.findViewById(R.id.message)).length() == 0);
        }
        String text = shown(chat);
        assertTrue(text, text.contains("Great, thanks!") && text.contains("Bring water?"));
        // The inbox behind the chat updates each row's last message, shown here for both
        // conversations.
        assertTrue(screenText(row(inbox, R.id.list, "Maya Stone")).contains("Bring water?"));
        assertTrue(screenText(row(inbox, R.id.list, "Nora Field")).contains("Hello from Nora."));
        // On user 1's side the conversation with user 2 comes first, and its last message is the
        // final reply.
        assertEquals("Bring water?", call("Service/GetMessageList", "user_id", "1").getAsJsonArray("datauser")
                .get(0).getAsJsonObject().get("message_text").getAsString());

        // "zed" matches no conversation, so the empty-result text shows. Lower-case "nora" still
        // finds the other sender and hides the first row.
        type(inbox, R.id.search_edit, "zed");
        assertTrue(shown(inbox).contains("No result found!"));
        type(inbox, R.id.search_edit, "nora");
        text = shown(inbox);
        assertTrue(text, text.contains("Hello from Nora.") && !text.contains("Maya Stone"));
    }

    /**
     * Expands settings, then opens Edit Profile and returns its controller, so callers can drive
     * its lifecycle.
     */
    private ActivityController<EditProfileActivity> editProfile(ProfileActivity profile) {
        profile.findViewById(R.id.setting_layout).performClick();
        profile.findViewById(R.id.edit_profile_layout).performClick();
        return nextController(profile);
    }

    /**
     * Change Photo → the upload dialog (camera and gallery, no file) → one of its choices; the picker
     * hands back data while the screen is in the background, as the system does. Returns the picker's action.
     */
    private String pickPhoto(ActivityController<EditProfileActivity> screen, int choice, Intent data) {
        EditProfileActivity edit = screen.get();
        edit.findViewById(R.id.open_gallery_button).performClick();
        waitUntil("the upload dialog", () -> dialog() != null && dialogText().contains("Profile Photo"));
        String text = dialogText();
        // The dialog offers camera and gallery only; no file option.
        assertTrue(text, text.contains("Take a photo") && text.contains("Choose from gallery") && !text.contains("Choose a file"));
        dialog().findViewById(choice).performClick();
        // The picker may start after the click returns, so the test waits until a result-started
        // intent is queued.
        waitUntil("the picker to be started", () -> shadowOf(edit).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        // Stops the screen before the result arrives and restarts it afterwards, so the result
        // lands while the screen is stopped.
        screen.pause().stop();
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, data);
        screen.restart().resume();
        return picker.intent.getAction();
    }
}
