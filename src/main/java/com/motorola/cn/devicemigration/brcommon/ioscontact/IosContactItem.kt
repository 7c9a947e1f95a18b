package com.motorola.cn.devicemigration.brcommon.ioscontact

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A new item keeps id 0 so Room assigns the personid on insert, and isApplied 0 marks it as not
 * yet applied.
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
     * Equality compares the contact fields and the thumbnail bytes by content; the row id and
     * the is_applied flag are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as IosContactItem

        // Early exit when only this item has a photo, for example 10 bytes against an empty array.
        if ((thumbnail.isNotEmpty()) and (other.thumbnail.isEmpty())){
            return false
        }
        // Mirror case: this item has no photo while the other one does.
        if (!(thumbnail.isNotEmpty()) and (other.thumbnail.isNotEmpty())){
            return false
        }

        // contentEquals compares the bytes, so two separately decoded copies of one photo still
        // match.
        return thumbnail.contentEquals(other.thumbnail) &&
            familyName == other.familyName &&
            middleName == other.middleName &&
            givenName == other.givenName &&
            namePrefix == other.namePrefix &&
            nameSuffix == other.nameSuffix &&
            previousFamilyName == other.previousFamilyName &&
            nickName == other.nickName &&
            organizationName == other.organizationName &&
            departmentName == other.departmentName &&
            jobTitle == other.jobTitle &&
            phoneticGivenName == other.phoneticGivenName &&
            phoneticMiddleName == other.phoneticMiddleName &&
            phoneticFamilyName == other.phoneticFamilyName &&
            phoneticOrganizationName == other.phoneticOrganizationName &&
            birthday == other.birthday &&
            nonGregorianBirthday == other.nonGregorianBirthday &&
            dates == other.dates &&
            emails == other.emails &&
            phoneNumbers == other.phoneNumbers &&
            postals == other.postals &&
            urls == other.urls &&
            relations == other.relations &&
            instantMessageAddresses == other.instantMessageAddresses &&
            socialProfiles == other.socialProfiles
    }

    /**
     * Hashes the thumbnail bytes only, which stays consistent with equals because equal items have
     * equal thumbnails.
     */
    override fun hashCode(): Int {
        // All items with an empty thumbnail share one hash value, so items without a photo fall
        // into the same hash bucket.
        return thumbnail.contentHashCode()
    }
}
