/*
 * Carries the data for one class or one booking of it, as Gson parses it from the server's JSON.
 * Unannotated fields read the key equal to their name, so renaming a field changes which key it
 * reads, while two annotated fields read keys with other names. Nearly every value, costs and
 * counts included, is kept as a String and is null when its key is absent. Readers such as
 * SignUpAdapter therefore compare or format text and must handle null. The class is Serializable,
 * so it can pass whole through an Intent or Bundle as long as the elements of its nested lists
 * serialize too.
 */
package com.dorretra.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Classes implements Serializable {

    /**
     * Kept as text even where the value is numeric or monetary, such as class_cost, so any
     * arithmetic on it needs parsing first.
     */
    private String class_id, user_id, class_name, class_type, class_cost, class_address;
    private String class_city, instructor_id, instructor_name, class_location;
    /**
     * class_datetime and class_datetime_end are the start and end that the list row passes through
     * changeTimeFormat. class_discription keeps the key's spelling, which Gson needs in order to
     * match it.
     */
    private String class_datetime, class_datetime_end, class_discription, class_status;
    /**
     * A group_type of "private", in any letter case, makes the list row show "Private" instead of
     * times. class_booking_id is the value sent with a cancellation.
     */
    private String group_type, class_participant, booking_count, class_booking_id;
    /**
     * A refund_status of "1" or "2" selects its own icon in the history list, and any other
     * non-null value is shown as verified.
     */
    private String num_classes, reoccur_value, class_end_date, refund_status;
    /**
     * bookingdate is the date shown in the list row and passed to the detail screen as
     * booking_date.
     */
    private String bookingdate, class_format_time_start, class_format_time_end, class_cost_total;
    /**
     * A null share_link means there is nothing to share, and the share tap is ignored.
     */
    private String class_cost_govtax, class_cost_participant_fees, class_cost_motivator_fees, share_link;
    /**
     * Reads the JSON key "signupuser". Gson keys are case-sensitive, so this list and the int
     * Signupuser field below read different keys.
     */
    @SerializedName("signupuser")
    private ArrayList<ParticipantBean> participantuser;
    /**
     * Filled from the key "pic_base_url". A key named "instructor_pic" is not read into it.
     */
    @SerializedName("pic_base_url")
    private String instructor_pic;
    /**
     * One DateRangeBean per class date, each with its own status, booked count and share link.
     */
    private ArrayList<DateRangeBean> daterangedata;

    public String getShare_link() {
        return share_link;
    }

    public void setShare_link(String share_link) {
        this.share_link = share_link;
    }

    public String getInstructor_pic() {
        return instructor_pic;
    }

    public void setInstructor_pic(String instructor_pic) {
        this.instructor_pic = instructor_pic;
    }

    public String getRefund_status() {
        return refund_status;
    }

    public void setRefund_status(String refund_status) {
        this.refund_status = refund_status;
    }

    public String getClass_booking_id() {
        return class_booking_id;
    }

    public void setClass_booking_id(String class_booking_id) {
        this.class_booking_id = class_booking_id;
    }

    public String getClass_format_time_start() {
        return class_format_time_start;
    }

    public void setClass_format_time_start(String class_format_time_start) {
        this.class_format_time_start = class_format_time_start;
    }

    public String getClass_format_time_end() {
        return class_format_time_end;
    }

    public void setClass_format_time_end(String class_format_time_end) {
        this.class_format_time_end = class_format_time_end;
    }

    public ArrayList<DateRangeBean> getDaterangedata() {
        return daterangedata;
    }

    public void setDaterangedata(ArrayList<DateRangeBean> daterangedata) {
        this.daterangedata = daterangedata;
    }

    public String getBookingdate() {
        return bookingdate;
    }

    public void setBookingdate(String bookingdate) {
        this.bookingdate = bookingdate;
    }

    public String getNum_classes() {
        return num_classes;
    }

    public void setNum_classes(String num_classes) {
        this.num_classes = num_classes;
    }

    public String getReoccur_value() {
        return reoccur_value;
    }

    public void setReoccur_value(String reoccur_value) {
        this.reoccur_value = reoccur_value;
    }

    public String getClass_end_date() {
        return class_end_date;
    }

    public void setClass_end_date(String class_end_date) {
        this.class_end_date = class_end_date;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getClass_type() {
        return class_type;
    }

    public void setClass_type(String class_type) {
        this.class_type = class_type;
    }

    public String getClass_cost() {
        return class_cost;
    }

    public void setClass_cost(String class_cost) {
        this.class_cost = class_cost;
    }

    public String getClass_address() {
        return class_address;
    }

    public void setClass_address(String class_address) {
        this.class_address = class_address;
    }

    public String getClass_city() {
        return class_city;
    }

    public void setClass_city(String class_city) {
        this.class_city = class_city;
    }

    public String getClass_datetime() {
        return class_datetime;
    }

    public void setClass_datetime(String class_datetime) {
        this.class_datetime = class_datetime;
    }

    public String getClass_datetime_end() {
        return class_datetime_end;
    }

    public void setClass_datetime_end(String class_datetime_end) {
        this.class_datetime_end = class_datetime_end;
    }

    public String getClass_discription() {
        return class_discription;
    }

    public void setClass_discription(String class_discription) {
        this.class_discription = class_discription;
    }

    public String getClass_status() {
        return class_status;
    }

    public void setClass_status(String class_status) {
        this.class_status = class_status;
    }

    public String getGroup_type() {
        return group_type;
    }

    public void setGroup_type(String group_type) {
        this.group_type = group_type;
    }

    public String getClass_participant() {
        return class_participant;
    }

    public void setClass_participant(String class_participant) {
        this.class_participant = class_participant;
    }

    public String getInstructor_name() {
        return instructor_name;
    }

    public void setInstructor_name(String instructor_name) {
        this.instructor_name = instructor_name;
    }

    /**
     * An int, so it is 0 when the key "Signupuser" is missing. Its capital S keeps its key apart
     * from the "signupuser" list above.
     */
    private int Signupuser;

    public int getSignupuser() {
        return Signupuser;
    }

    public void setSignupuser(int Signupuser) {
        this.Signupuser = Signupuser;
    }

    /**
     * Returns the list itself, not a copy, so changes made through it alter this object.
     */
    public ArrayList<ParticipantBean> getParticipantuser() {
        return participantuser;
    }

    public void setParticipantuser(ArrayList<ParticipantBean> participantuser) {
        this.participantuser = participantuser;
    }

    public String getInstructor_id() {
        return instructor_id;
    }

    public void setInstructor_id(String instructor_id) {
        this.instructor_id = instructor_id;
    }

    public String getBooking_count() {
        return booking_count;
    }

    public void setBooking_count(String booking_count) {
        this.booking_count = booking_count;
    }

    /**
     * class_cost_total sits beside the tax, participant-fee and motivator-fee parts. Nothing here
     * adds the parts up or checks that they match the total.
     */
    public String getClass_cost_total() {
        return class_cost_total;
    }

    public void setClass_cost_total(String class_cost_total) {
        this.class_cost_total = class_cost_total;
    }

    public String getClass_cost_govtax() {
        return class_cost_govtax;
    }

    public void setClass_cost_govtax(String class_cost_govtax) {
        this.class_cost_govtax = class_cost_govtax;
    }

    public String getClass_cost_participant_fees() {
        return class_cost_participant_fees;
    }

    public void setClass_cost_participant_fees(String class_cost_participant_fees) {
        this.class_cost_participant_fees = class_cost_participant_fees;
    }

    public String getClass_cost_motivator_fees() {
        return class_cost_motivator_fees;
    }

    public void setClass_cost_motivator_fees(String class_cost_motivator_fees) {
        this.class_cost_motivator_fees = class_cost_motivator_fees;
    }

    public String getClass_location() {
        return class_location;
    }

    public void setClass_location(String class_location) {
        this.class_location = class_location;
    }
}
