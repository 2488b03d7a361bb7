/*
 * Collects the written bytes in memory and submits them through the Java Print Service to one
 * installed printer chosen by name. The constructor finds the service and points the inherited
 * output at the buffer, open empties the buffer, and the base write appends to it. Close then
 * sends the whole buffer as one job, so it has to come after the writes. Read keeps the base
 * behaviour of returning -1, so no reply can be read.
 */
package com.zebra.sdk.comm;

import java.io.ByteArrayOutputStream;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.JobSheets;

/**
 * A printer installed behind a driver. The bytes written are printed as one raw job when the
 * connection closes.
 */
public class DriverPrinterConnection extends Connection {

    private final PrintService service;
    private final ByteArrayOutputStream job = new ByteArrayOutputStream();

    public DriverPrinterConnection(String printerName) throws ConnectionException {
        output = job;
        // Names must match exactly, case included; the first match wins, and with no match the
        // constructor throws.
        for (PrintService candidate : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (candidate.getName().equals(printerName)) {
                service = candidate;
                return;
            }
        }
        throw new ConnectionException("No printer named " + printerName);
    }

    @Override
    public void open() {
        job.reset();
    }

    @Override
    public void close() throws ConnectionException {
        HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
        // JobSheets.NONE asks for no banner page around the job.
        attributes.add(JobSheets.NONE);
        try {
            // The AUTOSENSE flavor leaves the service to recognise the format of the raw bytes.
            service.createPrintJob().print(new SimpleDoc(job.toByteArray(), DocFlavor.BYTE_ARRAY.AUTOSENSE, null), attributes);
        } catch (PrintException e) {
            throw new ConnectionException(e.toString());
        }
    }
}
