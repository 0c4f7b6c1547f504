package com.cyrarix.sdk.monitors.performance.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One CPU reading: usage per core and of this app, in percent; the array is stored as given.
 */
public final class CPUData {
    @JsonProperty("coreCount")
    public final int coreCount;
    @JsonProperty("cpuUsages")
    public final float[] cpuUsages;
    @JsonProperty("appCpuUsage")
    public final float appCpuUsage;
    @JsonProperty("totalCpuUsage")
    public final float totalCpuUsage;

    /**
     * No cores and zero usage, for when CPU can't be read.
     */
    public CPUData() {
        // A fresh empty array rather than null, so readers can loop over cpuUsages without a null
        // check.
        this(0, new float[0], 0f, 0f);
    }

    /**
     * coreCount is not checked against cpuUsages.length; callers must keep the two in step.
     */
    public CPUData(int coreCount, float[] cpuUsages, float appCpuUsage, float totalCpuUsage) {
        this.coreCount = coreCount;
        this.cpuUsages = cpuUsages;
        this.appCpuUsage = appCpuUsage;
        this.totalCpuUsage = totalCpuUsage;
    }
}
