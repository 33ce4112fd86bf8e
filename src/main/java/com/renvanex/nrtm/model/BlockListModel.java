/*
 * Holds a phone number with its display name; the constructor sets both, and the class exposes
 * only getters, with no setters.
 */
package com.renvanex.nrtm.model;

import java.io.Serializable;

public class BlockListModel implements Serializable {
    String phone_number,phone_name;

    public BlockListModel(String phone_number, String phone_name) {
        this.phone_number = phone_number;
        this.phone_name = phone_name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getPhone_name() {
        return phone_name;
    }
}
