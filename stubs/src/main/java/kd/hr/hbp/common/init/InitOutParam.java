// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.common.init;

import java.util.LinkedHashMap;
import java.util.Map;

/** The init framework's output: an error message or a success (with the saved pk) per imported record id. */
public class InitOutParam {
    private final Map<Long, String> errorMsgs = new LinkedHashMap<>();
    private final Map<Long, String> successPks = new LinkedHashMap<>();

    public void addErrorMsg(Long id, String msg) { errorMsgs.put(id, msg); }

    public void addSuccessMsg(Long id, String number, String msg) { successPks.put(id, number); }

    public Map<Long, String> getErrorMsgs() { return errorMsgs; }

    public Map<Long, String> getSuccessPks() { return successPks; }
}
