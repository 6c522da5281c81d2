/*
 * Drives motivator tasks through the real screens under Robolectric, starting from the profile
 * screen: the class list, adding, editing and deleting classes, the dates and participants of a
 * class, cancelling a date, messaging, history, earnings, the payout account and certificates.
 * Each test follows a chain in which a tap starts an activity and next() takes it; the loaded rows
 * are then searched by text. The tests check both what the screen shows and what the server now
 * holds, through heldClass, post and inboxOf. participantBooks adds a booking before a screen
 * opens, so the counts, locks and refunds seen later follow from it. The private helpers at the
 * end drive the certificate upload dialog.
 */
package com.dorretra;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorretra.activity.AddParticipantActivity;
import com.dorretra.activity.ClassHistoryActivity;
import com.dorretra.activity.ClassParticipantsActivity;
import com.dorretra.activity.EditProfileActivity_;
import com.dorretra.activity.MessageActivity;
import com.dorretra.activity.ParticipantDetailActivity;
import com.dorretra.activity.PaymentHistoryActivity;
import com.dorretra.activity.ProfileActivity;
import com.dorretra.activity.motivator.PaymentDetailActivity;
import com.dorretra.activity.motivator.UploadCertificateActivity;
import com.dorretra.activity.motivator.PaymentDetailActivity_;
import com.dorretra.activity.motivator.AddClassActivity;
import com.dorretra.activity.motivator.MClassesActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a motivator job (J27-J33, J10), each from where the app starts it. */
public class MotivatorJobsTest extends MotivatorSteps {

    @Test
    public void j28_myClassesListsTheMotivatorsUpcomingClasses() {
        ProfileActivity profile = profile(MOTIVATOR, MOTIVATOR_PW);
        MClassesActivity classes = motivatorEntry(profile, R.id.my_classes_layout);
        List<View> rows = loadedRows(classes, R.id.my_class_list);
        // Three upcoming classes are listed; the past class asserted absent below appears only in
        // history.
        assertEquals(3, rows.size());
        LocalDate today = LocalDate.now();
        // A repeating class row shows its time span, its first date tomorrow, its last date 29
        // days out and its participant count. The exact string fixes both the field order and the
        // line breaks.
        assertEquals("Sunrise Yoga\n07:00 - 08:00\n" + shown(today.plusDays(1)) + "\n- " + shown(today.plusDays(29)) + "\n0 Participants\n",
                screenText(row(rows, "Sunrise Yoga")));
        // A private class shows "Private" in place of times and dates.
        assertEquals("Private Coaching\nPrivate\n0 Participants\n", screenText(row(rows, "Private Coaching")));
        assertFalse(screenText(classes.findViewById(R.id.my_class_list)).contains("Lakeshore Run"));
    }

    @Test
    public void j28_addARepeatingGroupClass() {
        MClassesActivity classes = motivatorEntry(profile(MOTIVATOR, MOTIVATOR_PW), R.id.my_classes_layout);
        // Waiting for the list before tapping add lets the returned result refresh a loaded list.
        loadedRows(classes, R.id.my_class_list);
        classes.findViewById(R.id.add_classes).performClick();
        AddClassActivity add = next(classes);
        type(add, R.id.edit_class_name, "Evening HIIT");
        select(add, R.id.class_category_spinner, "HIIT");
        select(add, R.id.class_type_spinner, "Large Group");
        select(add, R.id.class_frequency_spinner, "Weekly");
        select(add, R.id.city_spinner, "Ottawa");
        type(add, R.id.edit_class_address, "1 Rideau St");
        // The class starts 10 days out and ends two weeks after that.
        LocalDate start = LocalDate.now().plusDays(10);
        pickDate(add, R.id.class_date, start);
        pickDate(add, R.id.class_end_date, start.plusWeeks(2));
        pickTime(add, R.id.class_start_time, 18, 30);
        pickTime(add, R.id.class_end_time, 19, 15);
        type(add, R.id.edit_cost, "12");
        type(add, R.id.edit_part_number, "25");
        type(add, R.id.edit_description, "Intervals after work.");
        add.findViewById(R.id.add_class_button).performClick();

        assertEquals("Congratulations!\nYour class has been added.\nOk\n", dialogText());
        // The success dialog is dismissed before returnResult hands the add screen's result back
        // to the list.
        clickDialog(R.id.ok_button);
        returnResult(classes, add);
        String row = screenText(row(rows(classes.findViewById(R.id.my_class_list)), "Evening HIIT"));
        assertTrue(row, row.contains("18:30 - 19:15") && row.contains("0 Participants"));
        JSONObject held = heldClass("Evening HIIT");
        // The class is stored with the frequency in lowercase and the cost as "12.00". The first
        // 10 characters of class_datetime are the start date.
        assertEquals("HIIT|Large Group|weekly|Ottawa|12.00|25|" + start + "|" + start.plusWeeks(2),
                String.join("|", held.optString("class_type"), held.optString("group_type"), held.optString("reoccur_value"),
                        held.optString("class_city"), held.optString("class_cost"), held.optString("class_participant"),
                        held.optString("class_datetime").substring(0, 10), held.optString("class_end_date")));
    }

