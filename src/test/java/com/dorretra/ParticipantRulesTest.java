/*
 * Checks the rules the participant flows rest on. These are the order of the card form's checks
 * and its number formatting, the booking and payment branches, the cancel dialog's answers, the
 * gates Profile puts on motivator entries, and how screens recover after a failed load. Each test
 * builds server state with call, signUp, verify and book from ParticipantSteps, drives screens by
 * view id, and waits for asynchronous replies before asserting. serverFails and serverAnswers
 * switch how the server answers for a stretch of a test.
 */
package com.dorretra;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorretra.activity.AddPaymentActivity_;
import com.dorretra.activity.ClassDetailActivity_;
import com.dorretra.activity.EditProfileActivity_;
import com.dorretra.activity.ProfileActivity;
import com.dorretra.activity.HomeActivity;
import com.dorretra.activity.motivator.PaymentDetailActivity_;
import com.dorretra.prefrences.UserPref;
import com.stripe.android.Stripe;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the participant jobs rest on: card checks, booking and payment branches, cancel dialogs, gates. */
public class ParticipantRulesTest extends ParticipantSteps {

    /** The card form names the first empty field, then the first invalid one, and sends a valid card; Stripe's decline saves nothing. */
    @Test
    public void cardFieldChecks() {
        Activity cards = fromParticipantSection(R.id.add_card_layout);
        cards.findViewById(R.id.add_card).performClick();
        // Opens the add-card screen from the intent the list started for a result.
        Activity card = open(AddPaymentActivity_.class, shadowOf(cards).getNextStartedActivityForResult().intent);
        card.findViewById(R.id.save_button).performClick();
        // With every field empty, the form gives one general message instead of naming a field.
        assertEquals("Enter the card details.", crouton(card));
        int[] fields = {R.id.edit_card_holder, R.id.edit_card_number, R.id.expire_month, R.id.expire_year, R.id.edit_cvv_num, R.id.edit_zip_code};
        String[] empty = {"Enter the cardholder name.", "Enter the card number.", "Enter the expiration month.",
                "Enter the expiration year.", "Enter the card ccv number.", "Enter the postal code."};
        // Each pass fills a valid card and blanks one field; the message must name exactly that
        // field, in field order.
        for (int i = 0; i < fields.length; i++) {
            fillCard(card, "4242424242424242");
            type(card, fields[i], "");
            card.findViewById(R.id.save_button).performClick();
            assertEquals(empty[i], crouton(card));
        }
        // Each row holds the number, month, year, cvv, postal code and expected message. Month 13
        // is out of range, a 2-digit cvv is short and "M5A" is incomplete. The last row passes
        // each field's own check but is refused on the combined expiration date.
        String[][] invalid = {{"4242424242424241", "12", "2030", "123", "M5A 1S2", "Enter valid card number."},
                {"4242424242424242", "13", "2030", "123", "M5A 1S2", "Enter valid expiry month."},
                {"4242424242424242", "12", "1999", "123", "M5A 1S2", "Enter valid expiry year."},
                {"4242424242424242", "12", "2030", "12", "M5A 1S2", "Enter valid cvv number."},
                {"4242424242424242", "12", "2030", "123", "M5A", "Enter valid postal code."},
                {"4242424242424242", "1", "2020", "1234", "10001", "Enter valid expiration date."}};
        for (String[] t : invalid) {
            fillCard(card, t[0]);
            // Maps t[1..4] onto fields[2..5], the month through the postal code; fillCard supplies
            // the holder and the number.
            for (int i = 1; i < 5; i++) type(card, fields[i + 1], t[i]);
            card.findViewById(R.id.save_button).performClick();
            assertEquals(t[5], crouton(card));
        }
        // Runs any work posted to the main looper before checking that no decline dialog appeared.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse("nothing was sent to Stripe", dialogText().contains(Stripe.DECLINED));
        fillCard(card, "4242424242424242");
        card.findViewById(R.id.save_button).performClick();
        // Without the approving shadow, a valid form reaches Stripe and the test expects its
        // decline message in a dialog.
        waitForDialog(Stripe.DECLINED);
        ok();
        assertEquals(0, call("Stripeapi/GetSavedCards", "user_id", "2").getAsJsonArray("cards").size());
        // After the decline, the form is shown again for another try.
        assertEquals("the form is back", android.view.View.VISIBLE, card.findViewById(R.id.main_layout).getVisibility());
    }

