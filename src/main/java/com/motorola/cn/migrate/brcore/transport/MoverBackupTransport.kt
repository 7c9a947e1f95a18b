/*
 * Stores Android backup data in the app's own files folder and hands it back on restore, acting as
 * a BackupTransport. Key/value backups are parsed from a BackupDataInput stream, and each value is
 * written as one file under the set's "_delta" folder for its package, named by its Base64-encoded
 * key. Full backups copy socket bytes into one archive file per package under "_full". A restore
 * runs in order: startRestore picks the set folder from the token, then nextRestorePackage moves
 * an index through the package list and picks key/value or full-stream mode. getRestoreData or
 * repeated getNextFullRestoreDataChunk then serves the data, and finishRestore or abortFullRestore
 * ends it. Full-backup state (socket, stream, package name) lives in fields shared by
 * performFullBackup, sendBackupData, finishBackup and cancelFullBackup, so only one full backup
 * can run at a time.
 */
package com.motorola.cn.migrate.brcore.transport

import android.app.backup.BackupDataInput
import android.app.backup.BackupDataOutput
import android.app.backup.BackupManagerMonitor
import android.app.backup.BackupTransport
import android.app.backup.RestoreDescription
import android.app.backup.RestoreSet
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.system.Os
import android.system.StructStat
import android.util.Base64

import com.motorola.cn.migrate.brcore.transport.bean.DecodedFileNameBean
import com.motorola.cn.migrate.brcore.transport.bean.KVOperation
import com.motorola.cn.migrate.universal.DMLog

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * All storage is rooted in the given Context's filesDir, and the init block creates the folder
 * tree as soon as an instance is built.
 */
class MoverBackupTransport(private val context: Context) : BackupTransport() {

    /**
     * Set folder "1", which every backup writes into; it matches the token 1 from
     * getAvailableRestoreSets and getCurrentRestoreSet.
     */
    private var mCurrentSetDir: File? = null
    private var mCurrentSetIncrementalDir: File? = null
    private var mCurrentSetFullDir: File? = null

    /**
     * A non-null value marks a full backup in progress: performFullBackup refuses to start
     * another, and tearDownFullBackup clears it.
     */
    private var mSocket: ParcelFileDescriptor? = null
    private var mSocketInputStream: FileInputStream? = null
    private var mBackupPackage: String? = null
    /**
     * Opened on the first sendBackupData for a package and kept across later calls until
     * tearDownFullBackup closes it.
     */
    private var mFullBackupOutputStream: BufferedOutputStream? = null
    /**
     * Set by checkFullBackupSize and reset to 0 by performFullBackup; mFullBackupSize below adds
     * up the bytes passed to sendBackupData.
     */
    private var mFullBackupTotalSize:Long = 0
    private var mFullBackupSize: Long = 0
    /**
     * Starts at 4096 bytes in performFullBackup and is replaced by a larger array when one chunk
     * exceeds it; it never shrinks.
     */
    private var mFullBackupBuffer: ByteArray?=null


    private var mRestorePackages: Array<PackageInfo>? = null
    /**
     * Index into mRestorePackages. It is -1 until nextRestorePackage pre-increments it, so the
     * first call looks at index 0.
     */
    private var mRestorePackage = -1
    /**
     * 0 means no package is being restored; otherwise it holds TYPE_KEY_VALUE or TYPE_FULL_STREAM,
     * which getRestoreData, getNextFullRestoreDataChunk and abortFullRestore check before acting.
     */
    private var mRestoreType = 0
    private var mRestoreSetDir: File? = null
    private var mRestoreSetIncrementalDir: File? = null
    private var mRestoreSetFullDir: File? = null
    /**
     * Null means the next getNextFullRestoreDataChunk call must open the current package's
     * archive.
     */
    private var mCurFullRestoreStream: FileInputStream? = null
    private var mFullRestoreBuffer: ByteArray?=null
    private val mMonitor: BackupManagerMonitor = MoverBackupManagerMonitor()
    private var mDataDir: File? = null

    companion object {
        const val TAG = "MoverTransport"
    }

    init {
        makeDataDirs()
    }


    override fun name(): String {
        val cn = ComponentName(context, MoverTransportService::class.java)
        return cn.flattenToShortString()
    }

