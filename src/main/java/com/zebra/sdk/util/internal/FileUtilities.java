package com.zebra.sdk.util.internal;

import com.zebra.sdk.device.ZebraIllegalArgumentException;

public class FileUtilities {

    /**
     * Splits "E:LOGO.GRF" into "E", "LOGO" and ".GRF". A name without a drive gets drive "", and
     * one without a dot gets extension "".
     */
    public static PrinterFilePath parseDriveAndExtension(String name) throws ZebraIllegalArgumentException {
        if (name == null || name.isEmpty()) {
            throw new ZebraIllegalArgumentException("No file name");
        }
        int colon = name.indexOf(':');
        String drive = colon < 0 ? "" : name.substring(0, colon);
        String file = name.substring(colon + 1);
        int dot = file.lastIndexOf('.');
        return dot < 0 ? new PrinterFilePath(drive, file, "") : new PrinterFilePath(drive, file.substring(0, dot), file.substring(dot));
    }
}
