/*
 * Pairs an app record id with only its restoring flag.
 */
package com.motorola.cn.migrate.brcore.transport.db

data class AppDataRestoringPOJO(
    val id: Int,
    val isRestoring: Boolean
)
