package com.jalvanor.scannerpro.control.ui.camera;

import android.support.v7.app.AppCompatActivity;

/** Intent target of the home and page screens; issue 7 fills in the in-app camera screen. */
public class LiveCameraActivity extends AppCompatActivity {
}
