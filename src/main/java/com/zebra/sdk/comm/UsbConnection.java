package com.zebra.sdk.comm;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A USB printer reached through its device file, /dev/usb/lp0 for instance.
 */
public class UsbConnection extends Connection {

    private final String devicePath;
    private FileOutputStream device;

    public UsbConnection(String devicePath) {
        this.devicePath = devicePath;
    }

    @Override
    public void open() throws ConnectionException {
        try {
            device = new FileOutputStream(devicePath);
        } catch (IOException e) {
            throw new ConnectionException(e.toString());
        }
    }

    @Override
    public void close() throws ConnectionException {
        try {
            if (device != null) {
                device.close();
            }
        } catch (IOException e) {
            throw new ConnectionException(e.toString());
        }
    }

    @Override
    public void write(byte[] data, int offset, int length) throws ConnectionException {
        try {
            device.write(data, offset, length);
        } catch (IOException e) {
            throw new ConnectionException(e.toString());
        }
    }
}
