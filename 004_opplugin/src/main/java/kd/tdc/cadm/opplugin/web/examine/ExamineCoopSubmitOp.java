/*
 * Plugs examine coop bills into the shared submit flow: completion writes
 * ExamCoopStatusEnum.COMPLETED and the owning bill id is read from examinebillid.
 */
package kd.tdc.cadm.opplugin.web.examine;

import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ExamineBillApplicationService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.opplugin.web.common.CoopBillSubmitOp;

/**
 * @Description 考察协作提交
 */
public class ExamineCoopSubmitOp extends CoopBillSubmitOp {

    private static final ExamineBillApplicationService examineBillApplicationService = ServiceFactory.getService(ExamineBillApplicationService.class);

    public ExamineCoopSubmitOp() {
        super(ExamCoopStatusEnum.COMPLETED.getNumber(), "examinebillid");
    }

    /**
     * Runs once per submitted coop bill, so an examine bill that owns several coop bills in one
     * batch is recomputed once per coop bill.
     */
    @Override
    protected void updateCoopRatio(Long billId) {
        //更新考察申请的协作进度
        examineBillApplicationService.updateExamCoopRatio(billId);
    }
}
