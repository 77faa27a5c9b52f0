package com.jalvanor.scannerpro.model;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.FilenameUtils;

public class DocItem {

    /**
     * The data file. Its name also fixes the config and original file names, and its prefix
     * decides the result of getType.
     */
    protected File file;

    protected DocItem() {
    }

    /**
     * Maps a level to a JPEG quality with integer math: level 4 gives 65*5/5 = 65, the quality
     * savePage uses, and level 2 gives 195/5 = 39.
     */
    public static int toQuality(final int level) {
        return 65 * (level + 1) / 5;
    }

    /**
     * Compresses into memory only and returns the byte count, so a caller can gauge the JPEG size
     * for a quality without touching disk.
     */
    static int compressedSize(Bitmap bitmap, int quality) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        int size = os.size();
        os.close();
        return size;
    }

    /**
     * A null bitmap returns before the stream is opened, so no file is created or truncated;
     * otherwise destFile is overwritten.
     */
    protected static void saveBitmap(File destFile, Bitmap bitmap, int quality)
            throws IOException {
        if (bitmap == null)
            return;
        FileOutputStream out = new FileOutputStream(destFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        out.close();
    }

    /**
     * A null or missing source returns quietly and leaves dst untouched; otherwise dst is
     * overwritten with a byte-for-byte copy.
     */
    protected static void copyFile(File src, File dst) throws IOException {
        if ((src == null) || !src.exists())
            return;
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /* Delete a folder or file */
    public static boolean deleteRecursively(File imgFile) {

        boolean success = true;
        // Children go first because File.delete fails on a non-empty directory. The &&
        // short-circuits, so after the first failure the remaining children are skipped and the
        // directory itself is not deleted.
        if (imgFile.isDirectory()) {
            for (File file : imgFile.listFiles()) {
                success = success && deleteRecursively(file);
            }
        }
        if (success && imgFile.delete())
            return true;
        return false;
    }

    private String getBaseName() {
        return FilenameUtils.getBaseName(file.getName());
    }

    private String getConfigPath() {
        // The config name comes from the item's base name, so renaming the data file orphans its
        // config.
        return file.getParent() + File.separator + "config_"
                + getBaseName() + ".json";
    }

    /**
     * Keeps the extension: PAGE_1.jpg has its original at original_PAGE_1.jpg, while its config is
     * config_PAGE_1.json.
     */
    private String getOriginalPath() {
        return file.getParent() + File.separator
                + "original_" + file.getName();
    }

    /* Delete data file and config file */
    public void deleteFiles() throws IOException {

        // All three deletions are tried even when one fails, and a file that does not exist counts
        // as success; a single IOException reports any failure.
        File configFile = getConfigFile();
        File originalFile = getOriginalFile();

        boolean result = true;

        if (configFile.exists() && !configFile.delete())
            result = false;

        if (originalFile.exists() && !originalFile.delete())
            result = false;

        // The data file may be a directory, so it goes through deleteRecursively.
        if (file.exists() && !deleteRecursively(file))
            result = false;

        if (!result)
            throw new IOException("DELETE_ERROR");
    }

    /* Write data to file */
    public void savePage(Bitmap bitmap) throws IOException {
        // Quality 65 equals toQuality(4).
        saveBitmap(file, bitmap, 65);
    }

    /* Write config file */
    public void saveConfig(FileConfig config) throws IOException {
        // Overwrites the whole config file with the serialised object.
        File configFile = getConfigFile();
        FileWriter writer = new FileWriter(configFile);
        String configJson = new Gson().toJson(config, FileConfig.class);
        writer.write(configJson);
        writer.flush();
        writer.close();
    }

    /* Set custom name */
    public void setName(String name) throws IOException {
        // A missing or unreadable config starts from a new FileConfig, so only the name set here
        // is carried into the saved file.
        FileConfig config = loadConfig();
        if (config == null)
            config = new FileConfig();
        config.name = name;
        saveConfig(config);
    }

    /* Load config file */
    public FileConfig loadConfig() {
        File configFile = getConfigFile();
        if (!configFile.exists())
            return null;
        FileConfig config = null;
        // A read or parse failure is logged and null is returned, the same as for a missing file,
        // so callers cannot tell the two cases apart.
        try {
            FileInputStream is = new FileInputStream(configFile);
            InputStreamReader isw = new InputStreamReader(is);
            BufferedReader in = new BufferedReader(isw);
            StringBuilder buffer = new StringBuilder();
            String line;
            // Lines are joined without separators, which still parses as JSON.
            while ((line = in.readLine()) != null)
                buffer.append(line);
            in.close();
            isw.close();
            is.close();
            Gson json = new Gson();
            config = json.fromJson(buffer.toString(), FileConfig.class);
        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
        }
        return config;
    }

    /* Set page number */
    public void setNPage(int n) throws IOException {
        FileConfig config = loadConfig();
        if (config == null)
            config = new FileConfig();
        config.nPage = n;
        saveConfig(config);
    }

    /* Save original file */
    public void saveOriginal(Bitmap bitmap) throws IOException {
        saveBitmap(getOriginalFile(), bitmap, 100);
    }

    File getConfigFile() {
        return new File(getConfigPath());
    }

    /* Get page number */
    public int getNPage() {
        // Returns 0 when no config can be loaded.
        FileConfig config = loadConfig();
        if (config != null) {
            return config.nPage;
        }
        return 0;
    }

    /* Get file */
    public File getFile() {
        return file;
    }

    protected String getExtension() {
        return FilenameUtils.getExtension(file.getName());
    }

    /* Get display name */
    public String getDisplayName() {
        // When a config loads, its name field is returned as stored; the base name is used only
        // when none loads.
        FileConfig config = loadConfig();
        if (config != null)
            return config.name;
        return getBaseName();
    }

    public File getOriginalFile() {
        return new File(getOriginalPath());
    }

    public String getPath() {
        return file.getPath();
    }

    /* Get type of file from its name prefix */
    public int getType() {
        String name = file.getName();
        // indexOf == 0 tests for a prefix, checked in this order: FOLDER_2 gives 1, DOC_5 gives 2,
        // PAGE_3 gives 3, and any other name gives -1.
        if (name.indexOf("FOLDER") == 0)
            return 1;
        else if (name.indexOf("DOC") == 0)
            return 2;
        else if (name.indexOf("PAGE") == 0)
            return 3;
        else
            return -1;
    }

    public long getLastModified() {
        // Only the data file's time; writing the config or original does not change it.
        return file.lastModified();
    }
}
