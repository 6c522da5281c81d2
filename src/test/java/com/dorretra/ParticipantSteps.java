package com.dorretra;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorretra.activity.ClassDetailActivity_;
import com.dorretra.activity.HomeActivity;
import com.dorretra.activity.ProfileActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the participant job tests share: signing in, reading screens and dialogs, server requests. */
public abstract class ParticipantSteps extends AppTestBase {
    static final String PAUL = "participant@dorretra.test", PAUL_PW = "participate123";
    static final String MAYA = "motivator@dorretra.test";
    /** Seeded class ids (the stand-in numbers the seed's classes from 100). */
    static final String YOGA = "100", BOXING = "101";
    private int tokens;

    /** Signs in and opens Profile from the Account tab. */
    protected ActivityController<ProfileActivity> profile(String email, String password) {
        HomeActivity home = signIn(email, password);
        home.findViewById(R.id.tab_account).performClick();
        return nextController(home);
    }

    /** Signs the seeded participant in, Profile → participant section → the entry with this id; returns its screen. */
    protected <T extends Activity> T fromParticipantSection(int entry) {
        ProfileActivity profile = profile(PAUL, PAUL_PW).get();
        profile.findViewById(R.id.participant_layout).performClick();
        profile.findViewById(entry).performClick();
        return next(profile);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> nextController(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was started from " + from.getClass().getSimpleName(), intent != null);
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lays the screen out (so lists have rows) and returns every visible text on it. */
    protected static String shown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        layout(root);
        return screenText(root);
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
    }

    /** The rows a list shows, once laid out. */
    protected static List<View> rows(Activity activity, int listId) {
        layout(activity.getWindow().getDecorView());
        ViewGroup list = activity.findViewById(listId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The first row of the list showing this text. */
    protected static View row(Activity activity, int listId, String text) {
        for (View row : rows(activity, listId)) if (screenText(row).contains(text)) return row;
        throw new AssertionError("no row shows " + text + " in\n" + shown(activity));
    }

    protected void waitFor(Activity activity, String text) {
        waitUntil("\"" + text + "\" on " + activity.getClass().getSimpleName(), () -> shown(activity).contains(text));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The message bar the screen shows last. */
    protected static String crouton(Activity activity) {
        ViewGroup bar = activity.findViewById(R.id.error_check_layout);
        assertTrue("no message shown", bar.getChildCount() > 0);
        return ((TextView) bar.getChildAt(bar.getChildCount() - 1)).getText().toString();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog showing this text and returns all its text. */
    protected String waitForDialog(String text) {
        waitUntil("a dialog saying " + text, () -> dialog() != null && dialog().isShowing() && dialogText().contains(text));
        return dialogText();
    }

    protected static String dialogText() {
        return screenText(dialog().getWindow().getDecorView());
    }

    /** Taps the OK button of the dialog on top. */
    protected static void ok() {
        dialog().findViewById(R.id.ok_button).performClick();
    }

    /** Picks a date in the date dialog the screen just opened. */
    protected static void pickDate(LocalDate date) {
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // ------------------------------------------------------------------ second requests to the server

    /** POSTs a JSON object built from key, value pairs to the stand-in and returns its reply. */
    protected JsonObject call(String path, Object... kv) {
        Map<String, Object> body = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) body.put((String) kv[i], kv[i + 1]);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            return JsonParser.parseString(read(c.getInputStream())).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    /** Signs a new user up (email not verified, password "secret123"); returns the user id. */
    protected String signUp(String email, String type) {
        JsonObject reply = call("Service/SignupLogin", "action", "signup", "type", type, "first_name", "Nora",
                "last_name", "Field", "email", email, "password", "secret123", "phoneNo", "4165550133", "gender", "Female",
                "dob", "1992-02-03", "address", "5 Bay St", "street", "Ontario", "city", "Toronto", "postalCode", "M5J 2R8");
        return reply.get("user_id").getAsString();
    }

    /** Opens the latest verification link the stand-in logged for this email, as the mail reader would. */
    protected void verify(String email) {
        String link = null;
        for (String line : server.log())
            if (line.startsWith("verify link: ") && line.endsWith("(for " + email + ")")) link = line.split(" ")[2];
        assertTrue("no verification link for " + email, link != null);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
            assertTrue(read(c.getInputStream()).contains("is verified"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected JsonObject user(String userId) {
        return call("Service/Getuserdata", "user_id", userId);
    }

    /** Books a class date for the user with a newly saved card; returns the payment reply. */
    protected JsonObject book(String userId, String classId, LocalDate date) {
        String token = "tok_visa_424" + (tokens++) + "_12_2030";
        call("Stripeapi/SaveCards", "user_id", userId, "stripe_token", token, "holder_name", "Paul Reed");
        JsonObject paid = call("Service/MakePayment", "user_id", userId, "class_id", classId,
                "booking_date", date.toString(), "pay_token", token);
        assertTrue(paid.toString(), paid.get("status").getAsInt() == 1);
        return paid;
    }

    /** Home → Class Schedule → the first row of this class → its detail screen, loaded. */
    protected ActivityController<ClassDetailActivity_> openClass(HomeActivity home, String name) {
        home.findViewById(R.id.search_class_schedule).performClick();
        Activity schedule = next(home);
        waitFor(schedule, name);
        row(schedule, R.id.class_list, name).performClick();
        ActivityController<ClassDetailActivity_> detail = nextController(schedule);
        // The schedule also asked for the location permission; that request is not a screen.
        while (shadowOf(schedule).getNextStartedActivity() != null) continue;
        waitFor(detail.get(), "Fee per class");
        return detail;
    }

    protected static void fillCard(Activity card, String number) {
        type(card, R.id.edit_card_holder, "Paul Reed");
        type(card, R.id.edit_card_number, number);
        type(card, R.id.expire_month, "12");
        type(card, R.id.expire_year, "2030");
        type(card, R.id.edit_cvv_num, "123");
        type(card, R.id.edit_zip_code, "M5A 1S2");
    }

    protected static LocalDate inDays(int days) {
        return LocalDate.now().plusDays(days);
    }
}
