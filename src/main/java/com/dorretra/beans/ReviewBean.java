/*
 * Holds one review as strings: the sender's name and picture, the rating date, the rating value
 * and the message. The accessors store and return values unchanged, and any field that was never
 * set reads as null.
 */
package com.dorretra.beans;

import java.io.Serializable;

public class ReviewBean implements Serializable{

    private String sender_name;
    private String sender_pic;
    private String rating_date;
    /**
     * The rating is text, so it must be parsed before it can be compared or averaged.
     */
    private String rating_value;
    private String rating_msg;



    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getSender_pic() {
        return sender_pic;
    }

    public void setSender_pic(String sender_pic) {
        this.sender_pic = sender_pic;
    }

    public String getRating_date() {
        return rating_date;
    }

    public void setRating_date(String rating_date) {
        this.rating_date = rating_date;
    }

    public String getRating_value() {
        return rating_value;
    }

    public void setRating_value(String rating_value) {
        this.rating_value = rating_value;
    }

    public String getRating_msg() {
        return rating_msg;
    }

    public void setRating_msg(String rating_msg) {
        this.rating_msg = rating_msg;
    }
}