    override fun currentDestinationString(): String {
        return "Backing up data to device migration"
    }

    override fun dataManagementLabel(): String {
        return "Management Label by device migration"
    }

    override fun dataManagementIntentLabel(): String {
        return "Management Label by device migration"
    }

    override fun transportDirName(): String {
        return this::class.java.name
    }

    /**
     * deleteContents is applied to set "1", then makeDataDirs rebuilds the folder tree so later
     * backups find "_delta" and "_full" in place.
     */
    override fun initializeDevice(): Int {
        DMLog.d(TAG, "initializeDevice")
        deleteContents(mCurrentSetDir)
        makeDataDirs()
        return TRANSPORT_OK
    }

    /**
     * Builds the layout filesDir/migration_backup_restore/1/_delta and .../1/_full. mkdirs creates
     * the parents of the set folder, so a plain mkdir is enough for its two children. A failure is
     * only logged, so the fields may be set while the folders are missing.
     */
    private fun makeDataDirs() {
        try {
            DMLog.d(TAG, "makeDataDirs")
            mDataDir = File(context.filesDir, "migration_backup_restore")
            mCurrentSetDir = File(mDataDir, "1")
            mCurrentSetIncrementalDir = File(mCurrentSetDir, "_delta")
            mCurrentSetFullDir = File(mCurrentSetDir, "_full")
            mCurrentSetDir!!.mkdirs()
            mCurrentSetIncrementalDir!!.mkdir()
            mCurrentSetFullDir!!.mkdir()
        } catch (e: Exception) {
            DMLog.e(TAG, "makeDataDirs exception: ${e.message}")
        }
    }

    /**
     * A null package is treated as success with nothing done. Each key file in the package's
     * "_delta" folder is deleted, then the folder itself; a missing or empty folder is left
     * untouched.
     */
    override fun clearBackupData(packageInfo: PackageInfo?): Int {
        if (packageInfo == null) {
            return TRANSPORT_OK
        }
        DMLog.d(TAG, "clearBackupData for package: ${packageInfo.packageName}")
        try {
            val incrementalDir = File(mCurrentSetIncrementalDir, packageInfo.packageName)
            val incrementalKeys = incrementalDir.listFiles()
            if (!incrementalKeys.isNullOrEmpty()) {
                incrementalKeys.forEach {
                    it.delete()
                }
                incrementalDir.delete()
            }

            // The same steps are applied to the entry with the package's name under "_full".
            val fullDir = File(mCurrentSetFullDir, packageInfo.packageName)
            val fullKeys = fullDir.listFiles()
            if (!fullKeys.isNullOrEmpty()) {
                fullKeys.forEach {
                    it.delete() // now delete all the contents of the directory
                }
                fullDir.delete()
            }
            return TRANSPORT_OK
        } catch (t: Throwable) {
            DMLog.e(TAG, "clearBackupData exception: ${t.message}")
            return TRANSPORT_ERROR
        }
    }

    /**
     * For a key/value backup mSocket is null, so tearDownFullBackup just returns TRANSPORT_OK.
     */
    override fun finishBackup(): Int {
        DMLog.d(TAG, "finish backup package: $mBackupPackage")
        return tearDownFullBackup()
    }

    /**
     * Closing the buffered stream first flushes the archive before the socket is closed. The
     * finally block clears every field even when a close throws, so a later performFullBackup is
     * not refused as "in progress".
     */
    private fun tearDownFullBackup(): Int {
        if (mSocket != null) {
            try {
                mBackupPackage = null
                mFullBackupOutputStream?.close()
                mSocketInputStream?.close()
                mSocket?.close()
            } catch (e: IOException) {
                DMLog.e(TAG, "tearDownFullBackup Exception: ${e.message}")
                return TRANSPORT_ERROR
            }finally {
                mFullBackupOutputStream = null
                mSocketInputStream = null
                mSocket = null
                mBackupPackage = null
            }
        }
        return TRANSPORT_OK
    }

    override fun performBackup(packageInfo: PackageInfo?, inFd: ParcelFileDescriptor?): Int {
        // Flags 0 means neither incremental nor non-incremental, so stored keys are overwritten
        // one by one and never cleared first.
        return performBackup(packageInfo, inFd, 0)
    }

