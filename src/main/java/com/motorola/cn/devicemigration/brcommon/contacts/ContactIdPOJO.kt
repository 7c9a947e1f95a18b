/*
 * Holds one id read from a query column named raw_contact_id.
 */
package com.motorola.cn.devicemigration.brcommon.contacts

import androidx.room.ColumnInfo

data class ContactIdPOJO(@ColumnInfo(name = "raw_contact_id") val contactID: String)
