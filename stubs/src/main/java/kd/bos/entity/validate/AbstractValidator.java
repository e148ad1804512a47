// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;

/**
 * A validator of an operation. The operation pipeline hands it the data entities, the entity and
 * operation keys and the shared context, then calls validate().
 */
public abstract class AbstractValidator {
    protected ValidateContext validateContext;
    protected String entityKey;
    private String operateKey;
    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private final ValidateResult validateResult = new ValidateResult();

    public abstract void validate();

    /** Called by the operation pipeline before validate(). */
    public void initialize(String entityKey, String operateKey, ExtendedDataEntity[] dataEntities,
            ValidateContext validateContext) {
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.dataEntities = dataEntities;
        this.validateContext = validateContext;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        validateContext.addError(validateResult, dataEntity, message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        validateContext.addError(validateResult, dataEntity, message);
    }
}
