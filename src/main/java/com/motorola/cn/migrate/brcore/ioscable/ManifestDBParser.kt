/*
 * Reads rows of the Files table in the Manifest.db SQLite file under
 * CableConstant.getBaseExtractDirectory(), where each row gives a fileID, a domain, a relativePath
 * and a file blob. The constructor opens the database once into mSQLiteDatabase. If the file is
 * absent or opening throws, the handle stays null and both queries return null or an empty list.
 * getPosterBoardRecord reads a single PosterBoard row, while getRecords takes a WHERE clause from
 * getSqlCmd and turns every matching row into a ManifestData.
 */
package com.motorola.cn.migrate.brcore.ioscable

import android.app.Application
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils

import com.motorola.cn.appcable.CableConstant
import com.motorola.cn.migrate.brcore.ioscable.data.ManifestData
import com.motorola.cn.migrate.brcore.ioscable.data.ManifestDbSelectArg
import com.motorola.cn.migrate.universal.DMLog

import java.io.File

class ManifestDBParser(
    private val app: Application
) {
    /**
     * Set only in init and never reopened, so a failed open lasts for the life of this parser.
     */
    private var mSQLiteDatabase: SQLiteDatabase? = null

    companion object {
        private const val TAG = "ManifestDBParser"

        private const val MANIFEST_DB_NAME = "Manifest.db"

        private const val MANIFEST_TABLE_NAME = "Files"

        private const val KEY_FILE_ID = "fileID"

        private const val KEY_DOMAIN = "domain"

        private const val KEY_RELATIVE_PATH = "relativePath"

        private const val KEY_PLIST_FILE = "file"

        private const val POSTER_BOARD_DOMAIN = "AppDomain-com.apple.PosterBoard"

        /**
         * Public values for the flags column; getSqlCmd tests that column for equality with the
         * flag passed to getRecords.
         */
        const val FLAG_FILE = 1

        const val FLAG_DIR = 2

        private const val KEY_FLAG = "flags"

    }

    init {
        val manifestDB = File(CableConstant.getBaseExtractDirectory(),
            MANIFEST_DB_NAME)

        DMLog.i(TAG, "start to connect sqlite database: ${manifestDB.absolutePath}")
        // The exists check runs only at construction, so the file must already be in the extract
        // directory. It also keeps openOrCreateDatabase from creating an empty database at that
        // path.
        if(manifestDB.exists()) {
            try {
                // open Manifest.db database file
                mSQLiteDatabase = app.openOrCreateDatabase(manifestDB.canonicalPath,
                    Context.MODE_PRIVATE, null)
            } catch(e : Exception) {
                DMLog.e(TAG, "open Manifest.db in path: ${manifestDB.canonicalPath} " +
                        "exception: ${e.message}")
            }
        } else {
            DMLog.e(TAG, "${manifestDB.absolutePath} is not exist")
        }
    }

    /**
     * Binds relativePath as a LIKE pattern, so any % and _ in it act as wildcards, and plain text
     * must match the whole path, ignoring ASCII case. Only the first matching row is read. Null
     * means there is no database, no match, or a logged error.
     */
    fun getPosterBoardRecord(relativePath: String) : ManifestData? {
        var cursor: Cursor? = null
        if(mSQLiteDatabase == null) {
            DMLog.w(TAG, "getPosterBoardRecord manifest db sqlite is null")
            return null
        }
        try {
            cursor = mSQLiteDatabase!!.query(MANIFEST_TABLE_NAME,
                arrayOf(KEY_FILE_ID, KEY_DOMAIN, KEY_RELATIVE_PATH, KEY_PLIST_FILE),
                "$KEY_DOMAIN = ? AND $KEY_RELATIVE_PATH LIKE ?",
                arrayOf(POSTER_BOARD_DOMAIN, relativePath),
                null,
                null,
                null,
                null)
            if(cursor != null && cursor.moveToFirst()) {
                val fileId = cursor.getString(cursor!!.getColumnIndexOrThrow(KEY_FILE_ID))?: ""
                val domain = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOMAIN)) ?: ""
                val relativePath = cursor.getString(cursor.getColumnIndexOrThrow(KEY_RELATIVE_PATH))
                    ?: ""
                // NULL columns become empty values so ManifestData never gets null; getRecords
                // applies the same defaults.
                val plistBlob = cursor.getBlob(cursor.getColumnIndexOrThrow(KEY_PLIST_FILE)) ?: ByteArray(0)
                val data = ManifestData(fileId, domain, relativePath, plistBlob)
                DMLog.i(TAG, "getPosterBoardRecord find record: $data")
                return data
            }
        } catch(e: Exception) {
            DMLog.e(TAG, "getPosterBoardRecord exception: ${e.message}")
        } finally {
            // Runs after the return inside try as well, so the cursor is closed on every path.
            cursor?.close()
        }
        return null
    }


    /**
     * Writes values straight into the clause text: flags equal to the given value, ANDed with one
     * OR-joined group per arg. A case-sensitive arg needs an equal domain and a relativePath that
     * starts with the path. Otherwise it uses domain LIKE and a path contained anywhere, both
     * COLLATE NOCASE. Empty parts are dropped, and an arg with both parts empty adds no group.
     * Example: flags 1 and a case-sensitive arg with domain HomeDomain and path Library give flags
     * = 1 AND ((domain = "HomeDomain" AND (relativePath LIKE 'Library%%'))).
     */
    private fun getSqlCmd(args :List<ManifestDbSelectArg>, flags :Int):String {
        val builder = StringBuilder(128)
        builder.append("$KEY_FLAG = $flags")

        val sqlCon = arrayListOf<String>()
        args.forEach { arg ->
            val domainCon = arrayListOf<String>()
            val pathCon = arrayListOf<String>()

            if (arg.domain.isNotEmpty()) {
                if (arg.isCaseSensitive) {
                    domainCon.add("$KEY_DOMAIN = \"${arg.domain}\"")
                } else {
                    domainCon.add("$KEY_DOMAIN LIKE \"${arg.domain}\" COLLATE NOCASE")
                }
            }

            if (arg.relativePath.isNotEmpty()) {
                if (arg.isCaseSensitive) {
                    pathCon.add("$KEY_RELATIVE_PATH LIKE '" + arg.relativePath + "%%'")
                } else {
                    pathCon.add("$KEY_RELATIVE_PATH LIKE '%%${arg.relativePath}%%' COLLATE NOCASE")
                }

            }

            if (pathCon.isNotEmpty()) {
                domainCon.add("(${TextUtils.join(" AND ", pathCon)})")
            }

            val globalCon = if(domainCon.isNotEmpty()) {
                TextUtils.join(" AND ", domainCon)
            } else {
                ""
            }

            if (globalCon.isNotEmpty()) {
                sqlCon.add("($globalCon)")
            }
        }

        // With no groups the clause is only the flags test, so every row with that flags value is
        // returned.
        if(sqlCon.isNotEmpty()) {
            builder.append(" AND (").append(TextUtils.join(" OR ", sqlCon)).append(")")
        }

        return builder.toString().also {
            DMLog.d(TAG, "getSqlCmd result sql command: $it")
        }
    }

    /**
     * Passes null selection args because getSqlCmd has already written every value into the
     * clause. Rows are added in cursor order. An error partway is logged, and the rows read so far
     * are returned.
     */
    fun getRecords(args: List<ManifestDbSelectArg>, flag: Int): List<ManifestData> {
        if (mSQLiteDatabase == null) {
            return ArrayList()
        }
        val dataList: MutableList<ManifestData> = ArrayList()
        val sqlCom = getSqlCmd(args, flag)
        var cursor: Cursor? = null
        try {
            cursor = mSQLiteDatabase!!.query(MANIFEST_TABLE_NAME,
                arrayOf(KEY_FILE_ID, KEY_DOMAIN, KEY_RELATIVE_PATH, KEY_PLIST_FILE),
                sqlCom, null, null, null, null, null)

            if(cursor == null) {
                return listOf()
            }

            while(cursor.moveToNext()) {
                val fileId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_FILE_ID))?: ""
                val domain = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOMAIN)) ?: ""
                val relativePath = cursor.getString(cursor.getColumnIndexOrThrow(KEY_RELATIVE_PATH))
                    ?: ""
                val plistBlob = cursor.getBlob(cursor.getColumnIndexOrThrow(KEY_PLIST_FILE)) ?: ByteArray(0)
                val data = ManifestData(fileId, domain, relativePath, plistBlob)
                dataList.add(data)
            }
        } catch(e : Exception) {
            DMLog.e(TAG, "getRecords exception: ${e.message}")
        } finally {
            cursor?.close()
        }
        return dataList
    }
}
