// Stand-in for the Stripe Android SDK (billing service): it declines every card.
package com.stripe.android.model;

/**
 * The card details to make a token from. Only the last four digits and the brand of the number
 * are kept.
 */
public class Card {

    private final String last4;
    private final String brand;
    private final int expMonth;
    private final int expYear;

    public Card(String number, int expMonth, int expYear, String cvc) {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        this.last4 = digits.length() > 4 ? digits.substring(digits.length() - 4) : digits;
        this.brand = brandOf(digits);
        this.expMonth = expMonth;
        this.expYear = expYear;
    }

    public String getLast4() {
        return last4;
    }

    /**
     * "Visa", "MasterCard", "American Express", "Discover", "JCB", "Diners Club" or "Unknown",
     * from the number's leading digits.
     */
    public String getBrand() {
        return brand;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public int getExpYear() {
        return expYear;
    }

    private static String brandOf(String digits) {
        int two = prefix(digits, 2);
        int three = prefix(digits, 3);
        int four = prefix(digits, 4);
        if (digits.startsWith("4")) {
            return "Visa";
        } else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return "MasterCard";
        } else if (two == 34 || two == 37) {
            return "American Express";
        } else if (four == 6011 || two == 65 || (three >= 644 && three <= 649)) {
            return "Discover";
        } else if (two == 35) {
            return "JCB";
        } else if (two == 36 || two == 38 || (three >= 300 && three <= 305)) {
            return "Diners Club";
        }
        return "Unknown";
    }

    private static int prefix(String digits, int length) {
        return digits.length() >= length ? Integer.parseInt(digits.substring(0, length)) : -1;
    }
}
