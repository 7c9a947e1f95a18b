/*
 * Maps integer permission IDs to Android string resource IDs, so that a caller can turn an ID into
 * the resource for that permission's title. The IDs are consecutive offsets from PERMISSION_START,
 * running 1001 through 1038, and PERMISSION_END (2000) caps the reserved range. A static
 * initializer fills one private HashMap when the class loads. getPermissionTitle checks the range
 * and then membership before the lookup, and returns -1 for anything it does not recognise. Only
 * the static block writes to the map, so every later call only reads it.
 */
package com.motorola.tools.myui.ctadialog;

import com.motorola.tools.myui.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Permission Utils
 */
public class PermissionUtils {

    /**
     * Begin of permission constants, use PERMISSION_START as lower bound.
     */
    public static final int PERMISSION_START = 1000;

    /**
     * Access network
     */
    public static final int PERMISSION_ACCESS_NETWORK = PERMISSION_START + 1;

    /**
     * Access location
     */
    public static final int PERMISSION_ACCESS_LOCATION = PERMISSION_START + 2;

    /**
     * Make calls
     */
    public static final int PERMISSION_MAKE_CALLS = PERMISSION_START + 3;

    /**
     * Read contact
     */
    public static final int PERMISSION_READ_CONTACTS = PERMISSION_START + 4;

    /**
     * Write/Delete contact
     */
    public static final int PERMISSION_WRITE_DELETE_CONTACTS = PERMISSION_START + 5;

    /**
     * Read call log
     */
    public static final int PERMISSION_READ_CALL_LOG = PERMISSION_START + 6;

    /**
     * Write/Delete call log
     */
    public static final int PERMISSION_WRITE_DELETE_CALL_LOG = PERMISSION_START + 7;

    /**
     * Send SMS
     */
    public static final int PERMISSION_SEND_SMS = PERMISSION_START + 8;

    /**
     * Read SMS/MMS
     */
    public static final int PERMISSION_READ_SMS_MMS = PERMISSION_START + 9;

    /**
     * Write/Delete SMS/MMS
     */
    public static final int PERMISSION_WRITE_DELETE_SMS_MMS = PERMISSION_START + 10;

    /**
     * Send MMS
     */
    public static final int PERMISSION_SEND_MMS = PERMISSION_START + 11;

    /**
     * Receive SMS/MMS
     */
    public static final int PERMISSION_RECEIVE_SMS_MMS = PERMISSION_START + 12;

    /**
     * Open Camera
     */
    public static final int PERMISSION_OPEN_CAMERA = PERMISSION_START + 13;

    /**
     * Start recording audio
     */
    public static final int PERMISSION_START_RECORDING_AUDIO = PERMISSION_START + 14;

    /**
     * Start recording call
     */
    public static final int PERMISSION_START_RECORDING_CALL = PERMISSION_START + 15;

    /**
     * Access music and audio files
     */
    public static final int PERMISSION_ACCESS_MUSIC_AUDIO_FILES = PERMISSION_START + 16;

    /**
     * Access photo and video files
     */
    public static final int PERMISSION_ACCESS_PHOTO_VIDEO_FILES = PERMISSION_START + 17;

    /**
     * Manage all files
     */
    public static final int PERMISSION_MANAGE_ALL_FILES = PERMISSION_START + 18;

    /**
     * Get phone number
     */
    public static final int PERMISSION_GET_PHONE_NUMBER = PERMISSION_START + 19;

    /**
     * Access calendar
     */
    public static final int PERMISSION_ACCESS_CALENDAR = PERMISSION_START + 20;

    /**
     * Background Screen Capture or Recording
     */
    public static final int PERMISSION_BACKGROUND_SCREEN_CAPTURE_RECORDING = PERMISSION_START + 21;

    /**
     * Access account details
     */
    public static final int PERMISSION_ACCESS_ACCOUNT_DETAILS = PERMISSION_START + 22;

    /**
     * Use sensors
     */
    public static final int PERMISSION_USE_SENSORS = PERMISSION_START + 23;

    /**
     * Access physical activity data
     */
    public static final int PERMISSION_ACCESS_PHYSICAL_ACTIVITY = PERMISSION_START + 24;

    /**
     * Collect or read biometric identifier data
     */
    public static final int PERMISSION_COLLECT_READ_BIOMETRIC_ID_INFO = PERMISSION_START + 25;

    /**
     * READ_PHONE_IMEI
     */
    public static final int PERMISSION_READ_PHONE_IMEI = PERMISSION_START + 26;

    /**
     * READ_PHONE_WLAN_MAC
     */
    public static final int PERMISSION_READ_PHONE_WLAN_MAC = PERMISSION_START + 27;

    /**
     * READ_PHONE_BT_MAC
     */
    public static final int PERMISSION_READ_PHONE_BT_MAC = PERMISSION_START + 28;

