/*
 * Shared constants for runtime permission prompts: the rationale messages shown to the user for
 * storage, location and phone-status access, and integer tags that tell storage, camera, contacts
 * and location requests apart.
 */
package com.quavodor.ncert.modules.common.constant;

public interface PermissionRequestCode {
    public static final String STORAGE_PERMISSION_MESSAGE = "This app wants to access external storage permissions. Please allow" ;
    public static final String LOCATION_PERMISSION_MESSAGE = "This app wants to access location permissions. Please allow" ;
    public static final String READ_PHONE_PERMISSION_MESSAGE = "This app wants to access phone status permissions. Please allow" ;

    public static final int STORAGE_PERMISSION_TAG = 0;
    public static final int CAMERA_PERMISSION_TAG = 1;
    public static final int CONTACTS_PERMISSION_TAG = 2;
    public static final int LOCATION_PERMISSION_TAG = 3;
}
