/*
 * Flow collector for lists of settings categories that, once an emitted list is empty, marks the
 * SETTINGS category applied and deletes the extracted MigrationData directory.
 */
package com.motorola.cn.migrate.newdevice.data

import android.os.Environment
import com.motorola.cn.migrate.brcore.settings.SettingsCategoryPOJO
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.models.FileCategory
import java.io.File
import kotlinx.coroutines.flow.FlowCollector

private class ApplySettingsFlowCollector(private val mgr: DataApplyMgr) :
    FlowCollector<List<SettingsCategoryPOJO>> {
    override suspend fun emit(list: List<SettingsCategoryPOJO>) {
        val distinctCategory = list.distinctBy {
            it.category
        }
        // Any emitted entry, even after de-duplicating by category, ends this emission with no
        // marking or cleanup.
        if (distinctCategory.isNotEmpty()) {
            return
        }
        // 应用所有设置后 标记APPLIED
        mgr.transferItemRepo.setAppliedByCategory(FileCategory.SETTINGS)
        // 删除解压的临时文件
        CommonUtils.deleteDir(File(Environment.getDataDirectory(), "MigrationData"))
    }
}
