/*
 * Serializable summary of one conversation thread: contact name and number, the latest message
 * text with its time, a picture reference and the thread id. After construction, only the message,
 * its time and a selection flag can change. The selection flag starts at false.
 */
package com.renvanex.nrtm.model;

import java.io.Serializable;

public class ConversationModel implements Serializable {
    private String name, number, message, image, thread_id;
    private Boolean selectedStatus;
    private Long lastMessageTime;
    public ConversationModel(String name, String number, String message, String image,Long lastMessageTime,String thread_id) {
        this.name = name;
        this.number = number;
        this.message = message;
        this.image = image;
        this.lastMessageTime=lastMessageTime;
        this.thread_id=thread_id;
        this.selectedStatus=false;
    }

    /**
     * The message and its time have separate setters, so update both together to keep them
     * describing the same message.
     */
    public void setLastMessageTime(Long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getLastMessageTime() {
        return lastMessageTime;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }

    public String getThread_id() {
        return thread_id;
    }

    public Boolean getSelectedStatus() {
        return selectedStatus;
    }

    public void setSelectedStatus(Boolean selectedStatus) {
        this.selectedStatus = selectedStatus;
    }
}
