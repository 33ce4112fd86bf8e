/*
 * Holds a contact number, name and message id as static, mutable, app-wide strings.
 */
package com.renvanex.nrtm.utility;

public class MyUtility {
    public static String contact_ph_number = "";
    public static String contact_name = "";
    public static String contact_message_id = "";
}
