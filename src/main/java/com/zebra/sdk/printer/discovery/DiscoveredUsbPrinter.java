package com.zebra.sdk.printer.discovery;

import java.util.Map;

/**
 * A USB printer, whose address is its device path.
 */
public class DiscoveredUsbPrinter extends DiscoveredPrinter {

    public DiscoveredUsbPrinter(String devicePath) {
        super(devicePath, Map.of());
    }
}
