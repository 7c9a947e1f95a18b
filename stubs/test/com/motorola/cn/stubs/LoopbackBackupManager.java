// Stand-in for the system backup service behind BackupManager: a loopback "system" on one phone
// (Robolectric's ShadowBackupManager has no transports and never backs up). The current transport
// is the app's own TRANSPORT_HOST service (MoverTransportService, as the manifest declares it);
// requestBackup and the restore session drive a MoverBackupTransport in process, as the system
// drives the transport it binds:
// - "@pm@" is a key/value backup (performBackup), sent empty: Robolectric's BackupDataInput reads
//   no entities from a file descriptor, so no key/value data is carried;
// - an installed package is a full backup. Its agent's stream is, here, a zip of the files in the
//   package's data directory (ApplicationInfo.dataDir), sent by checkFullBackupSize, performFullBackup,
//   sendBackupData and finishBackup; a restore reads it back by getNextFullRestoreDataChunk and
//   unpacks it into the data directory;
// - a package that is not installed gets ERROR_PACKAGE_NOT_FOUND and is not restored.
// Backup observers are called on the calling thread; restore observers through RestoreSession,
// i.e. on the main looper. Registered by the tests that back up app data.
package com.motorola.cn.stubs;

import android.app.backup.BackupManager;
import android.app.backup.BackupManagerMonitor;
import android.app.backup.BackupObserver;
import android.app.backup.BackupProgress;
import android.app.backup.BackupTransport;
import android.app.backup.IBackupManagerMonitor;
import android.app.backup.IRestoreObserver;
import android.app.backup.IRestoreSession;
import android.app.backup.RestoreDescription;
import android.app.backup.RestoreSession;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.motorola.cn.migrate.brcore.transport.MoverBackupTransport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBackupManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The whole pass runs on the calling thread before requestBackup returns, whereas the system's
 * BackupManager only schedules the backup and reports to the observer later.
 */