    @Test
    public void j28_editAClassWithSignUpsKeepsItsScheduleLocked() {
        // The booking gives the class a sign-up, and a sign-up is what locks its schedule.
        participantBooks(BOXING, LocalDate.now().plusDays(2));
        MClassesActivity classes = motivatorEntry(profile(MOTIVATOR, MOTIVATOR_PW), R.id.my_classes_layout);
        View boxing = row(loadedRows(classes, R.id.my_class_list), "Boxing Bootcamp");
        assertTrue(screenText(boxing).contains("1 Participants"));
        boxing.performClick();
        // The row is looked up again after the tap rather than reusing the earlier view.
        boxing = row(rows(classes.findViewById(R.id.my_class_list)), "Boxing Bootcamp");
        // Delete is hidden for a class that has sign-ups.
        assertEquals(View.GONE, boxing.findViewById(R.id.delete).getVisibility());
        boxing.findViewById(R.id.edit).performClick();
        AddClassActivity edit = next(classes);
        // Laying out the screen first gives the spinner a selected view to read.
        layOut(edit);
        assertEquals("Edit Class", text(edit, R.id.toolbar_title));
        assertEquals("Boxing Bootcamp|15.00|Small Group|18:00:00", text(edit, R.id.edit_class_name) + "|" + text(edit, R.id.edit_cost)
                + "|" + screenText(((Spinner) edit.findViewById(R.id.class_type_spinner)).getSelectedView()).trim()
                + "|" + text(edit, R.id.start_time_txt));
        // Cost, category, type and frequency are disabled.
        for (int locked : new int[]{R.id.edit_cost, R.id.class_category_spinner, R.id.class_type_spinner, R.id.class_frequency_spinner})
            assertFalse(edit.findViewById(locked).isEnabled());
        // The date and time fields are not disabled; they simply have no click listener.
        for (int locked : new int[]{R.id.class_date, R.id.class_end_date, R.id.class_start_time, R.id.class_end_time})
            assertFalse(edit.findViewById(locked).hasOnClickListeners());
        type(edit, R.id.edit_class_name, "Boxing Basics");
        edit.findViewById(R.id.add_class_button).performClick();

        assertEquals("Congratulations!\nYour class has been updated. Dates, times, cost and type stay as they are because people "
                + "have signed up.\nOk\n", dialogText());
        clickDialog(R.id.ok_button);
        returnResult(classes, edit);
        row(rows(classes.findViewById(R.id.my_class_list)), "Boxing Basics");
        // Only the name changed; the stored cost is unchanged.
        assertEquals("15.00", heldClass("Boxing Basics").optString("class_cost"));
    }

    @Test
    public void j28_deleteAClassAfterConfirming() {
        MClassesActivity classes = motivatorEntry(profile(MOTIVATOR, MOTIVATOR_PW), R.id.my_classes_layout);
        View coaching = row(loadedRows(classes, R.id.my_class_list), "Private Coaching");
        coaching.performClick();
        row(rows(classes.findViewById(R.id.my_class_list)), "Private Coaching").findViewById(R.id.delete).performClick();
        assertEquals("Alert!\nAre you sure you want to delete this class?\nNo\nYes\n", dialogText());
        // On the confirmation dialog, ok_button is the Yes.
        clickDialog(R.id.ok_button);

        assertEquals("Congratulations!\nYour class has been deleted.\nOk\n", dialogText());
        // The list drops from three rows to two once it reloads.
        waitUntil("the list to reload", () -> rows(classes.findViewById(R.id.my_class_list)).size() == 2);
        assertFalse(screenText(classes.findViewById(R.id.my_class_list)).contains("Private Coaching"));
        assertNull(heldClass("Private Coaching"));
    }

