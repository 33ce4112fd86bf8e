/*
 * Serializable contact entry passed between screens. It carries a name and number, an optional
 * picture, a group name, a type code, a time in milliseconds with its Date view, a delay, a
 * message id, a request code and a selection flag. Each constructor fills a different subset of
 * these. The picture URI is held as text and turned back into a Uri on read, so the whole object
 * survives Java serialization.
 */
package com.renvanex.nrtm.model;

import android.net.Uri;
import android.util.Log;

import java.io.Serializable;
import java.util.Date;

public class ContactModel implements Serializable {
    private String name, number, image, group_name,request_code;
    // Kept as text: Uri itself is not Serializable.
    private String imageUri;
    private Date date;
    private Long time;
    private int type, delaySec;
    private Boolean selectedStatus;

    private  String msgID;

    /**
     * The no-argument constructor leaves selectedStatus null, while the others set it to false, so
     * getSelectedStatus can return null here.
     */
    public ContactModel() {
    }

    public ContactModel(String name, String number, String image, Uri imageUri, int type) {
        this.name = name;
        this.number = number;
        this.image = image;
        setImageUri(imageUri);
        this.type = type;
        selectedStatus = false;
    }

    /**
     * Group variant: number stays null and group_name is set instead.
     */
    public ContactModel(String group_name, String name, String image,int type) {
        this.group_name = group_name;
        this.name = name;
        this.image = image;
        this.type = type;
        selectedStatus=false;
    }

    public ContactModel(String name, String number, int type) {
        this.name = name;
        this.number = number;
        this.type = type;
        selectedStatus = false;
    }

    /**
     * time must not be null, because it is unboxed for new Date(time) and a null throws
     * NullPointerException.
     */
    public ContactModel(String name, String number, int type, Long time) {
        this.name = name;
        this.number = number;
        this.type = type;
        this.time = time;
        date = new Date(time);
        selectedStatus = false;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri == null ? null : imageUri.toString();
    }

    public int getDelaySec() {
        return delaySec;
    }

    public void setDelaySec(int delaySec) {
        this.delaySec = delaySec;
    }

    public Long getTime() {
        return time;
    }

    /**
     * Sets time and date together so getDate matches getTime; a null time throws when unboxed.
     */
    public void setTime(Long time) {
        Log.i("sss", "Time - " + time);
        this.time = time;
        date = new Date(time);
    }

    public String getGroup_name() {
        return group_name;
    }

    public Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getImage() {
        return image;
    }

    /**
     * Builds a new Uri from the stored text on each call; a null stored value gives null.
     */
    public Uri getImageUri() {
        return imageUri == null ? null : Uri.parse(imageUri);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    /**
     * Resets the id to an empty string rather than null.
     */
    public void setMsgID() {
        this.msgID = "";
    }

    public String getRequest_code() {
        return request_code;
    }

    public void setRequest_code(String request_code) {
        this.request_code = request_code;
    }

    public Boolean getSelectedStatus() {
        return selectedStatus;
    }

    public void setSelectedStatus(Boolean selectedStatus) {
        this.selectedStatus = selectedStatus;
    }
}
