// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> attachmentData = new ArrayList<>();

    public void bindData(List<Map<String, Object>> data) {
        attachmentData.clear();
        if (data != null) {
            attachmentData.addAll(data);
        }
    }
    public List<Map<String, Object>> getAttachmentData() { return new ArrayList<>(attachmentData); }
    public void remove(Map<String, Object> attachment) { attachmentData.remove(attachment); }
}
