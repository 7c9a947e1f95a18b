/*
 * Builds outgoing text messages and version-confirm payloads. formatAction writes action:NAME:id,
 * taking the id from a per-instance counter. formatResponse writes ack:NAME:id, echoing an id the
 * caller gives. Both append ?extra only when extra has non-blank text. The two fmtVerConfirm
 * methods fill VerConfirmInfo and VerConfirmResponseInfo with the caller's values plus the
 * device's Build model, brand and type.
 */
package com.motorola.cn.migrate.universal.message

import android.os.Build
import com.motorola.cn.migrate.universal.CommonUtils
import java.util.concurrent.atomic.AtomicInteger

/**
 * MessageFormatter
 *
 * 描述: Format the NetMessage
 */

class MessageFormatter {
    // message id, increasing from 0
    private val latestMsgId = AtomicInteger(0)

    /**
     * 构造Action消息
     */
    fun formatAction(actionName: ActionName, extra: String? = ""): String {
        // Each call takes exactly one id from latestMsgId atomically, so the first action is
        // numbered 0 and the next 1. For example, a blank extra gives action:UPLOAD_DATA:0.
        // trimIndent and trim strip the raw string's indentation and newlines.
        val msg = if (extra.isNullOrBlank()) {
            """
        action:${actionName.name}:${latestMsgId.getAndIncrement()}
      """.trimIndent().trim()
        } else {
            """
        action:${actionName.name}:${latestMsgId.getAndIncrement()}?$extra
      """.trimIndent().trim()
        }

        return msg
    }

    /**
     * 构造应答消息
     */
    fun formatResponse(actionName: ActionName, id: Long, extra: String?): String {
        // The id comes from the caller, not the counter, so formatResponse(UPLOAD_DATA, 3, "x")
        // gives ack:UPLOAD_DATA:3?x.
        val msg = if (extra.isNullOrBlank()) {
            """
        ack:${actionName.name}:$id
      """.trimIndent().trim()
        } else {
            """
        ack:${actionName.name}:$id?$extra
      """.trimIndent().trim()
        }
        return msg
    }

    fun fmtVerConfirmActionExtra(
        versionName: String,
        preload: Boolean,
        isStoreVersion: Boolean
    ): VerConfirmInfo {
        // protocolVersion is always sent as an empty string.
        return VerConfirmInfo(
            versionName,
            Build.MODEL,
            Build.BRAND,
            preload,
            "",
            CommonUtils.getConnectedIdentifier(),
            Build.TYPE,
            isStoreVersion
        )
    }

    fun fmtVerConfirmResponseExtra(
        versionName: String,
        success: Boolean,
        availableSpace: Long,
        transactionID: String,
        isSystemApk: Boolean,
        existTransferDBName: String,
        transferIdentifier: String?,
        lastTransferTime: Long,
        isOOBEScenario: Boolean,
        isPKBInstalled: Boolean,
        isBackupSupported: Boolean,
        deviceName: String?,
        wechatSize: Long,
        isAppStoreVersion: Boolean
    ): VerConfirmResponseInfo {
        // The message text depends only on success.
        val msg = if (success) "Success" else "Version confirm failed"
        return VerConfirmResponseInfo(
            versionName,
            Build.MODEL,
            Build.BRAND,
            success,
            msg,
            availableSpace,
            transactionID,
            isSystemApk,
            existTransferDBName,
            transferIdentifier,
            lastTransferTime,
            isOOBE = isOOBEScenario,
            buildType = Build.TYPE,
            hasPKB = isPKBInstalled,
            supportBackup = isBackupSupported,
            deviceName = deviceName,
            wechatDataSize = wechatSize,
            isAppStoreVersion = isAppStoreVersion
        )
    }
}
