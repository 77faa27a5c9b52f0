/*
 * Prints a list of image files through the Android print framework, one image per page, each
 * scaled to fit and centered. printDocument hands a PdfPrintAdapter to PrintManager. onLayout
 * creates the PrintedPdfDocument and a page size in points from the chosen media. onWrite then
 * draws the requested pages and writes the PDF to the destination descriptor. pdfDocument,
 * pageWidth and pageHeight are shared between these callbacks, so a write depends on an earlier
 * layout that had a media size.
 */
package app.scanner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.text.TextUtils;

import com.jalvanor.scannerpro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PdfHelper {

  public  static void printDocument(Context context, ArrayList<String> imagePaths, String name) {
    PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
    // The job is named after the app string plus " Document". Passing null attributes leaves the
    // defaults to the print system.
    printManager.print(context.getString(R.string.app_name) + " Document", new PdfPrintAdapter(context, imagePaths, name), null);
  }

  public static class PdfPrintAdapter extends PrintDocumentAdapter {
    private PrintedPdfDocument pdfDocument;
    private ArrayList<String> imagePaths;
    private Context context;
    private int pageHeight;
    private int pageWidth;
    private int pageCount;
    private String title;

    public PdfPrintAdapter(Context context, ArrayList<String> imagePaths, String title) {
      this.context = context;
      this.imagePaths = imagePaths;
      // The page count is read once here, so it does not follow later changes to the list's size.
      this.pageCount = imagePaths.size();
      this.title = title;
      // PrintDocumentInfo.Builder rejects an empty name, so a null or empty title becomes a single
      // space.
      if (TextUtils.isEmpty(this.title)) {
        this.title = " ";
      }
    }

    private void drawPage(PdfDocument.Page pdfPage, int pageIndex) {
      try {
        // A read failure is only printed, which leaves that page blank.
        drawScaledImage(pdfPage.getCanvas(), imagePaths.get(pageIndex), pageWidth, pageHeight);

      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    private boolean isPageInRange(PageRange[] pageRanges, int page) {
      for (PageRange pageRange : pageRanges) {
        // Both ends are inclusive and pages are zero-based, matching the loop index in run.
        if (page >= pageRange.getStart() && page <= pageRange.getEnd()) {
          return true;
        }
      }
      return false;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
      if (newAttributes != null && newAttributes.getMediaSize() != null) {
        pdfDocument = new PrintedPdfDocument(context, newAttributes);
        // Mils are thousandths of an inch, converted to 72-per-inch points.
        pageHeight =
            newAttributes.getMediaSize().getHeightMils() * 72 / 1000;
        // Multiplying before dividing keeps integer precision. For example, 8270 by 11690 mils
        // gives 595 by 841 points.
        pageWidth =
            newAttributes.getMediaSize().getWidthMils() * 72 / 1000;
      }
      // Cancellation is checked after the document is created, so a cancelled layout still
      // replaces pdfDocument.
      if (cancellationSignal.isCanceled()) {
        callback.onLayoutCancelled();
        return;
      }

      // An empty image list fails the layout instead of producing an empty document.
      if (pageCount > 0) {
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(this.title)
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .setPageCount(pageCount)
            .build();

        // False reports that the layout did not change since the last call.
        callback.onLayoutFinished(info, false);
      } else {
        callback.onLayoutFailed("Page count calculation failed.");
      }
    }

    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
      // Calling run instead of start renders synchronously on the thread that delivered onWrite.
      new PdfWriteThread(pageRanges, destination, cancellationSignal,
              callback).run();
    }

    class PdfWriteThread extends Thread {

      PageRange[] pageRanges;
      ParcelFileDescriptor destination;
      WriteResultCallback callback;
      CancellationSignal cancellationSignal;

      public PdfWriteThread(PageRange[] pageRange,
                            ParcelFileDescriptor destination,
                            CancellationSignal cancellationSignal, WriteResultCallback callback) {
        this.pageRanges = pageRange;
        this.destination = destination;
        this.callback = callback;
        this.cancellationSignal = cancellationSignal;
      }

      @Override
      public void run() {
        // Page i draws imagePaths[i]. Pages outside the requested ranges are skipped entirely.
        for (int i = 0; i < pageCount; i++) {
          if (isPageInRange(pageRanges, i)) {
            PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
            PdfDocument.Page page =
                    pdfDocument.startPage(newPage);
            // The started page is finished before closing, so the document is not closed with a
            // page still open.
            if (cancellationSignal.isCanceled()) {
              callback.onWriteCancelled();
              pdfDocument.finishPage(page);
              pdfDocument.close();
              pdfDocument = null;
              return;
            }

            drawPage(page, i);

            pdfDocument.finishPage(page);
          }
        }
        try {
          pdfDocument.writeTo(new FileOutputStream(
                  destination.getFileDescriptor()));
        } catch (IOException e) {
          callback.onWriteFailed(e.toString());
          return;
        } finally {
          pdfDocument.close();
          pdfDocument = null;
        }
        // Reports the requested ranges back as the pages written.
        callback.onWriteFinished(pageRanges);
      }
    }
  }


  /**
   * Decodes bounds only first to learn the image size, then decodes a downsampled bitmap and draws
   * it into a centered rectangle.
   */
  private static void drawScaledImage(Canvas canvas, String imagePath, int canvasWidth, int canvasHeight) throws IOException {
    File file = new File(imagePath);

    BitmapFactory.Options checkOpt = new BitmapFactory.Options();
    checkOpt.inJustDecodeBounds = true;
    FileInputStream checkStream = new FileInputStream(file);
    BitmapFactory.decodeStream(checkStream, null, checkOpt);
    checkStream.close();

    //calculation width & height
    int width = checkOpt.outWidth;
    int height = checkOpt.outHeight;
    float ratio = width * 1.0f / height;

    int left = 0;
    int top = 0;
    float canvasRatio = canvasWidth * 1.0f / canvasHeight;
    boolean isVh;
    // The net effect is to fit to height when the image is relatively narrower than the canvas,
    // otherwise to fit to width. For example, a 1000x2000 image (ratio 0.5) on a 595x841 canvas
    // (about 0.71) fits to height: width 420, left (595-420)/2 = 87.
    if (ratio > 1) {
      isVh = !(canvasRatio < 1) && ratio < canvasRatio;
    } else {
      isVh = !(canvasRatio < 1) || ratio < canvasRatio;
    }
    if (isVh) {
      // Fit to the canvas height and center horizontally
      width = (int) (canvasHeight / (height + 0.0f) * width);
      left = (canvasWidth - width) / 2;
      height = canvasHeight;
    } else {
      // Fit to the canvas width and center vertically
      height = (int) (canvasWidth / (width + 0.0f) * height);
      top = (canvasHeight - height) / 2;
      width = canvasWidth;
    }

    BitmapFactory.Options outOpt = new BitmapFactory.Options();
    // The sample size is the smaller source-to-target factor. In the example, min(1000/420,
    // 2000/841) = 2. BitmapFactory rounds this down to a power of two, and values of 1 or less
    // decode at full size.
    outOpt.inSampleSize = Math.min(checkOpt.outWidth / width, checkOpt.outHeight / height);

    FileInputStream imageStream = new FileInputStream(file);
    Bitmap image = BitmapFactory.decodeStream(imageStream, null, outOpt);
    imageStream.close();

    // A null source rectangle draws the whole bitmap, scaled into the destination rectangle.
    canvas.drawBitmap(image, null,
            new Rect(left, top,
                    width + left,
                    height + top), null);

    // The decoded bitmap is freed immediately because each page decodes a new one.
    image.recycle();
    System.gc();
  }

}
