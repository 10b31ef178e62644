package com.brileno.royalpos.print.sunmi;

import java.io.File;

/**
 * Removes the files the main screen sent to the customer display.
 */
public class FileUtils {

    /** Deletes a file or a directory with everything in it; true when nothing is left. */
    public static boolean deleteDir(String path) {
        if (path == null) {
            return false;
        }
        return deleteDir(new File(path));
    }

    private static boolean deleteDir(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
        }
        return !file.exists() || file.delete();
    }
}
