/*
 * Checks every row of the exam plan entry. A row with add mode "10" must have a handler policy,
 * and a row with add mode "20" must have group members. Rows with any other or null mode pass
 * untouched.
 */
package kd.tdc.cadm.opplugin.validator.examine;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * @Description 考察计划分录考察组成员校验器
 */
public class ExamPlanCommonValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObjectCollection collection = dataEntity.getDataEntity().getDynamicObjectCollection("examplanentry");
            for (int i = 0; i < collection.size(); i++) {
                DynamicObject entry = (DynamicObject) collection.get(i);
                String addMode = entry.getString("addmode");
                DynamicObject handlerPolicy = entry.getDynamicObject("handlerpolicy");
                DynamicObjectCollection groupMember = entry.getDynamicObjectCollection("groupmember");
                // Only one branch can apply per row, since the mode is either "10" or "20"; each
                // failing row adds its own fatal error.
                if ("10".equals(addMode) && ObjectUtils.isEmpty(handlerPolicy)) {
                    // i + 1 fills {0}, so the row at index 2 is reported as row 3 in the message.
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("第{0}行考察组成员（按规则）不得为空。", "ExamPlanCommonValidator_0", "tdc-cadm-opplugin", i + 1));
                } else if("20".equals(addMode) && ObjectUtils.isEmpty(groupMember)){
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("第{0}行考察组成员（按人员）不得为空。", "ExamPlanCommonValidator_1", "tdc-cadm-opplugin", i + 1));
                }
            }
        }
    }
}
