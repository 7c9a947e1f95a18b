/*
 * Builds ApkDetailsViewModel for ViewModelProvider, passing on the application, the transfer item
 * DAO and both optional package lists unchanged, so a null list stays null inside the view model.
 */
package com.motorola.cn.migrate.olddevice.data

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.motorola.cn.migrate.universal.models.ApkSelectDetails
import com.motorola.cn.migrate.universal.models.DownloadAppItem
import com.motorola.cn.migrate.universal.room.TransferItemDao

class ApkDetailsVMFactory(
    private val application: Application, private val itemDao: TransferItemDao,
    private val cannotMigrateList: ArrayList<ApkSelectDetails>?, private val canDownloadList: ArrayList<DownloadAppItem>?
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom matches ApkDetailsViewModel or any supertype of it; every other
        // requested class falls through to the exception.
        if (modelClass.isAssignableFrom(ApkDetailsViewModel::class.java))
            return ApkDetailsViewModel(application, itemDao, cannotMigrateList, canDownloadList) as T
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
