package com.zebra.sdk.util.internal;

/**
 * A printer file name in parts: "E:LOGO.GRF" is drive "E", file name "LOGO" and extension ".GRF".
 */
public class PrinterFilePath {

    private final String drive;
    private final String fileName;
    private final String extension;

    public PrinterFilePath(String drive, String fileName, String extension) {
        this.drive = drive;
        this.fileName = fileName;
        this.extension = extension;
    }

    public String getDrive() {
        return drive;
    }

    public String getFileName() {
        return fileName;
    }

    public String getExtension() {
        return extension;
    }
}
