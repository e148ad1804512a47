// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.print.api;

import java.util.List;

import kd.bos.print.api.metedata.PrintMetadata;

public class PrintTask {
    private String tplId;
    private List<Object> pkIds;
    private String formId;
    private PrintMetadata metadata;

    public PrintTask() { }
    public void setTplId(String id) { this.tplId = id; }
    public String getTplId() { return tplId; }
    public void setPkIds(List<Object> pkIds) { this.pkIds = pkIds; }
    public List<Object> getPkIds() { return pkIds; }
    public void setFormId(String formId) { this.formId = formId; }
    public String getFormId() { return formId; }
    /**
     * Ignored here, unlike on the platform: page id and print type.
     */
    public void setPageId(String pageId) { }
    public void setPrintType(String type) { }
    public void setMetadata(PrintMetadata metadata) { this.metadata = metadata; }
    public PrintMetadata getMetadata() { return metadata; }
}
