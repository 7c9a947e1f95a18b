/*
 * Holds one category's transfer result: the succeeded and total counts, an error code that
 * defaults to not-handled, and an optional size label.
 */
package com.motorola.cn.migrate.universal.report

import com.motorola.cn.migrate.universal.models.FileCategory
import com.motorola.cn.migrate.universal.room.ErrorType

data class CategoryApplyState(
    val category: FileCategory,
    val successCount: Int,
    val totalCount: Int,
    val errorType : Int = ErrorType.NOT_HANDLED.value,
    val dataSizeLiteral : String = "")
