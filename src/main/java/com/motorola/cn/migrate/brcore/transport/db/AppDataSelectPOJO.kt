/*
 * Pairs an app record id with only its selection flag.
 */
package com.motorola.cn.migrate.brcore.transport.db

data class AppDataSelectPOJO (
    val id: Int,
    val isSelected: Boolean)
