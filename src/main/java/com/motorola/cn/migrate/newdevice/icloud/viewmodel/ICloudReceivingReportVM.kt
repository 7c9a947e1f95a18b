/*
 * Turns a JSON array report of per-category transfer counts into ICloudTransferResult entries,
 * kept in category enum order and exposed through data.
 */
package com.motorola.cn.migrate.newdevice.icloud.viewmodel

import androidx.lifecycle.ViewModel

import com.motorola.cn.migrate.newdevice.icloud.bean.ICloudTransferResult
import com.motorola.cn.migrate.newdevice.icloud.service.ICloudCategory
import com.motorola.cn.migrate.newdevice.icloud.util.JsonUtil
import com.motorola.cn.migrate.universal.DMLog

import org.json.JSONArray

class ICloudReceivingReportVM: ViewModel() {
    companion object {
        const val TAG = "ICloudReceivingReportVM"
    }
    private val appliedList: ArrayList<ICloudTransferResult> = ArrayList<ICloudTransferResult>()

    /**
     * Returns the backing list itself, so callers see entries added by later parses.
     */
    val data: ArrayList<ICloudTransferResult>
        get() = appliedList

    /**
     * Each call appends to the list, and entries from earlier calls are kept.
     */
    fun parseReportString(report: String) {
        if (report.isEmpty()) {
            DMLog.e(TAG, "ICloud transfer report is empty")
            return
        }

        val jsonArray = JSONArray(report)
        val size = jsonArray.length()
        for (i in 0 until size) {
            val jsonObject = JsonUtil.getJSONObject(jsonArray, i)
            val categoryName = JsonUtil.optString("category", "", jsonObject)
            // valueOf throws IllegalArgumentException for an unknown or missing name, which stops
            // the loop with the earlier entries already added.
            val category = ICloudCategory.valueOf(categoryName)
            // A null count from JsonUtil becomes 0.
            val totalCount = JsonUtil.getInt("data_count", jsonObject) ?: 0
            val appliedCount = JsonUtil.getInt("download_count", jsonObject) ?: 0
            val cloudTransferResult = ICloudTransferResult(category, appliedCount, totalCount)
            appliedList.add(cloudTransferResult)
        }
        if (appliedList.size > 1) {
            // Sorting by ordinal puts the entries in enum declaration order, whatever order the
            // report used.
            appliedList.sortBy { it.category.ordinal }
        }
    }
}
