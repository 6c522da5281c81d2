/*
 * Holds the details of one payment record as strings: booking date, transaction id, amount, class
 * name, card holder name, and separate cost values for the motivator and the participant. Each
 * getter returns exactly what its setter stored, with no parsing or checking, so unset fields read
 * as null.
 */
package com.dorretra.beans;

import java.io.Serializable;

public class PaymentBean implements Serializable {

    private String booking_date;
    private String transaction_id;
    /**
     * The amount is text, not a number, so any sum or comparison must parse it first and handle
     * null or malformed input.
     */
    private String booking_amount;
    private String class_name;
    private String card_holder_name;
    /**
     * The two cost fields are stored independently; nothing here keeps them consistent with
     * booking_amount.
     */
    private String book_cost_motivator;
    private String book_cost_participant;

    


    public String getBook_cost_participant() {
        return book_cost_participant;
    }

    public void setBook_cost_participant(String book_cost_participant) {
        this.book_cost_participant = book_cost_participant;
    }

    public String getBook_cost_motivator() {
        return book_cost_motivator;
    }

    public void setBook_cost_motivator(String book_cost_motivator) {
        this.book_cost_motivator = book_cost_motivator;
    }

    public String getCard_holder_name() {
        return card_holder_name;
    }

    public void setCard_holder_name(String card_holder_name) {
        this.card_holder_name = card_holder_name;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getBooking_amount() {
        return booking_amount;
    }

    public void setBooking_amount(String booking_amount) {
        this.booking_amount = booking_amount;
    }

    public String getBooking_date() {
        return booking_date;
    }

    public void setBooking_date(String booking_date) {
        this.booking_date = booking_date;
    }
}
