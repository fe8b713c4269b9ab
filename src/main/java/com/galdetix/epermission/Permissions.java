/*
 * Names 24 runtime permissions as string constants and sorts them into ten groups for
 * PermissionManager.requestGroups. Each constant appears in exactly one group, so combining
 * different groups never yields duplicate names. The group arrays repeat the string literals
 * instead of referring to the constants, so a value changed in one place must be changed in the
 * other too.
 */
package com.galdetix.epermission;

public final class Permissions {
    public static final String WRITE_CONTACTS = "android.permission.WRITE_CONTACTS";
    public static final String READ_CALENDAR = "android.permission.READ_CALENDAR";
    public static final String CALL_PHONE = "android.permission.CALL_PHONE";
    public static final String WRITE_CALENDAR = "android.permission.WRITE_CALENDAR";
    public static final String WRITE_CALL_LOG = "android.permission.WRITE_CALL_LOG";
    public static final String USE_SIP = "android.permission.USE_SIP";
    public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final String BODY_SENSORS = "android.permission.BODY_SENSORS";
    /**
     * The only constant outside the android.permission prefix, matching the platform name of the
     * voicemail permission.
     */
    public static final String ADD_VOICEMAIL = "com.android.voicemail.permission.ADD_VOICEMAIL";
    public static final String RECEIVE_MMS = "android.permission.RECEIVE_MMS";
    public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String READ_CALL_LOG = "android.permission.READ_CALL_LOG";
    public static final String RECEIVE_WAP_PUSH = "android.permission.RECEIVE_WAP_PUSH";
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String PROCESS_OUTGOING_CALLS = "android.permission.PROCESS_OUTGOING_CALLS";
    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String READ_SMS = "android.permission.READ_SMS";
    public static final String READ_CONTACTS = "android.permission.READ_CONTACTS";
    public static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    public static final String CAMERA = "android.permission.CAMERA";
    public static final String GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
    public static final String RECEIVE_SMS = "android.permission.RECEIVE_SMS";
    public static final String SEND_SMS = "android.permission.SEND_SMS";
    /**
     * Public constructor, although every member is static.
     */
    public Permissions() {
    }

    /**
     * Groups hold one to six names: PHONE_GROUP is the largest with six, while CAMERA_GROUP,
     * MICROPHONE_GROUP, PHONE_STATE_GROUP and SENSORS_GROUP hold one each.
     */
    public static final class PermissionGroups {
        public static final String[] CALENDAR_GROUP;
        public static final String[] CAMERA_GROUP;
        public static final String[] CONTACTS_GROUP;
        public static final String[] LOCATION_GROUP;
        public static final String[] MICROPHONE_GROUP;
        public static final String[] PHONE_STATE_GROUP;
        public static final String[] PHONE_GROUP;
        public static final String[] SENSORS_GROUP;
        public static final String[] SMS_GROUP;
        public static final String[] STORAGE_GROUP;

        public PermissionGroups() {
        }

        static {
            // Filled once, when the nested class is first used.
            CALENDAR_GROUP = new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"};
            CAMERA_GROUP = new String[]{"android.permission.CAMERA"};
            CONTACTS_GROUP = new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS"};
            LOCATION_GROUP = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
            MICROPHONE_GROUP = new String[]{"android.permission.RECORD_AUDIO"};
            // READ_PHONE_STATE sits alone here and not in PHONE_GROUP, so requesting PHONE_GROUP
            // does not include it.
            PHONE_STATE_GROUP = new String[]{"android.permission.READ_PHONE_STATE"};
            // Six names, among them ADD_VOICEMAIL with its different prefix; the order here is the
            // order they are requested in.
            PHONE_GROUP = new String[]{"android.permission.CALL_PHONE", "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "com.android.voicemail.permission.ADD_VOICEMAIL", "android.permission.USE_SIP", "android.permission.PROCESS_OUTGOING_CALLS"};
            SENSORS_GROUP = new String[]{"android.permission.BODY_SENSORS"};
            // All five SMS and MMS related names, including RECEIVE_WAP_PUSH.
            SMS_GROUP = new String[]{"android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS", "android.permission.RECEIVE_WAP_PUSH", "android.permission.RECEIVE_MMS"};
            // Read and write storage are requested together in that order.
            STORAGE_GROUP = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        }
    }
}
