package com.dorretra;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorretra.activity.ClassParticipantsActivity;
import com.dorretra.activity.HomeActivity;
import com.dorretra.activity.motivator.MClassesActivity;
import com.dorretra.activity.ProfileActivity;
import com.dorretra.beans.UserBean;
import com.dorretra.prefrences.UserPref;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the motivator job tests share: the Profile entries, lists, dialogs and direct server requests. */
public abstract class MotivatorSteps extends AppTestBase {
    static final String MOTIVATOR = "motivator@dorretra.test", MOTIVATOR_PW = "motivate123";
    static final String BOXING = "101", LAKESHORE_RUN = "103";

    private HomeActivity home;

    /** Signs in and opens Profile from the Account tab. */
    protected ProfileActivity profile(String email, String password) {
        home = signIn(email, password);
        seen = dialog();
        return reopenProfile(user -> true);
    }

    /** Opens Profile again from Home's Account tab and waits until its refresh has stored a user that fits. */
    protected ProfileActivity reopenProfile(Predicate<UserBean> refreshed) {
        home.findViewById(R.id.tab_account).performClick();
        ProfileActivity profile = next(home);
        waitUntil("Profile to refresh the user", () -> refreshed.test(UserPref.getUser(profile)));
        return profile;
    }

    /** Taps an entry of Profile's motivator section, expanding the section first as a user would. */
    protected void tapMotivatorEntry(ProfileActivity profile, int entry) {
        if (profile.findViewById(R.id.motivator_detail_layout).getVisibility() != View.VISIBLE)
            profile.findViewById(R.id.motivator_layout).performClick();
        profile.findViewById(entry).performClick();
    }

    /** Opens an entry of Profile's motivator section. */
    protected <T extends Activity> T motivatorEntry(ProfileActivity profile, int entry) {
        tapMotivatorEntry(profile, entry);
        return next(profile);
    }

