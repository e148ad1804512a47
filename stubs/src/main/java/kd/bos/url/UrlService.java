// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.url;

/** The domain URL: the setting {@code cadm.domain.url}, by default this machine. */
public class UrlService {
    public static String getDomainContextUrl() {
        return System.getProperty("cadm.domain.url", "http://localhost:8080/ierp");
    }
}
