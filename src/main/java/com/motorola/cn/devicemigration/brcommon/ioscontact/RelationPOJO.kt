/*
 * Holds one labelled relation of a contact by name.
 */
package com.motorola.cn.devicemigration.brcommon.ioscontact

data class RelationPOJO(val label: String, val name: String) {
    override fun toString(): String {
        return "RelationPOJO(label=$label, name=$name)"
    }
}
