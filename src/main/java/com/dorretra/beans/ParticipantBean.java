/*
 * Holds one booking participant: the user's id, name, email, mobile number and picture as strings,
 * plus a refund status, a booking id and a selection flag. Setters store values unchanged and
 * getters return them. Nothing is validated, so unset string fields read as null.
 */
package com.dorretra.beans;

import java.io.Serializable;

public class ParticipantBean implements Serializable {


    private String booking_user_id;
    private String booking_user_full_name;
    private String booking_user_email;
    private String booking_user_mobile_no;
    private String booking_user_profile_pic;
    /**
     * This is the only primitive field, so it defaults to false and can never be null, unlike the
     * string fields around it.
     */
    private boolean isSelected = false;
    private String refund_status;
    private String class_booking_id;


    public String getRefund_status() {
        return refund_status;
    }

    public void setRefund_status(String refund_status) {
        this.refund_status = refund_status;
    }

    /**
     * With the isSelected and setSelected accessor pair, the bean property is named selected, even
     * though the field is named isSelected.
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The parameter name differs from the field name, so this plain assignment writes the field
     * without needing this.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getClass_booking_id() {
        return class_booking_id;
    }

    public void setClass_booking_id(String class_booking_id) {
        this.class_booking_id = class_booking_id;
    }

    public String getBooking_user_id() {
        return booking_user_id;
    }

    public void setBooking_user_id(String booking_user_id) {
        this.booking_user_id = booking_user_id;
    }

    public String getBooking_user_full_name() {
        return booking_user_full_name;
    }

    public void setBooking_user_full_name(String booking_user_full_name) {
        this.booking_user_full_name = booking_user_full_name;
    }

    public String getBooking_user_email() {
        return booking_user_email;
    }

    public void setBooking_user_email(String booking_user_email) {
        this.booking_user_email = booking_user_email;
    }

    public String getBooking_user_mobile_no() {
        return booking_user_mobile_no;
    }

    public void setBooking_user_mobile_no(String booking_user_mobile_no) {
        this.booking_user_mobile_no = booking_user_mobile_no;
    }

    public String getBooking_user_profile_pic() {
        return booking_user_profile_pic;
    }

    public void setBooking_user_profile_pic(String booking_user_profile_pic) {
        this.booking_user_profile_pic = booking_user_profile_pic;
    }
}
