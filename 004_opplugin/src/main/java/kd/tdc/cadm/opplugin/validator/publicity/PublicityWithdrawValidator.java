/*
 * Checks that each bill selected for withdrawal belongs to a publicity batch whose bills can all
 * be withdrawn. Each selected entity's batch number is read, and a blank number fails at once.
 * Each batch is looked up through the shared service, which records the first entity seen for it
 * and the statuses of all its bills. A second pass adds one fatal error to that recorded entity
 * for any batch holding a status that cannot be withdrawn.
 */
package kd.tdc.cadm.opplugin.validator.publicity;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.PublicityBillApplicationService;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;

/**
 * 公示撤回校验器。
 */
public class PublicityWithdrawValidator extends HRDataBaseValidator {
    /**
     * Static, so it is fetched once when the class loads and shared by every instance of this
     * validator; it is used here only to load bills by batch number.
     */
    private final static PublicityBillApplicationService SERVICE = ServiceFactory.getService(PublicityBillApplicationService.class);

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if(!HRArrayUtils.isEmpty(dataEntities)){
            // 批量撤回
            validateBatchWithdraw(dataEntities);
        }
    }

    /**
     *  批量撤回仅支持公示中，待进入公式期
     * @param dataEntities 当前操作数据实体
     */
    private void validateBatchWithdraw(ExtendedDataEntity[] dataEntities) {
        Map<String,List<String>> map = Maps.newHashMap();
        Map<String,ExtendedDataEntity> batchDynamics = Maps.newHashMap();
        Arrays.stream(dataEntities).forEach(dataEntity->{
            DynamicObject dynamic = dataEntity.getDataEntity();
            String batchNum = dynamic.getString("pubbatchnum");
            if(HRStringUtils.isBlank(batchNum)) {
                this.addFatalErrorMessage(dataEntity,ResManager.loadKDString("只可撤回待进入公示期或公示中的单据。", "PublicityWithdrawValidator_0",
                        "tdc-cadm-opplugin", new Object[0]));
                return;
            }
            // Once a batch has its statuses recorded, later entities of the same batch are
            // skipped, so the service is queried once for that batch and any error lands on the
            // first entity.
            if(map.containsKey(batchNum)){
                return ;
            }
            DynamicObject[] byPubBatchNum = SERVICE.getByPubBatchNum("pubbatchnum,pubstatus", batchNum);
            // A batch with no bills found is left out of both maps and raises no error here.
            if(byPubBatchNum == null||byPubBatchNum.length == 0){
                return;
            }
            batchDynamics.put(batchNum,dataEntity);
            List<String> statusList = Arrays.stream(byPubBatchNum).map(dynamicObject -> dynamicObject.getString("pubstatus")).collect(Collectors.toList());
            map.put(batchNum,statusList);
        });
        // Number of distinct batches that had bills; together with the bill count of a batch it
        // picks the message wording below.
        int size = map.size();
        if(size==0){
            return;
        }
        map.forEach((batchNum,statusList)->{
             List<Boolean> canBenWithdrawList = Lists.newArrayList();
             statusList.forEach(status->{
                 canBenWithdrawList.add(PublicityStatusEnum.canBeWithdraw(status));
             });
             // A batch passes only if every one of its bills can be withdrawn; a single false
             // fails the whole batch.
             boolean contains = canBenWithdrawList.contains(Boolean.FALSE);
             if(!contains){
                 return;
             }
             // Example: one batch selected holding one bill in a wrong status gets the plain
             // message; two batches, or one batch of three bills, get the batch-level message.
             if(canBenWithdrawList.size()==1&&size==1){
                 validateContext.setValidatePrefix("pubbatchnum");
                 addFatalErrorMessage(batchDynamics.get(batchNum),ResManager.loadKDString("只可撤回待进入公示期或公示中的单据。", "PublicityWithdrawValidator_0",
                         "tdc-cadm-opplugin", new Object[0]));
             }else{

                 validateContext.setValidatePrefix("pubbatchnum");
                 addFatalErrorMessage(batchDynamics.get(batchNum),ResManager.loadKDString("操作失败，已选中的公示批次下有公示单据的公示状态不等于公式中或待进入公示期。", "PublicityWithdrawValidator_1",
                         "tdc-cadm-opplugin", new Object[0]));
             }
        });
    }
}
