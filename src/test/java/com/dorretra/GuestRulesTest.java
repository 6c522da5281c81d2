/*
 * Checks, under Robolectric, the form validators, the date conversions, the ApiHandler callbacks
 * and the three sign-up step checks. These are the rules the guest screens depend on. Each API
 * case goes through reply(), which wraps a request in a DataHandlerCallback that copies the map it
 * is handed and tags which callback fired, then waits until that tag appears. volleyText() turns a
 * failure's VOLLEY_ERROR into the message text the dialogs show. The sign-up checks read the shown
 * message through GuestJobsTest.crouton and compare only its ending.
 */
package com.dorretra;

import android.content.Context;
import android.content.Intent;

import com.android.volley.error.VolleyError;
import com.dorretra.activity.signUp.SignUpFormActivity;
import com.dorretra.activity.signUp.SignUpFormActivity_;
import com.dorretra.beans.CityBean;
import com.dorretra.handler.ApiHandler;
import com.dorretra.interfaces.DataHandlerCallback;
import com.dorretra.utils.AccountChecker;
import com.dorretra.utils.Config;
import com.dorretra.utils.CustomDateTime;
import com.dorretra.utils.ErrorHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import backend.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the guest jobs rest on: form checks, date conversions, and how server replies reach the screens. */
public class GuestRulesTest extends AppTestBase {

    /** Email, password, phone: the formats sign-up, sign-in help and contact accept. */
    @Test
    public void accountCheckerFormats() {
        // The accepted forms include a plus tag in the local part and a two-letter top-level
        // domain.
        assertTrue(AccountChecker.checkEmail("nora@dorretra.test") && AccountChecker.checkEmail("a.b+c@mail.co"));
        // The rejected inputs are no dot after the @, a space in place of the @, an empty local
        // part and an empty string; null returns false rather than throwing.
        assertFalse(AccountChecker.checkEmail("nora@dorretra") || AccountChecker.checkEmail("nora dorretra.test")
                || AccountChecker.checkEmail("@dorretra.test") || AccountChecker.checkEmail("") || AccountChecker.checkEmail(null));
        // Six characters is the shortest accepted password.
        assertTrue(AccountChecker.checkPasswordlength("123456"));
        // Five characters fails, and null gives false instead of an exception.
        assertFalse(AccountChecker.checkPasswordlength("12345") || AccountChecker.checkPasswordlength(null));
        // Spaces, parentheses, a dash and a leading + are all allowed, so only the digits count;
        // 15 digits is still accepted.
        assertTrue(AccountChecker.checkPhoneNumber("416 555 0199") && AccountChecker.checkPhoneNumber("(416) 555-0199")
                && AccountChecker.checkPhoneNumber("+1 416 555 0199") && AccountChecker.checkPhoneNumber("123456789012345"));
        // Nine digits and sixteen digits both fail, so the accepted digit count lies between
        // these; a letter among the digits also fails.
        assertFalse(AccountChecker.checkPhoneNumber("416 555 019") || AccountChecker.checkPhoneNumber("1234567890123456")
                || AccountChecker.checkPhoneNumber("416 555 019x") || AccountChecker.checkPhoneNumber(null));
    }

    /** 18+ counts from the 18th birthday itself; a date not in "yyyy-MM-dd" is refused. */
    @Test
    public void dateOfBirthMustBe18() {
        // The exact 18th birthday passes and the next day fails, so the age check is inclusive of
        // the birthday.
        LocalDate adult = LocalDate.now().minusYears(18);
        assertTrue(AccountChecker.dobDateValidate(adult.toString()));
        assertFalse(AccountChecker.dobDateValidate(adult.plusDays(1).toString()));
        // An impossible month and a day-first order both fail, which shows the parse is strict
        // about "yyyy-MM-dd".
        assertFalse(AccountChecker.dobDateValidate("1990-13-01") || AccountChecker.dobDateValidate("05-05-1990")
                || AccountChecker.dobDateValidate(null));
    }

    /** Server dates and times as the schedule and class screens show and compare them. */
    @Test
    public void customDateTimeConversions() {
        CustomDateTime dates = new CustomDateTime();
        // A full timestamp and a bare date give the same display form, with the time part dropped.
        assertEquals("05-Mar-2026", dates.changeDateFormat("2026-03-05 18:00:00"));
        assertEquals("05-Mar-2026", dates.changeDateFormat("2026-03-05"));
        // Seconds are dropped whether the input is a full timestamp or only a time.
        assertEquals("18:05", dates.changeTimeFormat("2026-03-05 18:05:00"));
        assertEquals("07:30", dates.changeTimeFormat("07:30:00"));
        // ClassDetail finds the chosen date in the class's dates by these being equal.
        assertEquals(dates.changeDate("2026-03-05"), dates.changeDate("2026-03-05 18:00:00"));
        // A null date gives an empty string instead of an exception.
        assertEquals("", dates.changeDateFormat(null));
        // Text that cannot be parsed as a time is returned unchanged.
        assertEquals("soon", dates.changeTimeFormat("soon"));
    }

