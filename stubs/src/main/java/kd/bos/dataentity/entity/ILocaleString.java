// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();
}
