/*
 * Stand-in for the camera view library's CameraView (natario1 CameraView 2.0 beta; the camera is a
 * device, and that version isn't served). A plain device stand-in: the view opens and closes as
 * asked and keeps the flash mode; "taking a picture" reads the image file named by the system
 * property "cameraview.picture" and hands its bytes to the listeners on the main thread, as the
 * camera would hand over its JPEG. Without an open camera or a readable file there is no picture.
 */
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    public static final String PICTURE_PROPERTY = "cameraview.picture";

    private final List<CameraListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Flash flash = Flash.OFF;
    private boolean opened;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public void open() {
        opened = true;
    }

    public void close() {
        opened = false;
    }

    public void destroy() {
        close();
        listeners.clear();
    }

    public void takePicture() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (!opened || path == null) {
            Log.w("CameraView", "no picture: camera " + (opened ? "open" : "closed") + ", " + PICTURE_PROPERTY + "=" + path);
            return;
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.w("CameraView", "no picture: " + e);
            return;
        }
        Log.d("CameraView", "picture taken with flash " + flash + ": " + path);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The file's bytes pass unchanged, not made into JPEG, so any image format reaches
                // the listeners.
                PictureResult result = new PictureResult(bytes.toByteArray());
                for (CameraListener listener : new ArrayList<>(listeners)) {
                    listener.onPictureTaken(result);
                }
            }
        });
    }
}
