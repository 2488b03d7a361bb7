package com.zebra.sdk.printer.discovery;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts printer device files, lp0, lp1 and so on.
 */
public class ZebraPrinterFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.getName().startsWith("lp");
    }
}
