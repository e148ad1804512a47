// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.validate;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * Shared by all validators of one operation run: the errors so far, which data entities failed,
 * and the field whose value prefixes the messages.
 */
public class ValidateContext {
    private final ValidateResultCollection validateResults = new ValidateResultCollection();
    private final Set<DynamicObject> failed = Collections.newSetFromMap(new IdentityHashMap<>());
    private String validatePrefix;

    public ValidateResultCollection getValidateResults() {
        return validateResults;
    }

    /**
     * Messages reported after this call start with the value of this field on the failing data
     * entity, then a blank.
     */
    public void setValidatePrefix(String prefix) {
        this.validatePrefix = prefix;
    }

    void addError(ValidateResult result, ExtendedDataEntity dataEntity, String message) {
        DynamicObject entity = dataEntity.getDataEntity();
        String text = message;
        if (validatePrefix != null && !validatePrefix.isEmpty()) {
            Object prefixValue = entity.get(validatePrefix);
            if (prefixValue != null && !String.valueOf(prefixValue).isEmpty()) {
                text = prefixValue + " " + message;
            }
        }
        if (!validateResults.getValidateErrors().contains(result)) {
            validateResults.getValidateErrors().add(result);
        }
        result.getAllErrorInfo().add(new OperateErrorInfo(dataEntity.getBillPkId(), text));
        failed.add(entity);
    }

    /** Whether any validator reported an error for this data entity. */
    public boolean hasError(DynamicObject dataEntity) {
        return failed.contains(dataEntity);
    }
}
