/*
 * Drives the app's guest flows end to end under Robolectric. Each test opens screens from the
 * launcher or Home, clicks views by id, and asserts on text gathered from whole windows, dialogs
 * and lists. The inherited server supplies the data. Tests set its seed values, read its log, and
 * in some cases post to it directly with call and send to create classes, bookings or certificates
 * before any screen opens. Replies arrive asynchronously, so tests wait on conditions with
 * waitUntil, waitForDialog and loaded; pick and setDate idle the main looper instead.
 * Config.BASE_URL is static state: j1 points it away from the server and then back.
 */
package com.dorretra;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorretra.activity.ClassDetailActivity;
import com.dorretra.activity.ClassScheduleActivity_;
import com.dorretra.activity.HomeActivity;
import com.dorretra.activity.HomeActivity_;
import com.dorretra.activity.SignInActivity_;
import com.dorretra.activity.signUp.SignUpFormActivity_;
import com.dorretra.beans.UserBean;
import com.dorretra.prefrences.UserPref;
import com.dorretra.utils.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

import backend.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guest jobs, one short test each, run from the launcher the way a user runs them. */
public class GuestJobsTest extends AppTestBase {

    /** J1: a failed load offers a retry; another app version blocks with the update dialog; else Home. */
    @Test
    public void j1_start() throws Exception {
        // Starting a server and stopping it at once leaves a base URL that no longer answers, so
        // the splash screen's first load fails the way it does with no connection.
        StandInServer stopped = StandInServer.start(0);
        stopped.stop();
        // BASE_URL is a static field read by the app, so the change takes effect for the splash
        // screen opened on the next line.
        Config.BASE_URL = stopped.baseUrl();
        Activity splash = openLauncher();
        Dialog error = waitForDialog();
        // The expected text lists the title, the message and both buttons in screen order, each
        // followed by a newline.
        assertEquals("Error!\nNo internet connection. Please check your connection and try again.\nExit\nOk\n", dialogText(error));

        // The URL is pointed back at the live server before Ok is tapped; otherwise the retry
        // would fail and show the same error again.
        Config.BASE_URL = server.baseUrl();
        server.setSeedValue("androidversion", "8");
        error.findViewById(R.id.ok_button).performClick();
        Dialog update = waitForDialog();
        assertEquals("Alert!\nA newer version of Dorretra is available. \nPlease Update\nExit\nUpdate\n", dialogText(update));
        update.findViewById(R.id.ok_button).performClick();
        // Tapping Update starts a view intent for the store page. getNextStartedActivity also
        // takes that intent off the shadow's queue.
        assertEquals("https://play.google.com/store/apps/details?id=com.dorretra",
                shadowOf(splash).getNextStartedActivity().getDataString());
        // While the update dialog blocks the start, no class types have been stored yet.
        assertNull(UserPref.getClassType(splash));

        server.setSeedValue("androidversion", "7");
        // With the version accepted, the full start runs and stores the class types and city names
        // that the next two asserts read.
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
        // With both fields blank, the email check reports the address as unregistered. The crouton
        // keeps earlier messages (oldest first), so each check looks only at the end.
        typeSignIn(signIn, "", "");
        assertTrue(crouton(signIn).endsWith("Email address not registered.\n"));
        typeSignIn(signIn, "participant@dorretra.test", "");
        assertTrue(crouton(signIn).endsWith("Password can't be blank.\n"));
        typeSignIn(signIn, "participant@dorretra.test", "wrong-password");
        assertEquals("Error!\nThe password is incorrect.\nOk\n", tapOk());
        // A failed sign-in leaves the stored user without an id.
        assertNull(UserPref.getUser(signIn).getUser_id());
        typeSignIn(signIn, "participant@dorretra.test", "participate123");
        assertEquals("Congratulations!\nYou have signed in successfully.\nOk\n", tapOk());
        assertEquals("2", UserPref.getUser(signIn).getUser_id());
        home = next(signIn);
        // A successful sign-in from the Account tab opens Home and finishes the sign-in screen.
        assertTrue(home instanceof HomeActivity_ && signIn.isFinishing());

        home = signOut(home);
        ClassDetailActivity detail = openClass(home, "Boxing Bootcamp");
        // Book Now while signed out opens sign-in. After success, the test only checks that
        // sign-in finishes; it does not look for a new Home.
        detail.findViewById(R.id.book_now_button).performClick();
        signIn = next(detail);
        typeSignIn(signIn, "motivator@dorretra.test", "motivate123");
        assertEquals("Congratulations!\nYou have signed in successfully.\nOk\n", tapOk());
        assertTrue(signIn.isFinishing());
        assertEquals("1", UserPref.getUser(signIn).getUser_id());
    }

