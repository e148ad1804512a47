/*
 * Checks each collaborative exam bill before save by reloading its stored coop status and handler
 * list through the application service. It rejects the save with a fatal error if the stored
 * status is no longer the to-be-handled value. It also rejects the save if the logged-in user is
 * not among the stored handlers. The two checks run independently, so one bill can collect both
 * messages.
 */
package kd.tdc.cadm.opplugin.validator.examine;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ExamCoopBillApplicationService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;

/**
 * @Description 协同考察单保存校验器
 */
public class ExamCoopSaveValidator extends HRDataBaseValidator {
    private static final Log LOG = LogFactory.getLog(ExamCoopSaveValidator.class);
    /**
     * Looked up once when the class loads and shared by every instance of this validator.
     */
    private static final ExamCoopBillApplicationService examCoopBillApplicationService = ServiceFactory.getService(ExamCoopBillApplicationService.class);

    /**
     * 执行校验逻辑
     */
    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject examCoop = dataEntity.getDataEntity();
            long billId = examCoop.getLong("id");
            String billNo = examCoop.getString("billno");
            // 校验1：单据当前状态为待处理
            DynamicObject examCoopInDb = examCoopBillApplicationService.queryExamCoopBillById("coopstatus,coophandler", billId);
            String coopStatusInDb = examCoopInDb.getString("coopstatus");
            // Each handler row holds the user id in fbasedataid_id; an empty handler list makes
            // check 2 fail for every user.
            List<Long> userIds = examCoopInDb.getDynamicObjectCollection("coophandler").stream().map(value -> value.getLong("fbasedataid_id")).collect(Collectors.toList());
            if (!ExamCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopStatusInDb)) {
                LOG.info("examCoopStatus anomaly, billNo: {}, coopStatus: {}", billNo, coopStatusInDb);
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("单据状态已改变，请手动刷新页面。", "ExamCoopSaveValidator_0", "tdc-cadm-opplugin"));
            }
            // 校验2：当前登录人须为协同处理人
            long currUserId = RequestContext.get().getCurrUserId();
            // currUserId is boxed to Long for the lookup, matching the Long ids collected above.
            if (!userIds.contains(currUserId)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("您不是当前单据的处理人，无法操作该单据。", "ExamCoopSaveValidator_1", "tdc-cadm-opplugin"));
            }
        }
    }
}
