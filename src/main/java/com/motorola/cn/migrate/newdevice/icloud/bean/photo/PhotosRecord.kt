/*
 * Holds a list of photo records, empty when none are given.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean.photo

data class PhotosRecord(val records: List<Record> = ArrayList())
