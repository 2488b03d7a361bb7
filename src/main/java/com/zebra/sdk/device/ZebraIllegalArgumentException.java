/*
 * Checked exception for a bad argument, such as a null or empty printer file name.
 */
package com.zebra.sdk.device;

public class ZebraIllegalArgumentException extends Exception {

    public ZebraIllegalArgumentException(String message) {
        super(message);
    }
}