@Implements(BackupManager.class)
public class LoopbackBackupManager extends ShadowBackupManager {
    private static final String PM_PACKAGE = "@pm@";
    private static final int CHUNK = 4096;

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Implementation
    protected ComponentName getCurrentTransportComponent() {
        Intent host = new Intent("android.backup.TRANSPORT_HOST").setPackage(context().getPackageName());
        for (ResolveInfo info : context().getPackageManager().queryIntentServices(host, 0)) {
            if ("android.permission.BACKUP".equals(info.serviceInfo.permission)) {
                return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
        }
        return null;
    }

    @Implementation
    protected int requestBackup(String[] packages, BackupObserver observer,
            BackupManagerMonitor monitor, int flags) {
        MoverBackupTransport transport = new MoverBackupTransport(context());
        // Of the caller's flags, only the non-incremental one is passed on to the key/value
        // backup; the full backups here always get 0.
        int kvFlags = (flags & BackupManager.FLAG_NON_INCREMENTAL_BACKUP) != 0
                ? BackupTransport.FLAG_NON_INCREMENTAL : 0;
        for (String pkg : packages) {
            int result;
            try {
                result = PM_PACKAGE.equals(pkg)
                        ? backupKeyValue(transport, pmInfo(), kvFlags) : backupFull(transport, pkg, observer);
            } catch (IOException e) {
                result = BackupManager.ERROR_TRANSPORT_ABORTED;
            }
            observer.onResult(pkg, result);
        }
        observer.backupFinished(BackupManager.SUCCESS);
        return BackupManager.SUCCESS;
    }

    private static int backupKeyValue(MoverBackupTransport transport, PackageInfo info, int flags)
            throws IOException {
        File data = File.createTempFile("keyvalue", null, context().getCacheDir());
        int status = transport.performBackup(info,
                ParcelFileDescriptor.open(data, ParcelFileDescriptor.MODE_READ_ONLY), flags);
        data.delete();
        if (status == BackupTransport.TRANSPORT_OK) {
            status = transport.finishBackup();
        }
        return status == BackupTransport.TRANSPORT_OK ? BackupManager.SUCCESS
                : BackupManager.ERROR_TRANSPORT_ABORTED;
    }

    private static int backupFull(MoverBackupTransport transport, String pkg, BackupObserver observer)
            throws IOException {
        PackageInfo info;
        try {
            info = context().getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return BackupManager.ERROR_PACKAGE_NOT_FOUND;
        }
        byte[] archive = zip(new File(info.applicationInfo.dataDir));
        if (transport.checkFullBackupSize(archive.length) != BackupTransport.TRANSPORT_OK) {
            return BackupManager.ERROR_TRANSPORT_PACKAGE_REJECTED;
        }
        File stream = File.createTempFile("fullbackup", null, context().getCacheDir());
        Files.write(stream.toPath(), archive);
        try (ParcelFileDescriptor socket =
                ParcelFileDescriptor.open(stream, ParcelFileDescriptor.MODE_READ_ONLY)) {
            if (transport.performFullBackup(info, socket, 0) != BackupTransport.TRANSPORT_OK) {
                return BackupManager.ERROR_TRANSPORT_ABORTED;
            }
        } finally {
            stream.delete();
        }
        for (int sent = 0; sent < archive.length; ) {
            int n = Math.min(CHUNK, archive.length - sent);
            if (transport.sendBackupData(n) != BackupTransport.TRANSPORT_OK) {
                transport.cancelFullBackup();
                return BackupManager.ERROR_TRANSPORT_ABORTED;
            }
            sent += n;
            observer.onUpdate(pkg, new BackupProgress(archive.length, sent));
        }
        return transport.finishBackup() == BackupTransport.TRANSPORT_OK ? BackupManager.SUCCESS
                : BackupManager.ERROR_TRANSPORT_ABORTED;
    }

    @Implementation
    protected RestoreSession beginRestoreSession() {
        return ReflectionHelpers.callConstructor(RestoreSession.class,
                ClassParameter.from(Context.class, context()),
                ClassParameter.from(IRestoreSession.class, new LoopbackRestoreSession()));
    }

    private static class LoopbackRestoreSession implements IRestoreSession {
        @Override
        public int getAvailableRestoreSets(IRestoreObserver observer, IBackupManagerMonitor monitor)
                throws RemoteException {
            observer.restoreSetsAvailable(new MoverBackupTransport(context()).getAvailableRestoreSets());
            return 0;
        }

        @Override
        public int restorePackages(long token, IRestoreObserver observer, String[] packages,
                IBackupManagerMonitor monitor) throws RemoteException {
            MoverBackupTransport transport = new MoverBackupTransport(context());
            List<PackageInfo> infos = new ArrayList<>();
            for (String pkg : packages) {
                try {
                    infos.add(PM_PACKAGE.equals(pkg) ? pmInfo()
                            : context().getPackageManager().getPackageInfo(pkg, 0));
                } catch (PackageManager.NameNotFoundException e) {
                    // nothing to restore into
                }
            }
            observer.restoreStarting(infos.size());
            int error = transport.startRestore(token, infos.toArray(new PackageInfo[0]));
            int index = 0;
            for (RestoreDescription next = transport.nextRestorePackage();
                    error == 0 && next != RestoreDescription.NO_MORE_PACKAGES;
                    next = transport.nextRestorePackage()) {
                observer.onUpdate(index++, next.getPackageName());
                // key/value data is never stored by this loopback (see the top)
                if (next.getDataType() == RestoreDescription.TYPE_FULL_STREAM) {
                    error = restoreFull(transport, infoOf(infos, next.getPackageName()));
                }
                transport.finishRestore();
            }
            observer.restoreFinished(error);
            return 0;
        }

        private static PackageInfo infoOf(List<PackageInfo> infos, String pkg) {
            for (PackageInfo info : infos) {
                if (info.packageName.equals(pkg)) {
                    return info;
                }
            }
            throw new IllegalStateException(pkg);
        }

        private static int restoreFull(MoverBackupTransport transport, PackageInfo info) {
            try {
                File stream = File.createTempFile("restore", null, context().getCacheDir());
                int mode = ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_APPEND;
                int n;
                while ((n = transport.getNextFullRestoreDataChunk(
                        ParcelFileDescriptor.open(stream, mode))) > 0) {
                    // each chunk is appended to the stream
                }
                if (n != BackupTransport.NO_MORE_DATA) {
                    transport.abortFullRestore();
                    return n;
                }
                unzip(Files.readAllBytes(stream.toPath()), new File(info.applicationInfo.dataDir));
                stream.delete();
                return 0;
            } catch (IOException e) {
                return BackupTransport.TRANSPORT_ERROR;
            }
        }

        @Override
        public int restoreAll(long token, IRestoreObserver observer, IBackupManagerMonitor monitor) {
            // Restoring a whole set is not served here and throws, where the system's restore
            // session restores every package in the set.
            throw new UnsupportedOperationException();
        }

        @Override
        public int restorePackage(String pkg, IRestoreObserver observer, IBackupManagerMonitor monitor) {
            // Restoring a single package from its last set is not served here and throws, though
            // the system's restore session supports it.
            throw new UnsupportedOperationException();
        }

        @Override
        public void endRestoreSession() {}

        @Override
        public IBinder asBinder() {
            // No binder stands behind this session, where the system hands out a remote object.
            return null;
        }
    }

    private static PackageInfo pmInfo() {
        PackageInfo info = new PackageInfo();
        info.packageName = PM_PACKAGE;
        return info;
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = dir.listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (file.isFile()) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    private static void unzip(byte[] archive, File dir) throws IOException {
        dir.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                try (OutputStream out = new FileOutputStream(new File(dir, entry.getName()))) {
                    zip.transferTo(out);
                }
            }
        }
    }
}
