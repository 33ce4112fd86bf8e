/*
 * Holds a contact for the group lists. Name and phone can be read and written. group_name is set
 * after construction. checkedBox, thumb and id are set only by the five-argument constructor and
 * have no getters here.
 */
package com.renvanex.nrtm.model;

import android.graphics.Bitmap;

public class GroupContactModel {
    String name, phone, id, group_name;
    /**
     * Stays false unless the five-argument constructor sets it.
     */
    Boolean checkedBox = false;
    Bitmap thumb;

    public GroupContactModel() {
    }

    public GroupContactModel(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public GroupContactModel(String name, String phone, Boolean checkedBox, Bitmap thumb, String id) {
        this.name = name;
        this.phone = phone;
        this.checkedBox = checkedBox;
        this.thumb = thumb;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }
}
