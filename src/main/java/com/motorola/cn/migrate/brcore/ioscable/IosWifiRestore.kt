/*
 * Restores saved Wi-Fi networks onto the device from a property list file under the extraction
 * directory, and reports how many were added and how large the file was. restoreWifiInfo first
 * checks that location and Wi-Fi permissions are granted, then picks one of two plist paths and
 * hands it to restoreWifiForIos14 or restoreWifi. Both parsers walk an array of network
 * dictionaries and turn each usable SSID into a WifiConfiguration whose security flags follow its
 * security_mode string. They drop SSIDs the WifiManager already has configured, then add and
 * enable the rest one by one. The only shared state is the WifiManager held by the class, and
 * parse errors are thrown to the caller rather than caught.
 */
package com.motorola.cn.migrate.brcore.ioscable

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import androidx.core.content.ContextCompat
import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSObject
import com.dd.plist.NSString
import com.dd.plist.PropertyListFormatException
import com.dd.plist.PropertyListParser
import com.motorola.cn.appcable.CableConstant
import com.motorola.cn.migrate.brcore.ioscable.data.IosReportBean
import com.motorola.cn.migrate.brcore.ioscable.data.emptyReport
import com.motorola.cn.migrate.universal.DMLog
import java.io.File
import java.io.IOException
import java.text.ParseException
import javax.xml.parsers.ParserConfigurationException
import org.xml.sax.SAXException

/**
 * Holds nothing besides the Application and the WifiManager taken from it. Each restore call
 * re-reads its plist and the configured network list.
 */
class IosWifiRestore(private val app: Application) {
    /**
     * Fetched once when the object is built. It is used both to read the already configured
     * networks and to add and enable new ones.
     */
    private val mWifiManager: WifiManager =
        app.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /**
     * Returns emptyReport when a permission is missing or neither plist exists. Otherwise it
     * returns a new IosReportBean whose count and fileSize are filled only when at least one
     * network was added. For example, a private-mac plist that yields 3 added networks gives count
     * 3 and fileSize equal to that file's length in bytes, while one that yields 0 leaves the new
     * bean untouched. Exceptions from PropertyListParser pass through unchanged.
     */
    @Throws(
        PropertyListFormatException::class,
        IOException::class,
        ParseException::class,
        ParserConfigurationException::class,
        SAXException::class,
    )
    fun restoreWifiInfo(): IosReportBean {
        DMLog.d(TAG, "restoreWifiInfo start")
        if (!checkPermission()) {
            return emptyReport
        }
        // Created before the file checks so either branch can fill and return it.
        val ret = IosReportBean()
        // The private-mac file is checked first. When it exists it alone is used, and the second
        // plist is not read even if this one yields zero networks.
        val wifiPlistFileiOS14 =
            File(
                CableConstant.baseExtractDirectory,
                "SystemPreferencesDomain/SystemConfiguration/com.apple.wifi-private-mac-networks.plist",
            )
        if (wifiPlistFileiOS14.exists()) {
            val count = restoreWifiForIos14(wifiPlistFileiOS14)
            if (count > 0) {
                ret.count = count
                ret.fileSize = wifiPlistFileiOS14.length()
            }
            // Returns here even with a count of 0, skipping the fallback below.
            return ret
        }
        val wifiPlistFile =
            File(
                CableConstant.baseExtractDirectory,
                "SystemPreferencesDomain/SystemConfiguration/com.apple.wifi.plist",
            )
        // Used only when the private-mac file is absent. Its result is reported the same way, with
        // count and fileSize set only for a positive count.
        if (wifiPlistFile.exists()) {
            val count = restoreWifi(wifiPlistFile)
            if (count > 0) {
                ret.count = count
                ret.fileSize = wifiPlistFile.length()
            }
            return ret
        }
        // Reached only with permissions granted but neither file present.
        DMLog.w(TAG, "Wifi config files don't exist")
        return emptyReport
    }

