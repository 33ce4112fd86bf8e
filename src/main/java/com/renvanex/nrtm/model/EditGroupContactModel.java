/*
 * One row of a group-edit list: a contact's name, number, picture text and group name, plus a
 * checkbox flag that is the only field with a setter.
 */
package com.renvanex.nrtm.model;

public class EditGroupContactModel {
    String name,phone_number,imageUri,group_name;
    /**
     * Defaults to false, but the constructor always overwrites it, so passing null leaves it null.
     */
    Boolean checkedBox=false;

    public EditGroupContactModel(String name, String phone_number, String image, String group_name,Boolean checkedBox) {
        this.name = name;
        this.phone_number = phone_number;
        this.imageUri = image;
        this.group_name = group_name;
        this.checkedBox=checkedBox;
    }

    public String getName() {
        return name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getGroup_name() {
        return group_name;
    }

    public Boolean getCheckedBox() {
        return checkedBox;
    }

    public void setCheckedBox(Boolean checkedBox) {
        this.checkedBox = checkedBox;
    }
}