    /**
     * Any exception from the internal work becomes TRANSPORT_ERROR, and inFd is closed in every
     * case, including early returns.
     */
    override fun performBackup(
        packageInfo: PackageInfo?, inFd: ParcelFileDescriptor?, flags: Int
    ): Int {
        var result: Int
        try {
            result = performBackupInternal(packageInfo, inFd, flags)
        } catch (e: Exception) {
            DMLog.e(TAG, "performBackup exception: ${e.message}")
            return TRANSPORT_ERROR
        } finally {
            inFd?.close()
        }
        return result
    }

    private fun performBackupInternal(
        packageInfo: PackageInfo?, inFd: ParcelFileDescriptor?, flags: Int
    ): Int {
        if (packageInfo == null || inFd == null) {
            return TRANSPORT_ERROR
        }

        // Nothing changed since the last backup, so the existing key files are kept as they are.
        if (flags and FLAG_DATA_NOT_CHANGED != 0) {
            return TRANSPORT_OK
        }

        val isIncremental = flags and FLAG_INCREMENTAL != 0
        val isNonIncremental = flags and FLAG_NON_INCREMENTAL != 0


        if (isIncremental) {
            DMLog.d(
                TAG, "performBackup performing incremental backup for package: ${packageInfo.packageName}"
            )
        } else if (isNonIncremental) {
            DMLog.d(
                TAG, "performBackup performing non-incremental backup package: ${packageInfo.packageName}"
            )
        } else{
            DMLog.d(
                TAG, "performBackup performing backup for package: ${packageInfo.packageName}"
            )
        }

        // fstat is used only to log the stream size; if it fails, the failure is logged and the
        // backup goes on.
        try {
            val fd = inFd.fileDescriptor
            val fstat: StructStat = Os.fstat(fd)
            DMLog.d(TAG, "performBackup package: ${packageInfo.packageName}, fileSize: ${fstat.st_size}, flag: $flags")
        }catch (e: Exception){
            DMLog.e(TAG, "performBackup exception: ${e.message}")
        }

        var alreadyExists: Boolean
        val dataDir = File(mCurrentSetIncrementalDir, packageInfo.packageName)
        // mkdirs also returns false when creation fails, and that case is counted as "already
        // exists" too.
        alreadyExists = !dataDir.mkdirs() // if it already exists, mkdirs() returns false
        // Incremental requests are refused with TRANSPORT_NON_INCREMENTAL_BACKUP_REQUIRED, which
        // tells the backup framework to send the full key set instead.
        if (isIncremental) {
            // Only non-incremental backups are accepted
            DMLog.d(TAG, "performBackup transport is only in non-incremental mode")
            return TRANSPORT_NON_INCREMENTAL_BACKUP_REQUIRED
        } else if (isNonIncremental && alreadyExists) {
            DMLog.d(TAG, "performBackup requested non-incremental, deleting existing data.")
            // clearBackupData removes both the old key files and the folder, so keys missing from
            // the new data do not survive, and mkdirs then rebuilds the folder for the writes
            // below.
            clearBackupData(packageInfo)
            dataDir.mkdirs()
        }

        // The whole stream is parsed into memory before any file is written.
        val operations = parseBackupStream(inFd)
        for (op in operations) {
            // Each key file is deleted and rewritten with the full value. A write error closes the
            // stream and returns at once, leaving files written by earlier iterations in place.
            val file = File(dataDir, op.key)
            file.delete()
            var out: FileOutputStream? = null
            try {
                out = FileOutputStream(file)
                out.write(op.value, 0, op.value.size)
            } catch (e: Exception) {
                DMLog.e(TAG, "performBackup write backup data exception: ${e.message}")
                out?.close()
                return TRANSPORT_ERROR
            }
            out?.close()
        }
        // Kept only so finishBackup can log which package was backed up.
        mBackupPackage = packageInfo.packageName
        return TRANSPORT_OK
    }

