/*
 * Points to another record by its name, empty by default.
 */
package com.motorola.cn.migrate.newdevice.icloud.bean.photo

data class Reference(val recordName: String = "")
