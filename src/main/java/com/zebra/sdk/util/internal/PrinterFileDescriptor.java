package com.zebra.sdk.util.internal;

import java.io.InputStream;

/**
 * A file to store on a printer: the stream it is read from and its name there, "E:LOGO.GRF" for
 * instance.
 */
public class PrinterFileDescriptor {

    private final InputStream sourceStream;
    private final String name;

    public PrinterFileDescriptor(InputStream sourceStream, String name) {
        this.sourceStream = sourceStream;
        this.name = name;
    }

    public InputStream getSourceStream() {
        return sourceStream;
    }

    public String getName() {
        return name;
    }
}