    /** The card number shows in groups of four; other characters and digits past 16 are dropped. */
    @Test
    public void cardNumberWatcher() {
        Activity cards = fromParticipantSection(R.id.add_card_layout);
        cards.findViewById(R.id.add_card).performClick();
        Activity card = open(AddPaymentActivity_.class, shadowOf(cards).getNextStartedActivityForResult().intent);
        EditText number = card.findViewById(R.id.edit_card_number);
        // The input holds separators, a letter and 18 digits; only the first 16 digits are kept,
        // in groups of four.
        number.setText("4242-4242 x4242424299");
        assertEquals("4242 4242 4242 4242", number.getText().toString());
        Editable text = number.getText();
        text.delete(9, 10); // a backspace over the second space also removes the digit before it
        // The 15 remaining digits regroup as 4+4+4+3.
        assertEquals("4242 4244 2424 242", number.getText().toString());
        number.getText().append("5");
        // A 16th digit completes the last group.
        assertEquals("4242 4244 2424 2425", number.getText().toString());
    }

    /** Book Now is gone for the owner and on a full date; a second booking of one date is refused. */
    @Test
    public void bookingBranches() {
        // The class owner, signed in as MAYA, sees no Book Now on their own class.
        ActivityController<ClassDetailActivity_> own = openClass(signIn(MAYA, "motivate123"), "Boxing Bootcamp");
        assertFalse(shown(own.get()).contains("Book Now"));
        // Removes the stored user so the next signIn starts from no user.
        UserPref.deleteUserInfo(own.get());

        String other = "nora@dorretra.test";
        String otherId = signUp(other, "participant");
        verify(other);
        // The test treats these two bookings on one date as filling Boxing for that date.
        book(otherId, BOXING, inDays(2));
        book("2", BOXING, inDays(2));
        // A yoga booking for tomorrow makes Book Now on Sunrise Yoga refuse a second booking.
        book("2", YOGA, inDays(1));
        HomeActivity home = signIn(PAUL, PAUL_PW);
        ActivityController<ClassDetailActivity_> full = openClass(home, "Boxing Bootcamp");
        String text = shown(full.get());
        assertTrue(text, text.contains("This class is full for the selected date.") && !text.contains("Book Now"));

        Activity yoga = openClass(home, "Sunrise Yoga").get();
        yoga.findViewById(R.id.book_now_button).performClick();
        assertTrue(waitForDialog("You have already booked the class on " + inDays(1) + ".").contains("Error!"));
        // The refusal starts no screen.
        assertNull(shadowOf(yoga).getNextStartedActivity());
    }

