/*
 * Stand-in for Google Play services' vision TextRecognizer (Play services is a host program on
 * the phone and can't be had here): the frame's bitmap is written to a PNG and read by the
 * `tesseract` command (Debian package tesseract-ocr); each text block it finds becomes a
 * TextBlock with its lines and bounds.
 */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike the Play services recognizer, which reads text with its own on-device model, this one
 * writes the bitmap to a temporary PNG in the cache folder and runs the external tesseract program
 * on it. A failure of that program is logged, not thrown.
 */
public class TextRecognizer extends Detector<TextBlock> {
    private final File cacheDir;

    private TextRecognizer(Context context) {
        cacheDir = context.getCacheDir();
    }

    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        if (bitmap == null) {
            return blocks;
        }
        File image = null;
        try {
            image = File.createTempFile("ocr", ".png", cacheDir);
            try (FileOutputStream out = new FileOutputStream(image)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process process = new ProcessBuilder("tesseract", image.getPath(), "stdout", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // tsv columns: level page block paragraph line word left top width height conf text
            Map<Integer, StringBuilder> texts = new LinkedHashMap<>();
            Map<Integer, Rect> bounds = new LinkedHashMap<>();
            Map<Integer, String> lastLine = new LinkedHashMap<>();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String row;
                while ((row = reader.readLine()) != null) {
                    String[] cols = row.split("\t", -1);
                    if (cols.length < 12 || !"5".equals(cols[0]) || cols[11].trim().isEmpty()) {
                        continue;
                    }
                    int block = Integer.parseInt(cols[2]);
                    String line = cols[3] + "." + cols[4];
                    int left = Integer.parseInt(cols[6]);
                    int top = Integer.parseInt(cols[7]);
                    Rect word = new Rect(left, top, left + Integer.parseInt(cols[8]),
                            top + Integer.parseInt(cols[9]));
                    StringBuilder text = texts.get(block);
                    if (text == null) {
                        texts.put(block, text = new StringBuilder());
                        bounds.put(block, word);
                    } else {
                        text.append(line.equals(lastLine.get(block)) ? " " : "\n");
                        bounds.get(block).union(word);
                    }
                    text.append(cols[11].trim());
                    lastLine.put(block, line);
                }
            }
            process.waitFor();
            for (Map.Entry<Integer, StringBuilder> entry : texts.entrySet()) {
                blocks.append(blocks.size(),
                        new TextBlock(entry.getValue().toString(), bounds.get(entry.getKey())));
            }
        } catch (Exception e) {
            Log.w("TextRecognizer", "tesseract failed", e);
        } finally {
            if (image != null) {
                image.delete();
            }
        }
        return blocks;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public TextRecognizer build() {
            return new TextRecognizer(context);
        }
    }
}
