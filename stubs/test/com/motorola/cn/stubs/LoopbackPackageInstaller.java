// Stand-in for the system package installer behind PackageInstaller, over Robolectric's
// ShadowPackageInstaller, which marks a session active as soon as it is created and reports every
// commit as installed, without a status. As on a phone, a session is active only once opened, and a
// commit installs only an APK (the bytes written are a zip archive holding AndroidManifest.xml)
// and leaves its package installed, as the manifest names and versions it (or as the session names
// it, where the manifest cannot be read); the status receiver gets EXTRA_STATUS either way.
// Registered by the tests that install.
package com.motorola.cn.stubs;

import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LoopbackPackageInstaller {
    @Implements(PackageInstaller.class)
    public static class Installer extends ShadowPackageInstaller {
        @Implementation
        @Override
        protected int createSession(PackageInstaller.SessionParams params) throws IOException {
            int sessionId = super.createSession(params);
            getSessionInfo(sessionId).active = false;
            return sessionId;
        }

        @Implementation
        @Override
        protected PackageInstaller.Session openSession(int sessionId) throws IOException {
            PackageInstaller.Session session = super.openSession(sessionId);
            getSessionInfo(sessionId).active = true;
            return session;
        }
    }

    @Implements(PackageInstaller.Session.class)
    public static class Session extends ShadowPackageInstaller.ShadowSession {
        private final ByteArrayOutputStream written = new ByteArrayOutputStream();

        /**
         * The progress is dropped here, where the platform records it in the session's
         * SessionInfo.
         */
        @Implementation
        protected void setStagingProgress(float progress) {}

        @Implementation
        @Override
        protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes)
                throws IOException {
            // The bytes are only kept in memory for commit, since neither write is passed on to
            // the stream the shadow opened, unlike a platform session, which stages them in the
            // session's file.
            return new FilterOutputStream(super.openWrite(name, offsetBytes, lengthBytes)) {
                @Override
                public void write(int b) {
                    written.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    written.write(b, off, len);
                }
            };
        }

        @Implementation
        @Override
        protected void commit(IntentSender statusReceiver) {
            boolean installed = isApk(written.toByteArray());
            if (installed) {
                install();
            }
            Intent result = new Intent()
                    .putExtra(PackageInstaller.EXTRA_SESSION_ID,
                            (int) ReflectionHelpers.getField(this, "sessionId"))
                    .putExtra(PackageInstaller.EXTRA_STATUS, installed
                            ? PackageInstaller.STATUS_SUCCESS : PackageInstaller.STATUS_FAILURE)
                    .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, installed
                            ? "INSTALL_SUCCEEDED" : "INSTALL_FAILED_INVALID_APK");
            try {
                // The status goes out before commit returns, whereas the platform installs and
                // reports the result asynchronously.
                statusReceiver.sendIntent(RuntimeEnvironment.getApplication(), 0, result, null, null);
            } catch (IntentSender.SendIntentException e) {
                throw new RuntimeException(e);
            }
        }

        private void install() {
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo info = null;
            try {
                File apk = File.createTempFile("session", ".apk", app.getCacheDir());
                try (OutputStream out = new FileOutputStream(apk)) {
                    written.writeTo(out);
                }
                info = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
                apk.delete();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            if (info == null) {
                info = new PackageInfo();
                info.packageName = app.getPackageManager().getPackageInstaller()
                        .getSessionInfo((int) ReflectionHelpers.getField(this, "sessionId")).getAppPackageName();
            }
            if (info.packageName != null) {
                Shadows.shadowOf(app.getPackageManager()).installPackage(info);
            }
        }

        private static boolean isApk(byte[] bytes) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    if (entry.getName().equals("AndroidManifest.xml")) {
                        return true;
                    }
                }
            } catch (IOException e) {
                return false;
            }
            return false;
        }
    }
}
