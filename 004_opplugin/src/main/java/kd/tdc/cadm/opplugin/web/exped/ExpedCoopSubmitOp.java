/*
 * Plugs expedited coop bills into the shared submit flow: completion writes
 * ExpedCoopStatusEnum.COMPLETED and the owning bill id is read from expedbill.
 */
package kd.tdc.cadm.opplugin.web.exped;

import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ExpedBillApplicationService;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedCoopStatusEnum;
import kd.tdc.cadm.opplugin.web.common.CoopBillSubmitOp;

/**
 * @Description 转正考察协作提交
 */
public class ExpedCoopSubmitOp extends CoopBillSubmitOp {

    private static final ExpedBillApplicationService expedBillApplicationService = ServiceFactory.getService(ExpedBillApplicationService.class);

    public ExpedCoopSubmitOp() {
        super(ExpedCoopStatusEnum.COMPLETED.getNumber(), "expedbill");
    }

    /**
     * Runs once per submitted coop bill, so an application bill with several coop bills in one
     * batch is recomputed once for each.
     */
    @Override
    protected void updateCoopRatio(Long billId) {
        //更新申请单的协作进度
        expedBillApplicationService.updateExamCoopRatio(billId);
    }
}
