/*
 * Walks a participant through booking a class and what follows. This covers Book Now for a guest,
 * an unverified user and a verified user, and paying with saved or new cards and coupons. It also
 * covers messaging a private class's motivator and the upcoming, history and payment lists that a
 * booking feeds. Tests set up state with direct server requests (book, call), drive the screens by
 * tapping, and follow each step by taking the activity the previous screen started. So each step
 * relies on the tap before it having started that screen. Results are checked in screen text, in
 * dialogs, and in what the server logs or returns.
 */
package com.dorretra;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorretra.activity.AddPaymentActivity_;
import com.dorretra.activity.ClassDetailActivity_;
import com.dorretra.activity.ConfirmPaymentActivity_;
import com.dorretra.activity.HomeActivity;
import com.dorretra.activity.SignInActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking and paying for a class, and the participant's bookings and messages that follow. */
public class ParticipantBookingTest extends ParticipantSteps {

    /** J13: Book Now sends a guest to sign in, stops an unverified user, and takes a verified one to payment. */
    @Test
    public void bookNowFromAClass() {
        // As a guest, Book Now starts sign-in with is_book set, marking a sign-in made in order to
        // book.
        ActivityController<ClassDetailActivity_> detail = openClass(launch(), "Boxing Bootcamp");
        detail.get().findViewById(R.id.book_now_button).performClick();
        SignInActivity signIn = next(detail.get());
        assertTrue(signIn.getIntent().getBooleanExtra("is_book", false));

        String email = "nora@dorretra.test";
        // The account is created directly, so it exists but is not yet verified.
        signUp(email, "participant");
        type(signIn, R.id.edit_email, email);
        type(signIn, R.id.edit_password, "secret123");
        signIn.findViewById(R.id.signIn_button).performClick();
        waitForDialog("You have signed in successfully.");
        ok();
        // A sign-in from the booking path finishes the sign-in screen, returning the user to the
        // class.
        assertTrue(signIn.isFinishing());
        // Pausing and resuming the class screen lets it pick up the signed-in user before Book Now
        // is tapped again.
        detail.pause().resume();
        detail.get().findViewById(R.id.book_now_button).performClick();
        // An unverified user gets an alert rather than the payment screen.
        assertTrue(waitForDialog("Please verify your registered email address.").contains("Alert!"));
        ok();

        verify(email);
        detail.get().findViewById(R.id.book_now_button).performClick();
        // The payment screen only starts after a wait, so the test polls until an activity is
        // queued.
        waitUntil("the payment screen", () -> shadowOf(detail.get()).peekNextStartedActivity() != null);
        Intent pay = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(ConfirmPaymentActivity_.class.getName(), pay.getComponent().getClassName());
        // 17.80 is the per-class total, which payForABooking's breakdown builds as 15.00 + 0.75 +
        // 2.05.
        assertEquals("17.80", pay.getStringExtra("amount"));
        // The booking date starts with the class's next date two days ahead, and may carry more
        // after it.
        assertTrue(pay.getStringExtra("booking_date").startsWith(inDays(2).toString()));
    }

