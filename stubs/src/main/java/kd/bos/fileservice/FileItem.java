// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.fileservice;

import java.io.InputStream;

public class FileItem {
    private final String path;
    private final InputStream inputStream;

    public FileItem(String name, String path, InputStream in) {
        this.path = path;
        this.inputStream = in;
    }

    public String getPath() { return path; }

    public InputStream getInputStream() { return inputStream; }
}
