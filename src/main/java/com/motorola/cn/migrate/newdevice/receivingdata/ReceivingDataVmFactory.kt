/*
 * Builds a ReceivingDataViewModel from the Application and TransferItemDao given to this factory,
 * so a ViewModelProvider can create that view model with both dependencies.
 */
package com.motorola.cn.migrate.newdevice.receivingdata

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.motorola.cn.migrate.universal.room.TransferItemDao

class ReceivingDataVmFactory(private val application: Application, private val itemDao: TransferItemDao) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts any supertype of ReceivingDataViewModel; any other
        // requested class throws below.
        if (modelClass.isAssignableFrom(ReceivingDataViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ReceivingDataViewModel(application, itemDao) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
