package app.pdf.export;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.os.Build;

import c.j.a.G;
import c.j.a.J;
import c.j.a.c._a;
import c.j.a.j;
import c.j.a.k;
import c.j.a.l;
import c.j.a.t;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class NativePdfWriter implements DocumentWriter {

    /**
     * Returns null for any other size, which write treats as one page per image at the image's own
     * size.
     */
    private J toPageSize(PdfExporter.PageSize ps) {
        switch (ps) {
            case A4:
                return G.k;
            case A3:
                return G.j;
            case LETTER:
                return G.a;
            case LEGAL:
                return G.c;
            case A5:
                return G.l;
            default:
                return null;
        }
    }


    // Re-encodes the image as an sRGB JPEG in place
    private void compressImage(String path) {
        // Below Android O nothing is changed and the file is used as it is.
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
                    // Quality 100 keeps loss low on the rewrite, but it still overwrites the
                    // source file.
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
        j document;
        try {
            J p = toPageSize(pageSize);
            if (p == null) {
                // All margins are zero, so the usable area is the whole page.
                document = new j(G.k, 0.0F, 0.0F, 0.0F, 0.0F);
            } else {
                document = new j(p, 0.0F, 0.0F, 0.0F, 0.0F);
            }
            // Usable area is page size less the margins, computed once and shared by every page.
            float width = document.h().w() - document.m() - document.n();
            float height = (document.h().r() - document.p()) - document.f();
            // The writer must be attached before the document is opened.
            _a.a(document, new FileOutputStream(outputPath));
            document.a();
            for (String path : bitmapList) {
                try {
                    compressImage(path);
                    t image = t.b(path);
                    if (p == null) {
                        // Without a page size each page takes the size of its image
                        document.a(new J((float) image.w(), (float) image.r()));
                        image.e(document.m(), document.p());
                    } else {
                        image.d(width, height);
                        // Centres the scaled image in the usable area.
                        image.e((width - image.R()) / 2.0F, (height - image.Q()) / 2.0F);
                    }
                    // A new page is started before each image is added.
                    document.b();
                    document.a((l) image);
                } catch (IOException | k e) {
                    e.printStackTrace();
                }
            }
            document.close();
        } catch (FileNotFoundException | k e2) {
            throw new PdfExporter.ExportException(e2.getMessage(), e2.getCause());
        }
    }
}
