/*
 * Builds the PDF with PdfBox-Android, giving every image path a new page of the chosen size. Each
 * image's dimensions are read from the file header and fitted to the page with the aspect ratio
 * kept. The file is then drawn centred as a JPEG image. Per-image IOExceptions are printed and the
 * loop continues. The document is then saved to the output path, and any save failure becomes an
 * ExportException.
 */
package app.pdf.export;

import android.graphics.BitmapFactory;

import app.scanner.util.DebugLog;

import com.jalvanor.scannerpro.control.ui.main.EasyScannerApplication;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PdfBoxWriter implements DocumentWriter {

    PdfBoxWriter() {
        DebugLog.log("Ini PDF Box");
        // PdfBox-Android needs its resource loader initialised with a context before documents are
        // created.
        PDFBoxResourceLoader.init(EasyScannerApplication.getAppContext());
    }

    private PDRectangle toPdfRectangle(PdfExporter.PageSize pageSize) {
        switch (pageSize) {
            case A5:
                return PDRectangle.A5;
            case LEGAL:
                return PDRectangle.LEGAL;
            case LETTER:
                return PDRectangle.LETTER;
            case A3:
                return PDRectangle.A3;
            case A4:
                return PDRectangle.A4;
            default:
                // Every listed size has its own case; anything else falls back to A4.
                return PDRectangle.A4;
        }
    }

    // Fits the image inside the page while keeping its aspect ratio
    private int[] computeFittedSize(String imagePath, int maxWidth, int maxHeight) throws IOException {
        File imgFile = new File(imagePath);
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // Only the header is read to get the size.
        FileInputStream sizeStream = new FileInputStream(imgFile);
        BitmapFactory.decodeStream(sizeStream, null, bmOptions);
        sizeStream.close();
        int width = bmOptions.outWidth;
        int height = bmOptions.outHeight;

        float widthHeightRatio = (float) width / (float) height;
        float pageWidthHeightRatio = (float) maxWidth / (float) maxHeight;

        // Width wins when a landscape image meets a portrait page, or when it is at least as
        // wide-proportioned as the page. It also wins when a portrait or square image is at least
        // as wide-proportioned as a portrait page. Otherwise height wins.
        boolean scaleToPageWidth = (widthHeightRatio > 1.0F)
                ? (pageWidthHeightRatio < 1.0F || !(widthHeightRatio < pageWidthHeightRatio))
                : (pageWidthHeightRatio < 1.0F && !(widthHeightRatio < pageWidthHeightRatio));
        if (!scaleToPageWidth) {
            // Example on a 600x800 page: a 1000x2000 image has ratio 0.5, below 0.75, so it scales
            // to height, giving 400x800.
            width = (int) ((float) maxHeight / (float) height * (float) width);
            height = maxHeight;
        } else {
            // Example: a 2000x1000 image on the same page scales to width, giving 600x300; the int
            // cast truncates any fraction.
            height = (int) ((float) maxWidth / (float) width * (float) height);
            width = maxWidth;
        }
        return new int[]{width, height};
    }


    @Override
    public void write(PdfExporter.PageSize pageSize, ArrayList<String> bitmapList, String outputPath, int quality, boolean sharpen) throws PdfExporter.ExportException {

        PDRectangle _pageSize = toPdfRectangle(pageSize);
        PDDocument document = new PDDocument();
        float pageWidth = _pageSize.getWidth();
        float pageHeight = _pageSize.getHeight();
        try {
            for (String imagePath : bitmapList) {
                try {
                    // The page is added before the image is read, so a file that fails later still
                    // leaves its page in the document, without an image.
                    PDPage pdPage = new PDPage(_pageSize);
                    document.addPage(pdPage);
                    PDPageContentStream contentStream = new PDPageContentStream(document, pdPage);
                    int[] size = computeFittedSize(imagePath, (int) pageWidth, (int) pageHeight);
                    // PDF coordinates start at the lower-left corner; the 600x300 example lands at
                    // x=0, y=250, centred vertically.
                    float offsetX = (pageWidth - size[0]) / 2.0f;
                    float offsetY = (pageHeight - size[1]) / 2.0f;
                    FileInputStream imageStream = new FileInputStream(new File(imagePath));
                    // The file's bytes are read as JPEG data; the fitted size only sets the drawn
                    // dimensions.
                    PDImageXObject ximage = JPEGFactory.createFromStream(document, imageStream);
                    imageStream.close();
                    contentStream.drawImage(ximage, offsetX, offsetY, size[0], size[1]);
                    contentStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The document is closed whether or not save succeeds.
            try {
                document.save(outputPath);
            } finally {
                document.close();
            }
        } catch (IOException e2) {
            throw new PdfExporter.ExportException(e2.getMessage(), e2.getCause());
        }
    }
}