    /**
     * READ_PHONE_IMEI_WLAN_MAC
     */
    public static final int PERMISSION_READ_PHONE_IMEI_WLAN_MAC = PERMISSION_START + 29;

    /**
     * READ_PHONE_IMEI_BT_MAC
     */
    public static final int PERMISSION_READ_PHONE_IMEI_BT_MAC = PERMISSION_START + 30;

    /**
     * READ_PHONE_WLAN_BT_MAC
     */
    public static final int PERMISSION_READ_PHONE_WLAN_BT_MAC = PERMISSION_START + 31;

    /**
     * READ_PHONE_IMEI_WLAN_BT_MAC
     */
    public static final int PERMISSION_READ_PHONE_IMEI_WLAN_BT_MAC = PERMISSION_START + 32;

    /**
     * TURN_ON_OFF_WIFI
     */
    public static final int PERMISSION_TURN_ON_OFF_WIFI = PERMISSION_START + 33;

    /**
     * TURN_ON_BLUETOOTH
     */
    public static final int PERMISSION_TURN_ON_BLUETOOTH = PERMISSION_START + 34;

    /**
     * TURN_ON_NFC
     */
    public static final int PERMISSION_TURN_ON_NFC = PERMISSION_START + 35;

    /**
     * CONNECT_TO_NEARBY_DEVICES
     */
    public static final int PERMISSION_CONNECT_TO_NEARBY_DEVICES = PERMISSION_START + 36;

    /**
     * READ_WRITE_CLIPBOARD
     */
    public static final int PERMISSION_READ_WRITE_CLIPBOARD = PERMISSION_START + 37;

    /**
     * READ_APP_LIST
     */
    public static final int PERMISSION_READ_APP_LIST = PERMISSION_START + 38;

    /**
     * Stop of permission constants, use PERMISSION_END as upper bound.
     */
    public static final int PERMISSION_END = PERMISSION_START + 1000;

    /**
     * Invalid permission ID
     */
    public static final int PERMISSION_INVALID_ID = -1;

