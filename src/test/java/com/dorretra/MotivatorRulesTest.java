/*
 * Drives the motivator screens under Robolectric to check the rules they enforce. These are the
 * add-class form's field checks, the sections that its frequency and type spinners show or hide,
 * and the delete and edit paths of a class row's panel. Also covered are the per-date list of a
 * class, the participant list behind a booked date, and recovery after the server fails. Each test
 * signs in as the seeded motivator through the inherited steps and taps views directly. It then
 * reads back what the screen shows, or what the server holds through direct requests.
 */
package com.dorretra;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorretra.activity.AddParticipantActivity;
import com.dorretra.activity.ClassParticipantsActivity;
import com.dorretra.activity.MessageActivity;
import com.dorretra.activity.ParticipantDetailActivity;
import com.dorretra.activity.ProfileActivity;
import com.dorretra.activity.motivator.AddClassActivity;
import com.dorretra.activity.motivator.MClassesActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the motivator jobs rest on: the add-class checks, the class panel, the date and participant branches. */
public class MotivatorRulesTest extends MotivatorSteps {

    @Test
    public void addClassChecksEachFieldInTurnAndSendsNothingUntilTheyPass() {
        // Signs in and waits until My classes lists its own rows, so the add button sits on a
        // fully loaded screen.
        MClassesActivity classes = myClasses();
        AddClassActivity add = addClass(classes);
        // Five days ahead keeps the start date out of the past, and the same value is later reused
        // as the end date to reach the same-date rule.
        LocalDate start = LocalDate.now().plusDays(5);
        // Each checks call taps Add with the form as filled so far, so while required fields are
        // missing only the first blank one is reported. The order is name, cost, address, start
        // date, start time, end time, limit, description.
        assertEquals("Class name is required.", checks(add));
        type(add, R.id.edit_class_name, "Core Blast");
        assertEquals("Cost per participant is required.", checks(add));
        type(add, R.id.edit_cost, "12");
        assertEquals("Class address is required.", checks(add));
        type(add, R.id.edit_class_address, "1 Main St");
        assertEquals("Class start date is required.", checks(add));
        pickDate(add, R.id.class_date, start);
        assertEquals("Class start time is required.", checks(add));
        pickTime(add, R.id.class_start_time, 10, 0);
        assertEquals("Class end time is required.", checks(add));
        // An end of 9:30 against a 10:00 start is accepted here as a filled field; the order of
        // the times is only reported once the cross-field checks run at the Weekly step.
        pickTime(add, R.id.class_end_time, 9, 30);
        assertEquals("Maximum number participant is required.", checks(add));
        // Zero fills the required limit field, so its required check passes, while the range check
        // later rejects it.
        type(add, R.id.edit_part_number, "0");
        assertEquals("Class description is required.", checks(add));
        type(add, R.id.edit_description, "Abs and back.");
        // Weekly makes the end date required. With every other field now filled, the remaining
        // checks run together and each failing one adds a line: the missing end date, a limit of
        // 0, and 9:30 before 10:00.
        select(add, R.id.class_frequency_spinner, "Weekly");
        assertEquals("Class end date is required.\nParticipant number should be more than 0\n"
                + "Class end time can't be before start time.", checks(add));
        pickDate(add, R.id.class_end_date, start);
        type(add, R.id.edit_part_number, "11");
        // An end equal to the start, 10:00 to 10:00, still fails the time rule, so equal times
        // count as end before start.
        pickTime(add, R.id.class_end_time, 10, 0);
        // The limit's upper bound is 10: 11 fails here, while 10 below passes.
        assertEquals("Class start date and end date can not be same.\nParticipant number should be less than equal to 10\n"
                + "Class end time can't be before start time.", checks(add));
        // With the limit at 10 and the end at 11:00, an end date one day before the start leaves
        // the date-order message as the only one.
        pickDate(add, R.id.class_end_date, start.minusDays(1));
        type(add, R.id.edit_part_number, "10");
        pickTime(add, R.id.class_end_time, 11, 0);
        assertEquals("Class end date can't be before start date.", checks(add));
        // No tap got past the checks, so the server holds no class under this name.
        assertNull(heldClass("Core Blast"));
    }

