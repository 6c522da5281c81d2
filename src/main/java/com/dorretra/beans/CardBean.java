/*
 * Holds one saved payment card as five strings: last digits, brand, holder name, card id and pay
 * token. With no SerializedName annotations, Gson fills each field from the JSON key of the same
 * name. Being Serializable, a card can be put in a Bundle or Intent extra.
 */
package com.dorretra.beans;

import java.io.Serializable;

public class CardBean implements Serializable {

    private String last_digits;
    private String brand;
    private String holder_name;
    private String card_id;
    private String pay_token;

    public String getPay_token() {
        return pay_token;
    }

    public void setPay_token(String pay_token) {
        this.pay_token = pay_token;
    }

    public String getHolder_name() {
        return holder_name;
    }

    public void setHolder_name(String holder_name) {
        this.holder_name = holder_name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getLast_digits() {
        return last_digits;
    }

    public void setLast_digits(String last_digits) {
        this.last_digits = last_digits;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }
}
