/*
 * Builds the body-size filter that HttpPlugin uses to pick which bodies go to cache. The static
 * flag chooses the threshold and is read only when a filter is created.
 */
package app.http;

public class BodyLimits {
    private static boolean largeLimit = false;

    static HttpPlugin.BodyFilter createFilter() {
        final int limit = largeLimit ? 640 * 1024 : 200 * 1024;
        return new HttpPlugin.BodyFilter() {
            @Override public boolean accept(byte[] body) {
                return body != null && body.length >= limit;
            }
        };
    }

    public static void setLargeLimit(boolean largeLimit) {
        BodyLimits.largeLimit = largeLimit;
    }
}
