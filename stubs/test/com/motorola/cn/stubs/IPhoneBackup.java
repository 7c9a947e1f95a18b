// Part of the stand-in for an iPhone (IPhoneStandIn): the backup the iPhone makes of the files it
// holds, laid out as iTunes/Finder keep it. The iPhone's files are a folder <Domain>/<relativePath>
// (e.g. HomeDomain/Library/SMS/sms.db); the backup is, under <UDID>/, Manifest.db (table Files: one
// row per domain root, directory and file; fileID = SHA-1 of "<domain>-<relativePath>"; file = the
// NSKeyedArchiver-archived MBFile), each file's content at <fileID[0..2]>/<fileID>, and
// Manifest.plist (not encrypted), Info.plist and Status.plist.
package com.motorola.cn.stubs;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.UID;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

final class IPhoneBackup {
    private static final int FLAG_FILE = 1;
    private static final int FLAG_DIRECTORY = 2;
    private static final int MODE_FILE = 0100644;
    private static final int MODE_DIRECTORY = 040755;

    /** One file of the backup: its path under the host's backup folder ("<UDID>/...") and content. */
    static final class Item {
        final String path;
        final File file;
        final byte[] bytes;

        Item(String path, File file, byte[] bytes) {
            this.path = path;
            this.file = file;
            this.bytes = bytes;
        }

        long size() {
            return file != null ? file.length() : bytes.length;
        }
    }

    /** The hashed files by the folder they go in ("<UDID>/ab"), in order. */
    final Map<String, List<Item>> hashed = new TreeMap<>();
    /** Manifest.db, Manifest.plist, Info.plist and Status.plist. */
    final List<Item> manifests = new ArrayList<>();

    IPhoneBackup(IPhoneStandIn phone) throws IOException {
        String udid = phone.udid;
        File dbFile = File.createTempFile("Manifest", ".db");
        dbFile.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        try {
            // Only the Files table is created here, while a real Manifest.db also holds a
            // Properties table.
            db.execSQL("CREATE TABLE Files (fileID TEXT PRIMARY KEY, domain TEXT, relativePath TEXT,"
                    + " flags INTEGER, file BLOB)");
            File[] domains = phone.backupSource != null ? phone.backupSource.listFiles(File::isDirectory) : null;
            if (domains != null) {
                Arrays.sort(domains);
                for (File domain : domains) {
                    addRow(db, domain.getName(), "", domain, udid);
                    addTree(db, domain.getName(), "", domain, udid);
                }
            }
        } finally {
            db.close();
        }
        manifests.add(new Item(udid + "/Manifest.db", null, Files.readAllBytes(dbFile.toPath())));
        for (String suffix : new String[] {"", "-journal", "-wal", "-shm"}) {
            new File(dbFile.getPath() + suffix).delete();
        }

        Date now = new Date();
        NSDictionary lockdown = new NSDictionary();
        lockdown.put("DeviceName", phone.deviceName);
        lockdown.put("ProductType", phone.productType);
        lockdown.put("ProductVersion", phone.productVersion);
        lockdown.put("UniqueDeviceID", udid);
        NSDictionary manifest = new NSDictionary();
        manifest.put("Version", "10.0");
        manifest.put("Date", new NSDate(now));
        // IsEncrypted is always false and Applications always empty here, whatever the iPhone's
        // backupPassword and apps are, while a real Manifest.plist reflects encryption and lists
        // the installed apps.
        manifest.put("IsEncrypted", false);
        manifest.put("WasPasscodeSet", false);
        manifest.put("SystemDomainsVersion", "24.0");
        manifest.put("Lockdown", lockdown);
        manifest.put("Applications", new NSDictionary());
        manifests.add(new Item(udid + "/Manifest.plist", null, BinaryPropertyListWriter.writeToArray(manifest)));

        // Info.plist gets only these keys here, while iTunes and Finder write more, such as the
        // build version, the serial number and the installed applications.
        NSDictionary info = new NSDictionary();
        info.put("Device Name", phone.deviceName);
        info.put("Display Name", phone.deviceName);
        info.put("Product Type", phone.productType);
        info.put("Product Version", phone.productVersion);
        info.put("Target Identifier", udid);
        info.put("Target Type", "Device");
        info.put("Unique Identifier", udid.toUpperCase(Locale.ROOT));
        info.put("Last Backup Date", new NSDate(now));
        manifests.add(new Item(udid + "/Info.plist", null, BinaryPropertyListWriter.writeToArray(info)));

        NSDictionary status = new NSDictionary();
        status.put("BackupState", "new");
        status.put("Date", new NSDate(now));
        status.put("IsFullBackup", true);
        status.put("SnapshotState", "finished");
        status.put("UUID", UUID.randomUUID().toString().toUpperCase(Locale.ROOT));
        status.put("Version", "3.3");
        manifests.add(new Item(udid + "/Status.plist", null, BinaryPropertyListWriter.writeToArray(status)));
    }