    @Test
    public void aPrivateOneTimeClassHasNoTimesNoLimitToTypeAndNoEndDate() {
        AddClassActivity add = addClass(myClasses());
        // Weekly first shows the end date, so the GONE checks after switching to One Time prove it
        // is hidden again rather than never shown.
        select(add, R.id.class_frequency_spinner, "Weekly");
        assertEquals(View.VISIBLE, add.findViewById(R.id.class_end_date).getVisibility());
        select(add, R.id.class_frequency_spinner, "One Time");
        select(add, R.id.class_type_spinner, "private");
        for (int hidden : new int[]{R.id.class_end_date, R.id.class_start_time, R.id.class_end_time, R.id.max_people_layout})
            assertEquals(View.GONE, add.findViewById(hidden).getVisibility());
        // The hidden limit is preset to 1, so its required and range checks pass without the user
        // typing it.
        assertEquals("1", text(add, R.id.edit_part_number));
        type(add, R.id.edit_class_name, "One to One Boxing");
        type(add, R.id.edit_cost, "50");
        type(add, R.id.edit_class_address, "9 Bay St");
        type(add, R.id.edit_description, "Pads and technique.");
        LocalDate day = LocalDate.now().plusDays(6);
        pickDate(add, R.id.class_date, day);
        // Only name, cost, address, description and start date are filled; the hidden fields must
        // not block submission.
        add.findViewById(R.id.add_class_button).performClick();

        assertEquals("Congratulations!\nYour class has been added.\nOk\n", dialogText());
        JSONObject held = heldClass("One to One Boxing");
        // Five stored fields are joined by bars for one comparison. No time was picked, so the
        // start datetime falls on midnight of the chosen day, and the end date equals that same
        // day.
        assertEquals("private|1|onetime|" + day + " 00:00:00|" + day, held.optString("group_type") + "|" + held.optString("class_participant")
                + "|" + held.optString("reoccur_value") + "|" + held.optString("class_datetime") + "|" + held.optString("class_end_date"));
    }

    @Test
    public void withoutSignUpsAClassCanBeRescheduledAndDeletedOnlyAfterYes() {
        MClassesActivity classes = myClasses();
        // The No button (cancel_button) closes the confirm dialog without deleting, so the class
        // is still there to edit next.
        View yoga = openPanel(classes, "Sunrise Yoga");
        yoga.findViewById(R.id.delete).performClick();
        assertEquals("Alert!\nAre you sure you want to delete this class?\nNo\nYes\n", dialogText());
        clickDialog(R.id.cancel_button);
        assertFalse(dialog().isShowing());

        openPanel(classes, "Sunrise Yoga").findViewById(R.id.edit).performClick();
        AddClassActivity edit = next(classes);
        // Layout runs the posted spinner selections, so the enabled states read next are the ones
        // the edit screen settles on.
        layOut(edit);
        assertTrue(edit.findViewById(R.id.edit_cost).isEnabled() && edit.findViewById(R.id.class_type_spinner).isEnabled());
        assertTrue(edit.findViewById(R.id.class_date).hasOnClickListeners());
        // With no sign-ups, cost, type and date stay editable, but the frequency spinner is locked
        // when editing.
        assertFalse(edit.findViewById(R.id.class_frequency_spinner).isEnabled());
        type(edit, R.id.edit_cost, "25");
        pickTime(edit, R.id.class_start_time, 6, 30);
        edit.findViewById(R.id.add_class_button).performClick();

        assertEquals("Congratulations!\nYour class has been updated.\nOk\n", dialogText());
        JSONObject held = heldClass("Sunrise Yoga");
        // Cost comes back with two decimals, so 25 becomes 25.00. Characters 11 to 16 of a
        // yyyy-MM-dd HH:mm:ss value are the HH:mm part, here 06:30.
        assertEquals("25.00|06:30", held.optString("class_cost") + "|" + held.optString("class_datetime").substring(11, 16));
    }

