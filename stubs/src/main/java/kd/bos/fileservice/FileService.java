// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.fileservice;

public interface FileService {
    void upload(FileItem item);
}
