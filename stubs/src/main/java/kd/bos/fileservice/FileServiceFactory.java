// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The attachment file store: files by path, held in memory. */
public class FileServiceFactory {
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private static final FileService ATTACHMENT_FILE_SERVICE = item -> FILES.put(item.getPath(), readAll(item.getInputStream()));

    public static FileService getAttachmentFileService() {
        return ATTACHMENT_FILE_SERVICE;
    }

    /** The bytes stored under a path, or null. */
    public static byte[] getFile(String path) {
        return FILES.get(path);
    }

    public static InputStream getInputStream(String path) {
        byte[] bytes = FILES.get(path);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    public static void putFile(String path, byte[] bytes) {
        FILES.put(path, bytes);
    }

    private static byte[] readAll(InputStream in) {
        try (InputStream input = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
