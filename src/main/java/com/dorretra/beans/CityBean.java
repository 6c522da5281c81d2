package com.dorretra.beans;

import java.io.Serializable;

/**
 * One city of the reference list, parsed by Gson from the "city" and "region" lists. The field
 * names are the JSON keys, and UserPref stores city lists as Gson JSON of these same fields.
 */
public class CityBean implements Serializable {

    private String city_name;
    /**
     * The province the city lies in. Choosing a city in the profile form fills the street field
     * with it.
     */
    private String city_province_name;

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCity_province_name() {
        return city_province_name;
    }
}
