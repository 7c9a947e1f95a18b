/*
 * Mutable per-item transfer record with a default for every field, so ItemTransferInfo() builds a
 * placeholder.
 */
package com.motorola.cn.migrate.universal.models

data class ItemTransferInfo(
    var fileCategory: FileCategory = FileCategory.UNKNOWN,
    var fileName: String = "empty",
    var fullPath: String = "empty",
    var renamedPath: String = "",
    var contentSize: Long = 0L,
    var itemState: TransferItemState = TransferItemState.ERROR
)
