package com.motorola.cn.migrate.brcore

/**
 * Projection of a row's id column, returned by the queryAll of the Moto calendar DAOs.
 */
data class CoreSimplePOJO(val id: Int)
