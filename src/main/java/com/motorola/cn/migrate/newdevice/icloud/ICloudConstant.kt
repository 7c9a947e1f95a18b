/*
 * Holds the Apple and iCloud endpoints, client build identifiers and locale strings used by the
 * iCloud migration code. The iCloud host depends on whether the build is a PRC one, and the setup,
 * login, storage and build-info urls are all built from it.
 */
package com.motorola.cn.migrate.newdevice.icloud

import com.motorola.cn.migrate.universal.SystemUtils
import java.util.Locale

const val PREFIX = "ICloud[MotoMover]"

object ICloudConstant{

    const val APPLE_BASE_ADDRESS = "idmsa.apple.com"
    const val BASE_APPLE_COM_AUTH_URL = "https://idmsa.apple.com/appleauth/auth"
    const val URL_FORGOT_PASSWORD = "https://iforgot.apple.com"
    const val SIGN_IN_APPLE_COM_URL = "$BASE_APPLE_COM_AUTH_URL/signin"

    /**
     * Locale.toString form, for example en_US, taken once when the object is first loaded.
     */
    var LOCAL = Locale.getDefault().toString()

    const val DEFAULT_APPLE_DOMAIN = "https://$APPLE_BASE_ADDRESS"
    const val ICLOUD_AUTH_VERIFY_TRUSTED_DEVICE_URL =
        "$DEFAULT_APPLE_DOMAIN/appleauth/auth/verify/trusteddevice/securitycode"
    const val ICLOUD_AUTH_VERIFY_PHONE_URL =
        "$DEFAULT_APPLE_DOMAIN/appleauth/auth/verify/phone/securitycode"
    const val ICLOUD_AUTH_VERIFY_TRUST_SESSION = "$DEFAULT_APPLE_DOMAIN/appleauth/auth/2sv/trust"

    //iCloudBase
    var CLIENT_BUILD_NUMBER = "2302Project46"
    var CLIENT_MASTERING_NUMBER = "2302B25"

//     iCloud Base url
    var ICLOUD_BASE_ADDRESS = if (SystemUtils.isMotoPRC()) "icloud.com.cn" else "icloud.com"
    var SETUP_ICLOUD_HOST = "setup.$ICLOUD_BASE_ADDRESS"

    var SETUP_ICLOUD_URL = "https://$SETUP_ICLOUD_HOST/setup/ws/1"

//     iCloud account login url
    var SETUP_ICLOUD_ACCOUNT_LOGIN= "$SETUP_ICLOUD_URL/accountLogin"

//     iCloud storage usage information url
    var SETUP_ICLOUD_STORAGE_INFO_USAGE_URL = "$SETUP_ICLOUD_URL/storageUsageInfo"

    var DEFAULT_HOST = "www.$ICLOUD_BASE_ADDRESS"
    var DEFAULT_ICLOUD_DOMAIN = "https://$DEFAULT_HOST"
    var BUILD_VERSION_URL = "$DEFAULT_ICLOUD_DOMAIN/system/icloud.com/current/build.json"

    var KEYNOTE_CW_PRIVATE_BUILD_NUMBER = "12C155"
    var KEYNOTE_CW_PRIVATE_MASTERING_NUMBER = "M12C155"

    var NUMBERS_CW_PRIVATE_BUILD_NUMBER = "12C155"
    var NUMBERS_CW_PRIVATE_MASTERING_NUMBER = "M12C155"

    var PAGES_CW_PRIVATE_BUILD_NUMBER = "12C155"
    var PAGES_CW_PRIVATE_MASTERING_NUMBER = "M12C155"

    /**
     * For a default locale of en_US this is en-US; a locale with no country gives a trailing dash.
     */
    var LANGUAGE = Locale.getDefault().language + "-" + Locale.getDefault().country
}