    @Test
    public void datesShowTheirStateAndOnlyBookedDatesOpenTheirParticipants() {
        LocalDate booked = LocalDate.now().plusDays(2), cancelled = LocalDate.now().plusDays(3), empty = LocalDate.now().plusDays(4);
        participantBooks(BOXING, booked);
        // The motivator-side cancel request marks the third-day date cancelled on the server
        // before the date list loads.
        post("Service/Stripecancelclassmoti", "{\"user_id\":\"1\",\"class_id\":\"" + BOXING + "\",\"class_date\":\"" + cancelled
                + "\",\"reason\":\"Hall closed\"}");
        ClassParticipantsActivity dates = boxingDates();
        List<View> rows = loadedRows(dates, R.id.participants_list);

        // Rows are found by the date in the list's dd-MMM-yyyy form, one row per class date.
        View open = row(rows, shown(booked)), off = row(rows, shown(cancelled)), none = row(rows, shown(empty));
        assertEquals(View.VISIBLE, open.findViewById(R.id.delete_icon).getVisibility());
        // mark gives 0 for a hidden icon, so a booked date shows no status mark.
        assertEquals(0, mark(open.findViewById(R.id.status_img)));
        assertEquals(View.GONE, off.findViewById(R.id.delete_icon).getVisibility());
        assertEquals(R.drawable.ic_not_verified, mark(off.findViewById(R.id.status_img)));
        assertFalse(off.findViewById(R.id.delete).hasOnClickListeners());
        // A date with no bookings has no click listener, so it opens no participant list.
        assertFalse(none.hasOnClickListeners());
        assertTrue(open.hasOnClickListeners() && open.findViewById(R.id.delete).hasOnClickListeners());
    }

    @Test
    public void onlyParticipantsStillBookedAreOfferedAMessageAndBothChecksHold() {
        LocalDate day = LocalDate.now().plusDays(2);
        String nina = signUp("participant", "nina@dorretra.test");
        // signUp leaves the account unverified, and books asserts a successful payment, so the
        // verification link is opened first.
        verifyEmail("nina@dorretra.test");
        books(nina, BOXING, day);
        String paul = participantBooks(BOXING, day);
        // User 2 cancels their own booking through the participant cancel request, so it stays
        // listed but carries the not-verified mark.
        post("Service/Stripecancelclass", "{\"user_id\":\"2\",\"class_booking_id\":\"" + paul + "\"}");
        ClassParticipantsActivity dates = boxingDates();
        row(loadedRows(dates, R.id.participants_list), shown(day)).performClick();
        ParticipantDetailActivity people = next(dates);
        List<View> both = loadedRows(people, R.id.participants_list);
        assertEquals(R.drawable.ic_not_verified, mark(row(both, "Paul Reed").findViewById(R.id.status_img)));
        assertEquals(R.drawable.ic_verified, mark(row(both, "Nina Hart").findViewById(R.id.status_img)));

        people.findViewById(R.id.message_button).performClick();
        MessageActivity message = next(people);
        // Send checks the message text first and only then the recipients.
        assertEquals("Enter your message content.", checks(message, R.id.message_send_button));
        type(message, R.id.edit_msg, "See you there.");
        assertEquals("Select your participant(s).", checks(message, R.id.message_send_button));
        message.findViewById(R.id.select_participants).performClick();
        AddParticipantActivity choose = next(message);
        // Only the participant still booked is offered; the blank lines between row texts are
        // collapsed before comparing.
        assertEquals("Nina Hart\n", screenText(choose.findViewById(R.id.list)).replace("\n\n", "\n"));
        choose.findViewById(R.id.select_all_layout).performClick();
        choose.findViewById(R.id.send_button).performClick();
        // The chooser has finished after Send; its result is handed to the message screen, which
        // then shows the count selected.
        returnResult(message, choose);
        assertEquals("Selected participant(1)", text(message, R.id.heading_part));
    }

