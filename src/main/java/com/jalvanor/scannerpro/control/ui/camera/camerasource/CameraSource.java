/*
 * Declares a camera source whose start method takes a SurfaceHolder and needs the camera
 * permission, plus a preview-size getter; both bodies throw at once.
 */
package com.jalvanor.scannerpro.control.ui.camera.camerasource;

import android.support.annotation.RequiresPermission;
import android.view.SurfaceHolder;

public class CameraSource {

    @RequiresPermission("android.permission.CAMERA")
    public CameraSource start(SurfaceHolder surfaceHolder) {
        throw null;
    }

    public com.google.android.gms.common.images.a_2 getPreviewSize() {
        throw null;
    }
}
