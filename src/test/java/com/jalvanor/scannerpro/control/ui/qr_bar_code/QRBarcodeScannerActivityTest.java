/*
 * Robolectric tests of the QR and barcode scanner that never use a real camera. start() registers
 * a back camera turned a quarter turn, launches the activity and waits for the scanner view to lay
 * itself out. showCamera() builds a preview frame in the camera's preview size, draws a QR code
 * into it at the position of the view's viewfinder, and hands it to the view's preview callback.
 * The tests check that a decoded code opens a dialog, that its positive button shares the text,
 * that its negative button finishes the activity, and that a blank frame gives no dialog. A last
 * test checks the signature screen's label.
 */
package com.jalvanor.scannerpro.control.ui.qr_bar_code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.sign.SignActivity;

import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QRBarcodeScannerActivityTest {

    /**
     * A camera preview frame (NV21, landscape as the sensor gives it) in which a QR code of the
     * text, or nothing, stands inside the viewfinder of the portrait screen.
     */
    private byte[] frame(String text, int width, int height) throws Exception {
        // NV21 holds a full-size luma plane followed by half as many bytes of interleaved chroma.
        // For example, a 640x480 frame takes 460800 bytes, of which the first 307200 are luma.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // The luma plane is set to a light gray and the chroma to the neutral value 128, so the
        // frame is a colorless background.
        Arrays.fill(nv21, 0, width * height, (byte) 200);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        if (text != null) {
            // The width and height are passed swapped because the viewfinder belongs to the
            // portrait screen, while the frame arrives in sensor landscape.
            Rect finder = scannerView.getFramingRectInPreview(height, width);
            // The code is 20 pixels smaller than the viewfinder's shorter side, so it sits wholly
            // inside it with a margin.
            int size = Math.min(finder.width(), finder.height()) - 20;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int left = finder.centerX() - size / 2, top = finder.centerY() - size / 2;
            for (int y = 0; y < size; y++)
                for (int x = 0; x < size; x++)
                    // the screen shows the sensor's picture a quarter turn clockwise
                    if (code.get(x, y)) nv21[(height - 1 - (left + x)) * width + top + y] = 20;
        }
        return nv21;
    }

    private ZXingScannerView scannerView;

    private ActivityController<QRBarcodeScannerActivity> start() throws InterruptedException {
        // Grants camera permission before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the phone's back camera, mounted as usual (a quarter turn from the portrait screen)
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Registers this camera as id 0, with the sensor turned 90 degrees from the screen,
        // matching the rotation used in frame().
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<QRBarcodeScannerActivity> controller =
                Robolectric.buildActivity(QRBarcodeScannerActivity.class).setup().visible();
        // The scanner view is taken to be the first child of the activity's content view.
        scannerView = (ZXingScannerView) ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // the view opens the camera on its own thread, then lays out the preview and the finder
        for (int i = 0; i < 100 && scannerView.getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** What the camera would hand the view: a preview frame. */
    private void showCamera(String text) throws Exception {
        Camera camera = Camera.open();
        // The frame is built in the size the camera reports for its preview, so it matches what
        // the view expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame goes straight to the view's preview callback, the same way the camera would
        // deliver it.
        scannerView.onPreviewFrame(frame(text, size.width, size.height), camera);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void scannedCodeIsShownAndShared() throws Exception {
        ActivityController<QRBarcodeScannerActivity> controller = start();
        showCamera("https://example.org/invoice/42");
        // A decoded code shows an alert whose message is exactly the encoded text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("https://example.org/invoice/42",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://example.org/invoice/42", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cancelClosesAndAFrameWithoutACodeGivesNoResult() throws Exception {
        ActivityController<QRBarcodeScannerActivity> controller = start();
        showCamera(null);
        // A frame without a code shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        showCamera("hello");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button finishes the scanner.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void signScreenShowsItsLayout() {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        assertNotNull(sign.findViewById(android.R.id.content));
        // The label is the first child of the content view's first child.
        TextView label = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup)
                sign.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(sign.getString(R.string.sign), label.getText().toString());
    }
}