    /** The pay button waits for a chosen card; a payment the server refuses is reported and the screen stays. */
    @Test
    public void paymentBranches() {
        // Saves a card straight through the server, so the payment screen lists it.
        call("Stripeapi/SaveCards", "user_id", "2", "stripe_token", "tok_saved", "last_digits", "4242", "brand", "Visa",
                "holder_name", "Paul Reed");
        Activity detail = openClass(signIn(PAUL, PAUL_PW), "Boxing Bootcamp").get();
        detail.findViewById(R.id.book_now_button).performClick();
        waitUntil("the payment screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Activity confirm = next(detail);
        waitFor(confirm, "..XXXX-4242");
        // Make Payment stays hidden until a card row is chosen.
        assertFalse(shown(confirm).contains("Make Payment"));
        row(confirm, R.id.card_list, "..XXXX-4242").performClick();
        assertTrue(shown(confirm).contains("Make Payment"));

        // Two other users fill the class after the payment screen has opened, so the refusal only
        // comes from the server at payment time.
        for (String email : new String[]{"a@dorretra.test", "b@dorretra.test"}) {
            String id = signUp(email, "participant");
            verify(email);
            book(id, BOXING, inDays(2));
        }
        confirm.findViewById(R.id.make_payment).performClick();
        assertTrue(waitForDialog("The class on " + inDays(2) + " is full.").contains("Error!"));
        ok();
        // After the refusal the screen stays open with the button shown, ready for another try.
        assertFalse(confirm.isFinishing());
        assertTrue(shown(confirm).contains("Make Payment"));
    }

    /** No in the cancel dialog keeps the booking; Yes on a booking cancelled meanwhile gives the server's error. */
    @Test
    public void cancelFlowDialogs() {
        // book returns the new booking ids; the first one is used to cancel behind the screen's
        // back below.
        String bookingId = book("2", BOXING, inDays(2)).getAsJsonArray("class_booking_ids").get(0).getAsString();
        Activity upcoming = fromParticipantSection(R.id.signup_classes_layout);
        waitFor(upcoming, "Boxing Bootcamp (Boxing)");
        row(upcoming, R.id.my_class_list, "Boxing Bootcamp").performClick();
        row(upcoming, R.id.my_class_list, "Boxing Bootcamp").findViewById(R.id.delete).performClick();
        waitForDialog("Do you want to cancel this class?");
        // The dialog's cancel_button is the "No" answer, so the booking stays both on screen and
        // on the server.
        dialog().findViewById(R.id.cancel_button).performClick();
        assertTrue(shown(upcoming).contains("Boxing Bootcamp (Boxing)"));
        assertEquals(1, call("Service/GetSignupClasses", "user_id", "2").getAsJsonArray("Classes").size());

        row(upcoming, R.id.my_class_list, "Boxing Bootcamp").findViewById(R.id.delete).performClick();
        waitForDialog("Do you want to cancel this class?");
        // Cancels through the server while the dialog is open, so "Yes" then acts on a booking
        // that is already cancelled.
        call("Service/Stripecancelclass", "user_id", "2", "class_booking_id", bookingId);
        ok();
        assertTrue(waitForDialog("This booking has already been cancelled.").contains("Error!"));
    }

    /** Profile's motivator entries ask in turn for a verified email, a photo and about-me, and a payout account. */
    @Test
    public void profileGates() {
        // The new motivator account starts unverified.
        String email = "mo@dorretra.test", id = signUp(email, "motivator");
        ActivityController<ProfileActivity> controller = profile(email, "secret123");
        ProfileActivity profile = controller.get();
        profile.findViewById(R.id.motivator_layout).performClick();
        profile.findViewById(R.id.participant_layout).performClick();
        // All five entries, including the participant's My Cards, are gated by email verification
        // first.
        int[] gated = {R.id.my_classes_layout, R.id.history_layout, R.id.payment_history_layout, R.id.add_payment_layout, R.id.add_card_layout};
        for (int entry : gated) {
            profile.findViewById(entry).performClick();
            waitForDialog("Please verify your registered email address.");
            ok();
        }

        verify(email);
        controller.pause().resume();
        waitUntil("the verified user", () -> "YES".equals(UserPref.getUser(profile).getIs_email_verified()));
        for (int entry : new int[]{R.id.my_classes_layout, R.id.history_layout, R.id.payment_history_layout})
            assertEquals("Please update your Profile Picture & About Me section in Profile", gate(profile, entry));
        assertEquals("Please update your Profile Picture & About Me section in Profile.", gate(profile, R.id.add_payment_layout));
        // Pressing OK on the add-payment alert opens Edit Profile.
        ok();
        assertEquals(EditProfileActivity_.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // Uploads a fixed byte array, Base64-encoded, as the profile picture.
        String png = Base64.getEncoder().encodeToString(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0});
        call("Service/UploadProfile", "user_id", id, "profile_pic", png);
        call("Service/EditProfile", "user_id", id, "first_name", "Nora", "last_name", "Field", "email", email,
                "about_me", "Coach", "is_motivator", "YES");
        controller.pause().resume();
        // Waits until the stored user carries the picture before the gates are tried again.
        waitUntil("the user with a photo", () -> UserPref.getUser(profile).getProfile_pic() != null);
        for (int entry : new int[]{R.id.my_classes_layout, R.id.history_layout, R.id.payment_history_layout})
            assertEquals("Please connect a stripe account to process payments.", gate(profile, entry));
        ok();
        // OK on that alert starts the payment details screen; the add-payment entry then opens it
        // directly, with no alert.
        assertEquals(PaymentDetailActivity_.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.add_payment_layout).performClick();
        assertEquals(PaymentDetailActivity_.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps a gated entry and returns the message of the alert it shows. */
    private String gate(Activity profile, int entry) {
        profile.findViewById(entry).performClick();
        // The alert may show after the tap returns, so the test waits until it is showing.
        waitUntil("an alert", () -> dialog() != null && dialog().isShowing());
        return ((TextView) dialog().findViewById(R.id.message)).getText().toString();
    }

    /** A failed load gives the screen back: the chat shows and takes messages, the class history drops its placeholder rows. */
    @Test
    public void failedLoadsLeaveTheScreensUsable() {
        call("Service/Sendmessage", "user_id", "1", "receiver_user_id", "2", "message_text", "See you at the park.");
        HomeActivity home = signIn(PAUL, PAUL_PW);
        home.findViewById(R.id.tab_messages).performClick();
        Activity inbox = next(home);
        waitFor(inbox, "See you at the park.");
        // From here the server fails, so the chat's load fails.
        serverFails();
        row(inbox, R.id.list, "Maya Stone").performClick();
        Activity chat = next(inbox);
        waitForReplies();
        // Even after the failed load, the chat layout is visible and the spinner is gone.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.main_layout).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.progress).getVisibility());

        // The server answers again so Profile opens normally before the next failure.
        serverAnswers();
        home.findViewById(R.id.tab_account).performClick();
        ProfileActivity profile = next(home);
        profile.findViewById(R.id.participant_layout).performClick();
        serverFails();
        profile.findViewById(R.id.signup_classes_history_layout).performClick();
        Activity history = next(profile);
        waitForReplies();
        // After the failed load the history list holds no rows, not even placeholders.
        assertTrue(rows(history, R.id.my_class_list).isEmpty());
    }
}