    /** J14: cost breakdown, a new (approved) card, coupons, and paying opens the upcoming classes. */
    @Test
    @Config(shadows = ApprovingStripe.class, instrumentedPackages = "com.stripe.android")
    public void payForABooking() {
        // A card saved directly before sign-in shows on the payment screen masked as ..XXXX-4242.
        call("Stripeapi/SaveCards", "user_id", "2", "stripe_token", "tok_saved", "last_digits", "4242", "brand", "Visa",
                "holder_name", "Paul Reed");
        ActivityController<ClassDetailActivity_> detail = openClass(signIn(PAUL, PAUL_PW), "Boxing Bootcamp");
        detail.get().findViewById(R.id.book_now_button).performClick();
        waitUntil("the payment screen", () -> shadowOf(detail.get()).peekNextStartedActivity() != null);
        Activity confirm = next(detail.get());
        waitFor(confirm, "..XXXX-4242");
        String text = shown(confirm);
        // No Make Payment label is shown before a card is picked.
        assertTrue(text, text.contains("Booking Payment") && text.contains("$ 17.80") && !text.contains("Make Payment"));
        confirm.findViewById(R.id.cost_layout).performClick();
        text = dialogText();
        // The breakdown adds 15.00 + 0.75 + 2.05 = 17.80 per class.
        for (String s : new String[]{"Cost Breakdown", "Daily", "$ 15.00", "$ 0.75", "$ 2.05", "Total per class", "$ 17.80"})
            assertTrue(s + " in " + text, text.contains(s));
        dialog().dismiss();

        // Choosing the saved card first lets the test check that adding a second card does not
        // move the choice.
        row(confirm, R.id.card_list, "..XXXX-4242").performClick();
        confirm.findViewById(R.id.add_card).performClick();
        ShadowActivity.IntentForResult add = shadowOf(confirm).getNextStartedActivityForResult();
        // Add card is started for a result; the test builds the card screen from that intent and
        // later hands its result back.
        Activity card = open(AddPaymentActivity_.class, add.intent);
        fillCard(card, "5555 5555 5555 4444");
        card.findViewById(R.id.save_button).performClick();
        waitForDialog("Your card has been saved.");
        ok();
        assertTrue(card.isFinishing());
        shadowOf(confirm).receiveResult(add.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertTrue(shown(confirm).contains("..XXXX-4444"));
        assertEquals("the chosen card stays chosen", View.VISIBLE,
                row(confirm, R.id.card_list, "..XXXX-4242").findViewById(R.id.check_image).getVisibility());
        assertEquals(View.GONE, row(confirm, R.id.card_list, "..XXXX-4444").findViewById(R.id.check_image).getVisibility());

        confirm.findViewById(R.id.apply_promo).performClick();
        type(confirm, R.id.edit_promo, "OLDSPRING");
        confirm.findViewById(R.id.apply_button).performClick();
        // An expired coupon is refused with a dialog, leaving the price unchanged.
        waitForDialog("The coupon code OLDSPRING has expired.");
        ok();
        type(confirm, R.id.edit_promo, "WELCOME10");
        confirm.findViewById(R.id.apply_button).performClick();
        // WELCOME10 takes 10 percent off: 17.80 × 0.9 = 16.02.
        waitFor(confirm, "$ 16.02");

        // Paying with the new card; the server log records the discounted 16.02.
        row(confirm, R.id.card_list, "..XXXX-4444").performClick();
        confirm.findViewById(R.id.make_payment).performClick();
        assertTrue(waitForDialog("Transaction number: txn_").contains("Your payment was successful"));
        ok();
        Activity upcoming = next(confirm);
        // The upcoming classes screen is opened with isBack set.
        assertTrue(upcoming.getIntent().getBooleanExtra("isBack", false));
        waitFor(upcoming, "Boxing Bootcamp (Boxing)");
        assertTrue(server.log().stream().anyMatch(l -> l.contains("paid $16.02 for Boxing Bootcamp")));
    }

    /** J14: a coupon that takes the whole price off lets a participant with no saved card pay. */
    @Test
    public void payForAFreeBookingWithoutACard() {
        // A coupon seeded at 100 percent brings the total to zero.
        server.setSeedValue("coupons", "[{\"code\": \"ONUS\", \"percent\": 100, \"active\": true}]");
        ActivityController<ClassDetailActivity_> detail = openClass(signIn(PAUL, PAUL_PW), "Boxing Bootcamp");
        detail.get().findViewById(R.id.book_now_button).performClick();
        waitUntil("the payment screen", () -> shadowOf(detail.get()).peekNextStartedActivity() != null);
        Activity confirm = next(detail.get());
        // Waits for the payment screen's requests to settle before applying the coupon.
        waitForReplies();
        confirm.findViewById(R.id.apply_promo).performClick();
        type(confirm, R.id.edit_promo, "ONUS");
        confirm.findViewById(R.id.apply_button).performClick();
        waitFor(confirm, "$ 0.00");
        // With a zero total the pay button shows, even though the test saved no card first.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.make_payment).getVisibility());
        confirm.findViewById(R.id.make_payment).performClick();
        assertTrue(waitForDialog("Transaction number: txn_").contains("Your payment was successful"));
        assertTrue(server.log().stream().anyMatch(l -> l.contains("paid $0.00 for Boxing Bootcamp")));
    }

    /** J17: from a private class's motivator: the empty-message check, then the message reaches her inbox. */
    @Test
    public void messageMotivatorOfPrivateClass() {
        HomeActivity home = signIn(PAUL, PAUL_PW);
        // A private session is reached by type, then schedule, then class, then the instructor's
        // profile.
        home.findViewById(R.id.search_private_session).performClick();
        Activity types = next(home);
        waitFor(types, "HIIT");
        row(types, R.id.class_type_list, "HIIT").performClick();
        Activity schedule = next(types);
        waitFor(schedule, "Private Coaching");
        row(schedule, R.id.class_list, "Private Coaching").performClick();
        Activity detail = next(schedule);
        waitFor(detail, "Maya Stone");
        detail.findViewById(R.id.instructor_name).performClick();
        Activity motivator = next(detail);
        waitFor(motivator, "motivator@dorretra.test");
        motivator.findViewById(R.id.msg_button).performClick();
        Activity message = next(motivator);
        message.findViewById(R.id.message_send_button).performClick();
        // An empty send is refused with a crouton, not a dialog.
        assertEquals("Enter your message content.", crouton(message));
        type(message, R.id.edit_msg, "Could we meet on Saturday?");
        message.findViewById(R.id.message_send_button).performClick();
        assertTrue(waitForDialog("Your message has been sent to Maya Stone.").contains("Congratulations!"));
        ok();
        // After the success dialog, the message screen finishes.
        assertTrue(message.isFinishing());
        // User 1's inbox now holds the thread, and its first entry carries the text and the
        // sender's name.
        JsonObject inbox = call("Service/GetMessageList", "user_id", "1").getAsJsonArray("datauser").get(0).getAsJsonObject();
        assertEquals("Could we meet on Saturday?", inbox.get("message_text").getAsString());
        assertEquals("Paul Reed", inbox.get("thread_user_full_name").getAsString());
    }

    /** J19: the upcoming bookings, filtered by date; a booking opens its class and shares its link. */
    @Test
    public void upcomingClasses() {
        // Two bookings, two and eight days ahead, so a date filter can tell them apart.
        book("2", BOXING, inDays(2));
        book("2", YOGA, inDays(8));
        Activity upcoming = fromParticipantSection(R.id.signup_classes_layout);
        waitFor(upcoming, "Sunrise Yoga (Yoga)");
        assertTrue(shown(upcoming).contains("Boxing Bootcamp (Boxing)"));
        upcoming.findViewById(R.id.selectDateLayout).performClick();
        pickDate(inDays(8));
        // Filtering by the eighth day keeps only the yoga booking.
        waitUntil("the date filter", () -> !shown(upcoming).contains("Boxing Bootcamp")
                && shown(upcoming).contains("Sunrise Yoga (Yoga)"));

        // The first tap opens the row's panel; the row is looked up again to reach its detail
        // button.
        row(upcoming, R.id.my_class_list, "Sunrise Yoga").performClick();
        row(upcoming, R.id.my_class_list, "Sunrise Yoga").findViewById(R.id.detail_layout).performClick();
        Activity detail = next(upcoming);
        waitFor(detail, "Booking Date");
        // Opened from a booking, the class shows its booking date and no Book Now.
        assertFalse(shown(detail).contains("Book Now"));

        row(upcoming, R.id.my_class_list, "Sunrise Yoga").performClick();
        row(upcoming, R.id.my_class_list, "Sunrise Yoga").findViewById(R.id.share_layout).performClick();
        // Share goes through a chooser; the actual share intent is carried as its EXTRA_INTENT.
        Intent share = shadowOf(upcoming).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("share/class?class_id=" + YOGA + "&date=" + inDays(8)));
    }

