package com.dorretra.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Format checks of the forms. Each returns true when the value is valid, and false for null.
 * None of them throws.
 */
public class AccountChecker {

    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9._%+-]+@[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}");
    /**
     * Digits with optional spaces, dots, dashes and brackets, and an optional leading "+".
     */
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9 .()-]+");
    /**
     * A Canadian postal code such as "M5V 2T6" (the space may be a dash or left out), or a US ZIP
     * code such as "10001" or "10001-1234". Letters may be either case.
     */
    private static final Pattern POSTAL_CODE = Pattern.compile(
            "[ABCEGHJ-NPRSTVXY][0-9][ABCEGHJ-NPRSTV-Z][ -]?[0-9][ABCEGHJ-NPRSTV-Z][0-9]|[0-9]{5}(?:-[0-9]{4})?",
            Pattern.CASE_INSENSITIVE);

    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MIN_PHONE_DIGITS = 10;
    private static final int MAX_PHONE_DIGITS = 15;
    private static final int MIN_AGE = 18;
    /**
     * A card may expire at most this many years ahead.
     */
    private static final int MAX_CARD_YEARS = 20;

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * At least 6 characters.
     */
    public static boolean checkPasswordlength(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * 10 to 15 digits, e.g. "416 555 0199", "(416) 555-0199" or "+1 416 555 0199".
     */
    public static boolean checkPhoneNumber(String phone) {
        if (phone == null || !PHONE.matcher(phone).matches()) {
            return false;
        }
        int digits = 0;
        for (int i = 0; i < phone.length(); i++) {
            if (Character.isDigit(phone.charAt(i))) {
                digits++;
            }
        }
        return digits >= MIN_PHONE_DIGITS && digits <= MAX_PHONE_DIGITS;
    }

    /**
     * True when a "yyyy-MM-dd" date of birth makes the person 18 or older today.
     */
    public static boolean dobDateValidate(String dob) {
        Date birth = parse(dob, "yyyy-MM-dd");
        if (birth == null) {
            return false;
        }
        Calendar adult = Calendar.getInstance();
        adult.setTime(birth);
        adult.add(Calendar.YEAR, MIN_AGE);
        return !adult.after(Calendar.getInstance());
    }

    /**
     * True when the "HH:mm:ss" end time is later than the start time of the same day. An end equal
     * to the start is not accepted.
     */
    public static boolean checkDate(String endTime, String startTime) {
        Date end = parse(endTime, "HH:mm:ss");
        Date start = parse(startTime, "HH:mm:ss");
        return end != null && start != null && end.after(start);
    }

    /**
     * 12 to 19 digits that pass the Luhn checksum, which every card number carries.
     */
    public static boolean checkcardNo(String cardNumber) {
        if (cardNumber == null || !cardNumber.matches("[0-9]{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            int digit = cardNumber.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * One or two digits from 1 to 12, so Integer.parseInt succeeds on it.
     */
    public static boolean checkMonth(String month) {
        if (month == null || !month.matches("[0-9]{1,2}")) {
            return false;
        }
        int value = Integer.parseInt(month);
        return value >= 1 && value <= 12;
    }

    /**
     * Two digits ("27") or four digits of this century ("2027"), so Integer.parseInt succeeds on
     * it.
     */
    public static boolean checkYear(String year) {
        return year != null && year.matches("[0-9]{2}|20[0-9]{2}");
    }

    public static boolean checkZip(String zip) {
        return zip != null && POSTAL_CODE.matcher(zip.trim()).matches();
    }

    /**
     * True while the card has not expired: it is valid to the end of its expiry month. A two-digit
     * year counts from 2000. An expiry more than 20 years ahead is not accepted.
     */
    public static boolean checkExpiryDate(String month, String year) {
        if (!checkMonth(month) || !checkYear(year)) {
            return false;
        }
        int expMonth = Integer.parseInt(month);
        int expYear = Integer.parseInt(year);
        if (expYear < 100) {
            expYear += 2000;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        if (expYear < thisYear || (expYear == thisYear && expMonth < thisMonth)) {
            return false;
        }
        return expYear <= thisYear + MAX_CARD_YEARS;
    }

    /**
     * Strict parse of the whole string, null when it does not match.
     */
    private static Date parse(String value, String form) {
        if (value == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(form, Locale.ENGLISH);
        sdf.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = sdf.parse(value, position);
        return position.getIndex() == value.length() ? date : null;
    }
}
