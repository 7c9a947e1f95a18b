/*
 * Holds one labelled URL as an immutable value with data-class equality.
 */
package com.motorola.cn.devicemigration.brcommon.ioscontact

data class UrlPOJO(val label: String, val url: String) {
}
