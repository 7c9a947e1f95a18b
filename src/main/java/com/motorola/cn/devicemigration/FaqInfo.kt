/*
 * Holds one FAQ entry with a mutable expanded flag.
 */
package com.motorola.cn.devicemigration

data class FaqInfo constructor(
    var title: String,
    var detail: String,
    var checked: Boolean = false
)
