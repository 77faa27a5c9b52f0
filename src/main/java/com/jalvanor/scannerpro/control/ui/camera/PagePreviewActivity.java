package com.jalvanor.scannerpro.control.ui.camera;

import android.support.v7.app.AppCompatActivity;

/**
 * Intent target of the home and page-list screens; its screen comes with issue 8.
 */
public class PagePreviewActivity extends AppCompatActivity {
}
