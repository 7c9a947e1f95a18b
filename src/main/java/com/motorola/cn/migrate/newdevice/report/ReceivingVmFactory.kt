/*
 * Builds ReceivingReportVm from the application, the transfer DAO and a transfer id, and throws
 * IllegalArgumentException for any other class.
 */
package com.motorola.cn.migrate.newdevice.report

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.motorola.cn.migrate.universal.room.TransferItemDao

class ReceivingVmFactory(private val application: Application, private val itemDao: TransferItemDao, private val transID: String): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Because the check uses isAssignableFrom, asking for a supertype of ReceivingReportVm
        // also gets one, and the cast to T is unchecked.
        if (modelClass.isAssignableFrom(ReceivingReportVm::class.java))
            return ReceivingReportVm(application, itemDao, transID) as T
        else throw IllegalArgumentException("Unknown ViewModel class")
    }
}
