package com.motorola.cn.migrate.brcore.ioscable

/**
 * IOS device WiFi data parse constant define.
 * default plist path: SystemPreferencesDomain/SystemConfiguration/com.apple.wifi.plist
 */
internal object WifiConst {
    /**
     * Plist holding the list of known WiFi networks read from an iOS backup.
     */
    const val IOS_WIFI_PLIST_PATH = "SystemPreferencesDomain/SystemConfiguration/com.apple.wifi.plist"
    // wifi network key
    const val IOS_WIFI_LIST_KEY = "List of known networks"
    // security type
    const val KEY_SECURITY_CODE = "security_mode"
    // wifi ssid name
    const val KEY_SSID = "SSID_STR"
    // is open network
    const val KEY_IS_OPEN_NETWORK = "RSN_IE"
}
