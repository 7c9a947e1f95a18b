/*
 * Runs a backup from a device over a LockDown connection, then unpacks it into plain files.
 * startBackUp opens the session. It waits on a latch while checkPwdInvalid settles any backup
 * password through the listener, and exchanges Manifest.plist. It then loops on incoming packets,
 * dispatching them to dl_handlers until a move message arrives, which triggers moveFolder and
 * startExtract. File transfers read length-prefixed frames straight from the USB socket through
 * readFully, getSize, getCode and prefixed_recv, so every announced byte must be consumed, even
 * for skipped files, or later headers are misread. Progress and remaining-time estimates are
 * posted as ProgressEvent on EventBus.
 */
package com.motorola.cn.appcable.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.motorola.cn.appcable.CableConstant;
import com.motorola.cn.appcable.extract.api.BackupFile;
import com.motorola.cn.appcable.extract.api.BackupReadException;
import com.motorola.cn.appcable.extract.api.DatabaseConnectionException;
import com.motorola.cn.appcable.extract.api.FileExtract;
import com.motorola.cn.appcable.extract.api.NotUnlockedException;
import com.motorola.cn.appcable.extract.api.UnsupportedCryptoException;
import com.motorola.cn.appcable.protocol.LockDown;
import com.motorola.cn.appcable.util.FileManager;
import com.motorola.cn.appcable.util.FileUtil;
import com.motorola.cn.migrate.universal.DMLog;
import com.motorola.cn.migrate.universal.UniversalApp;
import com.motorola.cn.migrate.universal.models.ProgressEvent;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

public class BackUpManager {

    private static final String TAG = "BackUpManager";
    /**
     * Shared 8 MiB scratch buffer for writeExactly and discardExactly, so those two must never run
     * at the same time.
     */
    private static final int DOWNLOAD_BUF_BYTES = 8 * 1024 * 1024;
    /**
     * Download progress is scaled into the first 75 points of the overall bar, so a device report
     * of 100% is posted as 75.
     */
    private static final float DOWNLOAD_PARTIAL = 0.75f;
    /**
     * The extraction time estimate is 20% of the largest remaining download time seen so far.
     */
    private static final float EXTRACT_PARTIAL = 0.2f;
    private final byte[] downloadBuf = new byte[DOWNLOAD_BUF_BYTES];
    private Context context;
    private LockDown lockDown;
    private final FileManager fileManager;
    private final String HOMEDOMIAN = "HomeDomain";
    private final String MEDIADOMAIN = "MediaDomain";
    private final String CAMERAROLLDOMAIN = "CameraRollDomain";
    private final String SYS_PREF_DOMAIN = "SystemPreferencesDomain";
    private final String POSTERBOARD = "AppDomain-com.apple.PosterBoard";    //壁纸数据
    private final String VOICEMEMOS = "AppDomainGroup-group.com.apple.VoiceMemos.shared";  //语音备忘录数据
    private final String FILE_PROVIDER = "AppDomainGroup-group.com.apple.FileProvider.LocalStorage";  //文件本地存储数据

    private OnBackUpResultListener mOnBackupListener = null;
    private long mStartTime = 0;
    private long mLastTime = 0;
    private long maxDlTime = 0;
    /**
     * Last packet received by the download loop; handleProgress reads its progress number from it.
     */
    NSObject data = null;
    private NSObject nsArray;
    private boolean isDlRunning = false;

    public BackUpManager(LockDown lockDown, Context context) {
        this.lockDown = lockDown;
        this.context = context;
        fileManager = new FileManager(context);
    }

