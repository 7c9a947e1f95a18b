package com.motorola.cn.migrate.brcore.ioscable

/**
 * IOS device WiFi data parse constant define for the private mac networks plist.
 *
 * default wifi plist path: SystemPreferencesDomain/SystemConfiguration/com.apple.wifi-private-mac-networks.plist
 */
internal object WifiConstV14 {
    /**
     * Same keys as WifiConst except the list key and the open network key, which differ in this
     * plist.
     */
    const val IOS_WIFI_PLIST_PATH = "SystemPreferencesDomain/SystemConfiguration/com.apple.wifi-private-mac-networks.plist"
    // wifi network key
    const val IOS_WIFI_LIST_KEY_14 = "List of scanned networks with private mac"
    // security type
    const val KEY_SECURITY_CODE = "security_mode"
    // wifi ssid name
    const val KEY_SSID = "SSID_STR"
    // is open network
    const val KEY_IS_OPEN_NETWORK = "IsOpenNetwork"
}