    private fun parseBackupStream(parcelFileDescriptor: ParcelFileDescriptor): List<KVOperation> {
        val backupDataInput = BackupDataInput(parcelFileDescriptor.fileDescriptor)
        val operations = mutableListOf<KVOperation>()

        while (backupDataInput.readNextHeader()) {
            val rawKey = backupDataInput.key
            // Each key is stored Base64-encoded with NO_WRAP and used as its file name, so no line
            // break ends up in the name, and '/' is written as '_' so the name stays in the
            // package's folder. On restore each file is passed to DecodedFileNameBean, which
            // supplies the key.
            val encodeKey = Base64.encode(rawKey.toByteArray(), Base64.NO_WRAP)
            // For example, key "ab" encodes to "YWI=" and key "???" encodes to "Pz8/", which is
            // stored as "Pz8_".
            val key = String(encodeKey).replace('/', '_')

            val dataSize = backupDataInput.dataSize
            // BackupDataInput reports a deleted key with size -1, so such entries, and empty ones,
            // produce no operation and neither write nor remove a file.
            if (dataSize <= 0) {
                continue
            }

            // The whole value is held in memory, sized exactly to dataSize.
            val buf = ByteArray(dataSize)
            backupDataInput.readEntityData(buf, 0, dataSize)
            val operation = KVOperation(key, buf)
            operations.add(operation)
        }
        return operations
    }

    override fun checkFullBackupSize(size: Long): Int {
        DMLog.d(TAG, "==> checkFullBackupSize size  : $size")
        mFullBackupTotalSize = size
        // Only a negative size is rejected; any other size, however large, is accepted.
        return if (size < 0) TRANSPORT_PACKAGE_REJECTED else TRANSPORT_OK
    }

    override fun performFullBackup(
        targetPackage: PackageInfo?, socket: ParcelFileDescriptor?
    ): Int {
        if (targetPackage == null) {
            DMLog.e(TAG, "performFullBackup null target package")
            return TRANSPORT_ERROR
        }
        if (mSocket != null) {
            DMLog.e(TAG, "performFullBackup Attempt to initiate full backup while one is in progress")
            return TRANSPORT_ERROR
        }
        DMLog.d(TAG, "==> performFullBackup         : ${targetPackage.packageName}")
        try {
            mFullBackupSize = 0
            mFullBackupTotalSize = 0

            // dup gives the transport its own descriptor for the socket, which tearDownFullBackup
            // later closes. A null socket throws at the !! and is turned into TRANSPORT_ERROR by
            // the catch.
            mSocket = ParcelFileDescriptor.dup(socket!!.fileDescriptor)
            mSocketInputStream = FileInputStream(mSocket!!.fileDescriptor)
        }catch (e: Exception){
            DMLog.e(TAG, "performFullBackup exception: ${e.message}")
            return TRANSPORT_ERROR
        }
        mBackupPackage = targetPackage.packageName
        mFullBackupBuffer = ByteArray(4096)
        return TRANSPORT_OK
    }

    override fun performFullBackup(targetPackage: PackageInfo?, socket: ParcelFileDescriptor?, flags: Int): Int {
        // Goes through the base class with flags set to 0; the platform's default implementation
        // forwards to the two-argument overload above.
        return super.performFullBackup(targetPackage, socket, 0)
    }

    override fun sendBackupData(numBytes: Int): Int {
        // Reached without performFullBackup having run for a package, so there is no socket to
        // read from.
        if (mSocket == null || mBackupPackage == null){
            DMLog.w(TAG, "sendBackupData Attempted sendBackupData before performFullBackup");
            return TRANSPORT_ERROR
        }

        mFullBackupSize += numBytes
        // For example, numBytes 8192 with the 4096-byte buffer replaces it with an 8192-byte
        // array, so one read can take the whole chunk.
        if (numBytes > mFullBackupBuffer!!.size) {
            mFullBackupBuffer = ByteArray(numBytes)
        }

        var dataOutputStream: FileOutputStream? = null
        if(mFullBackupOutputStream == null){
            try {
                // FileOutputStream opened without append, so the first chunk of a new backup
                // truncates any archive left from an earlier one for the same package.
                val file = File(mCurrentSetFullDir, mBackupPackage!!)
                dataOutputStream = FileOutputStream(file)
            }   catch (e: FileNotFoundException){
                return TRANSPORT_ERROR

            }
            mFullBackupOutputStream = BufferedOutputStream(dataOutputStream)
        }
        var toRead = numBytes
        // read may return fewer bytes than asked, so the loop runs until exactly numBytes are
        // copied; for example, 5000 bytes may arrive as 3000 and then 2000.
        while (toRead > 0) {
            try {
                val nRead = mSocketInputStream!!.read(mFullBackupBuffer!!, 0, toRead)
                // A negative count means the socket ended before the promised bytes arrived.
                if (nRead < 0) {
                    // Something went wrong if we expect data but saw EOD
                    DMLog.w(TAG, "sendBackupData Unexpected EOD; failing backup")
                    return TRANSPORT_ERROR
                }
                mFullBackupOutputStream!!.write(mFullBackupBuffer!!, 0, nRead)
                toRead -= nRead
            } catch (e: IOException) {
                DMLog.e(TAG, "sendBackupData error handling backup data for $mBackupPackage");
                return TRANSPORT_ERROR
            }
        }
        return TRANSPORT_OK
    }

