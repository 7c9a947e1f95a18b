/*
 * Watches settings categories. When an emitted list is empty, it marks every SETTINGS transfer
 * item applied and then deletes the MigrationData folder under the data directory.
 */
package com.motorola.cn.migrate.newdevice.datatransfer

import android.os.Environment
import com.motorola.cn.migrate.brcore.settings.SettingsCategoryPOJO
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.models.FileCategory
import java.io.File
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsAppliedCollector(private val mgr: DataApplyMgr) :
    FlowCollector<List<SettingsCategoryPOJO>> {
    override suspend fun emit(value: List<SettingsCategoryPOJO>) {
        // Settings are marked applied only once the emitted list holds no categories
        val distinct = value.distinctBy { it.category }.toMutableList().isNotEmpty()
        if (distinct) return

        mgr.transferItemRepo.setAppliedByCategory(FileCategory.SETTINGS)
        val migrationDataDir = File(Environment.getDataDirectory(), "MigrationData")
        CommonUtils.deleteDir(migrationDataDir)
    }
}
