/*
 * Holds one certificate entry as three strings: an id, a name and the user's certificate value.
 * Gson maps each field from the JSON key of the same name, since none is annotated, and
 * Serializable lets an entry go into a Bundle or Intent.
 */
package com.dorretra.beans;

import java.io.Serializable;

public class CertificateBean implements Serializable {

    private String certificate_id, certificate_name;
    private String user_certificate;

    public String getCertificate_id() {
        return certificate_id;
    }

    public void setCertificate_id(String certificate_id) {
        this.certificate_id = certificate_id;
    }

    public String getUser_certificate() {
        return user_certificate;
    }

    public void setUser_certificate(String user_certificate) {
        this.user_certificate = user_certificate;
    }

    public String getCertificate_name() {
        return certificate_name;
    }

    public void setCertificate_name(String certificate_name) {
        this.certificate_name = certificate_name;
    }
}
