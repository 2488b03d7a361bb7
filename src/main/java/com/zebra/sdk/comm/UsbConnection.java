package com.zebra.sdk.comm;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A USB printer reached through its device file, /dev/usb/lp0 for instance.
 */
public class UsbConnection extends Connection {

    private final String devicePath;

    public UsbConnection(String devicePath) {
        this.devicePath = devicePath;
    }

    @Override
    public void open() throws ConnectionException {
        try {
            output = new FileOutputStream(devicePath);
        } catch (IOException e) {
            throw new ConnectionException(e.toString());
        }
    }
}
