/*
 * Group name with a size kept as text. Both have setters, and the empty constructor leaves them
 * null to be filled later.
 */
package com.renvanex.nrtm.model;

public class GroupModel {
    private String group_name,size;

    public GroupModel(String group_name, String size) {
        this.group_name = group_name;
        this.size = size;
    }

    public GroupModel() {
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
