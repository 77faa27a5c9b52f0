/*
 * Screen that only inflates the activity_sign layout; it holds no state and handles no results.
 */
package com.jalvanor.scannerpro.control.ui.sign;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalvanor.scannerpro.R;

public class SignActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
    }
}
