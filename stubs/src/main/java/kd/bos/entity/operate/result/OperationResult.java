// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

/**
 * What an operation run gives back: whether it succeeded, the validation errors per data entity,
 * the pks of the data entities it ran on, and a message (e.g. why it was cancelled).
 */
public class OperationResult {
    private boolean success;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();
    private ValidateResultCollection validateResult = new ValidateResultCollection();
    private ValidateResult addedErrors;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** Every validation error of the run, in the order reported; each carries its pk. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        List<IOperateInfo> infos = new ArrayList<>();
        for (ValidateResult result : validateResult.getValidateErrors()) {
            infos.addAll(result.getAllErrorInfo());
        }
        return infos;
    }

    /** Adds an error that no validator reported (e.g. from a service). */
    public void addErrorInfo(OperateErrorInfo errorInfo) {
        if (addedErrors == null || !validateResult.getValidateErrors().contains(addedErrors)) {
            addedErrors = new ValidateResult();
            validateResult.getValidateErrors().add(addedErrors);
        }
        addedErrors.getAllErrorInfo().add(errorInfo);
    }

    public void setValidateResult(ValidateResultCollection validateResult) {
        this.validateResult = validateResult;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> pkIds) {
        successPkIds.clear();
        successPkIds.addAll(pkIds);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShowMessage(boolean show) {
    }
}
