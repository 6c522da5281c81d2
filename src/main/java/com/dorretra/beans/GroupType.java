package com.dorretra.beans;

import java.io.Serializable;

/**
 * A named choice with an id: a class category ("class_type" list, with an image), a group type
 * ("group_type" list, with its participant limit) or a fixed frequency option built in code. It is
 * Serializable because UserBean holds one as the user's category.
 */
public class GroupType implements Serializable {

    private String name;
    /**
     * The value that is sent and matched, e.g. "onetime" for the label "One Time".
     */
    private String id;
    /**
     * Decimal integer text, e.g. "10": the participant limit of a group type.
     */
    private String people;
    /**
     * Image URL of a class category.
     */
    private String image;

    /**
     * Gson builds instances through this constructor.
     */
    public GroupType() {
    }

    public GroupType(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getPeople() {
        return people;
    }

    public String getImage() {
        return image;
    }
}
