/*
 * Moves voice memo .m4a files out of an extracted iOS backup under the app's external cache DATA
 * folder into Recordings/Apple on shared storage, prefixing each name with a label read from the
 * CloudRecordings.db beside them. migrateIosAudio tries every known backup layout directory that
 * exists, and extractVoiceMemoFiles handles each one. Both feed running count and size fields on
 * the instance, which end up in the returned CableReportPOJO.
 */
package com.motorola.cn.migrate.brcore.ioscable

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.models.CableReportPOJO
import com.motorola.cn.migrate.universal.models.FileCategory
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption

class IosAudioRepo(val app: Application) {

    /**
     * Totals for everything this instance has moved; nothing resets them, so a second
     * migrateIosAudio call reports the sum of both runs.
     */
    private var audioCount = 0
    private var audioSize = 0L

    /**
     * Only the values are read; the version keys are never looked up, so every listed layout is
     * tried whatever the device version.
     */
    private val IOS_VOICE_MEMO_DIR_BY_VERSION = mapOf(
        Pair(14, IOS_AUDIO_DIR_IOS14),
        Pair(16, IOS_AUDIO_DIR_IOS16),
        Pair(18, IOS_AUDIO_DIR_IOS18)
    )

    /**
     * Resolved on first use; a failed mkdirs is only logged, and any later move into the missing
     * folder then fails inside the per-file catch.
     */
    private val targetAudioDir: File by lazy {
        val file = File(Environment.getExternalStorageDirectory(), "Recordings/Apple")
        if (!file.exists()) {
            if (!file.mkdirs()) {
                DMLog.e(TAG, "Error mkdirs: $file")
            }
        }
        file
    }

    fun migrateIosAudio(): CableReportPOJO {
        val path = "${app.externalCacheDir?.absolutePath}/DATA"
        // ios.audio
        val voiceMemoDir = IOS_VOICE_MEMO_DIR_BY_VERSION.values.map {
            // Each constant begins with "/", and File(parent, child) still joins it under DATA,
            // e.g. DATA/MediaDomain/Media/Recordings.
            File(path, it)
        }.filter {
            it.exists()
        }
        // If a backup holds more than one layout, all of them are processed and counted together.
        voiceMemoDir.forEach {
            extractVoiceMemoFiles(it)
        }
        return CableReportPOJO(FileCategory.IOS_AUDIO.name, audioCount, audioSize)
    }

    /**
     * Move all voice memo files in [dir] to [targetAudioDir], rename with record item customLabel.
     */
    private fun extractVoiceMemoFiles(dir: File) {
        val recordingsDbFile = File(dir, VOICE_MEMO_DB)
        // Without the database no label can be looked up, so the whole directory is skipped and
        // nothing from it is counted.
        if (!recordingsDbFile.exists()) {
            DMLog.e(TAG, "DB file not exists")
            return
        }

        // Move audio file and query.
        dir.listFiles()?.filter {
            // Case-insensitive, so "Memo.M4A" is included too.
            it.name.endsWith(".m4a", true)
        }?.forEach {
            val audio = it.name
            var recordingsDb: SQLiteDatabase? = null
            try {
                // The database is opened again for each audio file and closed once the file is done.
                recordingsDb = SQLiteDatabase.openDatabase(
                    recordingsDbFile.absolutePath,
                    null,
                    SQLiteDatabase.OPEN_READONLY
                )
                // The iOS 14 layout stores the label in ZCUSTOMLABEL; every other layout uses
                // ZCUSTOMLABELFORSORTING.
                val cursor = if (dir.absolutePath.contains(IOS_AUDIO_DIR_IOS14)) {
                    recordingsDb?.rawQuery(
                        "SELECT ZCUSTOMLABEL FROM ZCLOUDRECORDING WHERE ZPATH LIKE ?",
                        arrayOf("%$audio")
                    )
                } else {
                    recordingsDb?.rawQuery(
                        "SELECT ZCUSTOMLABELFORSORTING FROM ZCLOUDRECORDING WHERE ZPATH LIKE ?",
                        arrayOf("%$audio")
                    )
                }
                // Used when the matched row holds a null label.
                var customLabel = "VoiceMemo"
                cursor?.let {
                    // With no matching row, getString throws; the catch logs it and the file is
                    // left in place, uncounted.
                    cursor.moveToNext()
                    cursor.getString(RCD_STR_IDX)?.run {
                        customLabel = this
                    }
                }
                cursor?.close()

                // For example, label "Work/Call" and file "abc.m4a" give "Work_Call_abc.m4a".
                val targetName = "${toFileNamePart(customLabel)}_${it.name}"
                val target = File(targetAudioDir, targetName)
                // Move, replacing the target if it exists.
                Files.move(
                    Paths.get(it.absolutePath),
                    Paths.get(target.absolutePath),
                    StandardCopyOption.REPLACE_EXISTING
                )
                // Size is taken from the moved target, after the source path no longer exists.
                audioCount++
                audioSize += target.length()
            } catch (e: Exception) {
                // A failure affects only this file; the loop goes on with the next one.
                DMLog.e(TAG, "SQL exception: ${e.message}")
            } finally {
                recordingsDb?.close()
            }
        }
    }

    /**
     * Keep a label as a single file name component by replacing path separators.
     */
    private fun toFileNamePart(label: String): String {
        // Replaces both slash kinds plus the platform separator, so the label cannot create
        // subfolders under targetAudioDir.
        return label.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_')
    }

    companion object {
        const val TAG = "IosAudioRepo"
        const val VOICE_MEMO_DB = "CloudRecordings.db"
        const val RCD_STR_IDX = 0
        const val IOS_AUDIO_DIR_IOS14 = "/MediaDomain/Media/Recordings"
        const val IOS_AUDIO_DIR_IOS16 = "/MediaDomain/Library/Recordings"
        const val IOS_AUDIO_DIR_IOS18 =
            "/AppDomainGroup-group.com.apple.VoiceMemos.shared/Recordings"
    }
}
