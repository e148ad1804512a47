// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.print.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrintWork {
    private Map<String, Object> extParam;
    private List<PrintTask> taskList = new ArrayList<>();

    public PrintWork() { }
    /**
     * Ignored here, unlike on the platform: export type, page id, print language.
     */
    public void setExpType(String type) { }
    public void setExtParam(Map<String, Object> param) { this.extParam = param; }
    public Map<String, Object> getExtParam() { return extParam; }
    public void setTaskList(List<PrintTask> tasks) { this.taskList = tasks; }
    public List<PrintTask> getTaskList() { return taskList; }
    public void setPageId(String pageId) { }
    public void add(PrintTask task) { taskList.add(task); }
    public void setPrintLang(String lang) { }
}
