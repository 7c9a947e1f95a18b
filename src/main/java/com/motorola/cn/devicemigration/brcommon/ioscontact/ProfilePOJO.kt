/*
 * Holds one labelled social profile of a contact, with its service, user and link.
 */
package com.motorola.cn.devicemigration.brcommon.ioscontact

data class ProfilePOJO(
    val label: String,
    val username: String,
    val service: String,
    val userIdentifier: String,
    val urlString: String
) {
    /**
     * Prints all five fields by name, in declaration order.
     */
    override fun toString(): String {
        return "ProfilePOJO(label=$label, username=$username, service=$service, userIdentifier=$userIdentifier, urlString=$urlString)"
    }
}
