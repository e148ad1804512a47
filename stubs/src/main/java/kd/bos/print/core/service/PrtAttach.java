// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.print.core.service;

import java.util.ArrayList;
import java.util.List;

public class PrtAttach {
    private final String taskId;
    private final List<AttachDetail> attachDetail = new ArrayList<>();

    public PrtAttach(String taskId) { this.taskId = taskId; }

    public List<AttachDetail> getAttachDetail() { return attachDetail; }

    public String getTaskId() { return taskId; }

    public static class AttachDetail {
        private final String attachId;
        private final String filePath;

        public AttachDetail(String attachId, String filePath) {
            this.attachId = attachId;
            this.filePath = filePath;
        }

        public String getFilePath() { return filePath; }

        public String getAttachId() { return attachId; }
    }
}
