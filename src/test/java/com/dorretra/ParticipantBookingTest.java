package com.dorretra;

import android.app.Activity;
import android.content.Intent;

import com.dorretra.activity.AddPaymentActivity_;
import com.dorretra.activity.ClassDetailActivity_;
import com.dorretra.activity.ConfirmPaymentActivity_;
import com.dorretra.activity.HomeActivity;
import com.dorretra.activity.SignInActivity;
import com.google.gson.JsonObject;
import com.stripe.android.Stripe;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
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
        ActivityController<ClassDetailActivity_> detail = openClass(launch(), "Boxing Bootcamp");
        detail.get().findViewById(R.id.book_now_button).performClick();
        SignInActivity signIn = next(detail.get());
        assertTrue(signIn.getIntent().getBooleanExtra("is_book", false));

        String email = "nora@dorretra.test";
        signUp(email, "participant");
        type(signIn, R.id.edit_email, email);
        type(signIn, R.id.edit_password, "secret123");
        signIn.findViewById(R.id.signIn_button).performClick();
        waitForDialog("You have signed in successfully.");
        ok();
        assertTrue(signIn.isFinishing());
        detail.pause().resume();
        detail.get().findViewById(R.id.book_now_button).performClick();
        assertTrue(waitForDialog("Please verify your registered email address.").contains("Alert!"));
        ok();

        verify(email);
        detail.get().findViewById(R.id.book_now_button).performClick();
        waitUntil("the payment screen", () -> shadowOf(detail.get()).peekNextStartedActivity() != null);
        Intent pay = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(ConfirmPaymentActivity_.class.getName(), pay.getComponent().getClassName());
        assertEquals("17.80", pay.getStringExtra("amount"));
        assertTrue(pay.getStringExtra("booking_date").startsWith(inDays(2).toString()));
    }

    /** J14: cost breakdown, a new card (declined, then approved), coupons, and paying opens the upcoming classes. */
    @Test
    public void payForABooking() {
        call("Stripeapi/SaveCards", "user_id", "2", "stripe_token", "tok_saved", "last_digits", "4242", "brand", "Visa",
                "holder_name", "Paul Reed");
        ActivityController<ClassDetailActivity_> detail = openClass(signIn(PAUL, PAUL_PW), "Boxing Bootcamp");
        detail.get().findViewById(R.id.book_now_button).performClick();
        waitUntil("the payment screen", () -> shadowOf(detail.get()).peekNextStartedActivity() != null);
        Activity confirm = next(detail.get());
        waitFor(confirm, "..XXXX-4242");
        String text = shown(confirm);
        assertTrue(text, text.contains("Booking Payment") && text.contains("$ 17.80") && !text.contains("Make Payment"));
        confirm.findViewById(R.id.cost_layout).performClick();
        text = dialogText();
        for (String s : new String[]{"Cost Breakdown", "Daily", "$ 15.00", "$ 0.75", "$ 2.05", "Total per class", "$ 17.80"})
            assertTrue(s + " in " + text, text.contains(s));
        dialog().dismiss();

        confirm.findViewById(R.id.add_card).performClick();
        ShadowActivity.IntentForResult add = shadowOf(confirm).getNextStartedActivityForResult();
        Activity card = open(AddPaymentActivity_.class, add.intent);
        fillCard(card, "5555 5555 5555 4444");
        card.findViewById(R.id.save_button).performClick();
        waitForDialog(Stripe.DECLINED);
        ok();
        Stripe.approveForTests(true);
        card.findViewById(R.id.save_button).performClick();
        waitForDialog("Your card has been saved.");
        ok();
        assertTrue(card.isFinishing());
        shadowOf(confirm).receiveResult(add.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertTrue(shown(confirm).contains("..XXXX-4444"));

        confirm.findViewById(R.id.apply_promo).performClick();
        type(confirm, R.id.edit_promo, "OLDSPRING");
        confirm.findViewById(R.id.apply_button).performClick();
        waitForDialog("The coupon code OLDSPRING has expired.");
        ok();
        type(confirm, R.id.edit_promo, "WELCOME10");
        confirm.findViewById(R.id.apply_button).performClick();
        waitFor(confirm, "$ 16.02");

        row(confirm, R.id.card_list, "..XXXX-4444").performClick();
        confirm.findViewById(R.id.make_payment).performClick();
        assertTrue(waitForDialog("Transaction number: txn_").contains("Your payment was successful"));
        ok();
        Activity upcoming = next(confirm);
        assertTrue(upcoming.getIntent().getBooleanExtra("isBack", false));
        waitFor(upcoming, "Boxing Bootcamp (Boxing)");
        assertTrue(server.log().stream().anyMatch(l -> l.contains("paid $16.02 for Boxing Bootcamp")));
    }

    private static void fillCard(Activity card, String number) {
        type(card, R.id.edit_card_holder, "Paul Reed");
        type(card, R.id.edit_card_number, number);
        type(card, R.id.expire_month, "12");
        type(card, R.id.expire_year, "2030");
        type(card, R.id.edit_cvv_num, "123");
        type(card, R.id.edit_zip_code, "M5A 1S2");
    }
}
