/*
 * Immutable progress report carrying the progress value, seconds remaining and the source module.
 */
package com.motorola.cn.migrate.universal.models

data class ProgressEvent(
    val progress: Float,
    val timeRemainingSec: Long,
    val source: String // 事件源模块
)
