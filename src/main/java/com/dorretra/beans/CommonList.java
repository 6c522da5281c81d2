/*
 * Acts as one response envelope that Gson fills from the server's JSON, with each field bound by
 * SerializedName to a top-level key. Any key absent from a given response leaves its field null,
 * or false or 0 for the primitive fields. The same class therefore serves class lists, class and
 * group types, regions and cities, message users, payments, reviews and saved cards, plus a
 * version number and a store string.
 */
package com.dorretra.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CommonList implements Serializable {

    /**
     * The key starts with a capital C, and Gson matching is case-sensitive, so a key "classes"
     * would not fill this field.
     */
    @SerializedName("Classes")
    private ArrayList<Classes> classes;
    @SerializedName("class_type")
    private ArrayList<GroupType> classType;
    @SerializedName("group_type")
    private ArrayList<GroupType> groupType;
    @SerializedName("region")
    private ArrayList<CityBean> region;
    /**
     * Region and city both parse into CityBean lists, each from its own key.
     */
    @SerializedName("city")
    private ArrayList<CityBean> cityType;
    @SerializedName("datauser")
    private ArrayList<MessageListBean> messageList;
    @SerializedName("paymentlist")
    private ArrayList<PaymentBean> paymentList;
    @SerializedName("rating")
    private ArrayList<ReviewBean> reviewList;
    /**
     * A JSON boolean under "spmotivator", false when the key is missing. It is read with isRYU()
     * and written with setRYU().
     */
    @SerializedName("spmotivator")
    private boolean isRYU;
    @SerializedName("cards")
    private ArrayList<CardBean> cardList;

    /**
     * An int, 0 when the key is absent. A non-integer value under the key makes Gson fail the
     * whole parse.
     */
    @SerializedName("androidversion")
    private int android_version;
    @SerializedName("googleplaystore")
    private String google_play_store;

    public boolean isRYU() {
        return isRYU;
    }

    public void setRYU(boolean RYU) {
        isRYU = RYU;
    }

    public int getAndroid_version() {
        return android_version;
    }

    public void setAndroid_version(int android_version) {
        this.android_version = android_version;
    }

    public String getGoogle_play_store() {
        return google_play_store;
    }

    public void setGoogle_play_store(String google_play_store) {
        this.google_play_store = google_play_store;
    }

    public ArrayList<CardBean> getCardList() {
        return cardList;
    }

    public void setCardList(ArrayList<CardBean> cardList) {
        this.cardList = cardList;
    }

    public ArrayList<PaymentBean> getPaymentList() {
        return paymentList;
    }

    public ArrayList<ReviewBean> getReviewList() {
        return reviewList;
    }

    public void setReviewList(ArrayList<ReviewBean> reviewList) {
        this.reviewList = reviewList;
    }

    public void setPaymentList(ArrayList<PaymentBean> paymentList) {
        this.paymentList = paymentList;
    }

    public ArrayList<MessageListBean> getMessageList() {
        return messageList;
    }

    public void setMessageList(ArrayList<MessageListBean> messageList) {
        this.messageList = messageList;
    }

    public ArrayList<CityBean> getCityType() {
        return cityType;
    }

    public void setCityType(ArrayList<CityBean> cityType) {
        this.cityType = cityType;
    }

    public ArrayList<Classes> getClasses() {
        return classes;
    }

    public void setClasses(ArrayList<Classes> classes) {
        this.classes = classes;
    }

    public ArrayList<GroupType> getClassType() {
        return classType;
    }

    public void setClassType(ArrayList<GroupType> classType) {
        this.classType = classType;
    }

    public ArrayList<GroupType> getGroupType() {
        return groupType;
    }

    public void setGroupType(ArrayList<GroupType> groupType) {
        this.groupType = groupType;
    }

    public ArrayList<CityBean> getRegion() {
        return region;
    }

    public void setRegion(ArrayList<CityBean> region) {
        this.region = region;
    }

}
