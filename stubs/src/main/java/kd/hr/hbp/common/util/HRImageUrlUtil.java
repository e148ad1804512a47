// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.common.util;

import kd.bos.url.UrlService;

public class HRImageUrlUtil {
    /** A stored image path under this machine's domain URL; a full URL stays as it is. */
    public static String getImageFullUrl(String path) {
        if (path == null || path.trim().isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = UrlService.getDomainContextUrl();
        return base + (path.startsWith("/") ? "" : "/") + path;
    }
}
