/*
 * Builds SendingReportVm with the application and transfer DAO that the default factory cannot
 * supply. A request for any other class throws IllegalArgumentException.
 */
package com.motorola.cn.migrate.olddevice.report

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.motorola.cn.migrate.universal.room.TransferItemDao

class SendingVmFactory(private val application: Application, private val itemDao: TransferItemDao) :
    ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(SendingReportVm::class.java)) {
            return SendingReportVm(application, itemDao) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
