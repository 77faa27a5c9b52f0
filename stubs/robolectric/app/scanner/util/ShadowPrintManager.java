/*
 * Stand-in for the phone's print service behind android.print.PrintManager, which Robolectric
 * lacks: the system's "Save as PDF" printer. A print job runs its adapter as the system does and the
 * PDF is kept in the Download folder of external storage.
 */
package app.scanner.util;

import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Runs the adapter's start, layout, write and finish steps at once with fixed A4, 300-dpi,
 * margin-free attributes, ignores the passed attributes and returns null; Android's print()
 * instead opens the system print dialog and returns a PrintJob.
 */
@Implements(PrintManager.class)
public class ShadowPrintManager {

    @Implementation
    protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
        PrintAttributes a4 = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "PDF", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File out = new File(dir, name + ".pdf");
        adapter.onStart();
        adapter.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                dir.mkdirs();
                try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(out,
                        ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
                                | ParcelFileDescriptor.MODE_WRITE_ONLY)) {
                    adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                            new PrintDocumentAdapter.WriteResultCallback() {
                                @Override
                                public void onWriteFinished(PageRange[] pages) {
                                    Log.i("PrintManager", "printed " + name + " to " + out.getPath());
                                }
                            });
                } catch (IOException e) {
                    Log.e("PrintManager", "cannot write " + out.getPath(), e);
                }
            }
        }, null);
        adapter.onFinish();
        return null;
    }
}
