/*
 * Wraps a lone isApplied flag and carries no id of its own.
 */
package com.motorola.cn.migrate.universal.room

data class IsAppliedPOJO(
    val isApplied: Boolean
)
