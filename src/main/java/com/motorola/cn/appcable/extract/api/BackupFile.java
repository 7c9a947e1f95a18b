package com.motorola.cn.appcable.extract.api;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.dd.plist.UID;
import com.motorola.cn.migrate.universal.DMLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;

/**
 * One row of the backup's Manifest.db: a file or folder of a domain. Its metadata (Size,
 * LastModified, EncryptionKey) is an NSKeyedArchiver archive of an MBFile in the {@code file}
 * column.
 */
public class BackupFile {
    private static final String TAG = "BackupFile";
    private static final int FLAG_FILE = 1;
    private static final int FLAG_DIRECTORY = 2;

    public final String fileID;
    public final String domain;
    public final String relativePath;
    public final int flags;
    private final File backupDir;
    private final byte[] file;

    BackupFile(File backupDir, String fileID, String domain, String relativePath, int flags, byte[] file) {
        this.backupDir = backupDir;
        this.fileID = fileID;
        this.domain = domain;
        this.relativePath = relativePath == null ? "" : relativePath;
        this.flags = flags;
        this.file = file;
    }

    /**
     * Copies the file to {@code outputFolder/<domain>/<relativePath>} (or, without the relative
     * path, to {@code outputFolder/<file name>}), creating the folders on the way; a folder row
     * only creates the folder. Symbolic links are left out.
     */
    public void extractToFolder(File outputFolder, boolean withRelativePath)
            throws IOException, BackupReadException, NotUnlockedException, UnsupportedCryptoException {
        File target = withRelativePath
                ? new File(new File(outputFolder, domain), relativePath)
                : new File(outputFolder, new File(relativePath).getName());
        String base = outputFolder.getCanonicalPath() + File.separator;
        if (!(target.getCanonicalPath() + File.separator).startsWith(base)) {
            DMLog.INSTANCE.e(TAG, "Skip path outside the output folder: " + domain + "/" + relativePath);
            return;
        }
        if (flags == FLAG_DIRECTORY) {
            if (withRelativePath) {
                target.mkdirs();
            }
            return;
        }
        if (flags != FLAG_FILE) {
            return;
        }
        NSDictionary info = fileInfo();
        if (info != null && isSet(info.get("EncryptionKey"))) {
            throw new UnsupportedCryptoException(new GeneralSecurityException(
                    "Encrypted file " + domain + "/" + relativePath));
        }
        long size = number(info, "Size");
        File source = new File(new File(backupDir, fileID.substring(0, 2)), fileID);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (source.isFile()) {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (size >= 0 && target.length() > size) {
                try (RandomAccessFile raf = new RandomAccessFile(target, "rw")) {
                    raf.setLength(size);
                }
            }
        } else if (size == 0) {
            Files.deleteIfExists(target.toPath());
            Files.createFile(target.toPath());
        } else {
            DMLog.INSTANCE.w(TAG, "Missing in backup: " + domain + "/" + relativePath);
            return;
        }
        long modified = number(info, "LastModified");
        if (modified > 0) {
            target.setLastModified(modified * 1000);
        }
    }

    /** The archived MBFile as a dictionary, or null when the row has none. */
    private NSDictionary fileInfo() throws BackupReadException {
        if (file == null || file.length == 0) {
            return null;
        }
        try {
            NSDictionary archive = (NSDictionary) PropertyListParser.parse(file);
            NSArray objects = (NSArray) archive.get("$objects");
            NSObject root = ((NSDictionary) archive.get("$top")).get("root");
            return (NSDictionary) objects.objectAtIndex(index((UID) root));
        } catch (Exception e) {
            throw new BackupReadException("Cannot read metadata of " + domain + "/" + relativePath, e);
        }
    }

    private static int index(UID uid) {
        return new BigInteger(1, uid.getBytes()).intValue();
    }

    /** A reference to object 0 ("$null") means the value is absent. */
    private static boolean isSet(NSObject value) {
        return value != null && !(value instanceof UID && index((UID) value) == 0);
    }

    private static long number(NSDictionary info, String key) {
        NSObject value = info == null ? null : info.get(key);
        return value instanceof NSNumber ? ((NSNumber) value).longValue() : -1;
    }
}