    /** The rows a list shows, laid out as on screen. */
    protected List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    /** Waits until the list shows its own rows (not the loading placeholders) and returns them. */
    protected List<View> loadedRows(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        waitUntil("rows in the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && list.getAdapter().getClass().getName().startsWith("com.dorretra"));
        return rows(list);
    }

    /** The row whose texts contain {@code text}. */
    protected View row(List<View> rows, String text) {
        for (View r : rows) if (screenText(r).contains(text)) return r;
        throw new AssertionError("no row shows " + text + " in:\n" + rows.stream().map(AppTestBase::screenText).reduce("", String::concat));
    }

    /** A date as the lists show it, e.g. "05-Mar-2027". */
    protected static String shown(LocalDate d) {
        return d.format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.getDefault()));
    }

    /** The drawable resource a status icon shows as its background, or 0 when it is not visible. */
    protected static int mark(View icon) {
        return icon.getVisibility() != View.VISIBLE ? 0 : shadowOf(icon.getBackground()).getCreatedFromResId();
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The last dialog a test has read (or that signing in left showing). */
    private Dialog seen;

    /** Waits for a dialog newer than the last one read and returns its texts. */
    protected String dialogText() {
        waitUntil("a new dialog", () -> dialog() != seen && dialog() != null && dialog().isShowing());
        seen = dialog();
        return screenText(seen.getWindow().getDecorView());
    }

    protected void clickDialog(int id) {
        dialog().findViewById(id).performClick();
    }

    protected String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks a date in the date dialog that tapping {@code field} opens. */
    protected void pickDate(Activity screen, int field, LocalDate d) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a time in the time dialog that tapping {@code field} opens. */
    protected void pickTime(Activity screen, int field, int hour, int minute) {
        screen.findViewById(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) dialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects the spinner entry showing {@code label}, as a tap on it would. */
    protected void select(Activity screen, int spinnerId, String label) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++)
            if (screenText(spinner.getAdapter().getView(i, null, spinner)).trim().equals(label)) {
                spinner.setSelection(i);
                layOut(screen);
                return;
            }
        throw new AssertionError("no entry " + label);
    }

    protected void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Lays the screen out and runs what the layout posted (spinner selections, list rows). */
    protected void layOut(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    protected void returnResult(Activity parent, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " is still open", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A request to the stand-in server, as another device would send it. */
    protected JSONObject post(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                o.write(json.getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(read(c.getInputStream()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    /** The motivator's class named {@code name}, as the server holds it (GetClasses). */
    protected JSONObject heldClass(String name) {
        JSONArray all = post("Service/GetClasses", "{\"user_id\":\"1\"}").optJSONArray("Classes");
        for (int i = 0; i < all.length(); i++)
            if (all.optJSONObject(i).optString("class_name").equals(name)) return all.optJSONObject(i);
        return null;
    }

    protected String get(String url) {
        try {
            return read(new URL(url).openStream());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Signs up a user by a direct request (not verified, no photo or About Me); returns the user id. */
    protected String signUp(String type, String email) {
        return post("Service/SignupLogin", "{\"action\":\"signup\",\"type\":\"" + type + "\",\"first_name\":\"Nina\","
                + "\"last_name\":\"Hart\",\"email\":\"" + email + "\",\"password\":\"secret12\"}").optString("user_id");
    }

    protected String signUpMotivator(String email) {
        return signUp("motivator", email);
    }

    /** Opens the verification link the server wrote to its log for {@code email}. */
    protected void verifyEmail(String email) {
        for (String line : server.log())
            if (line.startsWith("verify link: ") && line.endsWith("(for " + email + ")"))
                get(line.substring(13, line.indexOf(" (for ")));
    }

    /** Gives the user an About Me and a photo by direct requests. */
    protected void giveAboutMeAndPhoto(String userId, String email) {
        post("Service/EditProfile", "{\"user_id\":\"" + userId + "\",\"first_name\":\"Nina\",\"last_name\":\"Hart\",\"email\":\""
                + email + "\",\"is_motivator\":\"YES\",\"about_me\":\"Spin and core coach.\"}");
        post("Service/UploadProfile", "{\"user_id\":\"" + userId + "\",\"profile_pic\":\"" + PNG + "\"}");
    }

    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR4nGPQaztIEmIY1TCqYfhqAAC5dnUQo7wgsgAAAABJRU5ErkJggg==";

    /** Every message text in the inbox threads of a user, as the server holds them. */
    protected String inboxOf(String userId) {
        return post("Service/GetMessageList", "{\"user_id\":\"" + userId + "\"}").toString();
    }

    /** The seeded participant (user 2) saves a card and pays for one date of a class. */
    protected String participantBooks(String classId, LocalDate date) {
        return books("2", classId, date);
    }

    /** A verified user saves a card and pays for one date of a class; returns the booking id. */
    protected String books(String userId, String classId, LocalDate date) {
        String card = "tok_visa_4242_" + userId + "_" + classId + "_" + date;
        post("Stripeapi/SaveCards", "{\"user_id\":\"" + userId + "\",\"stripe_token\":\"" + card + "\",\"holder_name\":\"Card Holder\"}");
        JSONObject paid = post("Service/MakePayment", "{\"user_id\":\"" + userId + "\",\"class_id\":\"" + classId
                + "\",\"booking_date\":\"" + date + "\",\"pay_token\":\"" + card + "\"}");
        assertEquals(paid.toString(), 1, paid.optInt("status"));
        return paid.optJSONArray("class_booking_ids").optString(0);
    }

    /** Boxing Bootcamp's dates, opened from My classes. */
    protected ClassParticipantsActivity boxingDates() {
        MClassesActivity classes = motivatorEntry(profile(MOTIVATOR, MOTIVATOR_PW), R.id.my_classes_layout);
        row(loadedRows(classes, R.id.my_class_list), "Boxing Bootcamp").findViewById(R.id.participant_layout).performClick();
        return next(classes);
    }
}