    /** The schedule's week window: today in the request form, moved by 7 days over month and year ends. */
    @Test
    public void scheduleWindowShifts() {
        CustomDateTime dates = new CustomDateTime();
        // The clock-style input "MMM d,yyyy HH:mm:ss" becomes the "yyyy-MM-dd" form used in
        // requests.
        assertEquals("2026-03-05", dates.sendFormat("Mar 5,2026 09:15:00"));
        // addDays moves the window 7 days forward, and the result carries over into the next year.
        assertEquals("2027-01-04", dates.addDays("2026-12-28"));
        // subDays moves 7 days back across the end of February in a non-leap year, landing on the
        // 24th.
        assertEquals("2026-02-24", dates.subDays("2026-03-03"));
        // The window label is a two-digit day followed by the short month name.
        assertEquals("04 Jan", dates.changeDayMonthFormat("2027-01-04"));
    }

    /** A success reaches the caller under its method's own key, holding the whole reply. */
    @Test
    public void apiHandlerSuccessKeys() {
        ApiHandler api = new ApiHandler(app());
        JSONObject waiver = params("page", "waiver");
        // keys[i] must stay paired with calls.get(i) by index. All four calls use the same
        // endpoint and parameters, so only the handler method decides the key.
        String[] keys = {"POST_JSON_RESPONSE", "VERIFY_EMAIL_JSON_RESPONSE", "CANCEL_CLASS", "UPDATE_PROFILE_PIC"};
        List<Consumer<DataHandlerCallback>> calls = Arrays.<Consumer<DataHandlerCallback>>asList(
                c -> api.apiResponse(c, "Service/GetContentPages", waiver),
                c -> api.apiResponseVerify(c, "Service/GetContentPages", waiver),
                c -> api.apiClassDel(c, "Service/GetContentPages", waiver),
                c -> api.apiResponseProfilePic(c, "Service/GetContentPages", waiver));
        for (int i = 0; i < keys.length; i++) {
            HashMap<String, Object> reply = reply(calls.get(i));
            // Removing the tag first leaves only the handler's own entries, so the singleton check
            // proves that exactly one key came back.
            assertEquals("onSuccess", reply.remove("callback"));
            assertEquals(Collections.singleton(keys[i]), reply.keySet());
            // The value under the key is the whole JSON reply, checked here by a phrase from the
            // waiver page content.
            assertTrue(((JSONObject) reply.get(keys[i])).optString("pagecontent").contains("at my own risk"));
        }
        // The parameters may be null, and the contact reply still arrives under the verify key.
        HashMap<String, Object> contact = reply(c -> api.apiResponseVerify(c, "Service/GetContactDetail", null));
        assertEquals("support@dorretra.test", ((JSONObject) contact.get("VERIFY_EMAIL_JSON_RESPONSE")).optString("contact_email"));
    }

    /** A refusal hands over the server's message; a transport fault hands over the error the dialogs turn into text. */
    @Test
    public void apiHandlerFailures() {
        ApiHandler api = new ApiHandler(app());
        // A refusal from the server comes through onFailure, with the server's message under
        // "error".
        HashMap<String, Object> refused = reply(c -> api.apiResponse(c, "Service/SignupLogin",
                params("email", "participant@dorretra.test", "password", "nope")));
        // Joining the callback name and the message checks both in a single assertion.
        assertEquals("onFailure The password is incorrect.", refused.get("callback") + " " + refused.get("error"));
        // An unknown endpoint is mapped by ErrorHelper to the server-error text.
        assertEquals("The server could not handle the request. Please try again.",
                volleyText(reply(c -> api.apiResponse(c, "Service/NoSuchCall", null))));
        // This endpoint's reply is one that ErrorHelper classes as unreadable.
        assertEquals("The server's reply could not be read. Please try again.",
                volleyText(reply(c -> api.apiResponse(c, "pages/aboutus", null))));
        // Starting a server and stopping it at once gives a base URL that nothing answers on.
        StandInServer stopped = StandInServer.start(0);
        stopped.stop();
        // The handler was built before this assignment, so the test relies on ApiHandler reading
        // this static field when the request is sent.
        Config.BASE_URL = stopped.baseUrl();
        assertEquals("No internet connection. Please check your connection and try again.",
                volleyText(reply(c -> api.apiResponseDataHandler(c, "Service/GetInputValues"))));
    }

