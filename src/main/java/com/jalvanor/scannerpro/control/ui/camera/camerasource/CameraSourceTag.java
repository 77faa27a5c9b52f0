/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.jalvanor.scannerpro.control.ui.camera.camerasource;

class CameraSourceTag {
}
