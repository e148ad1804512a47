/*
 * Allows an operation on issue bills only when each bill's stored issue status is in a list given
 * by the caller. The ids of the whole batch go to the issue bill service in one query for id and
 * issuestatus. Each bill is then looked up in a map from id to status.
 */
package kd.tdc.cadm.opplugin.validator.issue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.IssueBillApplicationService;

/**
 * @Description 印发单据状态校验：库中的印发状态须在允许的状态内
 */
public class IssueBillStatusValidator extends HRDataBaseValidator {

    private static final IssueBillApplicationService issueBillApplicationService = ServiceFactory.getService(IssueBillApplicationService.class);

    /**
     * 允许操作的印发状态
     */
    private final List<String> issueStatusList;

    /**
     * The caller decides which statuses pass; an empty list rejects every bill.
     */
    public IssueBillStatusValidator(List<String> issueStatusList) {
        this.issueStatusList = issueStatusList;
    }

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (HRArrayUtils.isEmpty(dataEntities)) {
            return;
        }
        // The primary key is turned into a Long through its string form, so any key that prints as
        // a number is accepted.
        List<Long> billPkIds = Arrays.stream(dataEntities).map(dataEntity -> Long.valueOf(dataEntity.getBillPkId().toString()))
                .collect(Collectors.toList());
        // The stored status is read in one query, not the value carried on the submitted bill.
        DynamicObject[] bills = issueBillApplicationService.queryOriginalIssueBillById("id,issuestatus", billPkIds);
        Map<Long, String> issueStatusMap = Arrays.stream(bills)
                .collect(Collectors.toMap(bill -> bill.getLong("id"), bill -> bill.getString("issuestatus"), (v1, v2) -> v1));
        for (ExtendedDataEntity dataEntity : dataEntities) {
            String issueStatus = issueStatusMap.get(Long.valueOf(dataEntity.getBillPkId().toString()));
            // A bill with no stored row maps to null, which fails the check unless the list holds
            // null.
            if (!issueStatusList.contains(issueStatus)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("只可操作待签发的单据。", "IssueBillStatusValidator_0", "tdc-cadm-opplugin"));
            }
        }
    }
}
