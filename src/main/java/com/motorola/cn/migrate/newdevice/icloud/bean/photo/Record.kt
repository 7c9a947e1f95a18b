/*
 * Models one record with creation and modification times, a name, a type and a field map that Gson
 * binds from the JSON "fields" key.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean.photo

import com.google.gson.annotations.SerializedName

data class Record(val created: RecordTime?, val modified: RecordTime?, val recordName: String = "",
                  val recordType: String = "", @SerializedName("fields") val fieldMap: HashMap<String, Field>? = null) {
    /**
     * Falls back to a new empty map so callers never see null.
     */
    val fields: Map<String, Field>
        get() {
            if (fieldMap != null) {
                return fieldMap
            }
            return HashMap<String, Field>()
        }

    /**
     * A missing timestamp falls back to the current clock time, so it reads as now.
     */
    val recordCreatedTime: Long get() {
        return if (created?.timestamp != null) {
            created.timestamp
        } else System.currentTimeMillis()
    }

    fun getRecordModifiedTime(): Long {
        return if (modified?.timestamp != null) {
            modified.timestamp
        } else System.currentTimeMillis()
    }
}
