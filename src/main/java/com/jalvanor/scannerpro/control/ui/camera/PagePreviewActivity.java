package com.jalvanor.scannerpro.control.ui.camera;

import android.support.v7.app.AppCompatActivity;

/** Intent target of the home and page screens; issue 8 fills in the post-capture preview screen. */
public class PagePreviewActivity extends AppCompatActivity {
}
