package app.scanner.helper;

import android.content.Context;

import app.scanner.util.BatchScanCounter;

/**
 * Told by the page list when a scan has been saved; it counts the finished batch scans.
 */
public class ScanCompletionHelper {
    private static ScanCompletionHelper instance;

    /**
     * The context is not used; every caller gets the one instance.
     */
    public static synchronized ScanCompletionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ScanCompletionHelper();
        }
        return instance;
    }

    /**
     * Each call counts one more scan, so a repeated call counts twice.
     */
    public void onScanCompleted() {
        BatchScanCounter.incrementBatchScanCount();
    }
}