    override fun cancelFullBackup() {
        if(mBackupPackage == null){
            DMLog.d(TAG, "cancelFullBackup")
            return
        }
        DMLog.d(TAG, "cancelFullBackup for package: $mBackupPackage")
        // The file reference is taken before tearDownFullBackup clears mBackupPackage, and the
        // stream is closed before the partial archive is deleted.
        val dataFile = File(mCurrentSetFullDir, mBackupPackage!!)
        tearDownFullBackup()
        if (dataFile.exists()) {
            dataFile.delete()
        }
    }

    override fun getAvailableRestoreSets(): Array<RestoreSet> {
        // The only restore set offered has token 1, which startRestore turns into the set folder
        // "1" that backups write to.
        return arrayOf(RestoreSet("migration_backup_restore", "D2D", 1, 2))
    }

    override fun startRestore(token: Long, packages: Array<PackageInfo>?): Int {
        packages?.forEach {
            DMLog.d(TAG, "startRestore: token: $token, packages: ${it.packageName}")
        }
        // The list may be null; nextRestorePackage then throws instead of returning a package.
        mRestorePackages = packages
        mRestorePackage = -1
        // For example, token 1 gives .../migration_backup_restore/1/_delta and .../1/_full.
        mRestoreSetDir = File(mDataDir, token.toString())
        mRestoreSetIncrementalDir = File(mRestoreSetDir, "_delta")
        mRestoreSetFullDir = File(mRestoreSetDir, "_full")
        return TRANSPORT_OK
    }

    /**
     * Packages with no stored data are skipped. A package with both kinds of data is restored as
     * key/value, because that check comes first.
     */
    override fun nextRestorePackage(): RestoreDescription {
        DMLog.d(TAG, "Next restore package index: $mRestorePackage; all restore package size: ${mRestorePackages?.size}")
        if (mRestorePackages == null || mRestorePackages!!.isEmpty()) {
            throw IllegalStateException("startRestore not called")
        }
        // Once the loop passes the end, the index stays at the list size, which getRestoreData's
        // range check then refuses.
        while (++mRestorePackage < mRestorePackages!!.size) {
            val packageName = mRestorePackages!![mRestorePackage].packageName
            if (hasRestoreDataForPackage(packageName)) {
                mRestoreType = RestoreDescription.TYPE_KEY_VALUE
            } else if (hasFullRestoreDataForPackage(packageName)) {
                mRestoreType = RestoreDescription.TYPE_FULL_STREAM
                // Cleared so the first chunk request for this package opens its archive.
                mCurFullRestoreStream = null
            } else {
                DMLog.d(TAG, "nextRestorePackage no restore data for package: $packageName in index: $mRestorePackage")
                // No restore data for this package; skip it.
                continue
            }
            DMLog.d(TAG, "Next restore data for package: $packageName, index: $mRestorePackage, restore type: $mRestoreType(1 KEY_VALUE, 2 FULL_STREAM)")
            return RestoreDescription(packageName, mRestoreType)
        }
        DMLog.d(TAG, "nextRestorePackage: no more package need restore")
        return RestoreDescription.NO_MORE_PACKAGES
    }

    /**
     * True only when the package's "_delta" folder exists and holds at least one file.
     */
    private fun hasRestoreDataForPackage(packageName: String): Boolean {
        val restoreSetDir = mRestoreSetIncrementalDir ?: return false
        val pkgDir = File(restoreSetDir, packageName)
        val contents = pkgDir.list()
        val isExist = contents != null && contents.isNotEmpty()
        DMLog.d(TAG, "Restore delta data:${pkgDir.path}, exist: $isExist")
        return isExist
    }

