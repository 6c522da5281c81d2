package com.dorretra.beans;

import java.io.Serializable;

/**
 * The contact details from GetContactDetail. Every value may be null, and a null social link
 * hides that link's icon.
 */
public class ContactBean implements Serializable {

    private String contact_email, contact_contact_no;
    private String facebook_link, instagram_link, twitter_link;

    public String getContact_email() {
        return contact_email;
    }

    public String getContact_contact_no() {
        return contact_contact_no;
    }

    public String getFacebook_link() {
        return facebook_link;
    }

    public String getInstagram_link() {
        return instagram_link;
    }

    public String getTwitter_link() {
        return twitter_link;
    }
}
