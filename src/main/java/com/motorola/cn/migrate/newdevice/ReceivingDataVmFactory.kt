/*
 * Supplies the Application and transfer item DAO that ReceivingDataViewModel's constructor needs
 * when it is built through a ViewModelProvider.
 */
package com.motorola.cn.migrate.newdevice

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.motorola.cn.migrate.universal.room.TransferItemDao

class ReceivingDataVmFactory(
    private val application: Application, private val itemDao: TransferItemDao
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of ReceivingDataViewModel; any
        // other class throws.
        return if (modelClass.isAssignableFrom(ReceivingDataViewModel::class.java)) {
            ReceivingDataViewModel(application, itemDao) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
