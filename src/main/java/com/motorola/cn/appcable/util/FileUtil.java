/*
 * File helpers for the cable backup: recursive deletion, merging the uploaded Snapshot folder into
 * the backup folder, clearing the extraction folder and appending bytes to cache files. moveFolder
 * drives moveInto and then deleteDir, and checkDataFile uses deleteDir's result to decide whether
 * to fail.
 */
package com.motorola.cn.appcable.util;

import android.content.Context;

import com.motorola.cn.appcable.CableConstant;
import com.motorola.cn.migrate.universal.DMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {
    private static final String TAG = "FileUtil";
    private static final String SNAPSHOT = "Snapshot";

    /** Deletes a file or a whole folder tree; true when nothing is left. */
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Symbolic links are removed as links and never followed, so files outside the
                // tree stay untouched.
                if (!Files.isSymbolicLink(child.toPath())) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        // Also true when the folder never existed; false when something inside could not be
        // removed, since delete fails on a non-empty folder.
        return dir.delete() || !dir.exists();
    }

    /**
     * The device uploads its backup into {@code <filePath>/Snapshot} and, when done, asks for the
     * items to be moved into the backup folder itself (DLMessageMoveItems): moves them there,
     * merging folders that already exist.
     */
    public static void moveFolder() throws IOException {
        File backupDir = new File(CableConstant.getFilePath());
        File snapshot = new File(backupDir, SNAPSHOT);
        if (!snapshot.isDirectory()) {
            DMLog.INSTANCE.d(TAG, "moveFolder: no " + snapshot);
            return;
        }
        moveInto(snapshot, backupDir);
        // Removes Snapshot together with the empty folder shells the merge leaves inside it.
        deleteDir(snapshot);
    }

    private static void moveInto(File fromDir, File toDir) throws IOException {
        File[] items = fromDir.listFiles();
        if (items == null) {
            return;
        }
        for (File item : items) {
            File target = new File(toDir, item.getName());
            // Folder onto folder merges recursively: Snapshot/A/x with an existing A gives A/x
            // beside A's other items.
            if (item.isDirectory() && target.isDirectory()) {
                moveInto(item, target);
            } else {
                // A folder in the way is deleted first because REPLACE_EXISTING cannot replace a
                // non-empty folder.
                if (target.isDirectory()) {
                    deleteDir(target);
                }
                Files.move(item.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Clears what an earlier extraction left in the DATA folder. */
    public static void checkDataFile() throws IOException {
        File dataDir = new File(CableConstant.getBaseExtractDirectory());
        // A missing folder is fine; only a failed delete throws.
        if (dataDir.exists() && !deleteDir(dataDir)) {
            throw new IOException("Cannot clear " + dataDir);
        }
    }

    /** Appends bytes to a file given relative to the app's external cache folder. */
    public static void writeBytesToFile(String filename, byte[] bytes, Context context) throws IOException {
        File file = new File(context.getExternalCacheDir(), filename);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Opened in append mode, so repeated calls add to the file instead of overwriting it.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(bytes);
        }
    }
}