    /**
     * True only when the package's archive exists and is not empty.
     */
    private fun hasFullRestoreDataForPackage(packageName: String): Boolean {
        val restoreFullDir = mRestoreSetFullDir ?: return false
        val pkgArchive = File(restoreFullDir, packageName)
        val isExist = pkgArchive.exists() && pkgArchive.length() > 0
        DMLog.v(TAG, "Restore full data:${pkgArchive.path} is exist: $isExist")
        return isExist
    }

    override fun getRestoreData(outFd: ParcelFileDescriptor?): Int {
        if (outFd == null) {
            return TRANSPORT_ERROR
        }

        // These checks follow the required call order: startRestore, then nextRestorePackage
        // choosing a key/value package.
        if (mRestorePackages == null) {
            DMLog.e(TAG, "getRestoreData startRestore not called mRestorePackages not init")
            return TRANSPORT_ERROR
        }
        if (mRestorePackage < 0) {
            DMLog.e(TAG, "getRestoreData nextRestorePackage not called")
            return TRANSPORT_ERROR
        }
        if (mRestorePackage >= mRestorePackages!!.size) {
            DMLog.e(TAG, "getRestoreData mRestorePackage out of range")
            return TRANSPORT_ERROR
        }
        if (mRestoreType != RestoreDescription.TYPE_KEY_VALUE) {
            DMLog.e(TAG, "getRestoreData for non-key/value dataset")
            return TRANSPORT_ERROR
        }

        val dataDir = mRestoreSetIncrementalDir
        val packageName = mRestorePackages!![mRestorePackage].packageName
        val pkgDir = File(dataDir, packageName)
        DMLog.d(TAG, "getRestoreData for package: ${pkgDir.path}")

        // The bean's key, not the encoded file name, is what gets written back as the entity key.
        val keys: List<DecodedFileNameBean>? = contentsByKey(pkgDir)

        // nextRestorePackage picks key/value only for a non-empty folder, so this is reached only
        // if the files are gone when this call runs.
        if (keys == null || keys.isEmpty()) { // Okay, the app had no key/value data at all.
            DMLog.e(TAG, "getRestoreData No keys for package: $pkgDir")
            return TRANSPORT_ERROR
        }
        DMLog.d(TAG, "getRestoreData found ${keys.size} key files")
        try {
            val out = BackupDataOutput(outFd.fileDescriptor)
            for (keyBean in keys) {
                val keyFile = keyBean.file
                val inStream = FileInputStream(keyFile)
                try {
                    // Each file becomes one entity: a header with the bean's key and the file
                    // length as an Int, followed by the file's bytes.
                    val toRead = keyFile.length().toInt()
                    val data = ByteArray(toRead)
                    inStream.read(data)
                    out.writeEntityHeader(keyBean.key, toRead)
                    out.writeEntityData(data, toRead)
                }catch (e: Exception){
                    DMLog.e(TAG, "getRestoreData exception: ${e.message}")
                } finally {
                    closeQuietly(inStream)
                }
            }
            return TRANSPORT_OK
        } catch (e: IOException) {
            DMLog.e(TAG, "getRestoreData Unable to read backup records exception: ${e.message}")
        }
        return TRANSPORT_ERROR
    }

    /**
     * Return the files in the provided directory wrapped as [DecodedFileNameBean]s
     * and sorted by their natural order.
     *
     * @param dir The directory to read.
     * @return The sorted beans of the given directory's files, or null if the
     * directory is empty or cannot be listed.
     */
    private fun contentsByKey(dir: File): List<DecodedFileNameBean>? {
        // An empty or unlistable folder returns null before any bean is built. Otherwise the beans
        // are copied into a new list and sorted by their own ordering.
        val encodedFiles = dir.listFiles()
        val pairs: MutableList<DecodedFileNameBean>? = if (encodedFiles == null || encodedFiles.isEmpty()) {
            return null
        } else {
            ArrayList(encodedFiles.size)
        }
        encodedFiles.forEach {
            val bean = DecodedFileNameBean(it)
            pairs?.add(bean)
        }
        val sortList = pairs?.toMutableList()
        sortList?.sort()
        return sortList
    }

