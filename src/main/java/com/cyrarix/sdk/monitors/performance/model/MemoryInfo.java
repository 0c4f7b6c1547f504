package com.cyrarix.sdk.monitors.performance.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * System memory figures, all in bytes.
 */
public final class MemoryInfo {
    @JsonProperty("totalMemory")
    public final long totalMemory;
    @JsonProperty("usedMemory")
    public final long usedMemory;
    @JsonProperty("availableMemory")
    public final long availableMemory;
    @JsonProperty("freeMemory")
    public final long freeMemory;
    @JsonProperty("cached")
    public final long cached;
    @JsonProperty("threshold")
    public final long threshold;

    /**
     * All zeros, for when memory can't be read.
     */
    public MemoryInfo() {
        // A zero totalMemory marks a failed read, so any ratio taken over it must guard against
        // dividing by zero.
        this(0, 0, 0, 0, 0, 0);
    }

    /**
     * Stored unchecked: usedMemory is not derived from total minus available here, so callers keep
     * the figures consistent.
     */
    public MemoryInfo(long totalMemory, long usedMemory, long availableMemory,
                      long freeMemory, long cached, long threshold) {
        this.totalMemory = totalMemory;
        this.usedMemory = usedMemory;
        this.availableMemory = availableMemory;
        this.freeMemory = freeMemory;
        this.cached = cached;
        this.threshold = threshold;
    }
}
