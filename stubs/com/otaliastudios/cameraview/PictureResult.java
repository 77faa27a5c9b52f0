/*
 * Stand-in for the camera view library's PictureResult (see CameraView): the bytes of a picture.
 */
package com.otaliastudios.cameraview;

public class PictureResult {
    private final byte[] data;

    PictureResult(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
