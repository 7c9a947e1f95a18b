// Host stand-ins for Robolectric, registered in robolectric.properties: answers a phone gives and
// Robolectric does not.
package com.motorola.cn.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Environment;
import android.os.Process;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;

public class HostShadows {
    /**
     * An activity's context is tied to the screen it is on; the phone has one screen. The app's
     * data directory is the one the property phone.dataDir names, when it is set: a second phone
     * keeps its app data where the first keeps its own (PhoneProcess gives it its own copy there).
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class DisplayContext extends ShadowContextImpl {
        /**
         * Any context gets the default display here; on Android a context not tied to a display,
         * such as the application context, throws UnsupportedOperationException.
         */
        @Implementation
        protected Display getDisplay() {
            return RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class)
                    .getDisplay(Display.DEFAULT_DISPLAY);
        }

        /**
         * With phone.dataDir set, every context reports that one directory; Android gives each
         * package its own data directory.
         */
        @Implementation
        protected File getDataDir() {
            String dataDir = System.getProperty("phone.dataDir");
            return dataDir != null ? new File(dataDir)
                    : reflector(DataDirReflector.class, realContext).getDataDir();
        }

        @RealObject private Context realContext;

        @ForType(className = ShadowContextImpl.CLASS_NAME)
        interface DataDirReflector {
            @Direct
            File getDataDir();
        }
    }

    /** The app's own uid belongs to the app's package (Environment.isExternalStorageManager asks). */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class OwnUidPackageManager extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected String[] getPackagesForUid(int uid) {
            String[] packages = super.getPackagesForUid(uid);
            if ((packages == null || packages.length == 0) && uid == Process.myUid()) {
                return new String[] {RuntimeEnvironment.getApplication().getPackageName()};
            }
            return packages;
        }
    }

    /** A phone always has its primary shared storage. */
    @Implements(className = "android.os.Environment$UserEnvironment", isInAndroidSdk = false)
    public static class PrimaryStorage extends ShadowEnvironment.ShadowUserEnvironment {
        @Implementation
        @Override
        protected File[] getExternalDirs() {
            File[] dirs = super.getExternalDirs();
            return dirs.length > 0 ? dirs : new File[] {Environment.getExternalStorageDirectory()};
        }
    }

    /** A surface view's surface is there once the view is on the screen. */
    @Implements(SurfaceView.class)
    public static class ShownSurface extends ShadowSurfaceView {
        /**
         * Only surfaceCreated is called, as soon as the view is attached; on Android,
         * surfaceChanged with the surface's format and size follows it.
         */
        @Implementation
        @Override
        protected void onAttachedToWindow() {
            FakeSurfaceHolder holder = getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }
    }
}
