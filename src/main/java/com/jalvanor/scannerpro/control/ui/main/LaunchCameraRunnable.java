/*
 * Starts LiveCameraActivity from the main activity when run, passing KEY_ACTION 2 and
 * KEY_ACTION_NEW_FROM 1 as intent extras. Because it is a Runnable, the launch can be posted to a
 * handler.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.content.Intent;

import com.jalvanor.scannerpro.control.ui.camera.LiveCameraActivity;

import app.scanner.util.DebugLog;

class LaunchCameraRunnable implements Runnable {
    final MainActivity activity;

    LaunchCameraRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DebugLog.log("start LiveCameraActivity");
        Intent intent = new Intent(activity, LiveCameraActivity.class);
        intent.putExtra("KEY_ACTION", 2);
        intent.putExtra("KEY_ACTION_NEW_FROM", 1);
        activity.startActivity(intent);
    }
}
