/*
 * Adds one to a persisted batch scan count in shared preferences. The count is treated as zero
 * when the key is absent.
 */
package app.scanner.util;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;

public class BatchScanCounter {
    public static void incrementBatchScanCount() {
        int batchScanCount = SharedPrefs.getInt(EasyScannerApplication.getAppContext(), "BATCH_SCAN_COUNT", 0);
        SharedPrefs.setInt(EasyScannerApplication.getAppContext(), "BATCH_SCAN_COUNT", batchScanCount +1);
    }
}