    /** J20: Cancel shows the refund quote; Yes cancels, and the booking leaves the upcoming list. */
    @Test
    public void cancelBooking() {
        book("2", BOXING, inDays(2));
        Activity upcoming = fromParticipantSection(R.id.signup_classes_layout);
        waitFor(upcoming, "Boxing Bootcamp (Boxing)");
        row(upcoming, R.id.my_class_list, "Boxing Bootcamp").performClick();
        row(upcoming, R.id.my_class_list, "Boxing Bootcamp").findViewById(R.id.delete).performClick();
        // The quote offers back the full 17.80 paid for a date two days ahead.
        String quote = waitForDialog("Refund amount: $ 17.80");
        assertTrue(quote, quote.contains("you will be refunded $17.80.") && quote.contains("Do you want to cancel this class?"));
        // The first ok() confirms the cancel; a second dialog then reports the refund.
        ok();
        waitForDialog("Your booking has been cancelled and $17.80 will be refunded.");
        ok();
        waitFor(upcoming, "No Classes.");
        JsonObject history = call("Service/GetSignedupClassesHistory", "user_id", "2").getAsJsonArray("Classes").get(0).getAsJsonObject();
        // The cancelled booking appears in history with refund_status 2.
        assertEquals("2", history.get("refund_status").getAsString());
    }

    /** J21: past and cancelled bookings, their date filter, and a row's class with its booked date. */
    @Test
    public void classHistory() {
        JsonObject paid = book("2", BOXING, inDays(2));
        // A cancelled booking moves to history even though its date is still ahead.
        call("Service/Stripecancelclass", "user_id", "2", "class_booking_id", paid.getAsJsonArray("class_booking_ids").get(0).getAsString());
        Activity history = fromParticipantSection(R.id.signup_classes_history_layout);
        waitFor(history, "Boxing Bootcamp (Boxing)");
        assertTrue(shown(history).contains("Class History"));
        row(history, R.id.my_class_list, "Boxing Bootcamp").performClick();
        // A history row opens its class, showing the date that was booked.
        Activity detail = next(history);
        waitFor(detail, "Booked Date");

        history.findViewById(R.id.selectDateLayout).performClick();
        // Filtering by yesterday, a day with no bookings, empties the list.
        pickDate(inDays(-1));
        waitFor(history, "No Classes.");
        assertFalse(shown(history).contains("Boxing Bootcamp"));
    }

    /** J22: the payments made, with the transaction and amount, filtered by the payment date. */
    @Test
    public void paymentHistory() {
        String transaction = book("2", BOXING, inDays(2)).get("transaction_id").getAsString();
        Activity payments = fromParticipantSection(R.id.part_payment_history);
        waitFor(payments, transaction);
        String text = shown(payments);
        assertTrue(text, text.contains("Payment History") && text.contains("Boxing Bootcamp") && text.contains("$ 17.80"));
        payments.findViewById(R.id.selectDateLayout).performClick();
        // The filter goes by payment date: yesterday shows nothing, and today shows the payment
        // just made.
        pickDate(inDays(-1));
        waitFor(payments, "No Payment History.");
        payments.findViewById(R.id.selectDateLayout).performClick();
        pickDate(inDays(0));
        waitFor(payments, transaction);
    }
}
