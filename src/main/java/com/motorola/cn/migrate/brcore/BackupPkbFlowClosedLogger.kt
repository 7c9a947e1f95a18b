/*
 * Logs a debug line when the PKB backup flow is closed.
 */
package com.motorola.cn.migrate.brcore

import com.motorola.cn.migrate.universal.DMLog

internal object BackupPkbFlowClosedLogger: () -> Unit {
    override fun invoke() {
        DMLog.d("SysSettingsRepo","getPKBData flow closed")
    }
}
