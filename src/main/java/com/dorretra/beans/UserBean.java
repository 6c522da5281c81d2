package com.dorretra.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user record, parsed by Gson from the sign-in, sign-up, Getuserdata and EditProfile replies
 * and stored field by field by UserPref. It is also carried between the sign-up steps as a
 * Serializable Bundle extra, which is why it holds the form-only first and last names and
 * passwords. Flags such as is_email_verified, admin_verify, is_motivator, reade_email and
 * stripe_acc are "YES"/"NO" text.
 */
public class UserBean implements Serializable {

    /**
     * Null means nobody is signed in.
     */
    private String user_id;
    /**
     * "participant" or "motivator".
     */
    private String type;
    private String first_name, last_name, full_name, email, password, cPassword;
    private String is_email_verified, phoneNo;
    /**
     * Picture URL, null when the user has none.
     */
    private String profile_pic;
    /**
     * "yyyy-MM-dd".
     */
    private String dob;
    private String reade_email, address, city;
    /**
     * Holds the province name of the chosen city.
     */
    private String street;
    private String postalCode, gender, admin_verify;
    /**
     * Compared with "" to tell whether the profile text is filled in, so a missing value is "".
     */
    private String about_me;
    private String is_motivator, stripe_acc, referralcode;
    private GroupType usercategory;
    private ArrayList<CertificateBean> certificates;
    /**
     * Average review rating, 0 when there is none.
     */
    private double userrating;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getcPassword() {
        return cPassword;
    }

    public void setcPassword(String cPassword) {
        this.cPassword = cPassword;
    }

    public String getIs_email_verified() {
        return is_email_verified;
    }

    public void setIs_email_verified(String is_email_verified) {
        this.is_email_verified = is_email_verified;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getReade_email() {
        return reade_email;
    }

    public void setReade_email(String reade_email) {
        this.reade_email = reade_email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAdmin_verify() {
        return admin_verify;
    }

    public void setAdmin_verify(String admin_verify) {
        this.admin_verify = admin_verify;
    }

    public String getAbout_me() {
        return about_me;
    }

    public void setAbout_me(String about_me) {
        this.about_me = about_me;
    }

    public String getIs_motivator() {
        return is_motivator;
    }

    public void setIs_motivator(String is_motivator) {
        this.is_motivator = is_motivator;
    }

    public String getStripe_acc() {
        return stripe_acc;
    }

    public void setStripe_acc(String stripe_acc) {
        this.stripe_acc = stripe_acc;
    }

    public String getReferralcode() {
        return referralcode;
    }

    public void setReferralcode(String referralcode) {
        this.referralcode = referralcode;
    }

    public GroupType getUsercategory() {
        return usercategory;
    }

    public void setUsercategory(GroupType usercategory) {
        this.usercategory = usercategory;
    }

    public ArrayList<CertificateBean> getCertificates() {
        return certificates;
    }

    public double getUserrating() {
        return userrating;
    }
}