    /** J3: forgot password from the sign-in screen: field messages, then the server's message and Home. */
    @Test
    public void j3_forgotPassword() {
        HomeActivity home = launch();
        home.findViewById(R.id.tab_account).performClick();
        Activity signIn = next(home);
        signIn.findViewById(R.id.getHelp_layout).performClick();
        Activity forgot = next(signIn);
        EditText email = forgot.findViewById(R.id.edit_email);
        forgot.findViewById(R.id.send_button).performClick();
        assertTrue(crouton(forgot).endsWith("Enter your registered email address.\n"));
        email.setText("participant@dorretra");
        forgot.findViewById(R.id.send_button).performClick();
        assertTrue(crouton(forgot).endsWith("Enter valid email address.\n"));
        email.setText("participant@dorretra.test");
        forgot.findViewById(R.id.send_button).performClick();
        assertEquals("Congratulations!\nA link to reset your password has been sent to participant@dorretra.test.\nOk\n", tapOk());
        assertTrue(next(forgot) instanceof HomeActivity_);
        // The server writes a "reset link:" line naming the address. The test matches only the
        // start and end of that line, because the link in between changes.
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("reset link: ") && l.endsWith("(for participant@dorretra.test)")));
    }

    /** J4: sign up (participant's form opens; motivator through all three steps and their checks), then sign in. */
    @Test
    public void j4_signUp() {
        HomeActivity home = launch();
        home.findViewById(R.id.tab_account).performClick();
        Activity signIn = next(home);
        signIn.findViewById(R.id.signUp_layout).performClick();
        Activity chooser = next(signIn);
        chooser.findViewById(R.id.participant_signup).performClick();
        // nextScreen both waits for and opens the started form. The test then returns to the same
        // chooser and taps the motivator button.
        assertTrue(shows(nextScreen(chooser, SignUpFormActivity_.class)).contains("Welcome Participant"));
        chooser.findViewById(R.id.motivator_signup).performClick();
        Activity form = nextScreen(chooser, SignUpFormActivity_.class);
        assertTrue(shows(form).contains("Welcome Motivator"));

        // Each sign-up step is a fragment that appears after the previous step passes its checks.
        // So each step view is looked up again, not kept.
        View step = step(form, R.id.first_step_layout);
        type(step, R.id.edit_first_name, "Nora");
        type(step, R.id.edit_last_name, "Lake");
        type(step, R.id.edit_email, "nora@dorretra.test");
        type(step, R.id.edit_password, "secret1");
        // A confirm password that differs stops the first step with the mismatch message, and the
        // form stays on step one.
        type(step, R.id.edit_confirm_pass, "secret2");
        step.findViewById(R.id.next_button).performClick();
        assertTrue(crouton(form).endsWith("Passwords don't match.\n"));
        type(step, R.id.edit_confirm_pass, "secret1");
        step.findViewById(R.id.next_button).performClick();

        step = step(form, R.id.second_step_layout);
        type(step, R.id.edit_phone_number, "416 555 0199");
        pick(step.findViewById(R.id.gender_spinner), 2);
        // Day 15 of January, 17 years before this year, is always under 18 years ago. The age is
        // 16 or 17 depending on today's date, so the 18+ check refuses it.
        Calendar minor = Calendar.getInstance();
        minor.add(Calendar.YEAR, -17);
        setDate(step, minor.get(Calendar.YEAR), 0, 15);
        step.findViewById(R.id.next_button).performClick();
        assertTrue(crouton(form).endsWith("You must be 18+ years to register.\n"));
        // Months count from 0, so month 4 is May. That is why the field shows 1990-05-05.
        setDate(step, 1990, 4, 5);
        assertTrue(screenText(step).contains("1990-05-05"));
        step.findViewById(R.id.next_button).performClick();

        step = step(form, R.id.third_step_layout);
        // The third step shows the waiver text. j26 expects the same sentence on the waiver page.
        assertTrue(screenText(step).contains("I take part in classes at my own risk."));
        type(step, R.id.edit_address, "1 Main St");
        pick(step.findViewById(R.id.city_spinner), 1);
        assertEquals("Ontario", ((TextView) step.findViewById(R.id.edit_street)).getText().toString());
        type(step, R.id.edit_postal_code, "K1A 0B1");
        step.findViewById(R.id.waiver_condition).performClick();
        step.findViewById(R.id.submit_button).performClick();
        assertTrue(crouton(form).endsWith("Please accept the terms and conditions.\n"));
        step.findViewById(R.id.terms_service).performClick();
        step.findViewById(R.id.submit_button).performClick();
        assertEquals("Congratulations!\nYour account has been created. Please verify your email address with the link we sent you.\nOk\n", tapOk());
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("verify link: ") && l.endsWith("(for nora@dorretra.test)")));

        // After Ok the form opens Home. The test signs out there so the new account can be signed
        // in from scratch.
        home = signOut(next(form));
        home.findViewById(R.id.tab_account).performClick();
        signIn = next(home);
        typeSignIn(signIn, "nora@dorretra.test", "secret1");
        assertEquals("Congratulations!\nYou have signed in successfully.\nOk\n", tapOk());
        UserBean user = UserPref.getUser(signIn);
        // The stored user echoes all three steps: the motivator type from the chooser, the name,
        // Ottawa from city entry 1, the birth date, Female from gender entry 2, and the phone.
        assertEquals("motivator Nora Lake Ottawa 1990-05-05 Female 416 555 0199", user.getType() + " " + user.getFull_name()
                + " " + user.getCity() + " " + user.getDob() + " " + user.getGender() + " " + user.getPhoneNo());
    }

    /** J11: class types and private sessions from Home, the search filter, and a row opening its schedule. */
    @Test
    public void j11_browseClassTypes() {
        HomeActivity home = launch();
        home.findViewById(R.id.search_class_type).performClick();
        Activity types = next(home);
        RecyclerView list = types.findViewById(R.id.class_type_list);
        // Every screen's text starts with its toolbar: "Back", then the title.
        assertTrue(shows(types).startsWith("Back\nClasses\n"));
        assertEquals("Yoga\nBoxing\nHIIT\nRunning\nRYU\nCorporate\n", rows(list));
        EditText search = types.findViewById(R.id.search_edit);
        search.setText("zzz");
        // Every row text contains "", so row(list, "") is null only when the list has no rows.
        assertTrue(shows(types).contains("No result found!") && row(list, "") == null);
        // "BOX" matches "Boxing", so the filter ignores case.
        search.setText("BOX");
        assertEquals("Boxing\n", rows(list));
        assertFalse(shows(types).contains("No result found!"));
        row(list, "Boxing").performClick();
        Activity schedule = next(types);
        assertTrue(shows(schedule).startsWith("Back\nBoxing\n"));

        // Private sessions reuse the class types screen under another title. Opening a type then
        // shows only private classes.
        home.findViewById(R.id.search_private_session).performClick();
        types = next(home);
        assertTrue(shows(types).startsWith("Back\nPrivate Classes\n"));
        row(types.findViewById(R.id.class_type_list), "HIIT").performClick();
        schedule = next(types);
        RecyclerView classes = schedule.findViewById(R.id.class_list);
        waitUntil("the private HIIT classes", () -> row(classes, "Private Coaching") != null);
        assertTrue(shows(schedule).startsWith("Back\nHIIT\n") && schedule.findViewById(R.id.private_text).isShown());
        // The child count is reliable here because row() has just laid the list out at full
        // height.
        assertEquals(1, classes.getChildCount());
    }

    /** J12: the schedule by city and week: the arrows move the window, the city spinner filters, a row opens the class. */
    @Test
    public void j12_classSchedule() {
        HomeActivity home = launch();
        home.findViewById(R.id.search_class_schedule).performClick();
        Activity schedule = next(home);
        RecyclerView list = schedule.findViewById(R.id.class_list);
        Spinner city = schedule.findViewById(R.id.city_spinner);
        loaded(schedule);
        assertTrue(shows(schedule).startsWith("Back\nClass Schedule\n"));
        assertEquals("Toronto " + window(0), shown(city) + " " + window(schedule));
        // Each class row shows "By :" once, so its count is the row count: 6 rows this week, 5 of
        // them Boxing Bootcamp.
        assertEquals(6, countOf(rows(list), "By :"));
        assertEquals(5, countOf(rows(list), "Boxing Bootcamp"));
        // The back arrow on this week leaves the window unchanged. The schedule never starts
        // before today.
        schedule.findViewById(R.id.back_arrow).performClick();
        assertEquals(window(0), window(schedule));
        // The forward arrow moves the window by 7 days. window(7) starts a week from today.
        schedule.findViewById(R.id.forward_arrow).performClick();
        loaded(schedule);
        assertEquals(window(7), window(schedule));
        assertEquals("Sunrise Yoga", firstLine(rows(list)));
        assertEquals(1, countOf(rows(list), "By :"));

        pick(city, 1);
        loaded(schedule);
        assertEquals("Ottawa " + window(0), shown(city) + " " + window(schedule));
        assertTrue(shows(schedule).contains("No classes for these dates."));
        schedule.findViewById(R.id.forward_arrow).performClick();
        loaded(schedule);
        assertEquals("Ottawa " + window(7), shown(city) + " " + window(schedule));
        assertTrue(shows(schedule).contains("No classes for these dates."));
        schedule.findViewById(R.id.back_arrow).performClick();
        loaded(schedule);
        assertEquals("Ottawa " + window(0), shown(city) + " " + window(schedule));

        // Toronto again, back in this week's window, where Sunrise Yoga has a row.
        pick(city, 0);
        loaded(schedule);
        row(list, "Sunrise Yoga").performClick();
        Activity detail = next(schedule);
        waitUntil("the class detail", () -> detail.findViewById(R.id.main_layout).isShown());
        assertTrue(shows(detail).startsWith("Back\nSunrise Yoga\n"));
    }

    /** J12: a refused location is not asked for again on each return; refresh goes back to this week. */
    @Test
    public void j12_scheduleAsksForTheLocationOnceAndRefreshesThisWeek() {
        HomeActivity home = launch();
        home.findViewById(R.id.search_class_schedule).performClick();
        // The activity is built from the started intent through a controller, so the test can
        // pause and resume it.
        ActivityController<ClassScheduleActivity_> controller = Robolectric.buildActivity(ClassScheduleActivity_.class,
                shadowOf(home).getNextStartedActivity()).setup();
        Activity schedule = controller.get();
        loaded(schedule);
        ShadowActivity.PermissionsRequest asked = shadowOf(schedule).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        controller.pause().resume();
        // The same request object after pause and resume means no new permission request was made.
        // A new request would replace the last one.
        assertSame(asked, shadowOf(schedule).getLastRequestedPermission());

        schedule.findViewById(R.id.forward_arrow).performClick();
        loaded(schedule);
        assertEquals(window(7), window(schedule));
        ((Toolbar) schedule.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.menuRefresh).getActionView().performClick();
        loaded(schedule);
        assertEquals(window(0), window(schedule));
    }

    /** J13 (view): a class's dates, time, fees and cost breakdown; a full date (here the middle one) shows the full notice. */
    @Test
    public void j13_classDetail() throws Exception {
        // User 1 creates a daily class from day 2 to day 4 with at most 1 participant. The reply's
        // class_id is used for the booking.
        String classId = call("Service/AddEditclass", "user_id", "1", "class_name", "Dawn Stretch", "class_type", "Yoga",
                "group_type", "Small Group", "class_participant", "1", "class_cost", "0", "reoccur_value", "daily",
                "class_date", day(2), "class_end_date", day(4), "class_time_start", "06:00:00", "class_time_end", "06:45:00",
                "class_city", "Toronto", "class_address", "1 Front St", "class_location", "", "class_discription", "Slow stretch.")
                .getString("class_id");
        // Participant 2 books day 3. That fills the one place on that date only.
        call("Service/MakePayment", "user_id", "2", "class_id", classId, "booking_date", day(3), "amount", "0.00");

        HomeActivity home = signIn("participant@dorretra.test", "participate123");
        ClassDetailActivity detail = openClass(home, "Boxing Bootcamp");
        assertEquals("Back\nBoxing Bootcamp\nMotivator\nMaya Stone\nDate\n" + shownDate(2) + "\nTime\n18:00 - 19:00\n"
                + "Address\n55 Bathurst St\nCategory\nBoxing\nFee per class\n$ 15.00\nRun by\nMaya Stone\nEnd date\n"
                + shownDate(6) + "\nFrequency\ndaily\n"
                + "Class type / Max participants\nSmall Group / 2\nDescription\nPads, footwork and conditioning. Gloves provided.\n"
                + "Book Now\n", shows(detail));
        detail.findViewById(R.id.cost_layout_2).performClick();
        // Daily from day 2 to day 6 gives 5 classes. The total per class is the sum of the three
        // lines: 15.00 + 0.75 + 2.05 = 17.80.
        assertEquals("Cost Breakdown\nFrequency\nDaily\nNumber of classes\n5\nClass cost\n$ 15.00\nParticipant fees\n$ 0.75\n"
                + "Government tax\n$ 2.05\nTotal per class\n$ 17.80\nOK\n", dialogText(waitForDialog()));

        // The extra text picks the row for a given date, because row() needs every text. Day 3 is
        // booked full; day 2 is not.
        String full = shows(openClass(home, "Dawn Stretch", shownDate(3)));
        assertTrue(full.endsWith("\nThis class is full for the selected date.\n") && !full.contains("Book Now"));
        String free = shows(openClass(home, "Dawn Stretch", shownDate(2)));
        assertTrue(free.endsWith("\nSlow stretch.\nBook Now\n") && !free.contains("full"));
    }

    /** J15: a motivator's profile from a class (photo, rating, about) and their certificates, view only. */
    @Test
    public void j15_motivatorProfile() throws Exception {
        String b = "--cert\r\nContent-Disposition: form-data; name=";
        // The certificate is uploaded for user 1 before the profile opens, so the Certificates
        // list has a row for it.
        send("Service/UploadCertificate", "multipart/form-data; boundary=cert", b + "\"user_id\"\r\n\r\n1\r\n" + b
                + "\"file\"; filename=\"First-Aid.pdf\"\r\n\r\n%PDF-1.4 first aid\r\n--cert--\r\n");
        Activity profile = openMotivator();
        assertEquals("Back\nMaya Stone\nMaya Stone\nEmail\nmotivator@dorretra.test\nAbout\n"
                + "Certified yoga and boxing coach, ten years of group classes.\nAddress\n12 King St W\nCertificates\nReviews\n", shows(profile));
        assertEquals(4.5f, ((RatingBar) profile.findViewById(R.id.ratingBar)).getRating(), 0f);
        ImageView photo = profile.findViewById(R.id.user_image);
        // The photo loads asynchronously. A BitmapDrawable shows that the loaded image has
        // replaced the initial drawable.
        waitUntil("the photo", () -> photo.getDrawable() instanceof BitmapDrawable);
        // getCreatedFromResId shows which drawable resource the verified badge was made from.
        assertEquals(R.drawable.ic_verified, shadowOf(((ImageView) profile.findViewById(R.id.user_verified)).getDrawable()).getCreatedFromResId());

        profile.findViewById(R.id.certi_button).performClick();
        Activity certificates = next(profile);
        RecyclerView list = certificates.findViewById(R.id.my_certificate_list);
        waitUntil("the certificates", () -> row(list, "First-Aid.pdf") != null);
        assertEquals("Back\nCertificates\nFirst-Aid.pdf\n", shows(certificates));
        row(list, "First-Aid.pdf").performClick();
        // Tapping a certificate row adds a Download entry to that row.
        assertEquals("First-Aid.pdf\nDownload\n", rows(list));
    }

    /** J16: a motivator's reviews, newest first, from their profile. */
    @Test
    public void j16_reviews() {
        Activity profile = openMotivator();
        profile.findViewById(R.id.review_button).performClick();
        Activity reviews = next(profile);
        RecyclerView list = reviews.findViewById(R.id.my_review);
        waitUntil("the reviews", () -> row(list, "Paul Reed") != null);
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
        // Newest first: the review from 6 days ago comes before the one from 20 days ago. Dates
        // are shown as day, short month and year.
        assertEquals("Paul Reed\n" + LocalDate.now().minusDays(6).format(shown) + "\nGreat energy and clear instructions.\n"
                + "Paul Reed\n" + LocalDate.now().minusDays(20).format(shown) + "\nGood workout, started a bit late.\n", rows(list));
        assertEquals(5f, ((RatingBar) list.getChildAt(0).findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals(4f, ((RatingBar) list.getChildAt(1).findViewById(R.id.ratingBar)).getRating(), 0f);
    }

    /** J25: contact us from the Help tab: the contact details and links, the field messages, a sent message. */
    @Test
    public void j25_contactUs() {
        server.setSeedValue("contact", "{\"contact_email\": \"support@dorretra.test\", \"contact_contact_no\": \"+1 416 555 0100\", "
                + "\"facebook_link\": \"\", \"instagram_link\": \"https://www.instagram.com/dorretra\"}");
        HomeActivity home = launch();
        home.findViewById(R.id.tab_help).performClick();
        Activity help = next(home);
        help.findViewById(R.id.contact_layout).performClick();
        Activity contact = next(help);
        waitUntil("the contact details", () -> contact.findViewById(R.id.main_layout).isShown());
        assertTrue(shows(contact).contains("Email\nsupport@dorretra.test\nPhone\n+1 416 555 0100\n"));
        contact.findViewById(R.id.instagram).performClick();
        assertEquals("https://www.instagram.com/dorretra", shadowOf(contact).getNextStartedActivity().getDataString());
        // With activity checking on, startActivity throws if no activity resolves the intent. So
        // an unusable intent from the empty Facebook link would fail the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        contact.findViewById(R.id.facebook).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertFalse("an empty link opens nothing", contact.isFinishing());

        String[] messages = {"Enter your full name.", "Enter your email address.", "Enter your phone number.", "Enter your message content."};
        int[] fields = {R.id.edit_full_name, R.id.edit_email_address, R.id.edit_contact_number, R.id.edit_msg};
        String[] values = {"Ann Guest", "ann@example.com", "416 555 0123", "Do you run classes in Ottawa?"};
        // On each pass, field i and the fields after it are still blank. Saving reports field i's
        // message, and only then is field i filled. For example, pass 0 expects "Enter your full
        // name.".
        for (int i = 0; i < fields.length; i++) {
            contact.findViewById(R.id.save_button).performClick();
            assertTrue(crouton(contact).endsWith(messages[i] + "\n"));
            type(contact.getWindow().getDecorView(), fields[i], values[i]);
        }
        contact.findViewById(R.id.save_button).performClick();
        assertEquals("Congratulations!\nThank you for contacting us. We will reply soon.\nOk\n", tapOk());
        assertTrue(contact.isFinishing());
        // The server logs the sender's address and the message, which confirms the form's values
        // reached it.
        assertTrue(server.log().contains("contact form from ann@example.com: Do you run classes in Ottawa?"));
    }

    /** J26: the About tab's page, then from the Help tab the waiver, terms and privacy pages. */
    @Test
    public void j26_infoPages() throws Exception {
        HomeActivity home = launch();
        home.findViewById(R.id.tab_about).performClick();
        Activity about = next(home);
        assertTrue(shows(about).startsWith("Back\nAbout Us\n"));
        // page() reads the loaded URL from the server, because the shadow WebView does not render
        // the page.
        assertTrue(page(about).contains("<h2>About Dorretra</h2>"));
        about.findViewById(R.id.tab_help).performClick();
        Activity help = next(about);
        int[] links = {R.id.waiver_layout, R.id.terms_service, R.id.policy_layout};
        String[] titles = {"Waiver and Liability", "Terms and Conditions", "Privacy Policy"};
        String[] texts = {"I take part in classes at my own risk.", "<h2>Terms and Conditions</h2>", "<h2>Privacy Policy</h2>"};
        // The three links, titles and texts are parallel arrays. Each pass opens a page from the
        // same Help screen.
        for (int i = 0; i < links.length; i++) {
            help.findViewById(links[i]).performClick();
            Activity web = next(help);
            assertTrue(shows(web).startsWith("Back\n" + titles[i] + "\n"));
            assertTrue(page(web).contains(texts[i]));
        }
    }

    /** Opens the manifest's launcher screen (Splash), as the system does, without waiting for Home. */
    private Activity openLauncher() throws ClassNotFoundException {
        // The launcher is found through the package manager, as the system finds it, instead of
        // naming the splash class.
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first matching launcher activity is used. get(0) throws if the manifest declares
        // none.
        String screen = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        // Class.forName turns the declared name into a class so the base class's open can build
        // that activity.
        return open(Class.forName(screen).asSubclass(Activity.class), launcher.setClassName(app, screen));
    }

    /**
     * Both fields are set before each tap, so passing "" tests the blank-field checks.
     */
    private void typeSignIn(Activity signIn, String email, String password) {
        ((EditText) signIn.findViewById(R.id.edit_email)).setText(email);
        ((EditText) signIn.findViewById(R.id.edit_password)).setText(password);
        signIn.findViewById(R.id.signIn_button).performClick();
    }

    /** Home → Class Schedule (this week, Toronto) → the named class's row → its detail screen. */
    private ClassDetailActivity openClass(Activity home, String... rowTexts) {
        // rowTexts must hold at least one text. The first names the class, and any others, such as
        // a date, narrow the match.
        home.findViewById(R.id.search_class_schedule).performClick();
        Activity schedule = next(home);
        RecyclerView list = schedule.findViewById(R.id.class_list);
        waitUntil(rowTexts[0] + " in the schedule", () -> row(list, rowTexts) != null);
        row(list, rowTexts).performClick();
        ClassDetailActivity detail = next(schedule);
        waitUntil("the class detail", () -> detail.findViewById(R.id.main_layout).isShown());
        return detail;
    }

    /** Launcher → Class Schedule → Sunrise Yoga → its motivator's profile, loaded. */
    private Activity openMotivator() {
        // The motivator's name on the detail screen is the link to their profile.
        ClassDetailActivity detail = openClass(launch(), "Sunrise Yoga");
        detail.findViewById(R.id.instructor_name_2).performClick();
        Activity profile = next(detail);
        waitUntil("the profile", () -> profile.findViewById(R.id.main_layout).isShown());
        return profile;
    }

    /** Waits until {@code from} has started the given screen, then opens it. */
    private <T extends Activity> T nextScreen(Activity from, Class<T> screen) {
        // peekNextStartedActivity leaves the intent queued for next to take. Only the head of the
        // queue is compared, so an older started screen of another class keeps the condition
        // false.
        waitUntil(screen.getSimpleName() + " to be started", () -> shadowOf(from).peekNextStartedActivity() != null
                && screen.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return next(from);
    }

    /** The sign-up step now shown in the form, once its fragment is in. */
    private View step(Activity form, int stepId) {
        // The step view is null until the fragment is added, so the test waits for it before
        // looking it up again.
        waitUntil("sign-up step", () -> form.findViewById(stepId) != null);
        return form.findViewById(stepId);
    }

    /** Waits until the schedule's requests have been answered (a first city pick may send one more). */
    private void loaded(Activity schedule) {
        waitForReplies();
        // Waiting for the replies alone is not enough. The screen is loaded only once the progress
        // view hides and the main layout shows.
        waitUntil("the schedule to load", () -> !schedule.findViewById(R.id.progress).isShown()
                && schedule.findViewById(R.id.main_layout).isShown());
    }

    /** Account tab → Profile → Sign out; returns the Home it opens. */
    private HomeActivity signOut(HomeActivity home) {
        home.findViewById(R.id.tab_account).performClick();
        Activity profile = next(home);
        profile.findViewById(R.id.logout_layout).performClick();
        // Sign out opens a new Home, which the caller keeps in place of the old one.
        return next(profile);
    }

    /** Every text the screen shows. */
    private static String shows(Activity screen) {
        return screenText(screen.getWindow().getDecorView());
    }

    /** The texts of all rows of a list, laid out as on a tall screen. */
    private static String rows(RecyclerView list) {
        // A RecyclerView creates child views only for rows that fit its laid-out size. Measuring
        // 1080 by 6000 pixels exactly leaves room for every row in these lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return screenText(list);
    }

    /** The first row of a list that shows all the given texts, laid out as on a tall screen; null if none. */
    private static View row(RecyclerView list, String... texts) {
        // rows() is called here only for its layout, so that all rows exist as children.
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            String row = screenText(list.getChildAt(i));
            // allMatch over no texts is true, so calling row with no texts returns the first row,
            // if there is one.
            if (Arrays.stream(texts).allMatch(row::contains)) return list.getChildAt(i);
        }
        return null;
    }

    /** The messages the screen's crouton bar shows, oldest first. */
    static String crouton(Activity screen) {
        return screenText(screen.findViewById(R.id.error_check_layout));
    }

    private static String shown(Spinner spinner) {
        // trim removes the newline that screenText puts after the spinner's selected text.
        return screenText(spinner.getSelectedView()).trim();
    }

    /** The date window as the schedule labels it, starting n days from today. */
    private static String window(int n) {
        // The label uses the default locale, matching what the app shows. With n = 0 the window
        // runs from today to 7 days later, for example "03 Mar - 10 Mar".
        SimpleDateFormat label = new SimpleDateFormat("dd MMM", Locale.getDefault());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, n);
        String from = label.format(day.getTime());
        day.add(Calendar.DATE, 7);
        return from + " - " + label.format(day.getTime());
    }

    /**
     * The schedule shows the window in its date_range text, in the same form that window(int)
     * builds.
     */
    private static String window(Activity schedule) {
        return ((TextView) schedule.findViewById(R.id.date_range)).getText().toString();
    }

    private static int countOf(String text, String part) {
        // Pattern.quote matches the part literally. The -1 limit keeps trailing empty pieces, so
        // the count holds even at the end: "aXbX" split on "X" gives 3 pieces, which is 2 matches.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private static String firstLine(String text) {
        // The text must contain a newline, or substring gets -1 and throws. rows() ends every text
        // with one.
        return text.substring(0, text.indexOf('\n'));
    }

    /** The page the screen's web view loaded, once it has, as the server serves it. */
    private String page(Activity screen) throws Exception {
        WebView web = screen.findViewById(R.id.text_content);
        waitUntil("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // The URL must be on the test server. The page is then fetched directly, because the
        // shadow WebView only records the URL it was asked to load.
        URL url = new URL(shadowOf(web).getLastLoadedUrl());
        assertTrue(url.toString().startsWith(server.baseUrl()));
        return new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The dialog on screen, once one shows. */
    private Dialog waitForDialog() {
        // ShadowDialog keeps only the latest dialog created. So a caller must have just caused the
        // dialog it expects, or an earlier one still showing would be returned.
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog, taps its OK and returns what it said. */
    private String tapOk() {
        Dialog dialog = waitForDialog();
        // The text is read before the click, because Ok may dismiss the dialog and finish its
        // screen.
        String text = dialogText(dialog);
        dialog.findViewById(R.id.ok_button).performClick();
        return text;
    }

    private static String dialogText(Dialog dialog) {
        // A dialog's text is gathered from its own window, not from the activity's window.
        return screenText(dialog.getWindow().getDecorView());
    }

    /**
     * Only EditText fields work here: the cast fails on any other view.
     */
    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    /** Picks a spinner entry and lets the spinner report it, as after a tap. */
    private static void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Running the main looper for 100 ms delivers the spinner's selection callback, as a real
        // tap would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the date of birth picker and sets a date (month from 0). */
    private void setDate(View step, int year, int month, int day) {
        step.findViewById(R.id.dob_layout).performClick();
        // Tapping the date field must open a DatePickerDialog, or the cast fails.
        DatePickerDialog picker = (DatePickerDialog) waitForDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date-set callback posted by the positive button, so the field shows the
        // date before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends one request to the stand-in server, as another user's app would, and returns its reply. */
    private JSONObject call(String path, String... keysAndValues) throws Exception {
        JSONObject body = new JSONObject();
        // Arguments alternate key, value. An odd count throws when i + 1 runs past the end, and a
        // repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) body.put(keysAndValues[i], keysAndValues[i + 1]);
        return send(path, "application/json", body.toString());
    }

    private JSONObject send(String path, String contentType, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Turning on output and writing a body makes HttpURLConnection send a POST.
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", contentType);
        http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws on an HTTP error status, so only a successful reply is parsed.
        JSONObject reply = new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // The server signals success with status 1. The whole reply is the failure message, so a
        // refusal shows its reason.
        assertEquals(reply.toString(), 1, reply.getInt("status"));
        return reply;
    }

    /** A day n days from today as the server and the app send it. */
    private static String day(int n) {
        // LocalDate's toString gives the ISO year-month-day form that the class requests use.
        return LocalDate.now().plusDays(n).toString();
    }

    /** A day n days from today as the app shows it. */
    private static String shownDate(int n) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, n);
        // The pattern uses the default locale's short month name between the day and the year, as
        // on the class detail screen.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(day.getTime());
    }
}
