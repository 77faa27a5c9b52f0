/*
 * Entry point for exporting image paths to a PDF. It reads the page size from settings and hands
 * the job to a writer. The writer is chosen once and cached in a static field, so later preference
 * changes do not switch it.
 */
package app.pdf.export;

import android.content.Context;
import android.os.Build;

import app.scanner.util.SharedPrefs;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.jalvanor.scannerpro.control.ui.settings.SettingActivity;

import java.util.ArrayList;

public class PdfExporter {
    private static DocumentWriter writer;

    enum PageSize {
        A4, LETTER, LEGAL, A3, A5
    }

    public static class ExportException extends Exception {
        public ExportException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Settings codes 1 and 2 both give A4, as does any code not listed.
     */
    private static PageSize selectPageSize() {
        switch (SettingActivity.getDocSize()) {
            case 1:
            case 2:
                return PageSize.A4;
            case 3:
                return PageSize.LETTER;
            case 4:
                return PageSize.LEGAL;
            case 5:
                return PageSize.A3;
            case 6:
                return PageSize.A5;
            default:
                return PageSize.A4;
        }
    }

    public static void export(ArrayList<String> outputPaths, String outputPath, int quality, boolean sharpen) throws ExportException {
        getWriter().write(selectPageSize(), outputPaths, outputPath, quality, sharpen);
    }

    /**
     * Synchronized so concurrent first exports build just one writer. PdfBox is used when the
     * preference is true or absent, or on API levels above 28. The native writer is chosen only
     * when the preference is false on API 28 or lower.
     */
    private synchronized static DocumentWriter getWriter() {
        if (writer == null) {
            Context context = EasyScannerApplication.getAppContext();
            boolean defaultUsePdfBox = true;
            if (SharedPrefs.getBoolean(context, "KEY_PREFERENCE_FORCE_USE_PDFBOX", defaultUsePdfBox)) {
                writer = new PdfBoxWriter();
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                writer = new PdfBoxWriter();
            } else {
                writer = new NativePdfWriter();
            }
        }
        return writer;
    }
}
