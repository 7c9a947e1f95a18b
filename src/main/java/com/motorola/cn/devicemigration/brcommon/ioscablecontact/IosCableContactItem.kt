/*
 * Gathers the parsed fields of one contact: name parts, organization, a thumbnail, and lists of
 * phones, emails, dates, urls, postals, social profiles and relations. Instant messages reuse the
 * profile type.
 */
package com.motorola.cn.devicemigration.brcommon.ioscablecontact

import java.util.ArrayList

data class IosCableContactItem(
    val id: Int = 0
) {

    /**
     * Body properties are outside data-class equality, so two items with the same id compare
     * equal.
     */
    var thumbnail: ByteArray? = null

    var firstName: String = ""
    var middleName: String = ""
    var lastName: String = ""
    var firstPhoneticName: String = ""
    var middlePhoneticName: String = ""
    var lastPhoneticName: String = ""
    var nameSuffix: String = ""
    var namePrefix: String = ""
    var nickname: String = ""

    var organization: String = ""
    var department: String = ""
    var jobTitle: String = ""

    var phones: ArrayList<IosCableContactPhone> = ArrayList()
    var emails: ArrayList<IosCableContactEmail> = ArrayList()
    var dates: ArrayList<IosCableContactDate> = ArrayList()
    var urls: ArrayList<IosCableContactUrl> = ArrayList()
    var postals: ArrayList<IosCableContactPostal> = ArrayList()
    var socialProfiles: ArrayList<IosCableContactProfile> = ArrayList()
    var relations: ArrayList<IosCableContactRelation> = ArrayList()
    var instantMessages: ArrayList<IosCableContactProfile> = ArrayList()

    /**
     * The note stays null when absent, unlike the string fields above, which start empty.
     */
    var note: String? = null
}
