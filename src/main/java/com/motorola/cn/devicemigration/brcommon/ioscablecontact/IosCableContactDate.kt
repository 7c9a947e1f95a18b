/*
 * Holds one contact event date; it defaults to the Android birthday event type with an empty
 * label.
 */
package com.motorola.cn.devicemigration.brcommon.ioscablecontact

import android.provider.ContactsContract

data class IosCableContactDate(
    val type: Int = ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY,
    val date: String,
    val label: String = ""
)
