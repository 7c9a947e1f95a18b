/*
 * Holds one labelled phone number of a contact.
 */
package com.motorola.cn.devicemigration.brcommon.ioscontact

data class PhonePOJO(val label: String, val number: String) {
    override fun toString(): String {
        return "PhonePOJO(label=$label, number=$number)"
    }
}
