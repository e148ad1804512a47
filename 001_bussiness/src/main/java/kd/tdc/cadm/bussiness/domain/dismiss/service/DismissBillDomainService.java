package kd.tdc.cadm.bussiness.domain.dismiss.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;

/**
 * 卸任单（免职单）领域服务
 * Dismissal bills are cadm_nominatebill rows whose applykind is DISMISS; the dismiss form and
 * list show that entity with an applykind filter.
 */
public class DismissBillDomainService {

    private static final HRBaseServiceHelper DISMISS_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_nominatebill");

    public DynamicObject[] getDismissBillById(String selectProperties, List<Long> pkIds) {
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return DISMISS_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * 查询人员任免流程中的单据
     * Bills of both apply kinds are returned; callers split them by applykind.
     */
    public DynamicObject[] getDismissBillInAppointByEmployee(List<Long> employeeIds) {
        QFilter employeeFilter = new QFilter("employee", QCP.in, employeeIds);
        QFilter statusFilter = new QFilter("appointstatus", QCP.equals, AppointStatusEnum.ING_APPOINT.getVal());
        return DISMISS_BILL_REPOSITORY.query("id,billno,applykind,appointstatus,employee,dposition,djob,dstandardposition",
                new QFilter[]{employeeFilter, statusFilter});
    }

    /**
     * 批量保存卸任单
     * Returns what save returns: the saved bills.
     */
    public Object[] updateBatch(List<DynamicObject> dismissBills) {
        return DISMISS_BILL_REPOSITORY.save(dismissBills.toArray(new DynamicObject[0]));
    }
}
