/*
 * Builds a PDF with the lowagie Document API, one page per image path. Each image file is first
 * re-encoded in place as an sRGB JPEG on API 26 and up. It is then loaded, scaled to fit the
 * chosen page size and centred on its own page. A failure on a single image is printed and that
 * image is skipped. Failing to open the output file, or a document-level error, ends the export
 * with an ExportException.
 */
package app.pdf.export;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.os.Build;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class NativePdfWriter implements DocumentWriter {

    /**
     * Maps each exporter page size to the library's predefined rectangle; null is returned only
     * for a value not listed here.
     */
    private Rectangle toPageSize(PdfExporter.PageSize ps) {
        switch (ps) {
            case A4:
                return PageSize.A4;
            case A3:
                return PageSize.A3;
            case LETTER:
                return PageSize.LETTER;
            case LEGAL:
                return PageSize.LEGAL;
            case A5:
                return PageSize.A5;
            default:
                return null;
        }
    }


    // Re-encodes the image as an sRGB JPEG in place
    private void compressImage(String path) {
        // inPreferredColorSpace needs API 26, so older devices skip re-encoding and use the file
        // as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            File imgFile = new File(path);
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
            try{
                FileInputStream fis = new FileInputStream(imgFile);
                Bitmap bitmap = BitmapFactory.decodeStream(fis, null,ops);
                fis.close();
                if (bitmap != null) {
                    FileOutputStream outStream = new FileOutputStream(imgFile);
                    // Quality 100 overwrites the original file; a file that fails to decode is
                    // left untouched.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.close();
                    bitmap.recycle();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void write(PdfExporter.PageSize pageSize, ArrayList<String> bitmapList, String outputPath, int quality, boolean sharpen) throws PdfExporter.ExportException {
        Document document;
        try {
            Rectangle p = toPageSize(pageSize);
            if (p == null) {
                document = new Document(PageSize.A4, 0.0F, 0.0F, 0.0F, 0.0F);
            } else {
                document = new Document(p, 0.0F, 0.0F, 0.0F, 0.0F);
            }
            // All margins are zero, so the usable area equals the full page size.
            float width = document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin();
            float height = (document.getPageSize().getHeight() - document.topMargin()) - document.bottomMargin();
            PdfWriter.getInstance(document, new FileOutputStream(outputPath));
            document.open();
            for (String path : bitmapList) {
                try {
                    // Each image is handled in its own try, so one unreadable file drops only its
                    // own page.
                    compressImage(path);
                    Image image = Image.getInstance(path);
                    if (p == null) {
                        // Without a page size each page takes the size of its image
                        document.setPageSize(new Rectangle(image.getWidth(), image.getHeight()));
                        image.setAbsolutePosition(document.leftMargin(), document.topMargin());
                    } else {
                        image.scaleToFit(width, height);
                        // Positions are measured from the lower-left corner. Example on a 600x800
                        // page: a 1000x2000 image scales by min(0.6, 0.4) to 400x800 and is placed
                        // at x=100, y=0, centred horizontally.
                        image.setAbsolutePosition((width - image.getScaledWidth()) / 2.0F, (height - image.getScaledHeight()) / 2.0F);
                    }
                    document.newPage();
                    document.add(image);
                } catch (IOException | DocumentException e) {
                    e.printStackTrace();
                }
            }
            document.close();
        } catch (FileNotFoundException | DocumentException e2) {
            // Only opening the output file or a document-level error reaches here, and it is
            // rethrown as ExportException.
            throw new PdfExporter.ExportException(e2.getMessage(), e2.getCause());
        }
    }
}
