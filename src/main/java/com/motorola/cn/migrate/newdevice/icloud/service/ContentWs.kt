/*
 * Contract for one content kind: report count and size, process one transfer item, and reset.
 */
package com.motorola.cn.migrate.newdevice.icloud.service

import com.motorola.cn.migrate.newdevice.icloud.bean.ICloudTransferItem

interface ContentWs {
    suspend fun getCount(): Int
    suspend fun getSize(): Long
    suspend fun process(category: ICloudTransferItem, callback: () -> Unit): Int
    fun clear()
}
