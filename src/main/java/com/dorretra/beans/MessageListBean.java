/*
 * Holds one message entry as plain strings: sender and receiver ids, names and emails, the message
 * text and its creation date, plus a separate set of thread fields and two counts. Each getter
 * returns exactly what its setter stored; nothing is parsed or validated, so a field that was
 * never set reads as null. Implementing Serializable lets instances be written and read with Java
 * serialization.
 */
package com.dorretra.beans;

import java.io.Serializable;

public class MessageListBean implements Serializable{


    /**
     * Both counts are kept as text, not numbers, so a caller that needs arithmetic must parse them
     * and handle null or non-numeric values itself.
     */
    private String total_count;
    private String sender_user_id;
    private String receiver_user_id;
    private String sender_user_full_name;
    private String sender_user_email;
    private String receiver_user_full_name;
    private String receiver_user_email;
    private String message_text;
    /**
     * The date stays in whatever text form it was set in; no format is enforced or converted here.
     */
    private String created_date;
    /**
     * The thread_* fields are independent of the sender_* and receiver_* fields; setting one group
     * never updates the other.
     */
    private String thread_user_full_name;
    private String message_group_id;
    private String count_msg;
    private String thread_user_id;
    private String thread_user_profile_image;

    /**
     * The accessors keep the underscored field names, so JavaBean property names derived from them
     * also contain underscores, e.g. getCount_msg maps to property count_msg.
     */
    public String getCount_msg() {
        return count_msg;
    }

    public void setCount_msg(String count_msg) {
        this.count_msg = count_msg;
    }

    public String getTotal_count() {
        return total_count;
    }

    public void setTotal_count(String total_count) {
        this.total_count = total_count;
    }

    public String getThread_user_id() {
        return thread_user_id;
    }

    public void setThread_user_id(String thread_user_id) {
        this.thread_user_id = thread_user_id;
    }

    public String getThread_user_profile_image() {
        return thread_user_profile_image;
    }

    public void setThread_user_profile_image(String thread_user_profile_image) {
        this.thread_user_profile_image = thread_user_profile_image;
    }

    public String getThread_user_full_name() {
        return thread_user_full_name;
    }

    public void setThread_user_full_name(String thread_user_full_name) {
        this.thread_user_full_name = thread_user_full_name;
    }

    public String getMessage_group_id() {
        return message_group_id;
    }

    public void setMessage_group_id(String message_group_id) {
        this.message_group_id = message_group_id;
    }

    public String getSender_user_id() {
        return sender_user_id;
    }

    public void setSender_user_id(String sender_user_id) {
        this.sender_user_id = sender_user_id;
    }

    public String getReceiver_user_id() {
        return receiver_user_id;
    }

    public void setReceiver_user_id(String receiver_user_id) {
        this.receiver_user_id = receiver_user_id;
    }

    public String getSender_user_full_name() {
        return sender_user_full_name;
    }

    public void setSender_user_full_name(String sender_user_full_name) {
        this.sender_user_full_name = sender_user_full_name;
    }

    public String getSender_user_email() {
        return sender_user_email;
    }

    public void setSender_user_email(String sender_user_email) {
        this.sender_user_email = sender_user_email;
    }

    public String getReceiver_user_full_name() {
        return receiver_user_full_name;
    }

    public void setReceiver_user_full_name(String receiver_user_full_name) {
        this.receiver_user_full_name = receiver_user_full_name;
    }

    public String getReceiver_user_email() {
        return receiver_user_email;
    }

    public void setReceiver_user_email(String receiver_user_email) {
        this.receiver_user_email = receiver_user_email;
    }

    public String getMessage_text() {
        return message_text;
    }

    public void setMessage_text(String message_text) {
        this.message_text = message_text;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }
}
