package com.motorola.cn.appcable.extract.api;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an iPhone backup folder ({@code <UDID>/}): the file list in Manifest.db (table Files) and
 * the file contents stored as {@code <fileID[0..2]>/<fileID>}. Encrypted backups are not read;
 * the app switches the backup encryption off before backing up.
 */
public class FileExtract {
    private static final String[] COLUMNS = {"fileID", "domain", "relativePath", "flags", "file"};

    private final File backupDir;
    private final File manifestDb;
    private final Context context;

    public FileExtract(File backupDir, Context context) throws FileNotFoundException, BackupReadException {
        this.backupDir = backupDir;
        this.context = context;
        manifestDb = new File(backupDir, "Manifest.db");
        if (!manifestDb.isFile()) {
            throw new FileNotFoundException(manifestDb + " not found");
        }
        // An empty Manifest.plist (the placeholder written before the backup) means unencrypted.
        File manifestPlist = new File(backupDir, "Manifest.plist");
        if (manifestPlist.length() > 0) {
            NSObject manifest;
            try {
                manifest = PropertyListParser.parse(manifestPlist);
            } catch (Exception e) {
                throw new BackupReadException("Cannot read " + manifestPlist, e);
            }
            NSObject encrypted = manifest instanceof NSDictionary
                    ? ((NSDictionary) manifest).get("IsEncrypted") : null;
            if (encrypted instanceof NSNumber && ((NSNumber) encrypted).boolValue()) {
                throw new BackupReadException("The backup is encrypted");
            }
        }
    }

    /** One row per domain: its root folder (empty relativePath). */
    public List<BackupFile> queryDomainRoots() throws DatabaseConnectionException {
        return query("relativePath = ?", new String[]{""});
    }

    /** Every file and folder of a domain. */
    public List<BackupFile> queryDomainFiles(String domain) throws DatabaseConnectionException {
        return query("domain = ?", new String[]{domain});
    }

    private List<BackupFile> query(String selection, String[] args) throws DatabaseConnectionException {
        List<BackupFile> files = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(manifestDb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor cursor = db.query("Files", COLUMNS, selection, args, null, null,
                    "domain, relativePath")) {
                while (cursor.moveToNext()) {
                    files.add(new BackupFile(backupDir, cursor.getString(0), cursor.getString(1),
                            cursor.getString(2), cursor.getInt(3), cursor.getBlob(4)));
                }
            }
        } catch (SQLiteException e) {
            throw new DatabaseConnectionException("Cannot read " + manifestDb, e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return files;
    }
}
