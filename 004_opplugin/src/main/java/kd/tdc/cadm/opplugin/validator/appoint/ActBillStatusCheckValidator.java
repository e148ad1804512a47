/*
 * Blocks an operation on a cadm bill whose status has changed since the user loaded it. validate
 * reads each bill's status field, chosen from SELECT_FIELDS_MAP by the current entity key, and
 * loads the stored values for all bills with one query through getBills. It then compares each
 * in-memory value with the stored one. A missing stored row or a differing value adds a fatal
 * error telling the user to refresh the page.
 */
package kd.tdc.cadm.opplugin.validator.appoint;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 校验单据状态是否已被改变
 */
public class ActBillStatusCheckValidator extends HRDataBaseValidator{
    /**
     * 单据标识
     * 对应的 单据状态 的select字段
     */
    private static final Map<String, String> SELECT_FIELDS_MAP = Maps.newHashMap();

    static {
        // Each entity key maps to the one status field that both validate and getBills read for
        // that bill type.
        SELECT_FIELDS_MAP.put("cadm_publicity", "pubstatus");
        SELECT_FIELDS_MAP.put("cadm_reviewbill", "reviewstatus");
        SELECT_FIELDS_MAP.put("cadm_appointrelease", "releasestatus");
        SELECT_FIELDS_MAP.put("cadm_appointaudit", "appoauditstatus");
        SELECT_FIELDS_MAP.put("cadm_examinebill", "examinestatus");
        SELECT_FIELDS_MAP.put("cadm_appointissue", "issuestatus");
    }

    @Override
    public void validate() {
        super.validate();
        // 获取所有有效单据
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (!HRArrayUtils.isEmpty(dataEntities)) {
            // 获取所有单据的ID
            List<Object> billPkIds = Arrays.stream(dataEntities).map(ExtendedDataEntity::getBillPkId).collect(Collectors.toList());
            // One query covers the whole batch, keyed by bill id, so the loop below needs no
            // per-bill lookups.
            Map<Long, DynamicObject> bills = this.getBills(this.entityKey, billPkIds);

            for (ExtendedDataEntity dataEntity : dataEntities) {
                String statusField = SELECT_FIELDS_MAP.get(this.entityKey);
                DynamicObject bill = bills.get(dataEntity.getDataEntity().getLong("id"));
                String status = bill == null ? null : bill.getString(statusField);
                // A null bill means no stored row came back for that id, and it is treated the
                // same as a status that differs.
                if (bill == null || !HRStringUtils.equals((String) dataEntity.getValue(statusField), status)) {
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("单据状态已改变，请手动刷新页面。",
                            "ActBillStatusCheckValidator_1", "tdc-cadm-opplugin"));
                }
            }
        }
    }

    /**
     * 获取任免单据
     * @param entityName 单据标识
     * @param billPkIds 单据ID
     * @return 单据数据包
     */
    private Map<Long, DynamicObject> getBills(String entityName, List<Object> billPkIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        DynamicObject[] bills = serviceHelper.query(SELECT_FIELDS_MAP.get(this.entityKey),
                new QFilter[] {new QFilter("id", "in", billPkIds)});
        // On a repeated id the first row is kept, so the collector does not throw on duplicate
        // keys.
        return Arrays.stream(bills).collect(Collectors.toMap(bill -> bill.getLong("id"), bill -> bill, (v1, v2) -> v1));
    }
}