    /**
     * Keys are PERMISSION_* constants and values are R.string resource IDs. A constant added above
     * with no put below is reported as invalid by getPermissionTitle, so each new ID needs its
     * entry here too. The map is filled during class initialization, and the JVM makes those
     * entries visible to any thread that later reads them.
     */
    private static final Map<Integer, Integer> sPermissionNameMap = new HashMap<>();
    static {
        // Each put must use a distinct key, because a repeated key silently replaces the earlier
        // resource. For example, PERMISSION_ACCESS_NETWORK is 1000 + 1 = 1001 and maps to
        // R.string.permission_access_network.
        sPermissionNameMap.put(PERMISSION_ACCESS_NETWORK, R.string.permission_access_network);
        sPermissionNameMap.put(PERMISSION_ACCESS_LOCATION, R.string.permission_access_location);
        sPermissionNameMap.put(PERMISSION_MAKE_CALLS, R.string.permission_make_calls);
        sPermissionNameMap.put(PERMISSION_READ_CONTACTS, R.string.permission_read_contact);
        // This resource name uses the singular "contact" while the constant says CONTACTS. The key
        // and value are paired by this put, not by matching names.
        sPermissionNameMap.put(PERMISSION_WRITE_DELETE_CONTACTS,
                R.string.permission_write_delete_contact);
        sPermissionNameMap.put(PERMISSION_READ_CALL_LOG, R.string.permission_read_call_log);
        sPermissionNameMap.put(PERMISSION_WRITE_DELETE_CALL_LOG,
                R.string.permission_write_delete_call_log);
        sPermissionNameMap.put(PERMISSION_SEND_SMS, R.string.permission_send_sms);
        // SMS and MMS reading share one ID (1009), while sending has separate IDs for SMS (1008)
        // and MMS (1011). Each of these has its own string.
        sPermissionNameMap.put(PERMISSION_READ_SMS_MMS, R.string.permission_read_sms_mms);
        sPermissionNameMap.put(PERMISSION_WRITE_DELETE_SMS_MMS,
                R.string.permission_write_delete_sms_mms);
        sPermissionNameMap.put(PERMISSION_SEND_MMS, R.string.permission_send_mms);
        sPermissionNameMap.put(PERMISSION_RECEIVE_SMS_MMS, R.string.permission_receive_sms_mms);
        // Camera is 1013, audio recording 1014 and call recording 1015. Each is a separate key, so
        // a caller needing several titles looks each one up on its own.
        sPermissionNameMap.put(PERMISSION_OPEN_CAMERA, R.string.permission_open_camera);
        sPermissionNameMap.put(PERMISSION_START_RECORDING_AUDIO,
                R.string.permission_start_recording_audio);
        sPermissionNameMap.put(PERMISSION_START_RECORDING_CALL,
                R.string.permission_start_recording_call);
        sPermissionNameMap.put(PERMISSION_ACCESS_MUSIC_AUDIO_FILES,
                R.string.permission_access_music_audio_files);
        sPermissionNameMap.put(PERMISSION_ACCESS_PHOTO_VIDEO_FILES,
                R.string.permission_access_photo_video_files);
        // Manage all files (1018) is its own entry, apart from the music/audio (1016) and
        // photo/video (1017) media entries above it.
        sPermissionNameMap.put(PERMISSION_MANAGE_ALL_FILES, R.string.permission_manage_all_files);
        sPermissionNameMap.put(PERMISSION_GET_PHONE_NUMBER, R.string.permission_get_phone_number);
        sPermissionNameMap.put(PERMISSION_ACCESS_CALENDAR, R.string.permission_access_calendar);
        // The constant name and the resource name match here as well. Adding or renaming one means
        // keeping both sides of this pair in step.
        sPermissionNameMap.put(PERMISSION_BACKGROUND_SCREEN_CAPTURE_RECORDING,
                R.string.permission_background_screen_capture_recording);
        sPermissionNameMap.put(PERMISSION_ACCESS_ACCOUNT_DETAILS,
                R.string.permission_access_account_details);
        sPermissionNameMap.put(PERMISSION_USE_SENSORS, R.string.permission_use_sensors);
        sPermissionNameMap.put(PERMISSION_ACCESS_PHYSICAL_ACTIVITY,
                R.string.permission_access_physical_activity);
        sPermissionNameMap.put(PERMISSION_COLLECT_READ_BIOMETRIC_ID_INFO,
                R.string.permission_collect_read_biometric_id_info);
        // The identifier entries from 1026 to 1032 give each of the seven non-empty combinations
        // of IMEI, WLAN MAC and BT MAC its own ID and string. A combined title is therefore looked
        // up directly, not built from separate flags.
        sPermissionNameMap.put(PERMISSION_READ_PHONE_IMEI, R.string.permission_read_phone_imei);
        sPermissionNameMap.put(PERMISSION_READ_PHONE_WLAN_MAC,
                R.string.permission_read_phone_wlan_mac);
        sPermissionNameMap.put(PERMISSION_READ_PHONE_BT_MAC, R.string.permission_read_phone_bt_mac);
        sPermissionNameMap.put(PERMISSION_READ_PHONE_IMEI_WLAN_MAC,
                R.string.permission_read_phone_imei_wlan_mac);
        sPermissionNameMap.put(PERMISSION_READ_PHONE_IMEI_BT_MAC,
                R.string.permission_read_phone_imei_bt_mac);
        sPermissionNameMap.put(PERMISSION_READ_PHONE_WLAN_BT_MAC,
                R.string.permission_read_phone_wlan_bt_mac);
        sPermissionNameMap.put(PERMISSION_READ_PHONE_IMEI_WLAN_BT_MAC,
                R.string.permission_read_phone_imei_wlan_bt_mac);
        // Wi-Fi (1033), Bluetooth (1034) and NFC (1035) toggles follow, each with one resource.
        sPermissionNameMap.put(PERMISSION_TURN_ON_OFF_WIFI, R.string.permission_turn_on_off_wifi);
        sPermissionNameMap.put(PERMISSION_TURN_ON_BLUETOOTH,
                R.string.permission_turn_on_bluetooth);
        sPermissionNameMap.put(PERMISSION_TURN_ON_NFC, R.string.permission_turn_on_nfc);
        sPermissionNameMap.put(PERMISSION_CONNECT_TO_NEARBY_DEVICES,
                R.string.permission_connect_to_nearby_devices);
        sPermissionNameMap.put(PERMISSION_READ_WRITE_CLIPBOARD,
                R.string.permission_read_write_clipboard);
        // This is the highest assigned ID, 1000 + 38 = 1038. The IDs 1039 through 1999, 961
        // values, still pass the range test in getPermissionTitle once they have a map entry.
        sPermissionNameMap.put(PERMISSION_READ_APP_LIST, R.string.permission_read_app_list);
    }

    /**
     * Get permission title.
     *
     * @param permissionId the given permission ID
     *
     * @return the permission title
     */
    public static Integer getPermissionTitle(int permissionId) {
        // Both bounds are exclusive, so 1000 and 2000 themselves are rejected. Tracing: 1000 fails
        // the first test, and 2500 fails the second. 1500 passes both bounds but fails containsKey
        // because it has no entry. 1004 passes all three tests.
        if (permissionId <= PERMISSION_START || permissionId >= PERMISSION_END
                || !sPermissionNameMap.containsKey(permissionId)) {
            // The -1 sentinel is boxed into the same Integer return type that carries real
            // resource IDs. Callers must compare the result with PERMISSION_INVALID_ID before
            // handing it to a resource lookup.
            return PERMISSION_INVALID_ID;
        }

        // containsKey has already passed, and every stored value is an autoboxed R.string
        // constant, so get returns a non-null resource ID here. For example, 1004 yields
        // R.string.permission_read_contact.
        return sPermissionNameMap.get(permissionId);
    }
}
