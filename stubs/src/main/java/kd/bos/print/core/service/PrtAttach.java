// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.print.core.service;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class PrtAttach {
    public List<kd.bos.print.core.service.PrtAttach.AttachDetail> getAttachDetail() { return null; }
    public String getTaskId() { return null; }
    
    public static class AttachDetail {
        public String getFilePath() { return null; }
        public String getAttachId() { return null; }
    }
}
