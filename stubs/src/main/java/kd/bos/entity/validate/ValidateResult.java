// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * The errors one validator reported.
 */
public class ValidateResult {
    private final List<OperateErrorInfo> errorInfos = new ArrayList<>();

    public List<OperateErrorInfo> getAllErrorInfo() {
        return errorInfos;
    }
}
