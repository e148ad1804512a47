// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, InContainer;
}
