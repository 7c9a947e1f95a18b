package com.motorola.cn.devicemigration.brcommon.contacts

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One Data row of a raw contact as read from ContactsContract.Data: its mimetype, is_primary and
 * DATA1..DATA15 (DATA15 holds binary data such as the photo). The field order is the column order
 * of contact_entity_table that ContactEntityDao_Impl reads and writes.
 */
@Entity(tableName = "contact_entity_table")
data class ContactEntityItem(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val contactID: String?,
    val rawContactID: String?,
    val accountName: String?,
    val accountType: String?,
    var mimeType: String? = null,
    var isPrimary: String? = null,
    var data1: String? = null,
    var data2: String? = null,
    var data3: String? = null,
    var data4: String? = null,
    var data5: String? = null,
    var data6: String? = null,
    var data7: String? = null,
    var data8: String? = null,
    var data9: String? = null,
    var data10: String? = null,
    var data11: String? = null,
    var data12: String? = null,
    var data13: String? = null,
    var data14: String? = null,
    var data15: ByteArray? = null,
    var isApplied: Boolean = false,
)
