package com.renvanex.nrtm.model;

/**
 * Element type of HomeActivity.store_contactsList.
 */
public class SelectUser {
}
