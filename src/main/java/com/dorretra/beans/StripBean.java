/*
 * Holds Stripe account details as strings: a flag, an account id, an email and a URL. Each getter
 * returns the value its setter stored, and any unset field reads as null.
 */
package com.dorretra.beans;

import java.io.Serializable;

public class StripBean implements Serializable {

    /**
     * The flag is a String, not a boolean, so callers test it by comparing text.
     */
    private String is_stripe;
    private String stripe_acc;
    private String stripe_email;
    private String stripe_url;

    public String getIs_stripe() {
        return is_stripe;
    }

    public void setIs_stripe(String is_stripe) {
        this.is_stripe = is_stripe;
    }

    public String getStripe_acc() {
        return stripe_acc;
    }

    public void setStripe_acc(String stripe_acc) {
        this.stripe_acc = stripe_acc;
    }

    public String getStripe_email() {
        return stripe_email;
    }

    public void setStripe_email(String stripe_email) {
        this.stripe_email = stripe_email;
    }

    public String getStripe_url() {
        return stripe_url;
    }

    public void setStripe_url(String stripe_url) {
        this.stripe_url = stripe_url;
    }
}
