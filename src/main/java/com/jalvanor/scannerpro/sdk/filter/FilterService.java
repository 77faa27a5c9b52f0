/*
 * Renders the camera pages of one scanned document in the background and saves each into that
 * document's page nodes, showing progress in a foreground notification. onHandleIntent drives the
 * run. It finds the document by the DOC_ID extra and builds the notification through
 * showStartNotification. For each page it saves the page, sends a local ACTION_PAGE_SAVED
 * broadcast and advances the progress. Afterwards it marks the document modified, broadcasts
 * completion, may copy the pages to the public Pictures folder, detaches the notification and
 * frees caches. The static isSaving flag is set just before the page loop and cleared after it, on
 * task removal and on destroy.
 */
package com.jalvanor.scannerpro.sdk.filter;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import app.scanner.util.DebugLog;

import app.image.cache.ImageCache;

import com.jalvanor.scannerpro.R;
import com.jalvanor.scannerpro.control.ui.camera.ScanPage;
import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.jalvanor.scannerpro.control.ui.page_list.PageListActivity;
import com.jalvanor.scannerpro.control.ui.settings.SettingActivity;
import com.jalvanor.scannerpro.model.DocItem;
import com.jalvanor.scannerpro.model.ScanNode;
import com.jalvanor.scannerpro.model.ScanStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FilterService extends IntentService {

    /**
     * Static, so other classes can read it without a reference to a running service instance.
     */
    public static boolean isSaving;

    /**
     * The same id is used for every post, so startForeground and notify replace one notification
     * instead of stacking new ones.
     */
    int notificationId = 100;
    /**
     * Created in showStartNotification, and updateProgress reuses it, so showStartNotification
     * must run first.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManagerCompat notificationManager;

    public FilterService() {
        super("FilterService");
    }

    /**
     * All three steps share one try, so an exception in the cache clear or the memory release
     * skips the later steps, and the exception is only logged.
     */
    private void cleanUpAfterSave() {
        try {
            ImageCache.getInstance(EasyScannerApplication.getAppContext()).clear();
            FilterManager.getInstance().releaseMemory();
            deleteExternalPictures();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // IntentService calls this on a worker thread, one intent at a time, so the save loop does
        // not block the UI.
        Bundle bundle = intent.getExtras();
        // These defaults apply when the extras are absent; both values are only logged here.
        int mIntentAction = 2;
        int mIntentActionFrom = 1;
        if (bundle != null) {
            mIntentAction = bundle.getInt("KEY_ACTION", 2);
            mIntentActionFrom = bundle.getInt("KEY_ACTION_NEW_FROM", 1);
        }
        DebugLog.log("FilterService saveAllPages mIntentAction: " + mIntentAction);
        DebugLog.log("FilterService saveAllPages mIntentActionFrom: " + mIntentActionFrom);
        // ArrayList.clone gives a shallow copy, so changes to the shared list during the run don't
        // change the loop's size or order, while the ScanPage objects stay shared.
        ArrayList<ScanPage> pageList = (ArrayList<ScanPage>) EasyScannerApplication.getCameraPhotos().clone();
        // Ids line up with pageList by index: the i-th id names the node that receives the i-th
        // rendered page.
        ArrayList<String> pageIdList = intent.getStringArrayListExtra("PAGE_ID_LIST");
        ScanNode document = ScanStorage.getInstance().getRoot().findChild(bundle.getString("DOC_ID"));
        // Returns before any notification is built, so a missing document never puts the service
        // in the foreground.
        if (document == null) {
            sendBroadcastAction("ACTION_DOCUMENT_NULL");
            return;
        }
        showStartNotification(pageList.size(), document.getFileName());
        updateProgress(0, pageList.size(), document.getLabel()
                , true);
        ArrayList<ScanNode> pagesForGallery = new ArrayList<>();
        boolean isExportToGallery = SettingActivity.isExportToGallery();
        isSaving = true;
        // This is the position of the first page being saved, counting the saved pages as the
        // document's last children. With 5 children and 2 pages it is 3, so the broadcasts carry
        // ascending indexes 3 and 4 and descending indexes 1 and 0.
        int pageNumberPlus = document.getChildren().size() - pageList.size();
        for (int i = 0; i < pageList.size(); i++) {
            DebugLog.log("Saving page: " + i);
            ScanPage page = pageList.get(i);
            try {
                String currentPageId = pageIdList.get(i);
                ScanNode docItem = document.findChild(currentPageId);
                if (isExportToGallery) {
                    pagesForGallery.add(docItem);
                }
                // Renders the page and writes it into the node. An IOException skips this page's
                // broadcast and progress step, and the loop moves on to the next page.
                docItem.savePage(page.renderPage());
                sendPageSavedBroadcast(pageNumberPlus + i, pageList.size() - 1 - i, currentPageId);
                updateProgress(i + 1, pageList.size(), document.getLabel()
                        , true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Cleared right after the loop, before the gallery export and cleanup run.
        isSaving = false;
        document.updateLastModified();
        // Sent before the gallery export, so listeners get this before
        // ACTION_EXPORT_GALLERY_COMPLETED.
        sendBroadcastAction("ACTION_SCAN_COMPLETED");
        if (isExportToGallery) {
            exportToGallery(pagesForGallery);
        }
        // The service leaves the foreground but keeps the final notification: DETACH on API 24 and
        // above, and false, which keeps the notification, on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_DETACH);
        } else {
            stopForeground(false);
        }
        // Runs last, after pages are written and exported, because it clears the image cache and
        // deletes files in the app's external Pictures folder.
        cleanUpAfterSave();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        isSaving = false;
    }

    /**
     * pageAscIndex is the page's position in the document. pageDescIndex counts the pages still
     * left in this run after this one. LocalBroadcastManager delivers only inside this process.
     */
    private void sendPageSavedBroadcast(int pageAscIndex, int pageDescIndex, String pageId) {
        Intent intent = new Intent();
        intent.setAction("ACTION_PAGE_SAVED");
        intent.putExtra("UPDATE_PAGE_ASC_INDEX", pageAscIndex);
        intent.putExtra("UPDATE_PAGE_DESC_INDEX", pageDescIndex);
        intent.putExtra("UPDATE_PAGE_ID", pageId);
        LocalBroadcastManager.getInstance(FilterService.this).sendBroadcast(intent);
    }

    /**
     * The percent uses integer division, so 1 of 3 gives 33 and 3 of 3 gives 100. Once progress
     * equals max, the notification switches to its completed text, removes the bar, stops being
     * ongoing and cancels on tap.
     */
    private void updateProgress(int progress, int max, String document, boolean showNotification) {
        notificationBuilder.setProgress(max, progress, false)
                .setContentText(getString(R.string.percent, progress * 100 / max));
        if (progress == max) {
            String updateText;
            // RTL layouts use one non-plural string holding only the document label. Other layouts
            // pick a plural form by page count and fill in both the label and the count.
            if (isRtl()) {
                updateText = getString(R.string.scan_completed_s_pages_rtl, document);
                notificationBuilder.setOngoing(false);
            } else {
                updateText = getResources().getQuantityString(R.plurals.scan_completed_s_pages, max
                        , document, max);
                notificationBuilder.setOngoing(false);
            }
            notificationBuilder.setContentTitle(updateText)
                    .setContentText(getString(R.string.tap_to_view_or_export_your_documents_to_pdf_or_image))
                    .setProgress(0, 0, false)
                    .setAutoCancel(true);
        }
        // Both calls in onHandleIntent pass true, so each update is posted through startForeground
        // with the same id.
        if (showNotification) {
            startForeground(notificationId, notificationBuilder.build());
        } else {
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Builds an ongoing notification that starts at 0% with a bar sized to the page count; tapping
     * it opens PageListActivity over its parent stack. onHandleIntent passes the document's file
     * name as docId, and that value goes into the INTENT_KEY_DOCUMENT_ID extra.
     */
    private void showStartNotification(int size, String docId) {
        notificationBuilder = new NotificationCompat.Builder(this, createNotificationChannel());
        String dialogMsg;
        dialogMsg = getString(R.string.applying_filter);
        notificationBuilder.setOngoing(true)
                .setContentTitle(dialogMsg)
                .setContentText(getString(R.string.percent, 0))
                .setSmallIcon(R.drawable.ic_launcher)
                .setProgress(size, 0, false);
        DebugLog.log("Doc id: " + docId);
        Intent resultIntent = new Intent(this, PageListActivity.class);
        resultIntent.putExtra("INTENT_KEY_DOCUMENT_ID", docId);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Adds the back stack for the Intent
        stackBuilder.addNextIntentWithParentStack(resultIntent);

        // Gets a PendingIntent containing the entire back stack
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        // The PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so a later run reuses it
        // and replaces its extras with the newer document's.
        notificationBuilder.setContentIntent(resultPendingIntent);
    }

    /**
     * Carries no extras; receivers tell these events apart only by action name.
     */
    private void sendBroadcastAction(String actionName) {
        DebugLog.log("Sending broadcast: " + actionName);
        Intent intent = new Intent();
        intent.setAction(actionName);
        LocalBroadcastManager.getInstance(FilterService.this).sendBroadcast(intent);
    }

    /**
     * Copies the pages into a path built from the first page's parent label under the public
     * Pictures directory. If that directory is missing and cannot be created, nothing is exported
     * and no broadcast is sent.
     */
    private void exportToGallery(ArrayList<ScanNode> pagesForGallery) {
        File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        boolean canExport = true;
        if (!picDir.exists()) {
            canExport = false;
            // An exception from mkdirs leaves canExport false.
            try {
                canExport = picDir.mkdirs();
            } catch (Exception ex) {
            }
        }
        if (!canExport) return;
        String createFrom = picDir.getAbsolutePath() + File.separator + pagesForGallery.get(0).getParent().getLabel();
        ArrayList<String> filePathsExported = new ArrayList<>();
        try {
            // If the export throws, the error is logged and ACTION_EXPORT_GALLERY_COMPLETED is not
            // sent.
            filePathsExported.addAll(ScanNode.exportImages(createFrom, pagesForGallery, 100));
            for (String filePath : filePathsExported) {
                // Tell the media scanner about the new file so that it is
                // immediately available to the user.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(filePath))));
            }
            DebugLog.log("Export gallery completed");
            sendBroadcastAction("ACTION_EXPORT_GALLERY_COMPLETED");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the entries directly inside the app-specific external Pictures directory. The
     * result of delete is ignored, and an exception is logged per file so the rest are still
     * tried.
     */
    private void deleteExternalPictures() {
        File picturesDir = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is unavailable, and then nothing is
        // deleted.
        if (picturesDir != null) {
            for (File file : picturesDir.listFiles()) {
                try {
                    DebugLog.log("deleting file: " + file.getAbsolutePath());
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * On API 26 and above this registers a low-importance channel without vibration; registering
     * the same id again on a later run leaves the existing channel's importance unchanged. The id
     * is returned on every version, and NotificationCompat ignores it on older ones.
     */
    private String createNotificationChannel() {
        String CHANNEL_ID = "Easy Scanner";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != notificationManager) {
                NotificationChannel notificationChannel =
                        new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                                NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableVibration(false);
                notificationChannel.setVibrationPattern(null);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        return CHANNEL_ID;
    }

    /**
     * Any exception while reading the layout direction falls back to left-to-right.
     */
    private boolean isRtl() {
        try {
            return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isSaving = false;
        DebugLog.log("Destroy service");
    }
}
