/*
 * Checked exception for a search that cannot start, such as an address that doesn't resolve.
 */
package com.zebra.sdk.printer.discovery;

public class DiscoveryException extends Exception {

    public DiscoveryException(String message) {
        super(message);
    }
}
