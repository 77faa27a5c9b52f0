/*
 * Background save for SaveAsDialog. onPreExecute copies the chosen type, quality and folder from
 * the dialog's views into fields, so doInBackground works only from those fields, host.items and
 * the context. doInBackground exports to PDF or images and returns the written paths, or null
 * after an IOException. onPostExecute broadcasts the paths and shows the success dialog, or
 * requests a toast when nothing came back. The finished flag is shared with ProgressDelayRunnable,
 * so the delayed progress view appears only while work is still running.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.settings.SettingActivity;
import com.jalvanor.scannerpro.model.DocItem;
import com.jalvanor.scannerpro.model.ScanNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class SaveTask extends AsyncTask<Void, Void, ArrayList<String>> {

    final SaveAsDialog host;
    /**
     * 0 selects PDF; any other value takes the image branch.
     */
    int documentType;
    /**
     * Absolute path of the resolved folder, or the first spinner entry's path when that folder is
     * unavailable.
     */
    String outputDir;
    int quality;
    /**
     * Read by ProgressDelayRunnable so that progress is not shown after completion.
     */
    boolean finished = false;
    /**
     * Spinner position. 1, 2 and 3 are fixed public folders; any other position uses the path in
     * the first entry.
     */
    int location;

    SaveTask(SaveAsDialog saveAsDialog) {
        host = saveAsDialog;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... params) {
        ArrayList<String> results = new ArrayList<>();

        try {
            // The first item's type decides the branch for the whole list, so items must be
            // non-empty and share one type.
            if (documentType == 0) {

                // Type 2 produces one PDF per item through exportPdfNamed.
                if (host.items.get(0).getType() == 2) {
                    for (ScanNode item : host.items) {
                        String path = item.exportPdfNamed(outputDir, quality);
                        results.add(path);
                    }
                } else {
                    if (host.items.get(0).getType() == 3) {
                        String path;
                        // Type 3 puts all items into one PDF named after the first item's parent.
                        // A single item appends its own name, so parent "Scan" and item "Page1"
                        // give "Scan_Page1".
                        if (host.items.size() == 1) {
                            String pdfName = host.items.get(0).getParent().getDisplayName()
                                    + "_" + host.items.get(0).getDisplayName();
                            path = ScanNode.exportPdf(outputDir, pdfName, host.items, quality);
                        } else {
                            String pdfName = host.items.get(0).getParent().getDisplayName();
                            path = ScanNode.exportPdf(outputDir, pdfName, host.items, quality);
                        }
                        results.add(path);
                    }
                }

            } else {

                if (host.items.get(0).getType() == 2) {
                    for (ScanNode item : host.items) {
                        List<String> files = item.exportTo(outputDir, quality);
                        results.addAll(files);
                    }
                } else if (host.items.get(0).getType() == 3) {
                    // Type 3 images go into a subfolder named after the first item's parent.
                    List<String> files = ScanNode.exportImages(outputDir + File.separator
                            + host.items.get(0).getParent().getDisplayName(), host.items, quality);
                    results.addAll(files);
                }

                // Only image saves to the gallery position are scanned here; PDF saves never reach
                // this check.
                if (location == 3) {
                    // Before API 19, a media-mounted broadcast for all of external storage asks
                    // for a rescan. Later versions scan only the files just written.
                    if (Build.VERSION.SDK_INT < 19) {
                        host.context.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://"
                                        + Environment.getExternalStorageDirectory())));
                    } else {
                        String[] paths = new String[results.size()];
                        results.toArray(paths);
                        MediaScannerConnection.scanFile(host.context, paths, null, new ScanCompletedListener(this));
                    }
                }
            }

            return results;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, even if some files were already written; null tells
        // onPostExecute that the save failed.
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<String> results) {
        // Set first, so a ProgressDelayRunnable that is still pending will not show progress.
        finished = true;
        host.dispatcher.dispatchResult(60, 62, null);
        if (results != null && results.size() > 0) {
            for (String path : results) {
                // Each written path is also announced to the media scanner by broadcast, whatever
                // the type or location.
                host.context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(path))));
            }
            // The success dialog receives the full path list before the save dialog is dismissed.
            host.successDialog.show(results);
            host.dialog.dismiss();
        } else {
            Bundle data = new Bundle();
            data.putInt(
                    "ACTION_ACTIVITY_SHOW_TOAST_RES_MESSAGE_KEY",
                    R.string.something_went_wrong);
            // A null or empty result is reported as a toast request that carries the string
            // resource id.
            host.dispatcher.dispatchResult(80, 1, data);
        }
    }

    @Override
    protected void onPreExecute() {
        // Progress appears only if the task is still running 400 ms after it starts.
        host.handler.postDelayed(new ProgressDelayRunnable(this), 400);
        documentType = host.saveType;
        if (documentType == 0) {
            host.logSelectEvent("ITEM_ID_SAVE_AS_DIALOG_DOCUMENT_TYPE_PDF");
        } else if (documentType == 1) {
            host.logSelectEvent("ITEM_ID_SAVE_AS_DIALOG_DOCUMENT_TYPE_IMAGE");
        }
        // The bar position is mapped through DocItem.toQuality; the switch below only logs
        // positions 0 to 4.
        quality = DocItem.toQuality(host.qualitySeekBar.getProgress());
        switch (host.qualitySeekBar.getProgress()) {
            case 0:
                host.logSelectEvent("ITEM_ID_SAVE_AS_DIALOG_QUALITY_0");
                break;
            case 1:
                host.logSelectEvent("ITEM_ID_SAVE_AS_DIALOG_QUALITY_1");
                break;

            case 2:
                host.logSelectEvent("ITEM_ID_SAVE_AS_DIALOG_QUALITY_2");
                break;

            case 3:
                host.logSelectEvent("ITEM_ID_SAVE_AS_DIALOG_QUALITY_3");
                break;

            case 4:
                host.logSelectEvent("ITEM_ID_SAVE_AS_DIALOG_QUALITY_4");
                break;
        }
        location = host.folderSpinner.getSelectedItemPosition();
        File dir = null;
        // Position 0 and any position outside 1 to 3 fall to default, which uses the path in the
        // first spinner entry.
        switch (location) {
            default:
                // Default and custom are told apart by comparing that path with the configured
                // output folder.
                if (host.folderItems.get(0).title.equals(SettingActivity.getOutputFolder())) {
                    host.logSelectEvent("ITEM_ID_SAVE_AS_DIALOG_SAVE_LOCATION_DEFAULT");
                } else {
                    host.logSelectEvent("ITEM_ID_SAVE_AS_DIALOG_SAVE_LOCATION_USER_CUSTOM");
                }
                dir = new File(host.folderItems.get(0).title);
                break;
            case 1:
                host.logSelectEvent("ITEM_ID_SAVE_AS_DIALOG_SAVE_LOCATION_DOCUMENTS");
                // Before API 19 there is no public Documents constant, so a folder named by a
                // string resource is used under external storage.
                if (Build.VERSION.SDK_INT < 19) {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator
                            + host.context.getString(R.string.documents));
                } else {
                    dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                }
                break;
            case 2:
                host.logSelectEvent("ITEM_ID_SAVE_AS_DIALOG_SAVE_LOCATION_DOWNLOAD");
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                break;
            case 3:
                host.logSelectEvent("ITEM_ID_SAVE_AS_DIALOG_SAVE_LOCATION_GALLERY");
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                break;
        }

        if (dir == null) {
            dir = new File(host.folderItems.get(0).title);
        }
        // A missing folder is created here. If mkdirs fails or throws, access stays false and the
        // first entry's path is used.
        boolean access = dir.exists();
        if (!access) {
            try {
                access = dir.mkdirs();
            } catch (Exception e) {
            }
        }
        outputDir = access ? dir.getAbsolutePath() : host.folderItems.get(0).title;
    }
}
