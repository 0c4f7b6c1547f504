package com.cyrarix.sdk.monitors.performance.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Read and write rates of one disk device, in bytes per second.
 */
public final class DiskIOData {
    @JsonProperty("readBytes")
    public final long readBytes;
    @JsonProperty("writeBytes")
    public final long writeBytes;

    /**
     * Rates, not totals: a readBytes of 4096 means 4 KiB read each second.
     */
    public DiskIOData(long readBytes, long writeBytes) {
        this.readBytes = readBytes;
        this.writeBytes = writeBytes;
    }
}
