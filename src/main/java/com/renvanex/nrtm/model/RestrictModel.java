/*
 * Pairs a phone number with a message body and, for MMS, optional image bytes.
 */
package com.renvanex.nrtm.model;

public class RestrictModel {
    String phone_number,body;
    byte[] mms_image;
    public RestrictModel(String phone_number, String body, byte[] mms_image) {
        this.phone_number = phone_number;
        this.body = body;
        this.mms_image = mms_image;
    }

    /**
     * Text-only variant: mms_image stays null, so callers must null-check getMms_image.
     */
    public RestrictModel(String phone_number, String body) {
        this.phone_number = phone_number;
        this.body = body;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getBody() {
        return body;
    }

    public byte[] getMms_image() {
        return mms_image;
    }
}
