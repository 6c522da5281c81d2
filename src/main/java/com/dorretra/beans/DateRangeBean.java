/*
 * Describes one date of a class: the date and its status as strings, the number of bookings as an
 * int, and a share link for that date. Gson fills each field from the key of the same name.
 */
package com.dorretra.beans;

import java.io.Serializable;

public class DateRangeBean implements Serializable {
    /**
     * A primitive int, so it is 0 when the key is missing.
     */
    private int class_booked_num;
    private String class_date, class_status, share_link;

    public String getShare_link() {
        return share_link;
    }

    public void setShare_link(String share_link) {
        this.share_link = share_link;
    }

    public String getClass_status() {
        return class_status;
    }

    public void setClass_status(String class_status) {
        this.class_status = class_status;
    }

    public String getClass_date() {
        return class_date;
    }

    public void setClass_date(String class_date) {
        this.class_date = class_date;
    }

    public int getClass_booked_num() {
        return class_booked_num;
    }

    public void setClass_booked_num(int class_booked_num) {
        this.class_booked_num = class_booked_num;
    }
}
