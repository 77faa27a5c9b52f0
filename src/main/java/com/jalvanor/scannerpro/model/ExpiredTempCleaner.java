package com.jalvanor.scannerpro.model;

import java.io.File;

/**
 * Runs on its own thread, started by ScanNode.cleanExpiredTemp(). It deletes entries in the shared
 * temp directory whose modification time is at least one day old.
 */
final class ExpiredTempCleaner extends Thread {
    @Override
    public void run() {
        String tempDirPath = ScanStorage.DATA_DIR + File.separator + ".temp";
        File tempDir = new File(tempDirPath);
        if (!tempDir.exists()) {
            if (!tempDir.mkdirs()) {
                return;
            }
        }
        // 86400000 ms is 24 hours, so a file touched exactly one day ago is already treated as
        // expired.
        long expiredTime = System.currentTimeMillis() - 86400000L;
        File[] expiredFiles = tempDir.listFiles();
        // listFiles() returns null on an I/O error, and then nothing is removed.
        if (expiredFiles != null)
            for (File file : expiredFiles) {
                // Remove temp files older than one day
                if (file.lastModified() <= expiredTime) {
                    DocItem.deleteRecursively(file);
                }
            }
    }
}
