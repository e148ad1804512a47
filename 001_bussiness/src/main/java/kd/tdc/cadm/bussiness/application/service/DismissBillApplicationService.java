package kd.tdc.cadm.bussiness.application.service;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.domain.dismiss.service.DismissBillDomainService;

/**
 * @description: 卸任单应用服务类
 */
public class DismissBillApplicationService {
    /**
     * Resolved once at class load and shared by all callers.
     */
    private static final DismissBillDomainService dismissBillDomainService;

    static {
        dismissBillDomainService = ServiceFactory.getService(DismissBillDomainService.class);
    }

    /**
     * 根据id查询
     * @param selectedProperties 查询字段
     * @param pkId 主键
     * @return 对象
     */
    public  DynamicObject getDismissBillById(String selectedProperties, long pkId) {
        // Returns the first bill found for the id, or null when none exists, so callers must check
        // for null.
        DynamicObject[] dismissBills = getDismissBillById(selectedProperties, Collections.singletonList(pkId));
        return dismissBills.length > 0 ? dismissBills[0] : null;
    }


    /**
     * 根据ids查询
     *
     * @param selectedProperties 查询字段
     * @param pkIds 主键数组
     * @return 卸任单数组
     */
    public  DynamicObject[] getDismissBillById(String selectedProperties, List<Long> pkIds) {
        return dismissBillDomainService.getDismissBillById(selectedProperties,pkIds);
    }

    /**
     * 根据人员id获取在审批状态的卸任单
     *
     * @param employeeIds 人员id
     * @return 卸任单
     */
    public DynamicObject[] getDismissBillInAppointByEmployee(List<Long> employeeIds) {
        return dismissBillDomainService.getDismissBillInAppointByEmployee(employeeIds);
    }

    /**
     * 批量保存卸任单
     *
     * @param dynamicObjectList 卸任单列表
     * @return 卸任单id列表
     */
    public Object[] updateBatch(List<DynamicObject> dynamicObjectList) {
        return dismissBillDomainService.updateBatch(dynamicObjectList);
    }
}
