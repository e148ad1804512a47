/*
 * Checks a brewing bill on save. The positiontype field picks which reference field holds the
 * brewing target and which label goes into messages. An empty target adds an error. Otherwise the
 * application service is asked for an open bill (FORBREW or BREWING) on the same target, and a hit
 * adds a fatal error naming that bill's number and status.
 */
package kd.tdc.cadm.opplugin.validator.brew;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.BrewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.brew.enums.BrewStatusEnum;
import kd.tdc.cadm.common.enums.PositionTypeEnum;

/**
 * @description: 酝酿保存校验器
 */
public class BrewSaveValidator extends HRDataBaseValidator {
    /**
     * Fetched once per class from ServiceFactory and shared by every validation run.
     */
    private static final BrewBillApplicationService brewBillApplicationService = ServiceFactory.getService(BrewBillApplicationService.class);

    @Override
    public void validate() {
        super.validate();
        // 获取实体数据
        final ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            final DynamicObject bill = dataEntity.getDataEntity();
            DynamicObject brewObject = null;
            // A null type becomes an empty string, which matches none of the three types, so
            // brewObject stays null and the error below fires with an empty typeName.
            String positionType = bill.getString("positiontype") == null ? "" : bill.getString("positiontype");
            String typeName = "";
            //标准岗位
            if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                brewObject = bill.getDynamicObject("brewstandardposition");
                typeName = ResManager.loadKDString("标准岗位", "BrewSaveValidator_0", "tdc-cadm-opplugin");
            }
            //岗位
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                brewObject = bill.getDynamicObject("brewposition");
                typeName = ResManager.loadKDString("岗位", "BrewSaveValidator_2", "tdc-cadm-opplugin");
            }
            //职位
            if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                brewObject = bill.getDynamicObject("brewjob");
                typeName = ResManager.loadKDString("职位", "BrewSaveValidator_3", "tdc-cadm-opplugin");
            }
            // This missing-target case uses addErrorMessage, not the fatal variant used for the
            // duplicate check; the message inserts typeName, e.g. the 岗位 label when positiontype
            // is POSITION.
            if (brewObject == null) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请按要求填写“酝酿{0}”。", "BrewSaveValidator_4", "tdc-cadm-opplugin", typeName));
            } else {
                //查询是否存在
                List<String> enumList = Lists.newArrayList(BrewStatusEnum.FORBREW.getNumber(), BrewStatusEnum.BREWING.getNumber());
                Long billPkId = (Long) dataEntity.getBillPkId();
                // Passes the selected fields, the two open statuses, the target's id, this bill's
                // pk id and the position type; a non-empty result supplies billno and brewstatus
                // for the message.
                DynamicObject existBillInfo = brewBillApplicationService.getBrewBillByList("billno,brewstatus", enumList, brewObject.getLong("id"), billPkId, positionType);
                if (!HRObjectUtils.isEmpty(existBillInfo)) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("当前{2}酝酿数据已存在，酝酿状态={0}，单据编号{1}。",
                            "BrewSaveValidator_1"
                            , "tdc-cadm-opplugin",
                            BrewStatusEnum.getName(existBillInfo.getString("brewstatus")),
                            existBillInfo.getString("billno"), typeName));
                }
            }
        }
    }
}
