package com.motorola.cn.appcable;

/**
 * Where the cable backup goes: {@code filePath} is the iPhone's backup folder
 * ({@code <cache>/<UDID>}), {@code baseExtractDirectory} the tree the backup is extracted into
 * ({@code <cache>/DATA/<Domain>/<relativePath>}), which the restores read.
 */
public class CableConstant {
    public static String baseExtractDirectory;
    private static String filePath;

    public static String getBaseExtractDirectory() {
        return baseExtractDirectory;
    }

    /** Takes the folder the backup is saved in; the extracted tree is its DATA folder. */
    public static void setBaseExtractDirectory(String savePath) {
        baseExtractDirectory = savePath + "/DATA";
    }

    public static String getFilePath() {
        return filePath;
    }

    public static void setFilePath(String path) {
        filePath = path;
    }
}
