// Stand-in for the system wallpaper service as WallpaperManager sees it (still images only):
// Robolectric's ShadowWallpaperManager cannot load under SDK 35, as its methods name
// android.app.wallpaper.WallpaperDescription, an SDK 36 class. Register it with
// @Config(shadows = HostWallpaperManager.class). Each wallpaper (home, lock) is kept as the file of
// the stream it was set from, next to the test's app data; with no lock wallpaper of its own, the
// lock screen has none.
package com.motorola.cn.stubs;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Rect;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@Implements(WallpaperManager.class)
public class HostWallpaperManager {
    private static int lastId;

    private static File file(int which) {
        File dir = new File(RuntimeEnvironment.getApplication().getDataDir().getParentFile(), "system-wallpaper");
        dir.mkdirs();
        return new File(dir, which == WallpaperManager.FLAG_LOCK ? "lock" : "home");
    }

    /**
     * The stream is kept whole, and visibleCropHint and allowBackup are ignored; Android displays
     * only the crop hint's region as the wallpaper.
     */
    @Implementation
    protected int setStream(InputStream bitmapData, Rect visibleCropHint, boolean allowBackup, int which)
            throws IOException {
        File home = file(WallpaperManager.FLAG_SYSTEM);
        File lock = file(WallpaperManager.FLAG_LOCK);
        if ((which & WallpaperManager.FLAG_SYSTEM) != 0) {
            Files.copy(bitmapData, home.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if ((which & WallpaperManager.FLAG_LOCK) != 0) {
                Files.copy(home.toPath(), lock.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } else if ((which & WallpaperManager.FLAG_LOCK) != 0) {
            Files.copy(bitmapData, lock.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            return 0;
        }
        return ++lastId;
    }

    @Implementation
    protected ParcelFileDescriptor getWallpaperFile(int which) throws FileNotFoundException {
        File f = file(which);
        return f.exists() ? ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY) : null;
    }

    /** No live wallpaper: only images are set here. */
    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }
}
