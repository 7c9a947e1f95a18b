/*
 * Supplies BreakpointResumeViewModel to ViewModelProvider with the application and transfer item
 * DAO; it is returned for that class or a supertype, otherwise IllegalArgumentException is thrown.
 */
package com.motorola.cn.migrate.olddevice.data

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.motorola.cn.migrate.universal.room.TransferItemDao

class BreakpointResumeVMFactory(
    private val application: Application,
    private val itemDao: TransferItemDao
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(BreakpointResumeViewModel::class.java))
            return BreakpointResumeViewModel(application, itemDao) as T
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
