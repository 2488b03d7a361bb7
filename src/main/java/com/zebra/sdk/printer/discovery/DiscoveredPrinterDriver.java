package com.zebra.sdk.printer.discovery;

import java.util.Map;

/**
 * A printer installed behind a driver, known by its queue name.
 */
public class DiscoveredPrinterDriver extends DiscoveredPrinter {

    public final String printerName;

    public DiscoveredPrinterDriver(String printerName) {
        super(printerName, Map.of());
        this.printerName = printerName;
    }
}
