/*
 * Wraps a JSON field's value with its type tag. Numbers are cast from Double, the type Gson uses
 * for untyped JSON numbers. Each accessor checks the tag and falls back to 0, false, null or an
 * empty Reference when the value is null or the tag does not match.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean.photo

import com.google.gson.Gson
import com.motorola.cn.migrate.newdevice.icloud.util.getBase64DecodedString
import java.sql.Timestamp

data class Field(
    val value: Any? = null,
    val type: String = ""
) {
    /**
     * Truncates toward zero, e.g. 3.0 becomes 3.
     */
    val int: Int get() {
        return if (value != null && "INT64" == type) {
            (value as Double).toInt()
        } else 0
    }

    /**
     * Accepts both the TIMESTAMP and INT64 tags.
     */
    val long: Long get() {
        if (value == null) {
            return 0
        }
        return if (type == "TIMESTAMP" || type == "INT64") {
            (value as Double).toLong()
        } else {
            0
        }
    }

    val boolean: Boolean get() {
        // Only a value of exactly 1.0 counts as true.
        return value != null && "INT64" == type && (value as Double) == 1.0
    }

    /**
     * STRING is cast directly, ENCRYPTED_BYTES is Base64-decoded with every '#' removed, and any
     * other tag uses toString, e.g. a Double 5.0 gives "5.0".
     */
    val string: String? get() {
        return if (value != null) {
            if ("STRING" != type) {
                if ("ENCRYPTED_BYTES" != type) {
                    value.toString()
                } else {
                    val encode = getBase64DecodedString(value.toString())
                    if (encode.contains("#")) {
                        encode.replace("#", "").replace("#", "%23")
                    } else {
                        encode
                    }
                }
            } else {
                value as String
            }
        } else {
            null
        }
    }

    fun getTimeStamp(): Timestamp? {
        return if (value != null && "TIMESTAMP" == type) {
            // The value is read as epoch milliseconds.
            Timestamp((value as Double).toLong())
        } else {
            null
        }
    }

    /**
     * Converts the decoded map back to a JSON tree and maps it onto Reference, using a new Gson
     * instance on each read.
     */
    val reference: Reference get() {
        if (value != null && "REFERENCE" == type) {
            val gson = Gson()
            val referenceObject = gson.toJsonTree(value).asJsonObject
            return gson.fromJson(referenceObject, Reference::class.java)
        }
        return Reference()
    }

    /**
     * Same conversion as reference, but returns null for a non-ASSETID field.
     */
    val assetID: AssetId? get() {
        if (value != null && "ASSETID" == type) {
            val gson = Gson()
            val assetIDObject = gson.toJsonTree(value).asJsonObject
            return gson.fromJson(assetIDObject, AssetId::class.java)
        }
        return null
    }
}