    /**
     * Reads the given plist, expecting a root dictionary whose "List of scanned networks with
     * private mac" key holds an array of network dictionaries. It returns how many networks were
     * both added and enabled. A root of another type, or a missing or non-array key, returns 0
     * without touching the WifiManager. restoreWifiInfo calls it only when the file exists.
     */
    @Suppress("NestedBlockDepth")
    @Throws(
        PropertyListFormatException::class,
        IOException::class,
        ParseException::class,
        ParserConfigurationException::class,
        SAXException::class,
    )
    fun restoreWifiForIos14(wifiPlistFile: File): Int {
        DMLog.w(TAG, "restoreWifiForIos14")
        // The whole file is parsed before any check, so a malformed or unreadable file throws one
        // of the declared exceptions instead of returning 0.
        val root = PropertyListParser.parse(wifiPlistFile)

        if (root !is NSDictionary) {
            // File is not a dictionary
            return 0
        }

        val rootObj = root["List of scanned networks with private mac"]
        if (rootObj !is NSArray) {
            // Dictionary doesn't contain networks
            return 0
        }

        // Configured SSIDs are already quoted by the framework
        val knownNetworks = mWifiManager.configuredNetworks.map { it.SSID }

        // Bad entries are skipped, not fatal. An entry yields null and is dropped by mapNotNull if
        // it is not a dictionary, has no string SSID_STR, has an empty SSID, or names one of the
        // two excluded SSIDs.
        val list =
            rootObj.array
                .mapNotNull { obj ->
                    if (obj !is NSDictionary) {
                        return@mapNotNull null
                    }

                    val ssid = obj["SSID_STR"]
                    if (ssid !is NSString) {
                        return@mapNotNull null
                    }

                    // The raw SSID text is wrapped in double quotes below because
                    // WifiConfiguration.SSID expects a quoted string for a plain network name,
                    // e.g. Home becomes "Home".
                    val wifiConfig = ssid.content
                    if (wifiConfig.isNullOrEmpty() || wifiConfig == "Apple Demo" || ssid.content == "Apple Store") {
                        return@mapNotNull null
                    }

                    // Each branch only sets bits on the new configuration's BitSets. The resulting
                    // flags depend solely on security_mode: a prefix of wpa in any case, an exact
                    // wep in any case, any other non-empty text, an empty string, or a missing or
                    // non-string value.
                    WifiConfiguration().also { wf ->
                        wf.SSID = "\"$wifiConfig\""
                        val security = obj["security_mode"]
                        if (security is NSString) {
                            val string = security.content
                            if (!string.isNullOrEmpty()) {
                                // Any mode starting with "wpa", such as "WPA2", matches apart from
                                // case. Other values fall through to the branches below.
                                if (string.startsWith("wpa", true)) {
                                    // WPA branch, e.g. "WPA2 Personal": WPA_PSK key management
                                    // over RSN with CCMP and TKIP ciphers, and a fixed quoted
                                    // pre-shared key string.
                                    wf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                                    wf.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                                    wf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                                    wf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                                    wf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                                    wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                                    wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                                    wf.preSharedKey = "\"placeholder\""
                                } else if ("wep".equals(string, true)) {
                                    // Taken only when the whole value is wep apart from case, so
                                    // "WEP Shared" does not match and falls to the next branch. It
                                    // sets open and shared authentication and puts a fixed quoted
                                    // string in WEP key slot 0, selected by wepTxKeyIndex 0.
                                    wf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                                    wf.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                                    wf.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                                    wf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                                    wf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
                                    wf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                                    wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                                    wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
                                    wf.wepKeys[0] = "\"placeholder\""
                                    wf.wepTxKeyIndex = 0
                                } else {
                                    // Any other non-empty mode, such as "Open", gets no key
                                    // management and no authentication algorithm. The same flags
                                    // are set below for an empty mode and for a missing or
                                    // non-string security_mode.
                                    wf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                                    wf.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                                    wf.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                                    wf.allowedAuthAlgorithms.clear()
                                    wf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                                    wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                                    wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
                                    wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                                    wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                                }
                            } else {
                                // Empty security_mode string: same flags as the branch above.
                                wf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                                wf.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                                wf.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                                wf.allowedAuthAlgorithms.clear()
                                wf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                                wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                                wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
                                wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                                wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                            }
                        } else {
                            // security_mode missing or not an NSString: same flags again.
                            wf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                            wf.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                            wf.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                            wf.allowedAuthAlgorithms.clear()
                            wf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                            wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                            wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
                            wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                            wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                        }
                    }
                }.filter {
                    // The comparison works because both sides are quoted: an entry Home becomes
                    // "Home" and matches a configured network whose SSID is "Home". knownNetworks
                    // is read once before this, so two entries with the same SSID in the file both
                    // pass and each is passed to addNetwork.
                    !knownNetworks.contains(it.SSID)
                }

        // Counts only networks that addNetwork accepted and enableNetwork then enabled. A network
        // id of -1 from addNetwork means it was rejected.
        var count = 0
        list.forEach { wfc ->
            runCatching {
                // Wrapped in runCatching so an exception from one network is logged and the loop
                // moves on to the next instead of aborting the restore.
                val netId = mWifiManager.addNetwork(wfc)
                // enableNetwork is passed false so other configured networks are not disabled.
                // Because of the &&, enableNetwork is not called at all when addNetwork returned
                // -1.
                if (netId != -1 && mWifiManager.enableNetwork(netId, false)) {
                    count += 1
                    DMLog.i(TAG, "restoreWifiForIos14 restore wifi: ${wfc.SSID} success")
                } else {
                    DMLog.i(TAG, "restoreWifiForIos14 restore wifi: ${wfc.SSID} failed")
                }
            }.onFailure { t ->
                DMLog.e(TAG, "restoreWifiForIos14 restore wifi: ${wfc.SSID} exception: ${t.message}")
            }
        }

        // Entries skipped during parsing and filtering are not counted. For example, 5 entries
        // with 1 excluded SSID, 1 already configured and 1 rejected by addNetwork give 2.
        return count
    }

