/*
 * Holds the refresh interval in milliseconds and the accuracy used as minimum update distance; the
 * builder returns the defaults, 1000 ms and 0.
 */
package location.mock;

public class MockConfig {
  private long interval = 1000;
  private float accuracy;

  private MockConfig() {}

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private MockConfig config;

    private Builder() {
      this.config = new MockConfig();
    }

    public MockConfig build() {
      return config;
    }
  }

  public float getAccuracy() {
    return accuracy;
  }

  public long getInterval() {
    return interval;
  }
}
