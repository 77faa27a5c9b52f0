/*
 * Contract for turning an ordered list of image file paths into one PDF at the output path.
 */
package app.pdf.export;

import java.util.ArrayList;

public interface DocumentWriter {
    void write(PdfExporter.PageSize pageSize, ArrayList<String> bitmapList, String outputPath, int quality, boolean sharpen) throws PdfExporter.ExportException;
}
