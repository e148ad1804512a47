/*
 * Before an operation starts, re-reads each examine bill's stored status by primary key. It raises
 * a fatal error unless the status is still to-be-examined or in-examination. Only the stored state
 * is checked; the status on the submitted entity is not compared.
 */
package kd.tdc.cadm.opplugin.validator.examine;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ExamineBillApplicationService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamineStatusEnum;

/**
 * @Description 考察记录单待考察/考察中状态校验
 */
public class ExamineBillStartValidator extends HRDataBaseValidator {
    private static final Log LOG = LogFactory.getLog(ExamineBillStartValidator.class);
    /**
     * Service instance shared by all validations of this class, fetched once at class load.
     */
    private static final ExamineBillApplicationService examineBillApplicationService =
        ServiceFactory.getService(ExamineBillApplicationService.class);

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            // The query takes a list of ids, so one id is wrapped per entity and one bill at most
            // is expected back.
            DynamicObject[] bills = examineBillApplicationService.queryExamineBillById("examinestatus,examplan",
                Lists.newArrayList(dataEntity.getBillPkId()));
            // An empty result yields null, which matches neither status, so a bill missing from
            // storage fails the check instead of throwing on bills[0].
            String examineStatus = bills.length == 0 ? null : bills[0].getString("examinestatus");
            if (!ExamineStatusEnum.TO_BE_EXAMINE.getNumber().equals(examineStatus)
                && !ExamineStatusEnum.IN_EXAMINE.getNumber().equals(examineStatus)) {
                LOG.info("ExamineBillStartValidator fail");
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("操作失败，因该考察记录单状态已更新，请先刷新页面。",
                    "ExamineBillStartValidator_1", "tdc-cadm-opplugin"));
            }
        }
    }

}
