package com.motorola.cn.migrate.universal

/**
 * A data value holding only a package name, so its equality and hashing depend on that name alone.
 */
data class AppFilterItem(val packageName: String)
