/*
 * Stops saving any appointment scheme whose audit item field is empty. Each offending scheme gets
 * one fatal error asking the user to fill in the audit item.
 */
package kd.tdc.cadm.opplugin.validator.database;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * @Description 任免方案保存校验器：核查项目不得为空
 */
public class AuditSchemeSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            // audititem is the only field AuditSchemeSaveOp adds to the loaded fields.
            Object auditItem = dataEntity.getDataEntity().get("audititem");
            if (ObjectUtils.isEmpty(auditItem)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("请填写\"核查项目\"。", "AuditSchemeSaveValidator_0", "tdc-cadm-opplugin"));
            }
        }
    }
}
