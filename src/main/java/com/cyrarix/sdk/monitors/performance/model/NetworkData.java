package com.cyrarix.sdk.monitors.performance.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This app's upload and download rates in bytes per second, and its byte totals.
 */
public final class NetworkData {
    @JsonProperty("txBytesPerSecond")
    public final long txBytesPerSecond;
    @JsonProperty("rxBytesPerSecond")
    public final long rxBytesPerSecond;
    @JsonProperty("txBytes")
    public final long txBytes;
    @JsonProperty("rxBytes")
    public final long rxBytes;

    /**
     * All zeros, for when traffic can't be read.
     */
    public NetworkData() {
        // Zeros here mean no reading, not an idle connection.
        this(0, 0, 0, 0);
    }

    /**
     * Upload comes before download in both pairs, tx then rx; swapping arguments silently swaps
     * the directions.
     */
    public NetworkData(long txBytesPerSecond, long rxBytesPerSecond, long txBytes, long rxBytes) {
        this.txBytesPerSecond = txBytesPerSecond;
        this.rxBytesPerSecond = rxBytesPerSecond;
        this.txBytes = txBytes;
        this.rxBytes = rxBytes;
    }
}
