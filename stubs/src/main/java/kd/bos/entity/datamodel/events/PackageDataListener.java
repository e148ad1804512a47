// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.datamodel.events;

public interface PackageDataListener {
    void packageData(kd.bos.entity.datamodel.events.PackageDataEvent e);
}
