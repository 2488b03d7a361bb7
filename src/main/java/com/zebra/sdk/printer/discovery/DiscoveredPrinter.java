/*
 * A printer found by a search: its address, which toString returns, and the KEY=VALUE data from
 * its reply, returned as the same map it was built with.
 */
package com.zebra.sdk.printer.discovery;

import java.util.Map;

public class DiscoveredPrinter {

    private final String address;
    private final Map<String, String> discoveryData;

    public DiscoveredPrinter(String address, Map<String, String> discoveryData) {
        this.address = address;
        this.discoveryData = discoveryData;
    }

    public Map<String, String> getDiscoveryDataMap() {
        return discoveryData;
    }

    @Override
    public String toString() {
        return address;
    }
}
