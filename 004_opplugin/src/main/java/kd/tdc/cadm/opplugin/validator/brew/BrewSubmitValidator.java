/*
 * Checks a brewing bill on submit in a fixed order, stopping at the first failing stage for each
 * bill. A bill already BREWOVER is rejected. Next, the brewing target chosen by positiontype must
 * be set, and no other open bill (FORBREW or BREWING) may exist for that target. Last, each
 * candidate row in entryentity must have complete brewing results. Each failure adds a fatal
 * error.
 */
package kd.tdc.cadm.opplugin.validator.brew;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.BrewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.brew.enums.BrewStatusEnum;
import kd.tdc.cadm.common.enums.PositionTypeEnum;

/**
 * @description: 酝酿提交校验器
 */
public class BrewSubmitValidator extends HRDataBaseValidator {
    /**
     * Obtained once from ServiceFactory and shared across runs, as in the save validator.
     */
    private static final BrewBillApplicationService brewBillApplicationService = ServiceFactory.getService(BrewBillApplicationService.class);

    @Override
    public void validate() {
        super.validate();
        // 获取实体数据
        final ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            final DynamicObject bill = dataEntity.getDataEntity();
            String brewStatus = bill.getString("brewstatus");
            //酝酿完成的单据不能提交
            if (BrewStatusEnum.BREWOVER.getNumber().equals(brewStatus)) {
                // Only BREWOVER is rejected here; every other status, including null, goes on to
                // the checks below.
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("只可完成酝酿状态等于酝酿中的单据。", "BrewSubmitValidator_0", "tdc-cadm-opplugin"));
            } else {
                // Same selection as on save: a null or unknown positiontype leaves brewObject
                // null, which leads to the empty-target error below with the bill number.
                String positionType = bill.getString("positiontype") == null ? "" : bill.getString("positiontype");
                DynamicObject brewObject = null;
                String typeName = "";
                //标准岗位
                if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                    brewObject = bill.getDynamicObject("brewstandardposition");
                    typeName = ResManager.loadKDString("标准岗位", "BrewSaveValidator_0", "tdc-cadm-opplugin");
                }
                //岗位
                if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                    brewObject = bill.getDynamicObject("brewposition");
                    typeName = ResManager.loadKDString("岗位", "BrewSubmitValidator_5", "tdc-cadm-opplugin");
                }
                //职位
                if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                    brewObject = bill.getDynamicObject("brewjob");
                    typeName = ResManager.loadKDString("职位", "BrewSubmitValidator_6", "tdc-cadm-opplugin");
                }
                if (brewObject == null) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("酝酿岗位/职位/标准岗位为空，单据编号：{0}", "BrewSubmitValidator_4", "tdc-cadm-opplugin", bill.getString("billno")));
                } else {
                    //查询是否存在
                    List<String> enumList = Lists.newArrayList(BrewStatusEnum.FORBREW.getNumber(), BrewStatusEnum.BREWING.getNumber());
                    Long billPkId = (Long) dataEntity.getBillPkId();
                    // The duplicate check runs before the candidate checks, so a bill blocked by
                    // another open bill gets only that one error.
                    DynamicObject existBillInfo = brewBillApplicationService.getBrewBillByList("billno,brewstatus", enumList, brewObject.getLong("id"), billPkId, positionType);
                    if (!HRObjectUtils.isEmpty(existBillInfo)) {
                        this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("当前{2}酝酿数据已存在，酝酿状态={0}，单据编号{1}。",
                                "BrewSubmitValidator_1",
                                "tdc-cadm-opplugin",
                                BrewStatusEnum.getName(existBillInfo.getString("brewstatus")),
                                existBillInfo.getString("billno"), typeName));
                    }
                    else {
                        //对酝酿人员进行校验
                        if (bill.getDynamicObjectCollection("entryentity").size() == 0) {
                            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("请先添加{0}酝酿候选人", "BrewSubmitValidator_2", "tdc-cadm-opplugin", typeName));
                        } else {
                            DynamicObjectCollection entryEntity = bill.getDynamicObjectCollection("entryentity");
                            //获取没有填写酝酿结论的情况
                            int emptyCandidateCount = 0;
                            for (DynamicObject entry : entryEntity) {
                                String brewConclusion = entry.getString("brewconclusion");
                                //酝酿意见和酝酿结论都已填写时，再校验提名处理人
                                if (!(HRObjectUtils.isEmpty(entry.get("brewcomment")) || HRObjectUtils.isEmpty(brewConclusion))
                                ) {
                                    //当酝酿结果为同意时，提名审批人为 必录
                                    if (HRStringUtils.equals(brewConclusion, "1")) {
                                        if (HRObjectUtils.isEmpty(entry.get("nomhandler"))) {
                                            emptyCandidateCount++;
                                        }
                                    }
                                } else {
                                    emptyCandidateCount++;
                                }
                            }
                            // Worked example: with three rows, one missing brewcomment, one with
                            // conclusion "1" and no nomhandler, and one with conclusion "2" and a
                            // comment, the count is 2 and the message reports 2 incomplete
                            // candidates.
                            if (emptyCandidateCount != 0) {
                                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("当前有{0}个候选人酝酿结果信息不完整，请先录入全部候选人的酝酿结果信息",
                                        "BrewSubmitValidator_3", "tdc-cadm-opplugin", emptyCandidateCount));
                            }
                        }

                    }
                }
            }
        }
    }

}
