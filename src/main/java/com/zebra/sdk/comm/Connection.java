package com.zebra.sdk.comm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A connection to a printer. The subclasses open it, setting the stream that it writes to and
 * closes; those that can read override read, and share the read loop of
 * sendAndWaitForValidResponse.
 */
public abstract class Connection {

    protected OutputStream output;

    public abstract void open() throws ConnectionException;

    public void close() throws ConnectionException {
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            throw new ConnectionException(e.toString());
        }
    }

    public void write(byte[] data, int offset, int length) throws ConnectionException {
        try {
            output.write(data, offset, length);
        } catch (IOException e) {
            throw new ConnectionException(e.toString());
        }
    }

    public void write(byte[] data) throws ConnectionException {
        write(data, 0, data.length);
    }

    /**
     * Reads what comes within the timeout (milliseconds) into the buffer. Returns the count, 0
     * when nothing came yet, and -1 when nothing more can come.
     */
    protected int read(byte[] buffer, int timeout) throws ConnectionException {
        return -1;
    }

    public int getMaxTimeoutForRead() {
        return 5000;
    }

    public int getTimeToWaitForMoreData() {
        return 500;
    }

    /**
     * Writes the data, then reads until the validator accepts what has come, nothing more can
     * come, or maxTimeout milliseconds have passed, and returns the bytes read.
     */
    public byte[] sendAndWaitForValidResponse(byte[] data, int maxTimeout, int timeToWaitForMoreData,
            ResponseValidator validator) throws ConnectionException {
        write(data);
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        long end = System.currentTimeMillis() + maxTimeout;
        int count;
        while (System.currentTimeMillis() < end && (count = read(buffer, timeToWaitForMoreData)) >= 0) {
            response.write(buffer, 0, count);
            if (count > 0 && validator.isResponseComplete(response.toByteArray())) {
                break;
            }
        }
        return response.toByteArray();
    }
}
