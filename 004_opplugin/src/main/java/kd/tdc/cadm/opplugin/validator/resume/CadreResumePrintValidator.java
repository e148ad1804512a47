/*
 * Checks cadre resume records before an operation: a non-blank ID number must pass the external
 * format check, otherwise that record gets a fatal error. Afterwards, unless the operation key is
 * formprint, each error message in the validation context is prefixed with the person number of
 * its record, so a user handling many records can tell which one failed.
 */
package kd.tdc.cadm.opplugin.validator.resume;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;

public class CadreResumePrintValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if(!HRArrayUtils.isEmpty(dataEntities)){
            // 身份证号格式校验
            mustInputValidate(dataEntities);
        }
        // Runs even when there are no entities, and after the ID check so that check's errors get
        // the prefix too.
        setErrorInfoBefore();

    }

    /**
     * 校验失败错误前缀
     */
    private void setErrorInfoBefore() {
        String operateKey = this.getOperateKey();
        // For formprint the messages are left unchanged.
        if("formprint".equals(operateKey)){
            return;
        }
        // These are the errors in the shared validation context, including those from
        // super.validate() and the ID check above.
        List<ValidateResult> validateErrors = this.validateContext.getValidateResults().getValidateErrors();
        if(CollectionUtils.isEmpty(validateErrors)){
            return;
        }
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        validateErrors.forEach(validateError->{
            List<OperateErrorInfo> allErrorInfo = validateError.getAllErrorInfo();
            if(CollectionUtils.isEmpty(allErrorInfo)){
                return;
            }
            // Maps record id to its data entity so each error can find its record by primary key;
            // if two entities share an id the first one is kept.
            Map<Long, DynamicObject> pkMap = Arrays.stream(dataEntities).collect(Collectors.toMap(dataEntity -> dataEntity.getDataEntity().getLong("id"), dataEntity -> dataEntity.getDataEntity(),(v1,v2)->v1));
            allErrorInfo.forEach(errorInfo->{
                Object pkValue = errorInfo.getPkValue();
                // The error's primary key is parsed from its string form to match the long ids
                // used as map keys.
                DynamicObject dynamicObject = pkMap.get(Long.parseLong(pkValue.toString()));
                String number = dynamicObject.getString("person.number");
                // Records without a person number keep their original message.
                if(HRStringUtils.isBlank(number)){
                    return;
                }
                String message = errorInfo.getMessage();
                // Example: person number A001 and message "format error" become "A001: format
                // error".
                errorInfo.setMessage(number+": "+message);
            });
        });
    }

    /**
     * 身份证号格式校验
     *
     * @param dataEntities 当前操作数据实体
     */
    private void mustInputValidate(ExtendedDataEntity[] dataEntities) {
        Arrays.stream(dataEntities).forEach(extendedDataEntity->{
            String idNumber = extendedDataEntity.getDataEntity().getString("idnumber");
            // Blank ID numbers are not checked, so an empty field never fails here.
            if(HRStringUtils.isBlank(idNumber)){
                return;
            }
            boolean isPass = ExternalDataService.validateIdNumber(idNumber);
            if(!isPass){
                addFatalErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("\"公民身份证号\"格式有误，请重新填写。", "CadreResumeSaveValidator_9", "tdc-cadm-opplugin", new Object[0]));
            }
        });
    }

}