    /**
     * Same flow as restoreWifiForIos14, applied to the second plist, with the network array read
     * from the "List of known networks" key instead. The per-entry filtering, security mapping,
     * configured-SSID check and add-and-enable loop are identical. It returns the number of
     * networks both added and enabled.
     */
    @Suppress("NestedBlockDepth")
    @Throws(
        PropertyListFormatException::class,
        IOException::class,
        ParseException::class,
        ParserConfigurationException::class,
        SAXException::class,
    )
    fun restoreWifi(wifiPlistFile: File): Int {
        DMLog.w(TAG, "restoreWifi")
        // As in restoreWifiForIos14, a file that cannot be parsed throws rather than returning 0.
        val root = PropertyListParser.parse(wifiPlistFile)

        if (root !is NSDictionary) {
            // File is not a dictionary
            return 0
        }

        val rootObj = root["List of known networks"]
        if (rootObj !is NSArray) {
            // Dictionary doesn't contain networks
            return 0
        }

        // Configured SSIDs are already quoted by the framework
        val knownNetworks = mWifiManager.configuredNetworks.map { it.SSID }

        val list =
            rootObj.array
                .mapNotNull { obj ->
                    if (obj !is NSDictionary) {
                        return@mapNotNull null
                    }

                    val ssid = obj["SSID_STR"]
                    if (ssid !is NSString) {
                        return@mapNotNull null
                    }

                    val wifiConfig = ssid.content
                    // The same two SSIDs are excluded here as in restoreWifiForIos14.
                    if (wifiConfig.isNullOrEmpty() || wifiConfig == "Apple Demo" || ssid.content == "Apple Store") {
                        return@mapNotNull null
                    }

                    // Security flags follow the same five cases as restoreWifiForIos14: wpa
                    // prefix, exact wep, other text, empty string, or missing value.
                    WifiConfiguration().also { wf ->
                        wf.SSID = "\"$wifiConfig\""
                        val security = obj["security_mode"]
                        if (security is NSString) {
                            val string = security.content
                            if (!string.isNullOrEmpty()) {
                                // Any mode starting with "wpa" matches apart from case. Other
                                // values fall through to the branches below.
                                if (string.startsWith("wpa", true)) {
                                    wf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                                    wf.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                                    wf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                                    wf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                                    wf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                                    wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                                    wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                                    wf.preSharedKey = "\"placeholder\""
                                } else if ("wep".equals(string, true)) {
                                    wf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                                    wf.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                                    wf.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                                    wf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                                    wf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
                                    wf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                                    wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                                    wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
                                    wf.wepKeys[0] = "\"placeholder\""
                                    wf.wepTxKeyIndex = 0
                                } else {
                                    wf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                                    wf.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                                    wf.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                                    wf.allowedAuthAlgorithms.clear()
                                    wf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                                    wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                                    wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
                                    wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                                    wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                                }
                            } else {
                                wf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                                wf.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                                wf.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                                wf.allowedAuthAlgorithms.clear()
                                wf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                                wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                                wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
                                wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                                wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                            }
                        } else {
                            wf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                            wf.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                            wf.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                            wf.allowedAuthAlgorithms.clear()
                            wf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                            wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                            wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
                            wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                            wf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                        }
                    }
                }.filter {
                    // Quoted SSIDs are compared against the configured list read once above.
                    !knownNetworks.contains(it.SSID)
                }

        var count = 0
        list.forEach { wfc ->
            runCatching {
                val netId = mWifiManager.addNetwork(wfc)
                // Success is logged at debug level here and exceptions at info level, while
                // restoreWifiForIos14 uses info and error.
                if (netId != -1 && mWifiManager.enableNetwork(netId, false)) {
                    count += 1
                    DMLog.d(TAG, "restoreWifi restore wifi: ${wfc.SSID} success")
                } else {
                    DMLog.i(TAG, "restoreWifi restore wifi: ${wfc.SSID} failed")
                }
            }.onFailure {
                DMLog.i(TAG, "restoreWifi restore wifi: ${wfc.SSID} exception: ${it.message}")
            }
        }

        // Returned to restoreWifiInfo, which copies it into the report only when it is above 0.
        return count
    }

    /**
     * Returns true only when every permission in PERMISSION_LIST is granted to the app. The
     * missing ones are collected so they can all be logged in one warning.
     */
    private fun checkPermission(): Boolean {
        val lackList = PERMISSION_LIST.filter {
            ContextCompat.checkSelfPermission(
                app,
                it,
            ) != PackageManager.PERMISSION_GRANTED
        }
        if (lackList.isNotEmpty()) {
            DMLog.w(TAG, "checkPermission permission: $lackList not granted")
        }

        // An empty lack list means all three are granted.
        return lackList.isEmpty()
    }

    companion object {
        private const val TAG = "IosWifiRestore"

        /**
         * Checked on every restoreWifiInfo call before any file is read. Adding an entry here
         * makes it a precondition for every restore.
         */
        private val PERMISSION_LIST =
            arrayListOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
            )
    }
}
