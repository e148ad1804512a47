/*
 * Rejects an operation on a bill whose status fields no longer match the stored row, which catches
 * pages opened before another change. The caller names the fields to compare. One query loads id
 * plus those fields for all bills in the batch. Each submitted bill is then compared field by
 * field with its stored copy, and bills with no stored row are skipped.
 */
package kd.tdc.cadm.opplugin.validator.appoint;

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
 * 校验单据状态是否已被改变（状态字段由调用方传入）
 */
public class BillStatusCheckValidator extends HRDataBaseValidator {

    /**
     * 需要比较的单据状态字段
     */
    private final String[] statusFields;

    /**
     * With no fields, the query reads only id, and no bill is flagged because anyMatch on an empty
     * stream is false.
     */
    public BillStatusCheckValidator(String... statusFields) {
        this.statusFields = statusFields;
    }

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (!HRArrayUtils.isEmpty(dataEntities)) {
            List<Object> billPkIds = Arrays.stream(dataEntities).map(ExtendedDataEntity::getBillPkId).collect(Collectors.toList());
            // One query loads every stored bill being validated.
            Map<Long, DynamicObject> bills = this.getBills(billPkIds);

            for (ExtendedDataEntity dataEntity : dataEntities) {
                // Stored rows are looked up by the submitted bill's own id value.
                DynamicObject bill = bills.get(dataEntity.getDataEntity().getLong("id"));
                // 新增的单据（库中尚无）不进行校验
                if (bill == null) {
                    continue;
                }
                // Any status field whose submitted value differs from the stored one means the
                // bill changed after the page loaded; the bill gets one error.
                boolean changed = Arrays.stream(statusFields)
                        .anyMatch(field -> !HRStringUtils.equals(dataEntity.getDataEntity().getString(field), bill.getString(field)));
                if (changed) {
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("单据状态已改变，请手动刷新页面。",
                            "BillStatusCheckValidator_0", "tdc-cadm-opplugin"));
                }
            }
        }
    }

    /**
     * 获取库中的单据
     * @param billPkIds 单据ID
     * @return 单据ID → 单据数据包（仅含状态字段）
     */
    private Map<Long, DynamicObject> getBills(List<Object> billPkIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(this.entityKey);
        // For the fields "appointstatus" and "nominatestatus", the select list becomes
        // "id,appointstatus,nominatestatus".
        DynamicObject[] bills = serviceHelper.query("id," + String.join(",", statusFields),
                new QFilter[] {new QFilter("id", "in", billPkIds)});
        // The merge function keeps the first row if an id repeats, so toMap does not throw on a
        // duplicate key.
        return Arrays.stream(bills).collect(Collectors.toMap(bill -> bill.getLong("id"), bill -> bill, (v1, v2) -> v1));
    }
}
