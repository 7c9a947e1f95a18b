/*
 * Copies an iOS backup's message history into the Android SMS and MMS providers in two separate
 * passes. writeDataIntoDatabase reads sms.db from the external cache directory and joins its
 * message, attachment, chat and handle tables in memory. It drops blackholed, address-less and
 * empty messages and stores the rest through iosMessageDao. restoreMessages later reads those rows
 * back, sends items without an attachment to the SMS provider and the others to the MMS provider,
 * and marks each successful insert as applied. Both passes share fileCount and chatThreadIdMap, so
 * writeDataIntoDatabase has to run before restoreMessages.
 */
package com.motorola.cn.devicemigration.brcommon.iossms

import android.app.Application
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.Telephony

import com.motorola.cn.devicemigration.brcommon.CommLog
import com.motorola.cn.devicemigration.brcommon.proto.AppliedStatePOJO

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IosMessageRepo(val app: Application) {

    companion object {
        const val TAG = "IosSmsRepo"
        const val MEDIA_DOMAIN = "/DATA/MediaDomain"
        const val PATH = "/DATA/HomeDomain/Library/SMS/sms.db"
        const val URI_SMS = "content://sms/"
        const val URI_MMS = "content://mms/"
    }

    /**
     * Holds the staging store that links the two passes: loadData output is inserted here, and
     * restoreMessages later reads it back and records applied state in it.
     */
    val iosMessageDao = IosMessageDB.getDatabase(app).iosMessageDao()
    /**
     * Maps an iOS chat ROWID to an Android thread id, so every message of one chat lands in the
     * same thread. restoreSMS fills it and restoreMMS reuses it. Entries are never cleared between
     * runs.
     */
    var chatThreadIdMap = HashMap<Int, Long>()
    var offsetDate: Long = 978307200000L

    private val APPLE_EPOCH_MS = 978307200000L // 2001-01-01 00:00:00 UTC

    /**
     * fileCount counts only messages the provider accepted. fileSize adds up the bytes of the
     * source database read. writeDataIntoDatabase resets both.
     */
    var fileCount = 0
    var fileSize = 0L
    var isUserCanceled = false
    /**
     * Counts messages whose text was recovered from an attributed-body blob. It is only logged in
     * restoreMessages and is never reset.
     */
    private var parsedFromAttrBody = 0

    /**
     * Runs on the IO dispatcher. It clears the previous staging rows first, so a missing or empty
     * backup leaves the table empty rather than holding stale messages.
     */
    suspend fun writeDataIntoDatabase() {
        withContext(Dispatchers.IO) {
            iosMessageDao.deleteAll()
            fileSize = 0
            fileCount = 0
            val iosMessage = loadData()
            if (iosMessage.isNotEmpty()) iosMessageDao.insert(iosMessage)
        }
    }

    /**
     * Reads six sqlite tables one after another, each through a cursor that is closed before the
     * next query. It then filters and enriches the collected messages in memory after the database
     * is closed. Message rows must be loaded first, because the chat join assigns chatId to items
     * that already exist.
     */
    private fun loadData(): ArrayList<IosMessageItem> {
        CommLog.d(TAG, "Write ios message into database start.")

        var fileSource = app.externalCacheDir!!.absolutePath + PATH
        var sourceFile = File(fileSource)
        // A backup without sms.db yields an empty list, so writeDataIntoDatabase inserts nothing.
        if (!sourceFile.exists()) return arrayListOf()
        fileSize += sourceFile.length()

        val destDb = SQLiteDatabase.openDatabase(fileSource, null, SQLiteDatabase.OPEN_READWRITE)
        val destCursor = destDb.query("message", null, null, null, null, null, null)
        val iosMessage = ArrayList<IosMessageItem>()

        val indexId = destCursor.getColumnIndex("ROWID")
        val indexText = destCursor.getColumnIndex("text")
        val indexAccount = destCursor.getColumnIndex("account")
        val indexDate = destCursor.getColumnIndex("date")
        val indexDateRead = destCursor.getColumnIndex("date_read")
        val indexIsRead = destCursor.getColumnIndex("is_read")
        val indexIsFromMe = destCursor.getColumnIndex("is_from_me")
        val indexCacheHasAttachments = destCursor.getColumnIndex("cache_has_attachments")
        val indexService = destCursor.getColumnIndex("service")
        val indexIsDelivered = destCursor.getColumnIndex("is_delivered")
        val indexError = destCursor.getColumnIndex("error")
        val indexSubject = destCursor.getColumnIndex("subject")
        val indexHandleId = destCursor.getColumnIndex("handle_id")
        // Lists the column names that may hold the attributed body. Only those present in this
        // database's message table are kept, in the listed order, so a missing column never
        // produces a -1 index.
        val attrColCandidates = arrayOf(
            "attributedBody",
            "attributed_body",
            "attributedBodyContent",
            "attributedBodyBinary",
            "attr_body",
            "attributed_body_data"
        )
        val attrColIndexes = attrColCandidates
            .map { destCursor.getColumnIndex(it) }
            .filter { it >= 0 } // 只保留存在的列

        while (destCursor.moveToNext()) {
            // Rows with a non-zero error column are skipped entirely and never reach the staging
            // table.
            val error = destCursor.getInt(indexError)
            if (error != 0) {
                continue
            }

            val id = destCursor.getInt(indexId)
            var text = if (destCursor.isNull(indexText)) "" else destCursor.getString(indexText)
            // Strips U+FFFC before the emptiness check, so text made only of these placeholders
            // counts as empty and triggers the attributed-body fallback.
            text = text.replace("\uFFFC", "")
            if (text.isEmpty() && attrColIndexes.isNotEmpty()) {
                // Takes the blob from the first candidate column that is non-null for this row. If
                // every candidate is null, blob is null when passed to the parser.
                val blob = attrColIndexes.firstNotNullOfOrNull { idx ->
                    if (destCursor.isNull(idx)) null else destCursor.getBlob(idx)
                }
                val parsed = AttributedBodyParser.parse(blob)
                if (!parsed.isNullOrBlank()) {
                    text = parsed
                    parsedFromAttrBody++
                    CommLog.d(TAG, "Parsed text from attributedBody for msgId=$id, len=${text.length}")
                } else {
                    CommLog.d(TAG, "AttributedBody parsed empty, keep text empty. msgId=$id")
                }
            }
            // Strips U+FFFC again, because text taken from the parser has not been cleaned yet.
            text = text.replace("\uFFFC", "")

            // 如果文本本质是“替换符号”（例如只有 U+FFFD），也按空文本处理
            if (isOnlyReplacementText(text)) {
                CommLog.d(TAG, "text looks useless -> normalize to empty (will be filtered if no valid attachment). msgId=$id, text='${preview(text, 80)}'")
                text = ""
            }

            // A null account or subject becomes an empty string.
            val account = if (destCursor.getString(indexAccount) == null) "" else destCursor.getString(indexAccount)
            // date is converted to Android epoch milliseconds by formatIosDate. dateRead is read
            // raw and is not converted or stored on the item.
            val date = formatIosDate(destCursor.getLong(indexDate))
            val dateRead = destCursor.getLong(indexDateRead)
            val isRead = destCursor.getInt(indexIsRead)
            val isFromMe = destCursor.getInt(indexIsFromMe)
            val cacheHasAttachments = destCursor.getInt(indexCacheHasAttachments) != 0
            val service = destCursor.getString(indexService)
            val isDelivered = destCursor.getInt(indexIsDelivered)
            val handleId = destCursor.getInt(indexHandleId)
            var subject = if (destCursor.getString(indexSubject) == null) "" else destCursor.getString(indexSubject)
            subject = subject.replace("\uFFFC", "")

            val item = IosMessageItem(
                id,
                text,
                account,
                isRead,
                isFromMe,
                cacheHasAttachments,
                date,
                subject,
                false
            )
            // handleId is copied only when positive. It is the fallback key into handleTable when
            // the message has no chat.
            if (handleId > 0) {
                item.handleId = handleId
            }

            iosMessage.add(item)

            val tShort = if (text.length > 200) text.substring(0, 200) + "..." else text
            CommLog.d(TAG, "loadData -> msgId=$id, textLen=${text.length}, text=$tShort, cacheHasAttachments=$cacheHasAttachments, handleId=$handleId, isFromMe=$isFromMe, isRead=$isRead, service=$service, error=$error")
        }

        destCursor.close()

        // Builds a map from message id to attachment id. Because it is a HashMap, a message with
        // several join rows keeps only the attachment id from the last row read.
        var destCursor2 = destDb.query("message_attachment_join", null, null, null, null, null, null)
        val attachmentJoin = HashMap<Int, Int>()
        val indexMessageId = destCursor2.getColumnIndex("message_id")
        val indexAttachmentId = destCursor2.getColumnIndex("attachment_id")

        while (destCursor2.moveToNext()) {
            val messageId = destCursor2.getInt(indexMessageId)
            val attachmentId = destCursor2.getInt(indexAttachmentId)
            attachmentJoin[messageId] = attachmentId
        }

        destCursor2.close()

        destCursor2 = destDb.query("attachment", null, null, null, null, null, null)
        val attachment = ArrayList<IosAttachmentPOJO>()
        val indexAttachmentRowId = destCursor2.getColumnIndex("ROWID")
        val indexFilename = destCursor2.getColumnIndex("filename")
        val indexMimeType = destCursor2.getColumnIndex("mime_type")
        val indexTotalBytes = destCursor2.getColumnIndex("total_bytes")
        val indexCreatedDate = destCursor2.getColumnIndex("created_date")
        val indexHideAttachment = destCursor2.getColumnIndex("hide_attachment")

        while (destCursor2.moveToNext()) {
            val attachmentRowId = destCursor2.getInt(indexAttachmentRowId)
            val filename = if (destCursor2.getString(indexFilename) == null) "" else destCursor2.getString(indexFilename)
            val mimeType = if (destCursor2.getString(indexMimeType) == null) "" else destCursor2.getString(indexMimeType)
            val totalBytes = destCursor2.getLong(indexTotalBytes)
            val createDate = destCursor2.getLong(indexCreatedDate)
            // Only the exact value 1 marks an attachment as hidden.
            val hideAttachment = destCursor2.getInt(indexHideAttachment) == 1

            attachment.add(
                IosAttachmentPOJO(
                    attachmentRowId,
                    filename,
                    createDate,
                    mimeType,
                    totalBytes,
                    hideAttachment
                )
            )
        }

        destCursor2.close()

        // assign chat id to each message
        destCursor2 = destDb.query("chat_message_join", null, null, null, null, null, null)
        val indexChatId = destCursor2.getColumnIndex("chat_id")
        val indexMessageId2 = destCursor2.getColumnIndex("message_id")
        // Each join row assigns its chat to the message through a linear search. Join rows with no
        // loaded message, such as rows with error set, are ignored. A message listed in several
        // rows keeps the last chatId.
        while (destCursor2.moveToNext()) {
            val chatId = destCursor2.getInt(indexChatId)
            val messageId = destCursor2.getInt(indexMessageId2)
            val message = findMessage(iosMessage, messageId)
            if (message != null) {
                message.chatId = chatId
            }
        }
        destCursor2.close()

        //handle table
        val handleTable = HashMap<Int, String>()
        destCursor2 = destDb.query("handle", null, null, null, null, null, null)
        val ihId = destCursor2.getColumnIndex("ROWID")
        val ihIdentifier = destCursor2.getColumnIndex("id")
        // Maps a handle ROWID to its identifier string. This string becomes the Android address.
        while (destCursor2.moveToNext()) {
            val rowId = destCursor2.getInt(ihId)
            val identify = destCursor2.getString(ihIdentifier)
            handleTable[rowId] = identify
        }
        destCursor2.close()
        //chat_handle_join table
        destCursor2 = destDb.query("chat_handle_join", null, null, null, null, null, null)
        val chatIdTable = HashMap<Int, String>()
        val chatHandleJoinChatIdColumnIndex = destCursor2.getColumnIndex("chat_id")
        val chatHandleJoidHandleIdColumnIndex = destCursor2.getColumnIndex("handle_id")
        while (destCursor2.moveToNext()) {
            val chatId = destCursor2.getInt(chatHandleJoinChatIdColumnIndex)
            val handleId = destCursor2.getInt(chatHandleJoidHandleIdColumnIndex)

            // Joins all handle identifiers of a chat with commas, in row order. For example, chat
            // 5 with handles "+100" and "+200" becomes "+100,+200". The restore passes later split
            // this on "," to detect group threads.
            if (chatIdTable[chatId] != null) {
                var addr = chatIdTable[chatId]
                addr = "$addr," + handleTable[handleId]!!
                chatIdTable[chatId] = addr
            }else {
                chatIdTable[chatId] = handleTable[handleId]!!
            }
        }
        destCursor2.close()

        // collect blackholed chat ids
        var filterList: java.util.ArrayList<Int> = java.util.ArrayList<Int>()
        var cursor:Cursor = destDb.query("chat", null, null, null, null, null, null)
        var kOfROWID = cursor.getColumnIndex("ROWID")
        var kOfBlackholed = cursor.getColumnIndex("is_blackholed")
        // Collects the ROWIDs of chats whose is_blackholed equals 1. Their messages are removed
        // below.
        while (cursor.moveToNext()){
            var isBlackListed = cursor.getInt(kOfBlackholed)
            if (isBlackListed == 1){
                var rowId = cursor.getInt(kOfROWID)
                filterList.add(rowId)
            }
        }
        cursor.close()

        // Everything needed is now in memory, so the database is closed before the filtering pass.
        destDb.close()

        // filter messages, resolve their addresses and match attachment info via message_attachment_join
        if (iosMessage.isNotEmpty()){
            // Uses the iterator explicitly so items can be removed while looping. Every branch
            // ends in continue, so each message passes through exactly one decision path.
            val iterator = iosMessage.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (filterList.contains(item.chatId)){
                    CommLog.d(TAG, "filterRemove -> msgId=${item.messageId}, reason=black_chat, chatId=${item.chatId}")
                    iterator.remove()
                    continue
                }else{
                    //Get the address of the chat item
                    if (item.chatId > 0){
                        item.address = chatIdTable[item.chatId]
                    }else{
                        item.address = handleTable[item.handleId]
                    }
                    if (item.address.isNullOrEmpty()){
                        CommLog.d(TAG, "filterRemove -> msgId=${item.messageId}, reason=empty_address, handleId=${item.handleId}, chatId=${item.chatId}")
                        iterator.remove()
                        continue
                    }
                }

                val attachmentId = attachmentJoin[item.messageId]
                if (attachmentId != null) {
                    // hasAttachment is set before the row is looked up. Only the
                    // invalid-attachment and outside-media branches reset it to false, so a
                    // message whose attachment row is missing keeps it true and still goes to the
                    // MMS path.
                    item.hasAttachment = true

                    val att = findAttachment(attachment, attachmentId)
                    if (att != null) {
                        val mimeType = att.mimeType
                        val hideAttachment = att.hideAttachment

                        // An attachment counts as usable only when it has a MIME type, a filename
                        // and is not hidden. With text, the message is demoted to plain SMS.
                        // Without text, it is dropped.
                        val isLooksLikeValid = mimeType.isNotEmpty() && !hideAttachment && att.filename.isNotEmpty()
                        if (!isLooksLikeValid) {
                            // 附件看起来是“无效/隐藏/无MIME/无文件名”：
                            if (item.text.isEmpty()) {
                                // 无文本 + 无效附件 => 视为空消息垃圾
                                CommLog.d(TAG, "filterRemove -> msgId=${item.messageId}, reason=invalid_attach_and_empty_text, attId=$attachmentId, mime=$mimeType, hide=$hideAttachment, fileName=${att.filename}")
                                iterator.remove()
                                continue
                            } else {
                                // 有文本：不再走 MMS，降级为文本保留（不拉 part、不建附件路径）
                                item.hasAttachment = false
                                CommLog.d(TAG, "filterKeep -> msgId=${item.messageId}, invalid_attach_but_text_exist, attId=$attachmentId, mime=$mimeType, hide=$hideAttachment")
                                continue
                            }
                        }

                        var fileName = att.filename
                        // A leading "~" is removed before the name is appended directly to the
                        // media root. For example, "~/Library/SMS/a.jpg" becomes
                        // "<cache>/DATA/MediaDomain/Library/SMS/a.jpg".
                        if (fileName.startsWith("~")) fileName = fileName.substring(1)

                        val mediaRoot = File(app.externalCacheDir!!.absolutePath + MEDIA_DOMAIN)
                        val attachmentPath = app.externalCacheDir!!.absolutePath + MEDIA_DOMAIN + fileName
                        // Paths whose canonical form escapes the media root, such as a name
                        // containing "..", are never used. The message is kept as text when it has
                        // text and dropped when it does not.
                        if (!isInsideDir(mediaRoot, File(attachmentPath))) {
                            if (item.text.isEmpty()) {
                                CommLog.d(TAG, "filterRemove -> msgId=${item.messageId}, reason=attach_path_outside_media_and_text_empty, attId=$attachmentId")
                                iterator.remove()
                            } else {
                                item.hasAttachment = false
                                CommLog.d(TAG, "filterKeep -> msgId=${item.messageId}, attach_path_outside_media_but_text_exist, attId=$attachmentId")
                            }
                            continue
                        }

                        item.attachmentFilePath = attachmentPath
                        val f = File(item.attachmentFilePath!!)
                        val exists = f.exists()
                        // A missing file drops the message only when there is no text. With text,
                        // the item keeps hasAttachment and the path, and restoreMMS then skips the
                        // absent file and writes only the text part.
                        if (!exists && item.text.isEmpty()) {
                            CommLog.d(TAG, "filterRemove -> msgId=${item.messageId}, reason=attach_file_not_exist_and_text_empty, path=${item.attachmentFilePath}, attId=$attachmentId")
                            iterator.remove()
                            continue
                        }

                        // Fills in the attachment fields that restoreMMS reads: total_bytes as the
                        // MMS size, plus the MIME type used to choose the part.
                        item.attachmentFileLength = att.totalBytes
                        item.attachmentFilename = att.filename
                        item.attachmentMimeType = att.mimeType

                        CommLog.d(TAG, "filterKeep -> msgId=${item.messageId}, attId=$attachmentId, mime=$mimeType, hide=$hideAttachment, fileExist=$exists, path=${item.attachmentFilePath}")
                        continue
                    } else {
                        // join 里这条有 attId，但 attachment 表查不到对应行
                        if (item.text.isEmpty()) {
                            CommLog.d(TAG, "filterRemove -> msgId=${item.messageId}, reason=attachment_row_missing_and_text_empty, joinAttId=$attachmentId")
                            iterator.remove()
                            continue
                        } else {
                            CommLog.d(TAG, "filterKeep -> msgId=${item.messageId}, joinAttId=$attachmentId but attachment row null, textLen=${item.text.length}")
                            continue
                        }
                    }
                } else {
                    // message_attachment_join 里根本没有这条消息的附件关联
                    item.hasAttachment = false
                    if (item.text.isEmpty()) {
                        CommLog.d(TAG, "filterRemove -> msgId=${item.messageId}, reason=no_join_attach_and_text_empty")
                        iterator.remove()
                        continue
                    } else {
                        // 纯文本短信，走 SMS 路径
                        CommLog.d(TAG, "filterKeep (no-attach branch) -> msgId=${item.messageId}, textLen=${item.text.length}")
                        continue
                    }
                }
            }
        }

        CommLog.d(TAG, "Write ios message into database done")
        return iosMessage
    }

    /**
     * Compares canonical paths, which resolves ".." and symlinks. It requires the target to sit
     * strictly under base: the base directory itself fails, and so does a sibling like
     * "MediaDomain2". Any IOException counts as outside.
     */
    private fun isInsideDir(base: File, target: File): Boolean {
        return try {
            val basePath = base.canonicalPath
            target.canonicalPath.startsWith(basePath + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    private fun isOnlyReplacementText(s: String?): Boolean {
        if (s == null) return false
        val t = s.trim()
        if (t.isEmpty()) return false
        // 判定“全部都是 U+FFFD”
        return t.all {
            it == '\uFFFD'
        }
    }

    /**
     * Shortens long strings for log lines. With n = 80, a 100-character string yields its first 80
     * characters plus "…", and null prints as the word "null".
     */
    private fun preview(s: String?, n: Int = 160): String {
        if (s == null) return "null"
        if (s.length <= n) return s
        return s.substring(0, n) + "…"
    }

    /**
     * Linear scan that returns the first attachment with a matching ROWID, or null when none
     * matches.
     */
    private fun findAttachment(att: ArrayList<IosAttachmentPOJO>, id: Int): IosAttachmentPOJO? {
        for (a in att) {
            if (a.attachmentId == id) {
                return a
            }
        }

        return null
    }

    /**
     * Linear scan by messageId, used once per chat_message_join row.
     */
    private fun findMessage(msg: ArrayList<IosMessageItem>, messageId: Int): IosMessageItem? {
        for (b in msg) {
            if (b.messageId == messageId) {
                return b
            }
        }
        return null
    }

    /** iOS(CoreData) 时间转换成 Android 毫秒 */
    private fun formatIosDate(iosRaw: Long): Long {
        // Zero and negative raw values become 0 instead of a date near the Apple epoch.
        if (iosRaw <= 0) return 0L

        // The magnitude picks the unit. For example, raw 600000000 is at least 1e6, so it is
        // treated as seconds and becomes 978307200000 + 600000000000 = 1578307200000. Raw
        // 600000000000000000 is at least 1e15, so it is divided by 1e6 and gives the same
        // 1578307200000. Values below 1e6 are added as milliseconds.
        return when {
            // 纳秒 (>= 1e15) -> 转成毫秒
            iosRaw >= 1_000_000_000_000_000L ->
                APPLE_EPOCH_MS + (iosRaw / 1_000_000L)

            // 微秒 (1e12 ~ 1e15) -> 转成毫秒
            iosRaw >= 1_000_000_000_000L ->
                APPLE_EPOCH_MS + (iosRaw / 1_000L)

            // 秒 (1e6 ~ 1e12) -> 转成毫秒
            iosRaw >= 1_000_000L ->
                APPLE_EPOCH_MS + (iosRaw * 1_000L)

            // 较小的值直接相加
            else ->
                APPLE_EPOCH_MS + (iosRaw)
        }
    }

    /**
     * Reads back whatever writeDataIntoDatabase staged and splits it on hasAttachment. All SMS are
     * restored before any MMS, so chat threads created by SMS are reused from chatThreadIdMap by
     * MMS of the same chat.
     */
    suspend fun restoreMessages() {
        withContext(Dispatchers.IO) {
            CommLog.d(TAG, "transfer ios message into database start.")
            val messages = iosMessageDao.queryAllMessage()
            if (messages.isEmpty()) {
                CommLog.d(TAG, "transfer ios message into database end.")
                return@withContext
            }


            val smsList = ArrayList<IosMessageItem>()
            val mmsList = ArrayList<IosMessageItem>()

            for (item in messages) {
                if (item.hasAttachment) {
                    mmsList.add(item)
                } else {
                    smsList.add(item)
                }
            }
            CommLog.d(TAG, "stats -> smsList=${smsList.size}, mmsList=${mmsList.size}, parsedFromAttrBody=$parsedFromAttrBody")

            if (smsList.isNotEmpty()) {
                restoreSMS(smsList)
            }

            if (mmsList.isNotEmpty()) {
                restoreMMS(mmsList)
            }
            CommLog.d(TAG, "transfer ios message into database end.")
        }
    }


    /**
     * Inserts one SMS per non-empty item. Each failure is caught per item and logged, so one bad
     * row does not stop the batch.
     */
    private suspend fun restoreSMS(smsList: ArrayList<IosMessageItem>) {
        val resolver = app.contentResolver
        for (item in smsList) {
            if (item.text.isEmpty()) continue //不搬移空短信

            val tShort = if (item.text.length > 200) item.text.substring(0, 200) + "..." else item.text
            var threadId: Long
            // Resolves a thread when the message has no chat or the chat has no cached thread. A
            // comma-joined address with more than one entry gets a multi-recipient thread. The
            // result is cached under chatId, including chatId 0.
            if (item.chatId <= 0 || chatThreadIdMap[item.chatId] == null) {
                //address could be a list for group chat, need to get list contained thread id distribute by form
                val address = item.address!!
                if (address.split(",").size > 1){
                    val recipients = HashSet<String>()
                    recipients.addAll(address.split(","))
                    threadId = Telephony.Threads.getOrCreateThreadId(app, recipients)
                }else{
                    threadId = Telephony.Threads.getOrCreateThreadId(app, item.address)
                }
                chatThreadIdMap[item.chatId] = threadId
            } else {
                threadId = chatThreadIdMap[item.chatId]!!
            }

            // Writes the item back to the staging table before the provider insert, whatever the
            // outcome of that insert.
            iosMessageDao.updateIosMessageItem(item)
            try {
                val values = ContentValues().apply {
                    put(Telephony.Sms.THREAD_ID, threadId)
                    put(Telephony.Sms.BODY, item.text)
                    put(Telephony.Sms.READ, item.isRead)
                    // SMS DATE takes the millisecond value from formatIosDate unchanged. TYPE is
                    // SENT when isFromMe is 1 and INBOX otherwise.
                    put(Telephony.Sms.DATE, item.date)
                    put(Telephony.Sms.SUBJECT, item.subject)
                    put(Telephony.Sms.STATUS, Telephony.Sms.STATUS_COMPLETE)
                    put(Telephony.Sms.PROTOCOL, 0)
                    put(Telephony.Sms.SEEN, 1)
                    put(
                        Telephony.Sms.TYPE,
                        if (item.isFromMe == 1) Telephony.Sms.MESSAGE_TYPE_SENT else Telephony.Sms.MESSAGE_TYPE_INBOX
                    )
                    put(Telephony.Sms.ADDRESS, item.address)
                }

                // Only a non-null insert result marks the item applied and raises fileCount.
                if (resolver.insert(Uri.parse(URI_SMS), values) != null) {
                    val iosAppliedStatePOJO = AppliedStatePOJO(item.id, true)
                    iosMessageDao.updateApplyState(iosAppliedStatePOJO)
                    ++fileCount
                }
            } catch (e: Exception) {
                CommLog.d(TAG, "ios sms message writeFailed, e = $e")
            }
        }

    }

    /**
     * Each item becomes a main MMS row, then an optional media part, an optional text part and an
     * address row. Any exception skips the rest of that item without marking it applied.
     */
    private suspend fun restoreMMS(mmsList: ArrayList<IosMessageItem>) {
        val resolver = app.contentResolver
        for (item in mmsList) {
            try {
                if (item.address.isNullOrEmpty()) continue

                // Messages without a chat drop the cached entry first, so getOrPut resolves a
                // thread from this message's own address instead of reusing the one cached for key
                // 0 or below.
                if (item.chatId <= 0) chatThreadIdMap.remove(item.chatId)
                val tid = chatThreadIdMap.getOrPut(item.chatId) {
                    val address = item.address!!
                    val recipients = address.split(",")
                    if (recipients.size > 1) {
                        val set = HashSet<String>().apply { recipients.forEach { add(it) } }
                        Telephony.Threads.getOrCreateThreadId(app, set)
                    } else {
                        Telephony.Threads.getOrCreateThreadId(app, item.address)
                    }
                }

                // @description: insert mms main table
                val mainValues = ContentValues().apply {
                    put(Telephony.Mms.THREAD_ID, tid)
                    // The MMS provider stores DATE in seconds, so the millisecond date is divided
                    // by 1000. For example, 1578307200000 becomes 1578307200.
                    put(Telephony.Mms.DATE, item.date / 1000L)
                    put(Telephony.Mms.MESSAGE_BOX, if (item.isFromMe == 1) Telephony.Mms.MESSAGE_BOX_SENT else Telephony.Mms.MESSAGE_BOX_INBOX)
                    put(Telephony.Mms.READ, item.isRead)
                    put(Telephony.Mms.SEEN, 1)
                    put(Telephony.Mms.SUBJECT, item.subject)
                    put(Telephony.Mms.SUBJECT_CHARSET, 106)
                    put(Telephony.Mms.CONTENT_TYPE, "application/vnd.wap.multipart.related")
                    put(Telephony.Mms.MESSAGE_SIZE, item.attachmentFileLength)
                    put(Telephony.Mms.MESSAGE_CLASS, "personal")
                    put(Telephony.Mms.MESSAGE_TYPE, 0x80)
                    put(Telephony.Mms.MMS_VERSION, 0x13)
                    put(Telephony.Mms.PRIORITY, 0x81)
                    put(Telephony.Mms.RESPONSE_STATUS, 0x80)
                    // The transaction id is "T" followed by the millisecond date in hex, so two
                    // MMS with the same date get the same id.
                    put(Telephony.Mms.TRANSACTION_ID, "T${java.lang.Long.toHexString(item.date)}")
                }

                val inserted: Uri? = resolver.insert(Uri.parse(URI_MMS), mainValues)
                if (inserted == null) {
                    CommLog.d(TAG, "restoreMMS insert main row fail, localId=${item.id}")
                    continue
                }

                val mmsId = inserted.lastPathSegment!!.trim()

                // @description: insert attachment part
                item.attachmentFilePath?.let {
                    if (it.isNotEmpty()) {
                        val mime = item.attachmentMimeType
                        if (!mime.isNullOrEmpty()) {
                            // A media part is added only when both the path and the MIME type are
                            // set. insertMmsPart also skips files that no longer exist.
                            insertMmsPart(mmsId, mime, item.attachmentFilePath!!)
                        }
                    }
                }

                //@description: insert text part if there is
                if (item.text.isNotEmpty()) {
                    insertTextMms(mmsId, item.text)
                }

                // @description: create mms address row
                insertMmsAddr(mmsId, item.address!!, item.isFromMe)

                // The item is marked applied even if a part insert returned null, because only
                // exceptions skip this step.
                val iosAppliedStatePOJO = AppliedStatePOJO(item.id, true)
                iosMessageDao.updateApplyState(iosAppliedStatePOJO)
                ++fileCount
            } catch (e: java.lang.Exception) {
                // 打印并继续，避免整批因为单条失败而中断
                CommLog.d(TAG, "restoreMMS one item failed, localId=${item.id}, e=$e")
                // 仍然跳过，不把 fileCount 加一
                continue
            }
        }

    }

    private fun insertMmsAddr(id: String, address: String, isFromMe: Int): Uri? {
        val addrVals = ContentValues().apply {
            put(Telephony.Mms.Addr.ADDRESS, address)
            put(Telephony.Mms.Addr.CHARSET, "106")
            put(Telephony.Mms.Addr.TYPE, if (isFromMe == 1) 151 else 137)
        }
        val addrUri = Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse(URI_MMS), id), "addr")
        return app.contentResolver.insert(addrUri, addrVals)
    }


    /**
     * Creates the part row first, then streams the file into the Uri that the provider returned,
     * in 8 KB chunks. If openOutputStream returns null, the part row stays without data and its
     * Uri is still returned.
     */
    private fun insertMmsPart(mid: String, mime: String, srcPath: String): Uri? {
        val src = File(srcPath)
        if (!src.exists()) {
            CommLog.d(TAG, "insertMmsPart file missing, skip. path=$srcPath")
            return null
        }

        val v = ContentValues().apply {
            put("mid", mid)
            put("ct", mime)
            // cid comes from the current time in milliseconds. cl, fn and name all use the bare
            // file name, without its directory.
            put("cid", "<${System.currentTimeMillis()}>")
            put("cl", src.name)
            put("fn", src.name)
            put("name", src.name)
        }
        val partsUri = Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse(URI_MMS), mid), "part")
        val inserted = app.contentResolver.insert(partsUri, v) ?: return null

        // 写实际二进制到 part:_data 指向的位置
        app.contentResolver.openOutputStream(inserted)?.use { out ->
            src.inputStream().use { input ->
                val buf = ByteArray(8 * 1024)
                var n: Int
                while (input.read(buf).also { n = it } != -1) out.write(buf, 0, n)
            }
        }
        return inserted
    }

    /**
     * Adds a text/plain part holding the whole message body under the same MMS id.
     */
    private fun insertTextMms(id: String, text: String): Uri? {
        val v = ContentValues().apply {
            put("mid", id)
            put("ct", "text/plain")
            put("cid", "<${System.currentTimeMillis()}>")
            put("text", text)
        }
        val u = Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse(URI_MMS), id), "part")
        return app.contentResolver.insert(u, v)
    }

    private fun convertToBytes(filePath: String?): ByteArray? {
        if (filePath.isNullOrEmpty()) return null
        val file = File(filePath)
        CommLog.d(TAG, filePath)
        try {
            fileSize += file.length()
            file.inputStream().use { inputStream ->
                val byteArrayOutputStream = ByteArrayOutputStream()
                val buffer = ByteArray(1024)
                var bytesRead: Int
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead)
                }
                return byteArrayOutputStream.toByteArray()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }
}
