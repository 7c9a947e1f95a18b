/*
 * Holds a record's optional timestamp plus device and user record names.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean.photo

data class RecordTime(val deviceId: String?,
                      val timestamp: Long?,
                      val userRecordName: String?)
