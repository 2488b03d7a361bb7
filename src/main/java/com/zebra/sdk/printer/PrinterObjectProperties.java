package com.zebra.sdk.printer;

/**
 * A file stored on a printer.
 */
public interface PrinterObjectProperties {

    String getDrive();

    String getFileName();

    String getExtension();

    long getFileSize();

    long getCRC32();
}
