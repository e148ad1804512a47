/*
 * Checks that an imported record references the entity its position type calls for, and returns a
 * localized error text, or an empty string when the reference is present.
 */
package kd.tdc.cadm.bussiness.initservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.tdc.cadm.common.enums.PositionTypeEnum;

public class InitCommonBusinessService {

    public String validatePositionInfo(DynamicObject dynamicObject) {
        // 岗位编码不允许为空
        String positionErrorMessage =
            ResManager.loadKDString("\"岗位编码\"不允许为空。", "InitCommonBusinessService_0", "tdc-cadm-business",
                new Object[0]);
        // 职位编码不允许为空
        String jobErrorMessage =
            ResManager.loadKDString("\"职位编码\"不允许为空。", "InitCommonBusinessService_1", "tdc-cadm-business",
                new Object[0]);
        // 标准岗位编码不允许为空
        String standardPositionErrorMessage =
            ResManager.loadKDString("\"标准岗位编码\"不允许为空。", "InitCommonBusinessService_2", "tdc-cadm-business",
                new Object[0]);
        // POSITION requires "position", JOB requires "job", and any other value, including a
        // missing type, requires "standardposition"; only the reference for the chosen branch is
        // checked.
        String positionType = dynamicObject.getString("positiontype");
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            DynamicObject position = dynamicObject.getDynamicObject("position");
            if (null == position) {
                return positionErrorMessage;
            }
        } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            DynamicObject job = dynamicObject.getDynamicObject("job");
            if (null == job) {
                return jobErrorMessage;
            }
        } else {
            DynamicObject standardPosition = dynamicObject.getDynamicObject("standardposition");
            if (null == standardPosition) {
                return standardPositionErrorMessage;
            }
        }
        // The empty result matches the success case of CommonInitService.addMessage, which records
        // an error only for non-empty text.
        return "";
    }
}
