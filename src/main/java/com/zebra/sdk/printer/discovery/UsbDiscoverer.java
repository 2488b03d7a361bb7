package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.ConnectionException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class UsbDiscoverer {

    /**
     * The installed printers whose name contains "zebra" or "zdesigner", case ignored.
     */
    public static List<DiscoveredPrinterDriver> getZebraDriverPrinters() throws ConnectionException {
        List<DiscoveredPrinterDriver> printers = new ArrayList<>();
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            String name = service.getName().toLowerCase();
            if (name.contains("zebra") || name.contains("zdesigner")) {
                printers.add(new DiscoveredPrinterDriver(service.getName()));
            }
        }
        return printers;
    }

    /**
     * The device files that the filter accepts in /dev/usb, or in the folder named by the system
     * property zebra.usb.dir.
     */
    public static List<DiscoveredUsbPrinter> getZebraUsbPrinters(ZebraPrinterFilter filter) throws ConnectionException {
        File folder = new File(System.getProperty("zebra.usb.dir", "/dev/usb"));
        File[] files = folder.listFiles(filter);
        if (files == null) {
            throw new ConnectionException("Cannot list " + folder);
        }
        List<DiscoveredUsbPrinter> printers = new ArrayList<>();
        for (File file : files) {
            printers.add(new DiscoveredUsbPrinter(file.getPath()));
        }
        return printers;
    }
}
