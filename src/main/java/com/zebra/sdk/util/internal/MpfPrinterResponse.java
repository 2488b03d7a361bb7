package com.zebra.sdk.util.internal;

/**
 * One file of the printer's reply to a file upload, {"filename":"E:LOGO.GRF","size":12,"crc32":34}.
 */
public class MpfPrinterResponse {

    private String filename;
    private long size;
    private long crc32;

    public String getFilename() {
        return filename;
    }

    public long getSize() {
        return size;
    }

    public long getCrc32() {
        return crc32;
    }
}
