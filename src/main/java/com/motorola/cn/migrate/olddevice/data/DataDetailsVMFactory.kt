/*
 * One factory serves two detail screens: SettingsDetailViewModel gets the settings DAO and
 * DocDetailsViewModel gets the transfer item DAO. The checks run in order, so a supertype shared
 * by both resolves to SettingsDetailViewModel, and any other class throws
 * IllegalArgumentException.
 */
package com.motorola.cn.migrate.olddevice.data

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.motorola.cn.migrate.brcore.settings.SettingsDao
import com.motorola.cn.migrate.universal.room.TransferItemDao

class DataDetailsVMFactory(
    private val application: Application,
    private val itemDao: TransferItemDao, private val settingDao: SettingsDao,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(SettingsDetailViewModel::class.java))
            return SettingsDetailViewModel(application, settingDao) as T
        else if (modelClass.isAssignableFrom(DocDetailsViewModel::class.java))
            return DocDetailsViewModel(application, itemDao) as T
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