    @Test
    public void afterAFailedLoadOrDeleteMyClassesStaysUsable() {
        ProfileActivity profile = profile(MOTIVATOR, MOTIVATOR_PW);
        // With the server failing, opening My classes shows an error dialog instead of a list.
        serverFails();
        MClassesActivity classes = motivatorEntry(profile, R.id.my_classes_layout);
        assertTrue(dialogText().startsWith("Error!"));
        clickDialog(R.id.ok_button);
        // After OK and a working server, adding from the same screen still succeeds, which shows
        // the failed load left it usable.
        serverAnswers();
        AddClassActivity add = addClass(classes);
        select(add, R.id.class_frequency_spinner, "One Time");
        select(add, R.id.class_type_spinner, "private");
        type(add, R.id.edit_class_name, "One to One Boxing");
        type(add, R.id.edit_cost, "50");
        type(add, R.id.edit_class_address, "9 Bay St");
        type(add, R.id.edit_description, "Pads and technique.");
        pickDate(add, R.id.class_date, LocalDate.now().plusDays(6));
        add.findViewById(R.id.add_class_button).performClick();
        assertEquals("Congratulations!\nYour class has been added.\nOk\n", dialogText());
        clickDialog(R.id.ok_button);
        // Delivers the add screen's result, so the list reloads and the new class can be found by
        // name below.
        returnResult(classes, add);

        serverFails();
        openPanel(classes, "One to One Boxing").findViewById(R.id.delete).performClick();
        // ok_button confirms the delete against a failing server.
        clickDialog(R.id.ok_button);
        assertTrue(dialogText().startsWith("Error!"));
        assertEquals(View.VISIBLE, classes.findViewById(R.id.activity_mclasses_layout).getVisibility());
        assertEquals(View.GONE, classes.findViewById(R.id.progress).getVisibility());
        // After the error, the list layout is visible again, the progress view is hidden, and the
        // class remains on the server.
        assertNotNull(heldClass("One to One Boxing"));
    }

    private MClassesActivity myClasses() {
        MClassesActivity classes = motivatorEntry(profile(MOTIVATOR, MOTIVATOR_PW), R.id.my_classes_layout);
        loadedRows(classes, R.id.my_class_list);
        return classes;
    }

    /**
     * Laying out the new add screen runs its spinners' posted selections before a test reads or
     * changes them.
     */
    private AddClassActivity addClass(MClassesActivity classes) {
        classes.findViewById(R.id.add_classes).performClick();
        AddClassActivity add = next(classes);
        layOut(add);
        return add;
    }

    /** Taps a class row and returns it with its edit/delete/view panel open. */
    private View openPanel(MClassesActivity classes, String name) {
        // rows measures and lays out the list again, so the second lookup returns the row as the
        // tap left it, with its panel showing.
        row(rows(classes.findViewById(R.id.my_class_list)), name).performClick();
        return row(rows(classes.findViewById(R.id.my_class_list)), name);
    }

    private String checks(AddClassActivity add) {
        return checks(add, R.id.add_class_button);
    }

    /** Lets earlier messages go, taps the button and returns the messages it brings up, one a line. */
    private String checks(Activity screen, int button) {
        // Idling the main looper five seconds lets messages from an earlier tap clear, so
        // error_check_layout holds only what this tap adds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screen.findViewById(button).performClick();
        ViewGroup shown = screen.findViewById(R.id.error_check_layout);
        StringBuilder out = new StringBuilder();
        // Each child is one message; they are joined by newlines with none before the first, so a
        // single message yields a string with no newline.
        for (int i = 0; i < shown.getChildCount(); i++) out.append(i == 0 ? "" : "\n").append(((TextView) shown.getChildAt(i)).getText());
        return out.toString();
    }
}