    public void startBackUp(String savePath, OnBackUpResultListener onBackupListener) throws IOException {
        long startTimeNanos = System.nanoTime();
        mOnBackupListener = onBackupListener;
        // Raw backup data goes under a per-device folder named by serial number inside savePath;
        // the extracted output goes to savePath itself.
        String filePath = savePath + "/" + lockDown.device.serialNumber;
        FileManager fm = new FileManager(context);
        fm.createDirectory(filePath);
        CableConstant.setBaseExtractDirectory(savePath);
        CableConstant.setFilePath(filePath);
        // A null reply means the session could not start, so the listener gets onBackupDataError
        // and nothing more is sent.
        NSObject message = lockDown.backUp();
        if (message == null) {
            mOnBackupListener.onBackupDataError();
            return;
        }
        lockDown.sayHello();
        // For encrypted backups the thread blocks here until checkPwdInvalid counts the latch
        // down, which can take several listener round trips if passwords are rejected. An
        // interrupt skips the wait and carries on.
        if (lockDown.isEncrypted){
            CountDownLatch latch = new CountDownLatch(1);
            try {
                mOnBackupListener.onBackupEncryption(new EncryptionPasswordCallback() {
                    @Override
                    public void onPwdGet(String pwd) {
                        checkPwdInvalid(pwd,latch);
                    }
                });
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        DMLog.INSTANCE.d(TAG, "Start backup data");
        message = lockDown.starBackUp();
        if (message == null) {
            mOnBackupListener.onBackupDataError();
            return;
        }

        // The type check is a substring search over the whole XML. If the reply asks for files,
        // the empty Manifest.plist and status plist are prepared, element 1 of the reply is
        // answered, and then upLoadManifest serves the follow-up requests.
        if (((NSArray) message).toXMLPropertyList().contains("DLMessageDownloadFiles")) {
            fm.createDirectory(filePath);
            File file = new File(filePath + "/Manifest.plist");
            if (!file.exists()) {
                file.createNewFile();
            }
            fm.createStatusPlist(lockDown.uniqueDeviceID);
            NSObject data = ((NSArray) message).getArray()[1];
            downloadFromIOS((NSArray) data);
            upLoadManifest();
        }
        if (mOnBackupListener != null) {
            mOnBackupListener.onStartBackup();
        }

        mStartTime = System.currentTimeMillis();
        mLastTime = System.currentTimeMillis();
        isDlRunning = true;

        // Runs until a move message finishes the backup or stopBackup clears the flag; the flag is
        // only checked at the top of each pass.
        while (isDlRunning) {
            DMLog.INSTANCE.d(TAG, "dl_loop");
            data = lockDown.svc.recvArrayPacket();
            // With no packet yet, the loop waits 200 ms and polls again.
            if (data == null) {
                try {
                    Thread.sleep(200);
                    continue;
                } catch (InterruptedException e) {
                    DMLog.INSTANCE.e(TAG, "Thread err: " + e.getMessage());
                    continue;
                }
            }
            // Branches match on substrings of the whole XML, so their order matters: the first
            // type found anywhere in the packet wins.
            String plistMessage = data.toXMLPropertyList();
            if (plistMessage.contains("DLMessageUploadFiles")) {
                // Upload packets carry their progress number at index 2, create-directory packets
                // at index 3.
                handleProgress(this.data, 2);
                dl_handlers(((NSArray) data).getArray()[0].toString(), "");
            } else if (plistMessage.contains("DLMessageCreateDirectory")) {
                handleProgress(this.data, 3);
                dl_handlers(((NSArray) data).getArray()[0].toString(), ((NSArray) data).getArray()[1].toString());
            } else if (plistMessage.contains("DLMessageVersionExchange")) {
            } else if (plistMessage.contains("DLMessageGetFreeDiskSpace")) {
                getDisk();
            } else if (plistMessage.contains("DLContentsOfDirectory")) {
            } else if (plistMessage.contains("DLMessageMoveItems")) {
                // Moving items is the last step of the download: the received folder is moved, the
                // 80% mark is posted, extraction runs, and the loop ends with break.
                if (mOnBackupListener != null) {
                    DMLog.INSTANCE.d(TAG, "Backup data complete");
                    mOnBackupListener.onStartExtract();
                }
                DMLog.INSTANCE.d(TAG, "Start copy files");
                long moveStartNanos = System.nanoTime();
                FileUtil.moveFolder();
                long duration = (System.nanoTime() - moveStartNanos) / 1_000_000;
                DMLog.INSTANCE.i(TAG, "PERF_TIME MOVEFOLDER time=" + duration + "");

                long maxExtractTime = (long) (maxDlTime * EXTRACT_PARTIAL);
                EventBus.getDefault().post(new ProgressEvent(80f,
                        maxExtractTime, "BackupManager.startExtract()"));

                startExtract(mOnBackupListener);
                break;
            } else {
                DMLog.INSTANCE.d(TAG, "dl_loop other command");
                dl_handlers(((NSArray) data).getArray()[0].toString(), "");
            }
        }
        long endTimeNanos = System.nanoTime();
        long duration = (endTimeNanos - startTimeNanos) / 1_000_000;
        DMLog.INSTANCE.i(TAG, "PERF_TIME BACKUP TOTAL time=" + duration + "");
    }

    /**
     * Only clears the loop flag; startBackUp finishes its current pass before it stops.
     */
    public void stopBackup() {
        isDlRunning = false;
    }

    /**
     * Serves the device's Manifest.plist requests, recursing once per request. A free-space
     * request answers with free space, reads one more packet without looking at it, then
     * acknowledges and ends the recursion. Any other packet ends it silently.
     */
    private void upLoadManifest() throws IOException {
        nsArray = lockDown.svc.recvArrayPacket();
        if (nsArray == null) {
            if (mOnBackupListener != null) {
                mOnBackupListener.onBackupDataError();
            }
            return;
        }
        String plistMessage = nsArray.toXMLPropertyList();
        if (plistMessage.contains("Manifest.plist")) {
            sendManifest((NSArray) nsArray);
            upLoadManifest();
        } else {
            String mes = ((NSArray) nsArray).getArray()[0].toString();
            if (mes.equals("DLMessageGetFreeDiskSpace")) {
                getDiskCommand();
                lockDown.svc.recvArrayPacket();
                lockDown.statusResponse();
            }
        }
    }

    private void getDiskCommand() throws IOException {
        // Free space is measured on the volume holding the raw backup folder.
        long freeSpace = new File(CableConstant.getFilePath()).getFreeSpace();
        DMLog.INSTANCE.d(TAG, "Free Space" + freeSpace);
        lockDown.get_free_disk_space(freeSpace);
    }

    /**
     * Writes a 4-byte header of three zero bytes followed by the name length as a single byte. It
     * then writes the name, four more sends (three empty, one holding byte 0xC) and a status
     * response, in the order the device expects.
     */
    private void sendManifest(NSArray nsArray) throws IOException {
        String manifest = nsArray.getArray()[0].toString();
        byte[] b0 = {0, 0, 0, (byte) manifest.length()};
        lockDown.sendData(b0);
        lockDown.sendData(manifest.getBytes());

        byte[] b2 = {};
        lockDown.sendData(b2);
        byte[] b3 = {0xC};
        lockDown.sendData(b3);
        byte[] b4 = {};
        lockDown.sendData(b4);
        byte[] b5 = {};
        lockDown.sendData(b5);
        lockDown.statusResponse();
    }

    /**
     * Answers a download request for element 0's path. Only the part after the first "/" names the
     * local file, which FileManager reads into memory. Its length plus one is sent as a 4-byte
     * big-endian int because the 0xC byte is prepended to the content; for example, a 100-byte
     * file is sent with length 101.
     */
    private void downloadFromIOS(NSArray nsArray) throws IOException {
        String manifest = nsArray.getArray()[0].toString();
        byte[] b0 = {0, 0, 0, (byte) manifest.length()};
        lockDown.sendData(b0);
        lockDown.sendData(manifest.getBytes());
        manifest = manifest.split("/")[1];
        FileManager fm = new FileManager(context);
        byte[] manifestBytes = fm.getBytes(manifest);  //发送手机
        byte[] b1 = ByteBuffer.allocate(4).putInt(manifestBytes.length + 1).array();
        lockDown.sendData(b1);

        byte[] full = new byte[manifestBytes.length + 1];
        full[0] = 0xC;
        System.arraycopy(manifestBytes, 0, full, 1, manifestBytes.length);
        lockDown.sendData(full);
        byte[] b3 = {};
        lockDown.sendData(b3);
        byte[] b4 = {};
        lockDown.sendData(b4);
        lockDown.statusResponse();
    }

    /**
     * Turns the device's percent into an estimate. For example, 60,000 ms elapsed at 25% gives a
     * total of 60,000 / 0.25 = 240,000 ms, so 180 s remain. maxDlTime becomes at least 180 and the
     * extraction estimate is 36 s, so the post shows 18.75% with 216 s left.
     */
    private void handleProgress(NSObject data, int index) {
        try {
            NSObject obj = ((NSArray) data).getArray()[index];
            if (obj instanceof NSNumber) {
                double percent = ((NSNumber) obj).doubleValue();
                long currentTime = System.currentTimeMillis();
                long duration = (currentTime - mStartTime);
                // Zero or negative percent is skipped to avoid dividing by zero. Updates within
                // 500 ms of the last one are dropped, which includes the first 500 ms after the
                // loop starts.
                if (percent - 0.0 < 1e-6 || (currentTime - mLastTime) < 500) {
                    return;
                }
                mLastTime = currentTime;
                long percentInMills = (long) (duration / (percent / 100));
                long remainingTime = (long) (percentInMills - duration) / 1000;
                maxDlTime = Math.max(remainingTime, maxDlTime);
                long maxExtractTime = (long) (maxDlTime * EXTRACT_PARTIAL);
                EventBus.getDefault().post(new ProgressEvent((float) (DOWNLOAD_PARTIAL * percent),
                        remainingTime + maxExtractTime, "BackupManager.handleProgress()"));
            }
        } catch (Exception ex) {
            DMLog.INSTANCE.e(TAG, "handleProgress exception: " + ex.getMessage());
        }
    }

    /**
     * Unpacks the raw backup through FileExtract into the base directory. It then moves
     * Manifest.db and its journal there, deletes the raw folder, posts 90% and notifies the
     * listener. Checked errors come back as IOException, and timing is logged even on failure.
     */
    private void startExtract(OnBackUpResultListener onBackupListener) throws IOException {
        long startTimeNanos = System.nanoTime();
        try {
            SharedPreferences preferences = UniversalApp.Companion.getINSTANCE().
                    getSharedPreferences("device_migration_preference", Context.MODE_PRIVATE);
            try {
                String extractDir = CableConstant.getFilePath();
                DMLog.INSTANCE.d(TAG, "Start Extract: " + extractDir);
                FileExtract extractor = new FileExtract(new File(extractDir), context);
                try {
                    List<BackupFile> roots = extractor.queryDomainRoots();
                    String outputFile = CableConstant.getBaseExtractDirectory();
                    FileUtil.checkDataFile();
                    fileManager.createDirectory(outputFile);
                    File outputDir = new File(outputFile);
                    for (BackupFile root : roots) {
                        // With the preference key_parse_all_map set, every domain is extracted;
                        // otherwise only the seven domain constants above are.
                        if (preferences.getBoolean("key_parse_all_map", false)) {
                            try {
                                for (BackupFile backupFile : extractor.queryDomainFiles(root.domain)) {
                                    // Below API 33 the files are still queried but nothing is
                                    // written to outputDir.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        backupFile.extractToFolder(outputDir, true);
                                    }
                                }
                            } catch (IOException | BackupReadException | NotUnlockedException |
                                     UnsupportedCryptoException | DatabaseConnectionException e) {
                                throw new IOException(e);
                            }
                        } else if (root.domain.equals(HOMEDOMIAN) || root.domain.equals(CAMERAROLLDOMAIN)
                                || root.domain.equals(MEDIADOMAIN) || root.domain.equals(SYS_PREF_DOMAIN)
                                || root.domain.equals(POSTERBOARD) || root.domain.equals(FILE_PROVIDER)
                                || root.domain.equals(VOICEMEMOS)) {
                            try {
                                for (BackupFile backupFile : extractor.queryDomainFiles(root.domain)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        backupFile.extractToFolder(outputDir, true);
                                    }
                                }
                            } catch (IOException | BackupReadException | NotUnlockedException |
                                     UnsupportedCryptoException | DatabaseConnectionException e) {
                                throw new IOException(e);
                            }
                        }
                    }
                    saveManifestFile(extractDir, outputFile);
                    // Runs after saveManifestFile, so the manifest database has already left the
                    // folder being deleted.
                    FileUtil.deleteDir(new File(extractDir));
                    DMLog.INSTANCE.d(TAG, "Extract data complete");
                    EventBus.getDefault().post(new ProgressEvent(90f,
                            (long) (maxDlTime * EXTRACT_PARTIAL), "BackupManager.startExtract()"));
                    onBackupListener.onExtractFinished();
                } catch (DatabaseConnectionException | IOException e) {
                    throw new IOException(e);
                }
            } catch (FileNotFoundException | BackupReadException e) {
                DMLog.INSTANCE.e(TAG, "Extract error: " + e.getMessage());
                throw new IOException(e);
            }
        } finally {
            long endTimeNanos = System.nanoTime();
            long duration = (endTimeNanos - startTimeNanos) / 1_000_000;
            DMLog.INSTANCE.i(TAG, "PERF_TIME EXTRACT TOTAL time=" + duration + "");
        }
    }

