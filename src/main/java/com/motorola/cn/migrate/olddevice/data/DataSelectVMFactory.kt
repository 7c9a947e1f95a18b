/*
 * Creates a new DataSelectViewModel from the application and transfer item DAO for
 * ViewModelProvider when that class or a supertype is requested; any other class raises
 * IllegalArgumentException.
 */
package com.motorola.cn.migrate.olddevice.data

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.motorola.cn.migrate.universal.room.TransferItemDao

class DataSelectVMFactory(
    private val application: Application,
    private val itemDao: TransferItemDao
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(DataSelectViewModel::class.java))
            return DataSelectViewModel(application, itemDao) as T
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
