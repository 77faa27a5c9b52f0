/*
 * Imports scan projects kept under the app's files directory into the ScanStorage tree.
 * importProjects walks each project folder, creates one document node per folder and one page node
 * per image file, copies any matching original image, and applies settings that readConfig parses
 * from a per-image JSON file. An IOException in one folder marks the import as failed, but the
 * remaining folders are still processed. Finally the root's children are reloaded so the in-memory
 * tree matches the new directories.
 */
package com.jalvanor.scannerpro.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.io.FilenameUtils;

public class ProjectImporter {

    /**
     * Reads the whole file into one string, joining lines with no separator, and parses it as
     * JSON. Every key read below must be present as an integer, and each cropPoints entry needs x
     * and y. Otherwise the JSONException is printed and null is returned, which discards the
     * partly filled config. Read failures propagate as IOException.
     */
    private static FileConfig readConfig(File f) throws IOException {
        FileInputStream fis = new FileInputStream(f);

        InputStreamReader isr = new InputStreamReader(fis);

        BufferedReader bufferedReader = new BufferedReader(isr);

        StringBuilder sb = new StringBuilder();

        String line;

        while ((line = bufferedReader.readLine()) != null) {

            sb.append(line);

        }

        bufferedReader.close();
        isr.close();
        fis.close();

        FileConfig config = new FileConfig();

        try {

            JSONObject jsonObject = new JSONObject(sb.toString());

            // The page number is taken from pageNum, so saving this config stores that number
            // rather than the one addChild assigned.
            config.nPage = jsonObject.getInt("pageNum");
            config.rotate = jsonObject.getInt("rotate");

            config.flip = jsonObject.getInt("flip");
            config.filterMode = jsonObject.getInt("filterMode");
            config.brightness = jsonObject.getInt("brightness");
            config.contrast = jsonObject.getInt("contrast");
            config.saturation = jsonObject.getInt("saturation");

            JSONArray jsonArray = jsonObject.getJSONArray("cropPoints");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = jsonArray.getJSONObject(i);

                FileConfig.Vec2D point = new FileConfig.Vec2D();

                point.x = object.getInt("x");
                point.y = object.getInt("y");

                config.cropPoints.add(point);

            }

            return config;

        } catch (JSONException e) {

            e.printStackTrace();

        }

        return null;

    }

    /**
     * One-time migration: every subdirectory of files/EasyScanner becomes a document under root
     * and its files become pages. The source tree is deleted afterwards only when no folder
     * failed, so pages that were not imported are kept.
     */
    public static void importProjects(Context context) {

        // Import projects stored in the app's files directory
        String prjPath = context.getFilesDir() + File.separator + "EasyScanner";
        File prjFiles = new File(prjPath);

        if (!prjFiles.exists()) {
            return;
        }

        ScanStorage storage = ScanStorage.getInstance();

        ScanNode root = storage.getRoot();

        File[] prj = prjFiles.listFiles();

        boolean imported = true;

        if (prj != null) {

            for (File folder : prj) {

                // Plain files at the top level are ignored; only directories become documents.
                if (folder.isDirectory()) {

                    try {

                        // Type 2 creates a DOC_ directory under root with a default name, which is
                        // replaced by the folder name on the next line.
                        ScanNode parent = root.addChild(2, null, null, null);

                        parent.setName(folder.getName());

                        // Read files in the folder
                        File[] files = folder.listFiles();

                        if (files != null) {
                            for (File file : files) {

                                // The .config subfolder is a directory, so it is skipped here and
                                // read only through the paths built below.
                                if (file.isFile()) {

                                    // Copy file
                                    ScanNode child = parent.addChild(3, null, null, null);
                                    // addChild got no bitmap, so it saved no image, and the image
                                    // is copied into the child's file here. Pages are numbered in
                                    // the order listFiles returns, which is not guaranteed to be
                                    // sorted.
                                    DocItem.copyFile(file, child.getFile());

                                    // Look for the original version of the file
                                    File original = new File(folder.getPath() + File.separator +
                                            ".config" + File.separator + "original_" + file.getName());

                                    if (original.exists()) {
                                        DocItem.copyFile(original, child.getOriginalFile());
                                    }

                                    // Look for the .json file
                                    File json = new File(folder.getPath() + File.separator +
                                            ".config" + File.separator + "config_" + FilenameUtils.getBaseName(file.getName()) + ".json");

                                    // Without a JSON file the page keeps the empty name of the new
                                    // FileConfig it was created with.
                                    if (json.exists()) {

                                        // Read FileConfig from the file and override it
                                        FileConfig config = readConfig(json);

                                        if (config != null) {

                                            config.name = FilenameUtils.getBaseName(file.getName());

                                            // Save the config
                                            child.saveConfig(config);

                                        } else {

                                            child.setName(FilenameUtils.getBaseName(file.getName()));

                                        }

                                    }

                                }

                            }
                        }

                    } catch (IOException e) {
                        // A failure abandons the rest of this folder's files; the document and any
                        // pages already created stay under root.
                        imported = false;
                        e.printStackTrace();
                    }

                }

            }

        }

        // Delete the Projects folder
        if (imported)
            DocItem.deleteRecursively(prjFiles);

        // Reload the root
        root.loadChildren();

    }

}
