package com.jalvanor.scannerpro.sdk.filter;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterManagerTest {
    @Test
    public void roundTrip() {
        OpenCVLoader.initDebug();
        Bitmap b = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        b.setPixel(1, 2, Color.rgb(10, 20, 30));
        Mat m = FilterManager.bitmapToMat(b);
        Bitmap back = FilterManager.matToBitmap(m);
        assertEquals(Color.rgb(10, 20, 30), back.getPixel(1, 2));
        assertEquals(4, back.getWidth());
    }
}
