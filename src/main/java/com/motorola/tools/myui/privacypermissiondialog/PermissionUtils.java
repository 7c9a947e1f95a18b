/*
 * Maps integer permission-type codes to the string resource ids of their display names. The static
 * block fills the map once at class load, before any lookup can run. getPermissionTitle first
 * rejects codes outside the exclusive 1000–2000 window and then looks the code up, returning -1
 * when either step fails. The privacy dialog builder uses this -1 to drop entries that have no
 * known title.
 */
package com.motorola.tools.myui.privacypermissiondialog;

import com.motorola.tools.myui.R;

import java.util.HashMap;
import java.util.Map;

public class PermissionUtils {

    /**
    * Define permission, invalid if <= {@link PermissionUtils#PERMISSION_START} or >= {@link PermissionUtils#PERMISSION_END}
    */

    private static final Map<Integer, Integer> sPermissionNameMap = new HashMap<>();

    /**
     * Callers compare results against this sentinel to detect an unknown or out-of-range type.
     */
    public static final int PERMISSION_INVALID_ID = -1;
    /**
     * Both bounds are exclusive, so 1000 and 2000 are rejected and only 1001 to 1999 can pass the
     * range check; only codes put in the map below return a title.
     */
    public static final int PERMISSION_START = 1000;
    public static final int PERMISSION_END = 2000;
    public static final int PERMISSION_CALL_PHONE = 1002;
    public static final int PERMISSION_READ_CONTACTS = 1003;
    public static final int PERMISSION_WRITE_CONTACTS = 1004;
    public static final int PERMISSION_READ_CALL_LOG = 1005;
    public static final int PERMISSION_WRITE_CALL_LOG = 1006;
    public static final int PERMISSION_SEND_SMS = 1007;
    public static final int PERMISSION_READ_SMS = 1008;
    public static final int PERMISSION_WRITE_SMS = 1009;
    public static final int PERMISSION_SEND_MMS = 1010;
    public static final int PERMISSION_READ_MMS = 1011;
    public static final int PERMISSION_WRITE_MMS = 1012;
    public static final int PERMISSION_ACCESS_LOCATION = 1013;
    public static final int PERMISSION_OPEN_CAMERA = 1014;
    public static final int PERMISSION_OPEN_MIC = 1015;
    public static final int PERMISSION_ACCESS_STORAGE = 1016;
    /**
     * Network takes 1001, below call phone. All nineteen codes from 1001 to 1019 stay distinct, so
     * each map key below is unique and every constant gets its own title.
     */
    public static final int PERMISSION_ACCESS_NETWORK = 1001;
    public static final int PERMISSION_OPEN_BLUETOOTH = 1017;
    public static final int PERMISSION_OPEN_NFC = 1018;
    public static final int PERMISSION_SEND_EMAIL = 1019;

    static {
        // tel
        sPermissionNameMap.put(PERMISSION_CALL_PHONE, R.string.permission_call_phone);
        // The map is written only in this static block and is only read afterwards.
        sPermissionNameMap.put(PERMISSION_READ_CONTACTS, R.string.permission_read_contact);
        sPermissionNameMap.put(PERMISSION_WRITE_CONTACTS, R.string.permission_write_contact);
        sPermissionNameMap.put(PERMISSION_READ_CALL_LOG, R.string.permission_read_call_log);
        sPermissionNameMap.put(PERMISSION_WRITE_CALL_LOG, R.string.permission_write_call_log);

        // sms
        sPermissionNameMap.put(PERMISSION_SEND_SMS, R.string.permission_send_sms);
        sPermissionNameMap.put(PERMISSION_READ_SMS, R.string.permission_read_sms);
        sPermissionNameMap.put(PERMISSION_WRITE_SMS, R.string.permission_write_sms);

        // mms
        sPermissionNameMap.put(PERMISSION_SEND_MMS, R.string.permission_send_mms);
        sPermissionNameMap.put(PERMISSION_READ_MMS, R.string.permission_read_mms);
        sPermissionNameMap.put(PERMISSION_WRITE_MMS, R.string.permission_write_mms);

        // others
        sPermissionNameMap.put(PERMISSION_ACCESS_LOCATION, R.string.permission_access_location);
        sPermissionNameMap.put(PERMISSION_OPEN_CAMERA, R.string.permission_open_camera);
        sPermissionNameMap.put(PERMISSION_OPEN_MIC, R.string.permission_open_mic);
        sPermissionNameMap.put(PERMISSION_ACCESS_STORAGE, R.string.permission_access_storage);
        sPermissionNameMap.put(PERMISSION_ACCESS_NETWORK, R.string.permission_access_network);
        sPermissionNameMap.put(PERMISSION_OPEN_BLUETOOTH, R.string.permission_open_bluetooth);
        sPermissionNameMap.put(PERMISSION_OPEN_NFC, R.string.permission_open_nfc);
        sPermissionNameMap.put(PERMISSION_SEND_EMAIL, R.string.permission_send_email);
    }

    /**
    * Get permission name id relate to permission type.
    * @param permissionType
    * @return permission name id, if can't find the permission name id, will return -1
    */
    public static int getPermissionTitle(int permissionType) {
        // For example, 1000 and 2500 return -1 here, while 1013 passes on to the map lookup.
        if (permissionType <= PERMISSION_START || permissionType >= PERMISSION_END) {
            return PERMISSION_INVALID_ID;
        }
        // An in-range code with no entry, such as 1500, returns -1; checking first keeps get from
        // returning null, which would throw when unboxed to int.
        if (!sPermissionNameMap.containsKey(permissionType)) {
            return PERMISSION_INVALID_ID;
        }
        // The stored Integer resource id is unboxed to int.
        return sPermissionNameMap.get(permissionType);
    }
}
