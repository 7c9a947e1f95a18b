/*
 * Reads a bookmarks SQLite file from the app's external cache, splits its rows into folders and
 * bookmarks, and gives each bookmark a folder path by walking parent ids. It then bulk-inserts
 * folder, title and url into a browser content provider. restore drives this on the IO dispatcher
 * and leaves fileSize and fileCount for callers to read.
 */
package com.motorola.cn.devicemigration.brcommon.iosbookmarks

import android.app.Application
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import com.motorola.cn.devicemigration.brcommon.CommLog
import com.motorola.cn.migrate.universal.CommonUtils
import com.motorola.cn.migrate.universal.DMLog
import com.motorola.cn.migrate.universal.SystemUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class IosBookmarksRepo(val app: Application) {
    /**
     * fileSize is the byte length of the source file and fileCount is the number of non-folder
     * rows from the last restore call; restore resets both to zero when it starts.
     */
    var fileSize = 0L
    var fileCount = 0

    suspend fun restore(): Unit = withContext(Dispatchers.IO) {
        CommLog.d(TAG, "Write ios bookmarks into database start.")
        // externalCacheDir is asserted non-null, so restore throws when external storage is
        // unavailable.
        val path = "${app.externalCacheDir!!.absolutePath}$PATH"
        val bookmarksFile = File(path)
        fileSize = 0
        fileCount = 0
        if (bookmarksFile.exists() && bookmarksFile.isFile && bookmarksFile.canRead()) {
            fileSize = bookmarksFile.length()
            // open database
            val db = SQLiteDatabase.openDatabase(path,null,SQLiteDatabase.OPEN_READONLY)
            // get data
            val cursor = db.query("bookmarks",null,null,null,null,null,null)
            // split rows into folders (type 1) and bookmarks
            val bookmarks = mutableListOf<IosBookmarksItem>()
            val folderList = mutableListOf<IosBookmarksItem>()
            val indexTitle = cursor.getColumnIndex("title")
            val indexUrl = cursor.getColumnIndex("url")
            val indexParent = cursor.getColumnIndex("parent")
            val indexId = cursor.getColumnIndex("id")
            val indexType = cursor.getColumnIndex("type")
            val indexSpecialId = cursor.getColumnIndex("special_id")
            while (cursor.moveToNext()) {
                var url = ""
                if (cursor.getString(indexUrl) != null) {
                    url = cursor.getString(indexUrl)
                }
                val title = cursor.getString(indexTitle)
                val originId = cursor.getInt(indexId)
                val parent = cursor.getInt(indexParent)
                val type = cursor.getInt(indexType)
                val specialId = cursor.getInt(indexSpecialId)
                // Rows with type 1 are kept only as folders for path lookup; every other type is
                // treated as a bookmark.
                if (type == 1 ) {
                    folderList.add(IosBookmarksItem(url, title, originId, parent, false, specialId))
                } else {
                    bookmarks.add(IosBookmarksItem(url, title, originId, parent, false, specialId))
                }
            }
            cursor.close()
            db.close()
            if (bookmarks.isNotEmpty()) {
                // Top-level bookmarks (parent 0) get "/"; the others get a path such as
                // "Work/News/" from getFolderName.
                bookmarks.forEach { bookmark ->
                    bookmark.folder = if (bookmark.parent == 0) "/" else getFolderName(
                        bookmark.parent,
                        folderList,
                        ""
                    )
                }
                // fileCount is set before the permission check, so it reports the bookmark count
                // even when insertion is skipped.
                fileCount = bookmarks.size
                // Insertion happens only when SystemUtils.isMotoPRC() returns true; otherwise the
                // bookmarks are counted but written nowhere.
                if (SystemUtils.isMotoPRC()) {
                    if (!CommonUtils.hasPermission("com.lenovo.browser.permission.WRITE_HISTORY_BOOKMARKS")) {
                        DMLog.e(TAG, "Don't have Lenovo browser bookmark permission")
                        return@withContext
                    }
                    restoreInPrc(bookmarks)
                }
            }
            CommLog.d(TAG, "Write ios bookmarks into database end.")
        } else {
            CommLog.w(TAG, "$PATH not found, or canRead: ${bookmarksFile.canRead()}")
        }
    }

    /**
     * Builds the path from the innermost folder outward by prepending each title to folderName and
     * recursing on the parent. Example: if folder 5 is "News" under folder 3, and folder 3 is
     * "Work" under 0, then (5, "") becomes (3, "News/") and returns "Work/News/". If folder 3 had
     * specialId 1, the result would be "Favorites/News/". An id missing from folderList stops the
     * walk and returns the path built so far.
     */
    private fun getFolderName(id: Int, folderList: MutableList<IosBookmarksItem>, folderName: String): String {
        val folder = folderList.firstOrNull { it.originId == id }
        return if (folder == null)
            folderName
        else if (folder.parent == 0) {
            if (folder.specialId == 1) "Favorites/$folderName" else "${folder.title}/$folderName"
        } else
            getFolderName(folder.parent, folderList, "${folder.title}/$folderName")
    }

    private fun restoreInPrc(bookmarks: MutableList<IosBookmarksItem>) {
        val resolver = app.contentResolver
        val valuesList = mutableListOf<ContentValues>()
        for (bookmark in bookmarks) {
            val value = ContentValues()
            value.put(FOLDER_NAME, bookmark.folder)
            value.put(URL_TITLE, bookmark.title)
            value.put(URL_ADDRESS, bookmark.url)
            valuesList.add(value)
        }
        // Sends every bookmark to the provider URI in a single bulkInsert call.
        resolver.bulkInsert(Uri.parse(URI_BROWSER_BOOKMARK_PRC), valuesList.toTypedArray())
    }

    companion object {
        const val TAG = "IosBookmarksRepo"
        const val PATH = "/DATA/HomeDomain/Library/Safari/Bookmarks.db"
        const val FOLDER_NAME = "folder"
        const val URL_TITLE = "title"
        const val URL_ADDRESS = "url"
        const val URI_BROWSER_BOOKMARK_PRC = "content://com.lenovo.browser.provider.LeIOSProvider/bookmark"
    }
}
