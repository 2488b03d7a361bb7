/*
 * Immutable value that holds one stored file's drive, name, extension, size and CRC-32, each
 * returned just as it was given to the constructor, with no checks or parsing.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.printer.PrinterObjectProperties;

public class PrinterFilePropertiesZpl implements PrinterObjectProperties {

    private final String drive;
    private final String fileName;
    private final String extension;
    private final long fileSize;
    private final long crc32;

    public PrinterFilePropertiesZpl(String drive, String fileName, String extension, long fileSize, long crc32) {
        this.drive = drive;
        this.fileName = fileName;
        this.extension = extension;
        this.fileSize = fileSize;
        // The checksum is held in a long, so an unsigned 32-bit CRC value fits without turning
        // negative.
        this.crc32 = crc32;
    }

    @Override
    public String getDrive() {
        return drive;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getExtension() {
        return extension;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public long getCRC32() {
        return crc32;
    }
}
