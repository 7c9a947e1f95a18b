/*
 * Creates folders and a backup Status.plist under the app's external cache directory, and reads
 * files relative to CableConstant.getFilePath(). Paths are built by appending "/" and the name to
 * getExternalCacheDir(). createStatusPlist writes into a folder that createUploadDirectory must
 * already have made with the same name.
 */
package com.motorola.cn.appcable.util;

import android.content.Context;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.motorola.cn.appcable.CableConstant;
import com.motorola.cn.migrate.universal.DMLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class FileManager {
    private Context context;

    private static final String TAG = "FileManager";

    public FileManager(Context context) {
        this.context = context;
    }

    public void createUploadDirectory(String directoryName) {
        String folderPath = context.getExternalCacheDir() + "/" + directoryName;
        DMLog.INSTANCE.d(TAG, "createUploadDirectory folder path: " + folderPath);
        File folder = new File(folderPath);
        if (!folder.exists()) {
            // mkdir creates only the last path segment, so the parent must exist. Failure is only
            // logged and never thrown.
            boolean success = folder.mkdir();
            if (success) {
                DMLog.INSTANCE.d(TAG, "Directory Create Success");
            } else
                DMLog.INSTANCE.d(TAG, "Directory Create Fail");
        } else
            DMLog.INSTANCE.d(TAG, "Directory already exits");
    }

    public void createDirectory(String path) {
        DMLog.INSTANCE.d(TAG, "createDirectory: " + path);
        File folder = new File(path);
        if (!folder.exists()) {
            boolean success = folder.mkdir();
            if (success) {
                DMLog.INSTANCE.d(TAG, "Directory Create Success");
            } else
                DMLog.INSTANCE.d(TAG, "Directory Create Fail");
        } else
            DMLog.INSTANCE.d(TAG, "Directory already exits");
    }

    public void createStatusPlist(String directoryName) throws IOException {
        NSDictionary nsDictionary = new NSDictionary();
        nsDictionary.put("BackupState", new NSString("new"));
        // The date is taken at the moment the plist is written.
        nsDictionary.put("Date", new NSDate(new Date()));
        nsDictionary.put("IsFullBackup", new NSNumber(true));
        nsDictionary.put("Version", new NSString("3.3"));
        nsDictionary.put("SnapshotState", new NSString("uploading"));
        // Each call writes a fresh random UUID, upper-cased using the default locale.
        nsDictionary.put("UUID", new NSString(UUID.randomUUID().toString().toUpperCase(Locale.getDefault())));

        // If the folder is missing, createNewFile throws IOException instead of creating it.
        String folderPath = context.getExternalCacheDir() + "/" + directoryName + "/Status.plist";
        File file = new File(folderPath);
        if (!file.exists()) {
            file.createNewFile();
        }
        BinaryPropertyListWriter.write(file, nsDictionary);
    }

    public byte[] getBytes(String file) throws IOException {
        // With resolve, an absolute file argument replaces the base path rather than being
        // appended to it.
        return Files.readAllBytes(Paths.get(CableConstant.getFilePath()).resolve(file));
    }


}