    long totalBytes() {
        long total = 0;
        for (List<Item> items : hashed.values()) {
            for (Item item : items) {
                total += item.size();
            }
        }
        for (Item item : manifests) {
            total += item.size();
        }
        return total;
    }

    private void addTree(SQLiteDatabase db, String domain, String prefix, File dir, String udid)
            throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            String relativePath = prefix.isEmpty() ? child.getName() : prefix + "/" + child.getName();
            addRow(db, domain, relativePath, child, udid);
            if (child.isDirectory()) {
                addTree(db, domain, relativePath, child, udid);
            }
        }
    }

    private void addRow(SQLiteDatabase db, String domain, String relativePath, File file, String udid)
            throws IOException {
        String fileID = sha1(domain + "-" + relativePath);
        boolean isDirectory = file.isDirectory();
        ContentValues row = new ContentValues();
        row.put("fileID", fileID);
        row.put("domain", domain);
        row.put("relativePath", relativePath);
        row.put("flags", isDirectory ? FLAG_DIRECTORY : FLAG_FILE);
        // Every file gets ProtectionClass 3 and every directory 0 here, while a real backup keeps
        // each file's own protection class.
        row.put("file", mbFile(isDirectory ? 0 : file.length(), isDirectory ? MODE_DIRECTORY : MODE_FILE,
                isDirectory ? 0 : 3, file.lastModified() / 1000));
        db.insertOrThrow("Files", null, row);
        if (!isDirectory) {
            String folder = udid + "/" + fileID.substring(0, 2);
            hashed.computeIfAbsent(folder, f -> new ArrayList<>())
                    .add(new Item(folder + "/" + fileID, file, null));
        }
    }

    /** The file's metadata as an NSKeyedArchiver archive of an MBFile, as Manifest.db keeps it. */
    private static byte[] mbFile(long size, int mode, int protectionClass, long lastModified)
            throws IOException {
        // The MBFile carries only Size, ProtectionClass, LastModified and Mode here, while a real
        // one also has fields such as UserID, GroupID, Birth and LastStatusChange.
        NSDictionary file = new NSDictionary();
        file.put("Size", size);
        file.put("ProtectionClass", protectionClass);
        file.put("LastModified", lastModified);
        file.put("Mode", mode);
        file.put("$class", new UID("$class", new byte[] {2}));
        NSDictionary mbFileClass = new NSDictionary();
        mbFileClass.put("$classname", "MBFile");
        mbFileClass.put("$classes", new NSArray(new NSString("MBFile"), new NSString("NSObject")));
        NSDictionary top = new NSDictionary();
        top.put("root", new UID("root", new byte[] {1}));
        NSDictionary archive = new NSDictionary();
        archive.put("$archiver", "NSKeyedArchiver");
        archive.put("$version", 100000);
        archive.put("$top", top);
        archive.put("$objects", new NSArray(new NSString("$null"), file, mbFileClass));
        return BinaryPropertyListWriter.writeToArray(archive);
    }

    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
