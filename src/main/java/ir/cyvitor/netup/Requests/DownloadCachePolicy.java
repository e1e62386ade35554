/*
 * Holds whether a download should be cached and for how long in milliseconds, defaulting to
 * caching for two days.
 */
package ir.cyvitor.netup.Requests;

public class DownloadCachePolicy {

    public static final long OneHour = 60 * 60 * 1000L;
    public static final long OneDay = 24 * 60 * 60 * 1000L;

    public boolean shouldCache;
    public long maxAge;

    public DownloadCachePolicy() {
        shouldCache = true;
        maxAge = 2 * OneDay;
    }
}
