package com.motorola.cn.migrate.newdevice.icloud.bean.photo

data class Record(val created: RecordTime?, val modified: RecordTime?, val recordName: String = "",
                  val recordType: String = "", val fields: HashMap<String, Field>? = null) {
    /**
     * Never null, so callers can read fields without a null check.
     */
    val fields_2: Map<String, Field>
        get() {
            if (fields != null) {
                return fields
            }
            return HashMap<String, Field>()
        }

    /**
     * Falls back to the current time when no creation time is known, so the result changes between
     * calls.
     */
    fun getRecordCreatedTime(): Long {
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
