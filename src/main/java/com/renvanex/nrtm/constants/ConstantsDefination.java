/*
 * Shared constants in one interface, so their fields are implicitly public, static and final: a
 * crash-reporting switch, integer codes for message kinds and direction, request codes for
 * permission and picker results, placeholder message texts, and key names for intent extras and
 * shared preferences.
 */
package com.renvanex.nrtm.constants;

public interface ConstantsDefination {

    Boolean isCrashLyticsEnabled = true;

    int TYPE_SMS = 0, TYPE_MMS = 1;
    /**
     * The direction codes below form their own scale from 0 to 4, separate from TYPE_SMS/TYPE_MMS,
     * so TYPE_SMS and TYPE_SMS_INCOMING both being 0 does not make them interchangeable.
     */
    int TYPE_SMS_INCOMING = 0, TYPE_SMS_OUTGOING = 1;
    int TYPE_MMS_INCOMING = 2, TYPE_MMS_OUTGOING = 3;
    int TYPE_SMS_OUTGOING_DELAY = 4;
    /**
     * The request codes on this line and the next take distinct values from 1 to 6, so one result
     * handler can tell them apart.
     */
    int REQUEST_CODE_READ_SMS = 1, REQUEST_CODE_READ_CONTACTS = 2, REQUEST_CODE_GALLERY_PICK = 3, REQUEST_CODE_CAMERA_PICK = 4;
    int REQUEST_CODE_WRITE_SETTING = 5, REQUEST_CODE_WRITE_CONTACTS = 6;

    String DUMMY_MULTIMEDIA_DOWNLOADING = "DUMMY MESSAGE ONLY FOR MMS UPDATION";
    String DUMMY_MULTIMEDIA_UPLOADING = "DUMMY MESSAGE ONLY FOR MMS UPDATION UPLOAD";

    String KEY_CANCELED_SMS_TEXT = "key_cancel_sms";
    String KEY_GROUPNAME = "key_group_name";
    String KEY_ISGROUP_UPDATED = "key_group_update";
    String KEY_GROUP_NAME_UPDATED = "key_group_updated_name";

    String SHARED_PREF_ROOT = "shared_pref_sms_app";
    String SHARED_SIMPLE_METHOD = "simple_method", SHARED_CUSTOM_METHOD = "custom_method";
    String SHARED_PREF_CONTACTS_METHOD = "shared_pref_contacts";
    String SHARED_PREF_SEEKBAR = "shared_pref_seek_bar";

    String PREF_KEY_SOUND = "pref_sound";
    String PREF_KEY_VIBRATION = "pref_vibration";
    String PREF_KEY_NOTIFICATION = "pref_notification";
    String PREF_KEY_RESTRICT_MSGS = "pref_restrict_msgs";
    String PREF_KEY_STORE_BLOCK_USER = "pref_block_user";

}