    /**
     * Each of the two files is moved only if present, replacing any copy in outDir. A failure is
     * only logged, so extraction still counts as finished.
     */
    private void saveManifestFile(String fromDir, String outDir) {
        try {
            Path sourcePath = Paths.get(fromDir, "Manifest.db");
            if (new File(sourcePath.toString()).exists()) {
                Files.move(sourcePath, Paths.get(outDir, "Manifest.db"),
                        StandardCopyOption.REPLACE_EXISTING);
            }
            Path sourceJournalPath = Paths.get(fromDir, "Manifest.db-journal");
            if (new File(sourceJournalPath.toString()).exists()) {
                Files.move(sourceJournalPath, Paths.get(outDir, "Manifest.db-journal"),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception ex) {
            DMLog.INSTANCE.e(TAG, "saveManifestFile exception: " + ex.getMessage());
        }
    }

    private void getDisk() throws IOException {
        long freeSpace = new File(CableConstant.getFilePath()).getFreeSpace();
        DMLog.INSTANCE.d(TAG, "freeSpace : " + freeSpace);
        lockDown.get_free_disk_space(freeSpace);
    }

    /**
     * Unknown types fall through with no reply. For create-directory the directory argument is
     * element 1 of the packet; all other types pass an empty string.
     */
    private void dl_handlers(String type, String directory) throws IOException {
        DMLog.INSTANCE.d(TAG, "DL_handler: " + type);
        switch (type) {
            case "DLMessageCreateDirectory":
                CreateDirectory(directory);
                break;
            case "DLMessageProcessMessage": {
                // 此数据无用，不处理；发送 ACK 就好
                lockDown.statusResponse();
                break;
            }
            case "DLMessageRemoveFiles": {
                // 此数据无用，不处理；发送 ACK 就好
                lockDown.statusResponse();
                break;
            }
            case "DLMessageRemoveItems": {
                // 此数据无用，不处理；发送 ACK 就好
                lockDown.statusResponse();
                break;
            }
            case "DLMessageUploadFiles": {
                downloadFromIOS();
                break;
            }
            case "DLMessageMoveFiles": {
                // 此数据无用，不处理；发送 ACK 就好
                lockDown.statusResponse();
                break;
            }
            case "DLMessageMoveItems": {
                // 此数据无用，不处理；发送 ACK 就好
                lockDown.statusResponse();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Creates the requested directory and then acknowledges it, in that order.
     */
    private void CreateDirectory(String directory) {
        fileManager.createUploadDirectory(directory);
        lockDown.statusResponse();
    }

    /**
     * Reads a sequence of file entries, each a prefixed string, a file name and then chunks. Each
     * chunk has a 4-byte size and a code byte, and its data follows while the code is 0x0c. An
     * empty first string ends the sequence and one status response acknowledges the whole batch.
     */
    private void downloadFromIOS() throws IOException {
        InputStream in = lockDown.svc.usbMuxSock.inputStream;
        // The first prefixed string of each entry only serves as the end test and is discarded;
        // the second is the relative file name.
        while (!prefixed_recv().isEmpty()) {
            String filename = prefixed_recv();
            File baseDir = context.getExternalCacheDir();
            File localFile = new File(baseDir, filename);
            // A name that resolves outside the external cache directory is skipped, but its chunks
            // are still read and thrown away so the next header lines up. If that directory is
            // null, the check uses the working directory.
            if (!isInsideDirectory(baseDir != null ? baseDir : new File(""), localFile)) {
                DMLog.INSTANCE.e(TAG, "downloadFromIOS skip file: " + filename);
                long remaining = getSize();
                int code = getCode();
                while (remaining > 0 && code == 0x0c) {
                    discardExactly(in, remaining);
                    remaining = getSize();
                    code = getCode();
                }
                // A 0x0b code carries a trailing payload of the announced size, which must be read
                // out of the stream; for skipped files it is dropped.
                if (code == 0x0b) {
                    recvAllToMem(remaining);
                }
                continue;
            }
            File parent = localFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Opened with append off, so a repeated name overwrites the earlier file.
            try (FileOutputStream out = new FileOutputStream(localFile, false)) {
                long remaining = getSize();
                int code = getCode();
                while (remaining > 0 && code == 0x0c) {
                    writeExactly(in, out, remaining);
                    remaining = getSize();
                    code = getCode();
                }
                // Under code 0x0b the remaining bytes are read as a UTF-8 message and logged. The
                // partly written file stays on disk.
                if (code == 0x0b) {
                    byte[] err = recvAllToMem(remaining);
                    String msg = new String(err, StandardCharsets.UTF_8);
                    DMLog.INSTANCE.e(TAG, "downloadFromIOS error: " + msg);
                }
                // Forces the written data to storage before the stream is closed.
                out.getFD().sync();
            } catch (IOException e) {
                DMLog.INSTANCE.e(TAG, "Download IOE: " + e.getMessage());
                throw e;
            }
        }
        lockDown.statusResponse();
    }

    /**
     * Compares canonical paths, which resolves ".." and links, against the base plus a trailing
     * separator. This way "/cache2/x" is not taken as inside "/cache", and the base itself does
     * not count as inside.
     */
    private boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Reads and drops exactly bytesToSkip bytes, at most 8 MiB per read; the stream ending first
     * throws EOFException.
     */
    private void discardExactly(InputStream in, long bytesToSkip) throws IOException {
        byte[] buf = downloadBuf;
        long remaining = bytesToSkip;
        while (remaining > 0) {
            int readLen = (int) Math.min(buf.length, remaining);
            int n = in.read(buf, 0, readLen);
            if (n == -1) {
                throw new EOFException("early EOF");
            }
            remaining -= n;
        }
    }

    /**
     * Copies exactly bytesToWrite bytes to out in reads of at most 8 MiB. Short reads are fine
     * because each loop subtracts only what was read.
     */
    private void writeExactly(InputStream in, FileOutputStream out, long bytesToWrite)
            throws IOException {
        byte[] buf = downloadBuf;
        int cap = buf.length;
        long remaining = bytesToWrite;
        while (remaining > 0) {
            int readLen = (int) Math.min(cap, remaining);
            int n = in.read(buf, 0, readLen);
            if (n == -1) {
                throw new EOFException("early EOF");
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
    }

    /**
     * Collects exactly size bytes in memory, 4 KB per read, so it suits only small payloads such
     * as the 0x0b messages.
     */
    private byte[] recvAllToMem(long size) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] temp = new byte[4096];
        InputStream in = lockDown.svc.usbMuxSock.inputStream;
        long remaining = size;
        while (remaining > 0) {
            int readLen = (int) Math.min(temp.length, remaining);
            int n = in.read(temp, 0, readLen);
            if (n == -1) {
                throw new EOFException("early EOF");
            }
            buffer.write(temp, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    /**
     * Reads exactly filesize bytes in reads of up to 16 MiB. Each read is copied into an array of
     * its own length before being handed to FileUtil.writeBytesToFile.
     */
    private void recvAll(String filename, long filesize) throws IOException {
        int l = 0;
        int j = 1024 * 1024 * 16; // 16M一收
        byte[] buf = new byte[j];
        InputStream in = lockDown.svc.usbMuxSock.inputStream;
        while (filesize > 0) {
            int toRead = (int) Math.min(j, filesize);
            l = in.read(buf, 0, toRead);
            if (l == -1) {
                throw new EOFException("early EOF");
            }
            byte[] readBuf = new byte[l];
            System.arraycopy(buf, 0, readBuf, 0, l);
            FileUtil.writeBytesToFile(filename, readBuf, context);
            filesize -= l;
        }
    }

    /**
     * Reads a 4-byte big-endian length as unsigned and subtracts the code byte it includes. A
     * header of 1 gives 0 data bytes, and a header of 0 gives -1, which ends the chunk loops.
     */
    private long getSize() throws IOException {
        byte[] sizeBytes = new byte[4];
        readFully(sizeBytes);
        ByteBuffer buffer = ByteBuffer.wrap(sizeBytes);
        int size = buffer.getInt();
        return (size & 0xFFFFFFFFL) - 1;
    }

    /**
     * Loops until the buffer is full, since a single read on the socket may return fewer bytes.
     */
    private void readFully(byte[] buffer) throws IOException {
        InputStream in = lockDown.svc.usbMuxSock.inputStream;
        int offset = 0;
        while (offset < buffer.length) {
            int n = in.read(buffer, offset, buffer.length - offset);
            if (n == -1) {
                throw new EOFException("stream closed");
            }
            offset += n;
        }
    }

    private int getCode() throws IOException {
        byte[] one = new byte[1];
        readFully(one);
        return (int) (one[0] & 0xFF);
    }

    /**
     * Returns "" for a zero length, which marks the end of the file list in downloadFromIOS.
     * Otherwise it reads exactly that many bytes as UTF-8.
     */
    private String prefixed_recv() throws IOException {
        byte[] lenBytes = new byte[4];
        readFully(lenBytes);
        ByteBuffer buffer = ByteBuffer.wrap(lenBytes);
        int size = buffer.getInt();
        if (size == 0) {
            return "";
        }
        byte[] data = new byte[size];
        readFully(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Releases the latch on any reply that is not an NSArray, or whose ErrorCode is not "207". On
     * "207" it asks the listener for another password and calls itself again with the same latch,
     * so startBackUp stays blocked until a password is accepted. Element 1 of an array reply is
     * assumed to be an NSDictionary.
     */
    private void checkPwdInvalid(String pwd, CountDownLatch latch) {
        NSObject pwdInvalidObj = lockDown.encryptionOff(pwd);
        if (pwdInvalidObj == null || !(pwdInvalidObj instanceof NSArray)) {
            latch.countDown();
            return;
        }
        NSObject nsObject = ((NSArray) pwdInvalidObj).getArray()[1];
        NSObject errorCode = ((NSDictionary) nsObject).get("ErrorCode");
        boolean errorPasswordInvalid = errorCode != null &&
                errorCode.toString().equals("207");
        if (errorPasswordInvalid) {
            mOnBackupListener.onPasswordInvalid(pwdNewStr ->
                    checkPwdInvalid(pwdNewStr, latch));
        } else {
            latch.countDown();
        }
    }
}
