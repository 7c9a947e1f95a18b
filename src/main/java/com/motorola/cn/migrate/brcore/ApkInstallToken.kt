/*
 * Wraps one app package name in a value compared by content.
 */
package com.motorola.cn.migrate.brcore

data class ApkInstallToken(val pkgName:String) {
}
