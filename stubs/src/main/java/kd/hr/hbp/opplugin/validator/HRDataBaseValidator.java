// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.opplugin.validator;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public abstract class HRDataBaseValidator extends kd.bos.entity.validate.AbstractValidator {
    public HRDataBaseValidator() { }
    protected kd.bos.entity.validate.ValidateContext validateContext;
    protected String entityKey;
    public void validate() { }
    public kd.bos.entity.ExtendedDataEntity[] getDataEntities() { return null; }
    public String getOperateKey() { return null; }
    public void addErrorMessage(kd.bos.entity.ExtendedDataEntity dataEntity, String message) { }
    public void addFatalErrorMessage(kd.bos.entity.ExtendedDataEntity dataEntity, String message) { }
}
