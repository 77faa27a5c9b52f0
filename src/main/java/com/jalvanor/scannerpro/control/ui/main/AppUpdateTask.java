/*
 * Runs the project import off the main thread while the activity's update dialog is visible.
 * onPreExecute shows the dialog, doInBackground imports projects with the application context, and
 * onPostExecute dismisses the dialog, resumes the activity's deferred work and stores
 * PREF_KEY_APP_UPDATED as 1.
 */
package com.jalvanor.scannerpro.control.ui.main;

import android.os.AsyncTask;

import com.jalvanor.scannerpro.model.ProjectImporter;

import app.scanner.util.DebugLog;
import app.scanner.util.SharedPrefs;

class AppUpdateTask extends AsyncTask<Void, Void, Void> {
    final MainActivity activity;

    AppUpdateTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        DebugLog.log("LiveCameraActivity:  checkAndUpdateApp: async doInBackground");
        ProjectImporter.importProjects(activity.getApplicationContext());
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        DebugLog.log("LiveCameraActivity:  checkAndUpdateApp: async onPostExecute");
        if (activity.updateDialog.isShowing()) {
            activity.updateDialog.dismiss();
        }
        activity.onResumeWork();
        // Written last in onPostExecute, so the flag is stored only after the background import
        // has returned.
        SharedPrefs.setInt(activity, "PREF_KEY_APP_UPDATED", 1);
    }

    @Override
    protected void onPreExecute() {
        activity.updateDialog.show();
    }
}
