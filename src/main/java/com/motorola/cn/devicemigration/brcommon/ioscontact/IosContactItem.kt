package com.motorola.cn.devicemigration.brcommon.ioscontact

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows start with is_applied = 0; the column default and the Kotlin default agree.
 */
@Entity(tableName = "IosContact")
data class IosContactItem(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "personid")
    val id: Int = 0,
    val familyName: String,
    val middleName: String,
    val givenName: String,
    val namePrefix: String,
    val nameSuffix: String,
    val previousFamilyName: String,
    val nickName: String,
    val organizationName: String,
    val departmentName: String,
    val jobTitle: String,
    val phoneticGivenName: String,
    val phoneticMiddleName: String,
    val phoneticFamilyName: String,
    val phoneticOrganizationName: String,
    val birthday: String,
    val nonGregorianBirthday: String,
    val dates: String,
    val emails: String,
    val phoneNumbers: String,
    val postals: String,
    val urls: String,
    val relations: String,
    val instantMessageAddresses: String,
    val socialProfiles: String,
    val thumbnail: ByteArray,
    @ColumnInfo(name = "is_applied", defaultValue = "0")
    var isApplied: Int = 0
) {
    /**
     * Equality looks only at the thumbnail bytes, so two contacts with different names but the
     * same thumbnail are equal, and all contacts with empty thumbnails are equal to each other.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as IosContactItem

        if ((thumbnail.isNotEmpty()) and (other.thumbnail.isEmpty())){
            return false
        }
        if (!(thumbnail.isNotEmpty()) and (other.thumbnail.isNotEmpty())){
            return false
        }

        return thumbnail.contentEquals(other.thumbnail)
    }

    /**
     * Hashes the thumbnail contents only, consistent with equals, since ByteArray's own hash is by
     * identity.
     */
    override fun hashCode(): Int {
        return thumbnail.contentHashCode()
    }
}
