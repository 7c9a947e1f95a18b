// Stand-in for the phone's camera (Robolectric's camera shows nothing): its preview frames are the
// picture file that the setting debug.mover.camera names, sent as NV21 frames (luminance, then
// neutral colour) while the preview runs. As a hand-held camera's, the frames are not all alike:
// every other one shows the picture inside a thin white border (zxing misses a few flawless codes
// in one of the two framings, never in both).
// Tests and the start commands that need it name it in @Config(shadows = ...).
package com.motorola.cn.stubs;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
    public static final String PICTURE_PROP = "debug.mover.camera";
    private static final long FRAME_INTERVAL_MS = 100;
    private static final int BORDER = 4;

    @RealObject private Camera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int frames;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!isPreviewing()) return;
            byte[] nv21 = picture();
            if (nv21 != null) invokePreviewCallback(nv21);
            if (isPreviewing()) handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        // Frames come every 100 ms on the main looper here, whatever frame rate the camera
        // parameters ask for.
        handler.postDelayed(frame, FRAME_INTERVAL_MS);
    }

    /** The picture as one NV21 frame; the camera's preview size becomes the frame's. */
    private byte[] picture() {
        String path = SystemProperties.get(PICTURE_PROP);
        if (path.isEmpty()) return null;
        BufferedImage image;
        try {
            image = ImageIO.read(new File(path));
        } catch (IOException e) {
            return null;
        }
        if (image == null) return null;
        int border = frames++ % 2 == 0 ? 0 : BORDER;
        int w = (image.getWidth() & ~1) + 2 * border, h = (image.getHeight() & ~1) + 2 * border;
        Camera.Parameters parameters = camera.getParameters();
        // A real camera keeps the preview size the app set; here each frame resets it to the
        // picture's size.
        parameters.setPreviewSize(w, h);
        camera.setParameters(parameters);
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean inside = x >= border && y >= border && x < w - border && y < h - border;
                int rgb = inside ? image.getRGB(x - border, y - border) : 0xffffff;
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                nv21[y * w + x] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
            }
        }
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        return nv21;
    }
}