    @Test
    public void j28_gatesBeforeMyClassesForAMotivatorNotYetApproved() {
        // A new motivator is created, and the returned id is used later to fill in the profile.
        String id = signUpMotivator("nina@dorretra.test");
        ProfileActivity profile = profile("nina@dorretra.test", "secret12");
        // The gates appear one at a time in this order: email verification, then profile picture
        // and About Me, then payout account, then admin approval.
        tapMotivatorEntry(profile, R.id.my_classes_layout);
        assertEquals("Alert!\nPlease verify your registered email address.\nOK\n", dialogText());

        verifyEmail("nina@dorretra.test");
        profile = reopenProfile(user -> "YES".equals(user.getIs_email_verified()));
        tapMotivatorEntry(profile, R.id.my_classes_layout);
        assertEquals("Alert!\nPlease update your Profile Picture & About Me section in Profile\nCancel\nOK\n", dialogText());
        clickDialog(R.id.ok_button);
        // Accepting the profile gate starts the edit-profile screen.
        assertEquals(EditProfileActivity_.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        giveAboutMeAndPhoto(id, "nina@dorretra.test");
        profile = reopenProfile(user -> user.getProfile_pic() != null);
        tapMotivatorEntry(profile, R.id.my_classes_layout);
        assertEquals("Alert!\nPlease connect a stripe account to process payments.\nCancel\nOK\n", dialogText());
        clickDialog(R.id.ok_button);
        // Accepting the payout gate starts the payment detail screen.
        assertEquals(PaymentDetailActivity_.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        profile.findViewById(R.id.logout_layout).performClick();
        // The admin-approval gate is shown for a separate pending account after signing out.
        tapMotivatorEntry(profile("pending@dorretra.test", "pending123"), R.id.my_classes_layout);
        assertEquals("Alert!\nPlease wait until your account has been verified by admin.\nOK\n", dialogText());
    }

    @Test
    public void j29_aClassesDatesAndTheParticipantsOfADate() {
        LocalDate day = LocalDate.now().plusDays(3);
        participantBooks(BOXING, day);
        ClassParticipantsActivity dates = boxingDates();
        List<View> rows = loadedRows(dates, R.id.participants_list);
        assertEquals(5, rows.size());
        assertTrue(screenText(dates.findViewById(R.id.main_layout)).contains("Boxing Bootcamp"));
        View booked = row(rows, shown(day));
        // The day booked above shows one participant.
        assertTrue(screenText(booked).contains("1 Participants"));

        booked.performClick();
        ParticipantDetailActivity people = next(dates);
        View paul = row(loadedRows(people, R.id.participants_list), "Paul Reed");
        // mark reads the drawable shown in the status image.
        assertEquals(R.drawable.ic_verified, mark(paul.findViewById(R.id.status_img)));
        // For an upcoming date the bottom layout is visible, unlike the past date checked in the
        // history test.
        assertEquals(View.VISIBLE, people.findViewById(R.id.bottom_layout).getVisibility());

        booked.findViewById(R.id.share_layout).performClick();
        // Sharing goes through a chooser, so the real intent is in EXTRA_INTENT.
        Intent share = shadowOf(dates).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Your friend has just shared Dorretra Athletics Class!"));
        // The link runs from the first "http" to the end of the text; fetching it returns a page
        // that names the class.
        assertTrue(get(text.substring(text.indexOf("http"))).contains("Boxing Bootcamp"));
    }

    @Test
    public void j30_cancelADateWithAReason() {
        LocalDate day = LocalDate.now().plusDays(4);
        participantBooks(BOXING, day);
        ClassParticipantsActivity dates = boxingDates();
        View booked = row(loadedRows(dates, R.id.participants_list), shown(day));
        assertEquals(View.VISIBLE, booked.findViewById(R.id.delete_text).getVisibility());
        booked.findViewById(R.id.delete).performClick();
        // The dialog shows the day in ISO form, while the row uses shown(day).
        assertTrue(dialogText().startsWith("Cancel Class\nCancel the class on " + day + "? Please tell your participants why"));
        Dialog ask = dialog();
        ((EditText) ask.findViewById(R.id.input_text)).setText("Coach is ill");
        ask.findViewById(R.id.input_ok_button).performClick();

        // One booking on that day means one refund.
        assertEquals("Congratulations!\nThe class on " + day + " has been cancelled and 1 participant(s) refunded.\nOk\n",
                dialogText());
        waitUntil("the dates to reload", () -> screenText(row(rows(dates.findViewById(R.id.participants_list)), shown(day)))
                .contains("0 Participants"));
        booked = row(rows(dates.findViewById(R.id.participants_list)), shown(day));
        // After the cancel, the date gets the not-verified mark and both delete controls are
        // hidden.
        assertEquals(R.drawable.ic_not_verified, mark(booked.findViewById(R.id.status_img)));
        assertEquals(View.GONE, booked.findViewById(R.id.delete_icon).getVisibility());
        assertEquals(View.GONE, booked.findViewById(R.id.delete_text).getVisibility());
        // The refund leaves the participant, user 2, with no signed-up classes, and the reason
        // reaches their inbox.
        assertEquals(0, post("Service/GetSignupClasses", "{\"user_id\":\"2\"}").optJSONArray("Classes").length());
        assertTrue(inboxOf("2").contains("(reason: Coach is ill)"));
    }

    @Test
    public void j31_messageTheParticipantsOfADate() {
        LocalDate day = LocalDate.now().plusDays(2);
        participantBooks(BOXING, day);
        ClassParticipantsActivity dates = boxingDates();
        row(loadedRows(dates, R.id.participants_list), shown(day)).performClick();
        ParticipantDetailActivity people = next(dates);
        loadedRows(people, R.id.participants_list);
        people.findViewById(R.id.message_button).performClick();
        MessageActivity message = next(people);
        message.findViewById(R.id.select_participants).performClick();
        AddParticipantActivity choose = next(message);
        // Tapping a row selects it, and send returns the selection, so the heading counts one.
        row(loadedRows(choose, R.id.list), "Paul Reed").performClick();
        choose.findViewById(R.id.send_button).performClick();
        returnResult(message, choose);
        assertEquals("Selected participant(1)", text(message, R.id.heading_part));
        type(message, R.id.edit_msg, "Bring water tomorrow.");
        message.findViewById(R.id.message_send_button).performClick();

        assertEquals("Congratulations!\nYour message has been sent.\nOk\n", dialogText());
        assertTrue(inboxOf("2").contains("Bring water tomorrow."));
    }

    @Test
    public void j32_classHistoryWithItsDateFilterAndAPastClassesParticipants() {
        ClassHistoryActivity history = motivatorEntry(profile(MOTIVATOR, MOTIVATOR_PW), R.id.history_layout);
        View run = row(loadedRows(history, R.id.class_history_list), "Lakeshore Run");
        assertTrue(screenText(run).contains("1 Participants"));
        // Yesterday has no classes, so the heading switches to the empty text.
        pickDate(history, R.id.selectDateLayout, LocalDate.now().minusDays(1));
        waitUntil("the filtered list", () -> "No Classes.".equals(text(history, R.id.heading_txt)));
        // Seven days ago is the date of the past run, so the list shows again.
        pickDate(history, R.id.selectDateLayout, LocalDate.now().minusDays(7));
        waitUntil("the filtered list", () -> history.findViewById(R.id.class_history_list).getVisibility() == View.VISIBLE);
        run = row(rows(history.findViewById(R.id.class_history_list)), "Lakeshore Run");

        run.performClick();
        // peek leaves the intent in place, so next(history) can still take it.
        Intent detail = shadowOf(history).peekNextStartedActivity();
        assertEquals(LAKESHORE_RUN, detail.getStringExtra("class_id"));
        Activity classDetail = next(history);
        waitForReplies();
        assertTrue(screenText(classDetail.getWindow().getDecorView()).contains("Lakeshore Run"));
        // The participant area on the same row opens the class's dates instead of its details.
        run.findViewById(R.id.participant_layout).performClick();
        ClassParticipantsActivity dates = next(history);
        View past = row(loadedRows(dates, R.id.participants_list), shown(LocalDate.now().minusDays(7)));
        assertEquals(R.drawable.ic_verified, mark(past.findViewById(R.id.status_img)));
        past.performClick();
        ParticipantDetailActivity people = next(dates);
        row(loadedRows(people, R.id.participants_list), "Paul Reed");
        // The bottom layout is hidden for a past date.
        assertEquals(View.GONE, people.findViewById(R.id.bottom_layout).getVisibility());
    }

    @Test
    public void j33_earningsWithEachPaymentsBreakdown() {
        participantBooks(BOXING, LocalDate.now().plusDays(2));
        PaymentHistoryActivity earnings = motivatorEntry(profile(MOTIVATOR, MOTIVATOR_PW), R.id.payment_history_layout);
        assertEquals("Earnings", text(earnings, R.id.toolbar_title));
        View payment = row(loadedRows(earnings, R.id.payment_list), "Boxing Bootcamp");
        // The row shows the payer and the motivator's share.
        assertTrue(screenText(payment), screenText(payment).contains("Card Holder") && screenText(payment).contains("$ 13.50"));
        payment.performClick();
        // The dialog's OK line is removed, so the assertion covers only the breakdown.
        assertEquals("Payment Breakdown\nBooking amount\n$ 17.80\nParticipant cost\n$ 17.80\nMotivator cost\n$ 13.50\n",
                dialogText().replace("OK\n", ""));
    }

    @Test
    public void j27_payoutAccountConnectedAndNotConnected() {
        ProfileActivity profile = profile(MOTIVATOR, MOTIVATOR_PW);
        PaymentDetailActivity account = motivatorEntry(profile, R.id.add_payment_layout);
        waitUntil("the account", () -> account.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        // The seeded account shows its payout email and account id, and the not-connect button is
        // hidden.
        assertEquals("payouts.maya@dorretra.test|acct_1SeedMaya0001", text(account, R.id.email) + "|" + text(account, R.id.account_id));
        assertEquals(View.GONE, account.findViewById(R.id.not_connect_button).getVisibility());

        profile.findViewById(R.id.logout_layout).performClick();
        String id = signUpMotivator("nina@dorretra.test");
        verifyEmail("nina@dorretra.test");
        giveAboutMeAndPhoto(id, "nina@dorretra.test");
        // The new motivator has passed the email and profile gates but has no payout account.
        PaymentDetailActivity connect = motivatorEntry(profile("nina@dorretra.test", "secret12"), R.id.add_payment_layout);
        waitUntil("the account", () -> connect.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, connect.findViewById(R.id.connect_layout).getVisibility());
        connect.findViewById(R.id.connect_button).performClick();
        Intent browser = shadowOf(connect).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser URL is the server base plus the connect path, with the new user's id as a
        // query value.
        assertEquals(server.baseUrl() + "Stripe/Connect?user_id=" + id, browser.getDataString());
    }

    @Test
    public void j10_uploadCertificatesFromGalleryCameraAndFile() throws Exception {
        UploadCertificateActivity upload = certificates(profile(MOTIVATOR, MOTIVATOR_PW));
        assertEquals("Upload Certificates", text(upload, R.id.toolbar_title));
        uploadFromGallery(upload, "First Aid");

        // The camera permission is granted before the camera source is chosen.
        shadowOf(upload.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent camera = choose(upload, R.id.camera_button);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries an 8x8 bitmap as the "data" extra.
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // A picture asks for a name; the PDF below gets none and keeps its file name.
        nameTheFile("CPR card");

        File pdf = new File(upload.getCacheDir(), "Safety Cert.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 safety".getBytes(StandardCharsets.UTF_8));
        shadowOf(upload).receiveResult(choose(upload, R.id.file_button), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        waitUntil("three certificates", () -> rows(upload.findViewById(R.id.my_certificate_list)).size() == 3);

        // Spaces are removed from the names and pictures get ".jpg". The newest item is listed
        // first, while the server array has the oldest item at index 0.
        assertEquals("SafetyCert.pdf\nCPRcard.jpg\nFirstAid.jpg\n", screenText(upload.findViewById(R.id.my_certificate_list)));
        JSONArray held = post("Service/Getuserdata", "{\"user_id\":\"1\"}").optJSONArray("certificates");
        assertEquals(3, held.length());
        assertEquals("FirstAid.jpg", held.optJSONObject(0).optString("certificate_name"));
    }

    @Test
    public void j10_openAndDeleteCertificatesAndViewThemFromAMotivatorsProfile() {
        ProfileActivity profile = profile(MOTIVATOR, MOTIVATOR_PW);
        UploadCertificateActivity upload = certificates(profile);
        uploadFromGallery(upload, "First Aid");
        uploadFromGallery(upload, "Boxing Coach");
        RecyclerView list = upload.findViewById(R.id.my_certificate_list);
        row(rows(list), "FirstAid.jpg").performClick();
        // Tapping the row reveals download, which opens a URL under "files/"; fetching it tests
        // that the file is served.
        row(rows(list), "FirstAid.jpg").findViewById(R.id.download).performClick();
        String url = shadowOf(upload).getNextStartedActivity().getDataString();
        assertTrue(url, url.startsWith(server.baseUrl() + "files/"));
        get(url);

        row(rows(list), "BoxingCoach.jpg").performClick();
        row(rows(list), "BoxingCoach.jpg").findViewById(R.id.delete).performClick();
        // The row disappears straight away, while the server-side delete is polled below.
        assertEquals(1, rows(list).size());
        assertEquals("FirstAid.jpg\n", screenText(list));
        waitUntil("the server to delete it", () -> post("Service/Getuserdata", "{\"user_id\":\"1\"}")
                .optJSONArray("certificates").length() == 1);

        // The condition accepts any user state, so the profile is reopened as it is.
        MClassesActivity classes = motivatorEntry(reopenProfile(user -> true), R.id.my_classes_layout);
        row(loadedRows(classes, R.id.my_class_list), "Sunrise Yoga").performClick();
        row(rows(classes.findViewById(R.id.my_class_list)), "Sunrise Yoga").findViewById(R.id.view).performClick();
        Activity detail = next(classes);
        waitUntil("the class", () -> text(detail, R.id.instructor_name).contains("Maya Stone"));
        detail.findViewById(R.id.instructor_name).performClick();
        Activity motivator = next(detail);
        motivator.findViewById(R.id.certi_button).performClick();
        UploadCertificateActivity view = next(motivator);
        View first = row(loadedRows(view, R.id.my_certificate_list), "FirstAid.jpg");
        assertEquals("Certificates", text(view, R.id.toolbar_title));
        // Opened from the motivator's page, the list is read-only: the upload area and delete are
        // hidden, and download stays visible.
        assertEquals(View.GONE, view.findViewById(R.id.upload_layout).getVisibility());
        first.performClick();
        first = row(rows(view.findViewById(R.id.my_certificate_list)), "FirstAid.jpg");
        assertEquals(View.VISIBLE, first.findViewById(R.id.download).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.delete).getVisibility());
    }

    /** Profile → Settings → Edit profile → Upload certificates, with the list loaded. */
    private UploadCertificateActivity certificates(ProfileActivity profile) {
        profile.findViewById(R.id.setting_layout).performClick();
        profile.findViewById(R.id.edit_profile_layout).performClick();
        Activity edit = next(profile);
        edit.findViewById(R.id.upload_certi).performClick();
        UploadCertificateActivity upload = next(edit);
        waitUntil("the certificates", () -> upload.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        return upload;
    }

    /** Taps Upload, then a source in the upload dialog; returns the picker it starts. */
    private Intent choose(UploadCertificateActivity upload, int source) {
        upload.findViewById(R.id.upload_certi).performClick();
        // Reading the dialog text makes sure the dialog is up before its button is clicked; the
        // text itself is unused.
        dialogText();
        clickDialog(source);
        return shadowOf(upload).getNextStartedActivity();
    }

    private void uploadFromGallery(UploadCertificateActivity upload, String name) {
        // The URI ends with the name's length, so the names uploaded in one test must differ in
        // length. For example, "First Aid" gives 9 and "Boxing Coach" gives 12.
        Uri picked = Uri.parse("content://media/external/images/media/" + name.length());
        // Each read gets a fresh stream of the decoded PNG bytes.
        shadowOf(upload.getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream(Base64.getDecoder().decode(PNG)));
        int before = rows(upload.findViewById(R.id.my_certificate_list)).size();
        shadowOf(upload).receiveResult(choose(upload, R.id.gallery_button), Activity.RESULT_OK, new Intent().setData(picked));
        nameTheFile(name);
        // The wait ends only once the list has one more row than before the upload.
        waitUntil("the upload", () -> rows(upload.findViewById(R.id.my_certificate_list)).size() == before + 1);
    }

    /** Answers the file-name dialog shown for a picture. */
    private void nameTheFile(String name) {
        // The title and prompt are checked before the name is typed and confirmed.
        assertTrue(dialogText().startsWith("File Name\nEnter a name for this certificate."));
        ((EditText) dialog().findViewById(R.id.input_text)).setText(name);
        clickDialog(R.id.input_ok_button);
    }
}
