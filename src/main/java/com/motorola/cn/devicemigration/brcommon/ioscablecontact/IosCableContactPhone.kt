/*
 * Holds one contact phone number; it defaults to the Android mobile phone type with an empty
 * label.
 */
package com.motorola.cn.devicemigration.brcommon.ioscablecontact

import android.provider.ContactsContract

data class IosCableContactPhone(
    val type: Int = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
    val number: String,
    val label: String = ""
)
