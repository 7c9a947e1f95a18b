/*
 * Reports whether the running Android API level is at least Tiramisu, API 33.
 */
package com.motorola.cn.migrate.universal

import android.os.Build

object BuildCompatUtils {
  fun isAtLeastTiramisu(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
}
