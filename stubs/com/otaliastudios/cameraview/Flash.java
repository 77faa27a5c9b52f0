/*
 * Stand-in for the camera view library's Flash modes (see CameraView).
 */
package com.otaliastudios.cameraview;

public enum Flash {
    OFF, ON, AUTO
}