    /**
     * Only full-stream restores hold an open archive to release. Resetting the type to 0 makes
     * later data calls for this package get refused.
     */
    override fun finishRestore() {
        DMLog.d(TAG, "finishRestore for package index: $mRestorePackage")
        if (mRestoreType == RestoreDescription.TYPE_FULL_STREAM) {
            resetFullRestoreState()
        }
        mRestoreType = 0
    }

    /**
     * Releases the archive stream and buffer so the next full-stream package starts fresh.
     */
    private fun resetFullRestoreState() {
        closeQuietly(mCurFullRestoreStream)
        mCurFullRestoreStream = null
        mFullRestoreBuffer = null
    }

    /**
     * Each call sends at most one 2048-byte buffer and returns the number of bytes sent. For
     * example, a 5000-byte archive goes out as 2048, 2048 and 904 bytes, then
     * TRANSPORT_NO_MORE_DATA.
     */
    override fun getNextFullRestoreDataChunk(socket: ParcelFileDescriptor?): Int {
        if (socket == null) {
            DMLog.e(TAG, "getNextFullRestoreDataChunk invalid socket")
            return TRANSPORT_ERROR
        }
        if (mRestoreType != RestoreDescription.TYPE_FULL_STREAM) {
            DMLog.e(TAG, "getNextFullRestoreDataChunk not full restore type")
            return TRANSPORT_ERROR
        }

        if (mCurFullRestoreStream == null) {
            val packageName = mRestorePackages!![mRestorePackage].packageName
            DMLog.d(TAG, "Starting full restore for package: $packageName")
            val pkgFile = File(mRestoreSetFullDir, packageName)
            try {
                // FileNotFoundException is an IOException, so a missing archive rejects only this
                // package.
                mCurFullRestoreStream = FileInputStream(pkgFile)
            } catch (e: IOException) {
                DMLog.e(TAG, "getNextFullRestoreDataChunk unable to read archive for package: $packageName")
                return TRANSPORT_PACKAGE_REJECTED
            }
            mFullRestoreBuffer = ByteArray(2 * 1024)
        }

        var nRead: Int
        var out: FileOutputStream? = null
        try {
            // A new stream is wrapped around the socket on every call, and the stream and socket
            // are both closed in finally, so each chunk goes to the socket passed in with that
            // call.
            out = FileOutputStream(socket.fileDescriptor)
            nRead = mCurFullRestoreStream!!.read(mFullRestoreBuffer)
            if (nRead < 0) {
                // EOF
                DMLog.i(TAG, "getNextFullRestoreDataChunk NO_MORE_DATA")
                nRead = TRANSPORT_NO_MORE_DATA
            } else if (nRead == 0) {
                DMLog.w(TAG, "getNextFullRestoreDataChunk read() of archive file returned 0; treating as EOF")
                nRead = TRANSPORT_NO_MORE_DATA
            } else {
                out.write(mFullRestoreBuffer, 0, nRead)
            }
            return nRead
        } catch (e: IOException) {
            DMLog.e(TAG, "getNextFullRestoreDataChunk exception: ${e.message}")
            return TRANSPORT_ERROR
        }finally {
            out?.close()
            closeQuietly(socket)
        }
    }

    override fun abortFullRestore(): Int {
        // Only a full-stream restore has state to abort.
        if (mRestoreType != RestoreDescription.TYPE_FULL_STREAM) {
            DMLog.e(TAG, "abortFullRestore not full restore type")
            return TRANSPORT_ERROR
        }
        resetFullRestoreState()
        mRestoreType = 0
        return TRANSPORT_OK
    }

    override fun getBackupManagerMonitor(): BackupManagerMonitor {
        // The same instance is returned every time; its onEvent does nothing, so reported events
        // are dropped.
        return mMonitor
    }

    override fun getBackupQuota(packageName: String?, isFullBackup: Boolean): Long {
        // No quota limit is applied for any package.
        return Long.MAX_VALUE
    }

    override fun getCurrentRestoreSet(): Long {
        // Matches set folder "1", where all backups are written.
        return 1L
    }

    override fun getTransportFlags(): Int {
        // device-to-device transfer
        return 2
    }

    private class MoverBackupManagerMonitor :  BackupManagerMonitor() {
        override fun onEvent(event: Bundle) {
        }
    }
}
