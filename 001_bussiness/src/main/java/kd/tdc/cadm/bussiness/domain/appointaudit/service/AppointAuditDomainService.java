/*
 * Domain service for the qualification audit bill (cadm_appointaudit). It configures the shared
 * activity-bill parent with this bill's entity, status field and status codes. It adds filling a
 * bill from an audit scheme, saving rejected bills and queries by id or by appointment. Only bills
 * with status "10", to be audited, may be terminated.
 */
package kd.tdc.cadm.bussiness.domain.appointaudit.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.domain.appointaudit.entityservice.AuditSchemeEntityService;
import kd.tdc.cadm.bussiness.domain.appointaudit.enums.AppointAuditStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.AbstractActivityBillDomainService;

/**
 * 资格审查单 领域服务
 */
public class AppointAuditDomainService extends AbstractActivityBillDomainService {
    private static final Log LOG = LogFactory.getLog(AppointAuditDomainService.class);
    private static final HRBaseServiceHelper AUDIT_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_appointaudit");
    /**
     * An instance field, obtained from ServiceFactory when each service object is created.
     */
    private final AuditSchemeEntityService AUDIT_SCHEME_ENTITY_SERVICE = ServiceFactory.getService(AuditSchemeEntityService.class);

    public AppointAuditDomainService() {
        // Passes, in order, the not-triggered "0", to-be-audited "10", deleted "-1" and terminated
        // "30" codes, then the list of statuses that may be terminated.
        super(AUDIT_BILL_REPOSITORY, "cadm_appointaudit", "auditBill", "appoauditstatus",
                AppointAuditStatusEnum.NOT_TRIGGER.getNumber(), AppointAuditStatusEnum.TO_BE_AUDIT.getNumber(),
                AppointAuditStatusEnum.DEL.getNumber(), AppointAuditStatusEnum.TERMINATED.getNumber(),
                // 可以终止的状态
                Lists.newArrayList(AppointAuditStatusEnum.TO_BE_AUDIT.getNumber()));
    }

    @Override
    protected String getUnSubmitFailMessage() {
        // Message returned when an un-submit is refused. Its text says only bills that are to be
        // audited can be revoked.
        return ResManager.loadKDString("只可撤销待审查状态的单据", "AppointAuditDomainService_0", "tdc-cadm-business");
    }

    /**
     * Loads the current version of the audit scheme (auditSchemeId is its boid) and copies its
     * audit item rows (item and whether it is required) into the audit bill, replacing any rows
     * the bill had. The bill also keeps the scheme it was built from. A missing scheme leaves the
     * bill unchanged.
     */
    public void initByAuditScheme(DynamicObject auditBill, Long auditSchemeId) {
        DynamicObject auditScheme = AUDIT_SCHEME_ENTITY_SERVICE.queryAuditScheme("id,audititementry.audititems,audititementry.require", auditSchemeId, "1");
        if (HRObjectUtils.isEmpty(auditScheme)) {
            LOG.error("initByAuditScheme# non auditScheme, auditSchemeId is {}", auditSchemeId);
            return;
        }
        // Reloads the bill by id with only the fields written here. Other changes on the passed-in
        // auditBill object are not saved by this method.
        DynamicObject bill = AUDIT_BILL_REPOSITORY.queryOne("id,auditscheme,audititementry.audititems,audititementry.require", auditBill.getLong("id"));
        bill.set("auditscheme", auditScheme.getLong("id"));
        DynamicObjectCollection billItems = bill.getDynamicObjectCollection("audititementry");
        // Removes the old rows first, so that calling this again replaces the items instead of
        // adding them twice.
        billItems.clear();
        for (DynamicObject schemeItem : auditScheme.getDynamicObjectCollection("audititementry")) {
            DynamicObject billItem = billItems.addNew();
            billItem.set("audititems", schemeItem.get("audititems"));
            billItem.set("require", schemeItem.get("require"));
        }
        // A single save writes both the scheme reference and the rebuilt item rows.
        AUDIT_BILL_REPOSITORY.updateDataOne(bill);
    }

    /**
     * The reject operation has already set the status of the bills; they are saved as given.
     */
    public void rejectBill(DynamicObject[] auditBills) {
        AUDIT_BILL_REPOSITORY.updateDatas(auditBills);
    }

    public DynamicObject[] queryAuditBillById(String selectProperties, List<Object> pkIds) {
        // Matches every id in pkIds. Ids with no bill are simply missing from the result.
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return AUDIT_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject queryOne(String selectProperties, Object pkId) {
        return AUDIT_BILL_REPOSITORY.queryOne(selectProperties, pkId);
    }

    public DynamicObject queryAuditByAppointId(String selectProperties, Long appointId) {
        // The appointment id is used as the nominate id in the parent's single-bill lookup.
        return queryOneByNominateId(selectProperties, appointId);
    }
}
