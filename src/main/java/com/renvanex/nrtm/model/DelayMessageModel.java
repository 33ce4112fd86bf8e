/*
 * Read-only record of a delayed message: text, phone number, delay time, timestamp and request
 * code, all kept as strings.
 */
package com.renvanex.nrtm.model;

public class DelayMessageModel {
    String message,phoneno,delay_time,db_timeStamp,db_request_code;

    /**
     * Nothing is parsed or checked, so numeric values stay text and any null passes straight
     * through to the getters.
     */
    public DelayMessageModel(String message, String phoneno, String delay_time, String db_timeStamp,String db_request_code) {
        this.message = message;
        this.phoneno = phoneno;
        this.delay_time = delay_time;
        this.db_timeStamp = db_timeStamp;
        this.db_request_code=db_request_code;
    }

    public String getDb_request_code() {
        return db_request_code;
    }

    public String getMessage() {
        return message;
    }

    public String getPhoneno() {
        return phoneno;
    }

    public String getDelay_time() {
        return delay_time;
    }

    public String getDb_timeStamp() {
        return db_timeStamp;
    }
}
