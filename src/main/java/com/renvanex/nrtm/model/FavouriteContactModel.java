/*
 * Holds one contact for a favourites list: name, thumbnail as a String, and phone, which are fixed
 * at construction, plus a boxed checked flag that alone can change later.
 */
package com.renvanex.nrtm.model;

public class FavouriteContactModel {
    String name, thumb, phone;
    /**
     * Boxed, so it holds whatever the caller passed, including null.
     */
    Boolean checkedBox;

    public FavouriteContactModel(String name, String thumb, String phone, Boolean checkedBox) {
        this.name = name;
        this.thumb = thumb;
        this.phone = phone;
        this.checkedBox = checkedBox;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getPhone() {
        return phone;
    }

    public Boolean getCheckedBox() {
        return checkedBox;
    }

    public void setCheckedBox(Boolean checkedBox) {
        this.checkedBox = checkedBox;
    }
}
