/*
 * Logs a debug line when the PKB restore flow is closed.
 */
package com.motorola.cn.migrate.brcore

import com.motorola.cn.migrate.universal.DMLog

internal object RestorePkbFlowClosedLogger: () -> Unit {
    override fun invoke() {
        DMLog.d("SysSettingsRepo","applyPkbData flow closed")
    }
}
