/*
 * Holds one multi-valued contact row; the address and profile fields are set after it is
 * constructed.
 */
package com.motorola.cn.devicemigration.brcommon.ioscablecontact

data class IosABMultiValue(
    val UID: Int,
    val recordId: Int,
    val property: Int,
    val identifier: Int,
    /**
     * Maybe nullable
     */
    val label: Int?,
    val value: String
) {

    /**
     * Body fields are left out of the generated equals, hashCode and copy, so those only compare
     * constructor values.
     */
    var type: Int = 0

    var customLabel: String = ""

    // for Contact Address
    var country: String = ""
    var state: String = ""
    var city: String = ""
    var subLocality: String = ""
    var street: String = ""
    var postalCode: String = ""

    // for Contact Profile
    var profileService: String = ""
    var profileUsername: String = ""

}
