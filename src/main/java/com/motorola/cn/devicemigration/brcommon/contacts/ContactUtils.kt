/*
 * Names fixed column positions and a query projection for reading contact data rows, plus default
 * account values and a table of numbered iOS contact fields. Each COL_IDX value is the position of
 * its column inside CONTACT_DATA_PROJECTION, so a cursor built from that projection can be read
 * with these indexes. The index constants and the array order must change together.
 */
package com.motorola.cn.devicemigration.brcommon.contacts

import android.provider.ContactsContract

object ContactUtils {
    /**
     * MIME type sits at position 0 and the primary flag at position 1, matching the first two
     * projection entries.
     */
    val COL_IDX_MIMETYPE = 0
    val COL_IDX_IS_PRIMARY = 1
    /**
     * Generic data columns start two slots after MIMETYPE, so D1 is 2, D2 is 3, and so on up to
     * D15 at 16.
     */
    val COL_IDX_D1 = COL_IDX_MIMETYPE + 2
    val COL_IDX_D2 = COL_IDX_MIMETYPE + 3
    val COL_IDX_D3 = COL_IDX_MIMETYPE + 4
    val COL_IDX_D4 = COL_IDX_MIMETYPE + 5
    val COL_IDX_D5 = COL_IDX_MIMETYPE + 6
    val COL_IDX_D6 = COL_IDX_MIMETYPE + 7
    val COL_IDX_D7 = COL_IDX_MIMETYPE + 8
    val COL_IDX_D8 = COL_IDX_MIMETYPE + 9
    val COL_IDX_D9 = COL_IDX_MIMETYPE + 10
    val COL_IDX_D10 = COL_IDX_MIMETYPE + 11
    val COL_IDX_D11 = COL_IDX_MIMETYPE + 12
    val COL_IDX_D12 = COL_IDX_MIMETYPE + 13
    val COL_IDX_D13 = COL_IDX_MIMETYPE + 14
    val COL_IDX_D14 = COL_IDX_MIMETYPE + 15
    val COL_IDX_D15 = COL_IDX_MIMETYPE + 16
    /**
     * Starts at 17, the first position after D15 (16 + 1).
     */
    private var sColIota = COL_IDX_D15 + 1
    /**
     * The StructuredName constants are the generic data column names inherited by every data kind,
     * so this projection fits rows of any MIME type. Its order must stay MIMETYPE, IS_PRIMARY,
     * DATA1 to DATA15, or every COL_IDX value above reads the wrong column.
     */
    val CONTACT_DATA_PROJECTION = arrayOf(
        ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
        ContactsContract.CommonDataKinds.StructuredName.IS_PRIMARY,
        ContactsContract.CommonDataKinds.StructuredName.DATA1,
        ContactsContract.CommonDataKinds.StructuredName.DATA2,
        ContactsContract.CommonDataKinds.StructuredName.DATA3,
        ContactsContract.CommonDataKinds.StructuredName.DATA4,
        ContactsContract.CommonDataKinds.StructuredName.DATA5,
        ContactsContract.CommonDataKinds.StructuredName.DATA6,
        ContactsContract.CommonDataKinds.StructuredName.DATA7,
        ContactsContract.CommonDataKinds.StructuredName.DATA8,
        ContactsContract.CommonDataKinds.StructuredName.DATA9,
        ContactsContract.CommonDataKinds.StructuredName.DATA10,
        ContactsContract.CommonDataKinds.StructuredName.DATA11,
        ContactsContract.CommonDataKinds.StructuredName.DATA12,
        ContactsContract.CommonDataKinds.StructuredName.DATA13,
        ContactsContract.CommonDataKinds.StructuredName.DATA14,
        ContactsContract.CommonDataKinds.StructuredName.DATA15
    )

    /**
     * Default account type and name as plain string constants.
     */
    const val DEF_ACCOUNT_TYPE = "Local Phone Account"
    const val DEF_ACCOUNT_NAME = "Phone"

    /**
     * Twenty-six consecutive field positions, from ID at 0 through THUMBNAIL at 25; these values
     * are independent of the COL_IDX positions above.
     */
    object IOS {
        const val ID = 0
        const val FAMILY_NAME = 1
        const val MIDDLE_NAME = 2
        const val GIVEN_NAME = 3
        const val NAME_PREFIX = 4
        const val NAME_SUFFIX = 5
        const val PREVIOUS_FAMILY_NAME = 6
        const val NICK_NAME = 7
        const val ORGANIZATION_NAME = 8
        const val DEPARTMENT_NAME = 9
        const val JOB_TITLE = 10
        const val PHONETIC_GIVEN_NAME = 11
        const val PHONETIC_MIDDLE_NAME = 12
        const val PHONETIC_FAMILY_NAME = 13
        const val PHONETIC_ORGANIZATION_NAME = 14
        const val BIRTHDAY = 15
        const val LUNAR_BIRTHDAY = 16
        const val DATES = 17
        const val EMAILS = 18
        const val PHONE_NUMBERS = 19
        const val POSTALS = 20
        const val URLS = 21
        const val RELATIONS = 22
        const val IM_S = 23
        const val SNS_S = 24
        const val THUMBNAIL = 25
    }
}