    /** Each sign-up step reports the first problem in form order, then the format checks. */
    @Test
    public void signUpStepChecks() {
        // The activity is opened with the participant user type and waiver text extras.
        SignUpFormActivity form = open(SignUpFormActivity_.class,
                new Intent().putExtra("user_type", "participant").putExtra("waiver", "Waiver"));
        // Each row holds first name, last name, email, password, confirm password and the expected
        // message. Only one field is wrong per row, so the rows fix the order of checks: the
        // required fields first, then email format, then length, then match.
        String[][] first = {{"", "Lake", "nora@dorretra.test", "secret1", "secret1", "First name is required."},
                {"Nora", "", "nora@dorretra.test", "secret1", "secret1", "Last name is required."},
                {"Nora", "Lake", "", "secret1", "secret1", "Email address is required."},
                {"Nora", "Lake", "nora@dorretra.test", "", "secret1", "Password is required."},
                {"Nora", "Lake", "nora@dorretra.test", "secret1", "", "Re-enter your password."},
                {"Nora", "Lake", "nora@dorretra", "secret1", "secret1", "Enter valid email address."},
                {"Nora", "Lake", "nora@dorretra.test", "short", "short",
                        "Password is too short. It must be 6 characters. (enter in the min number of characters)"},
                {"Nora", "Lake", "nora@dorretra.test", "secret1", "secret2", "Passwords don't match."}};
        for (String[] f : first) {
            // checkValidation returns true when it found a problem, and false when the input is
            // clean.
            assertTrue(form.checkValidation(f[0], f[1], f[2], f[3], f[4]));
            // The expected message doubles as the failure label.
            assertTrue(f[5], GuestJobsTest.crouton(form).endsWith(f[5] + "\n"));
        }
        assertFalse(form.checkValidation("Nora", "Lake", "nora@dorretra.test", "secret1", "secret1"));

        // Thirty years is clearly adult and seventeen years is clearly a minor.
        String adult = LocalDate.now().minusYears(30).toString(), minor = LocalDate.now().minusYears(17).toString();
        assertTrue(form.secondCheckValidation("", "Male", adult));
        assertTrue(GuestJobsTest.crouton(form).endsWith("Phone number is required.\n"));
        assertTrue(form.secondCheckValidation("416 555 0199", null, adult));
        assertTrue(GuestJobsTest.crouton(form).endsWith("Select your gender.\n"));
        assertTrue(form.secondCheckValidation("416 555 0199", "Male", null));
        assertTrue(GuestJobsTest.crouton(form).endsWith("Date of birth is required.\n"));
        // A bad phone number and a minor's date show both messages in one crouton, so the format
        // checks report together. The required-field checks stop at the first problem.
        assertTrue(form.secondCheckValidation("555 0199", "Male", minor));
        assertTrue(GuestJobsTest.crouton(form).endsWith("Enter a valid phone number.\nYou must be 18+ years to register.\n"));
        assertFalse(form.secondCheckValidation("416 555 0199", "Male", adult));

        CityBean ottawa = new CityBean();
        ottawa.setCity_name("Ottawa");
        // The arguments are address, chosen city, postal code, waiver accepted and terms accepted.
        assertTrue(form.thirdCheckValidation("", ottawa, "K1A 0B1", true, true));
        assertTrue(GuestJobsTest.crouton(form).endsWith("Full address is required.\n"));
        // A null city means nothing was picked from the list.
        assertTrue(form.thirdCheckValidation("1 Main St", null, "K1A 0B1", true, true));
        assertTrue(GuestJobsTest.crouton(form).endsWith("Must choose a city from the given list.\n"));
        assertTrue(form.thirdCheckValidation("1 Main St", ottawa, "", true, true));
        assertTrue(GuestJobsTest.crouton(form).endsWith("Postal code is required.\n"));
        // With both boxes unticked the waiver message wins, so the waiver is checked before the
        // terms.
        assertTrue(form.thirdCheckValidation("1 Main St", ottawa, "K1A 0B1", false, false));
        assertTrue(GuestJobsTest.crouton(form).endsWith("Please accept the waiver and liability conditions.\n"));
        assertTrue(form.thirdCheckValidation("1 Main St", ottawa, "K1A 0B1", true, false));
        assertTrue(GuestJobsTest.crouton(form).endsWith("Please accept the terms and conditions.\n"));
        assertFalse(form.thirdCheckValidation("1 Main St", ottawa, "K1A 0B1", true, true));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Arguments alternate key, value. An odd count throws on the missing value, and that is
     * wrapped together with any JSONException.
     */
    private static JSONObject params(String... keysAndValues) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) json.put(keysAndValues[i], keysAndValues[i + 1]);
            return json;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Sends one request; returns the map handed to the callback, plus "callback": which one was called. */
    private HashMap<String, Object> reply(Consumer<DataHandlerCallback> request) {
        // The map is filled inside the callback and polled below. The tag is put after putAll, so
        // a "callback" entry in the handed map is overwritten.
        HashMap<String, Object> got = new HashMap<>();
        request.accept(new DataHandlerCallback() {
            @Override
            public void onSuccess(HashMap<String, Object> map) {
                got.putAll(map);
                got.put("callback", "onSuccess");
            }

            @Override
            public void onFailure(HashMap<String, Object> map) {
                got.putAll(map);
                got.put("callback", "onFailure");
            }
        });
        // waitUntil comes from the base class and blocks until either callback has fired.
        waitUntil("the reply", () -> got.containsKey("callback"));
        return got;
    }

    /** What the error dialogs show for a transport failure. */
    private static String volleyText(HashMap<String, Object> failure) {
        // This fails the test if the request succeeded; a failure carries its VolleyError under
        // "VOLLEY_ERROR".
        assertEquals("onFailure", failure.get("callback"));
        return ErrorHelper.getErrorResponse((VolleyError) failure.get("VOLLEY_ERROR"));
    }
}
