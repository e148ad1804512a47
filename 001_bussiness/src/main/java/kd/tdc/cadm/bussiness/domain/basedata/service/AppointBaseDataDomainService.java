/*
 * Keeps a log of messages sent for business bills in cadm_msgmaintain and retracts those messages
 * later. It also reads exam items from cadm_examitem. addNewAfterSendMessage writes one log row
 * per sent message with status "10". dismissingMsg later finds rows by bill id, entity and
 * template, retracts each message not yet at status "20" through BosMessageService, and marks its
 * row "20". The two repositories are static and shared by every instance.
 */
package kd.tdc.cadm.bussiness.domain.basedata.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;

/**
 * @Description: 任免基础资料领域服务
 */
public class AppointBaseDataDomainService {
    private static final HRBaseServiceHelper MSG_MAINTAIN_REPOSITORY = new HRBaseServiceHelper("cadm_msgmaintain");
    private static final HRBaseServiceHelper EXAM_ITEM_REPOSITORY = new HRBaseServiceHelper("cadm_examitem");

    /**
     * @param msgId        发送消息的消息id
     * @param senderId     发送人id
     * @param entityNumber 业务实体编码
     * @param tempNumber   消息模板编码
     * @param bizDataId    业务数据id
     * @Description: 增加发送消息之后的消息维护记录
     */
    public void addNewAfterSendMessage(long msgId, long senderId, String entityNumber, String tempNumber, Long bizDataId) {
        DynamicObject msgObj = MSG_MAINTAIN_REPOSITORY.generateEmptyDynamicObject();
        msgObj.set("billid", bizDataId);
        msgObj.set("entityname", entityNumber);
        msgObj.set("type", tempNumber);
        msgObj.set("msgid", msgId);
        // A new row starts at "10"; dismissingMsg treats any status other than "20" as still to be
        // retracted.
        msgObj.set("status", "10");
        msgObj.set("creator", senderId);
        msgObj.set("createtime", new Date());
        MSG_MAINTAIN_REPOSITORY.save(new DynamicObject[]{msgObj});
    }

    /**
     * @param billId     单据id
     * @param entityName 业务实体编码
     * @param type       消息模板编码
     * @Description: 撤回未撤回的消息并修改消息维护记录的状态
     */
    public void dismissingMsg(Long billId, String entityName, String type) {
        QFilter billIdFilter = new QFilter("billid", QCP.equals, billId);
        QFilter entityNameFilter = new QFilter("entityname", QCP.equals, entityName);
        QFilter typeFilter = new QFilter("type", QCP.equals, type);
        DynamicObject[] dynObjs = MSG_MAINTAIN_REPOSITORY.query("msgid,status,modifier,modifytime", new QFilter[]{billIdFilter, entityNameFilter, typeFilter});
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject dynObj : dynObjs) {
            // Rows already at "20" are skipped, so calling this twice for the same bill retracts
            // each message only once.
            if (!"20".equals(dynObj.getString("status"))) {
                // 撤回消息
                Long msgId = dynObj.getLong("msgid");
                // Retraction happens before the row is changed, and the batch save comes after the
                // loop, so if a retraction throws, no row from this call is saved.
                BosMessageService.retractMessage(msgId);
                dynObj.set("status", "20");
                // The modifier is the current request's user, unlike the creator, which was passed
                // in by the caller.
                dynObj.set("modifier", RequestContext.get().getCurrUserId());
                dynObj.set("modifytime", new Date());
                list.add(dynObj);
            }
        }
        if (!list.isEmpty()) {
            // 减少和数据库交互的次数
            MSG_MAINTAIN_REPOSITORY.save(list.toArray(new DynamicObject[list.size()]));
        }
    }

    /**
     * @return 考试项目
     * @Description: 获取考试项目
     */
    public DynamicObject[] getExamItemData() {
        // All three filters must hold: current version, status "C" and enable '1'. Results come
        // back sorted by number ascending.
        QFilter hisVersionFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter statusFilter = new QFilter("status", QCP.equals, "C");
        QFilter enableFilter = new QFilter("enable", QCP.equals, '1');
        return EXAM_ITEM_REPOSITORY.query("id,number,name,group", new QFilter[]{hisVersionFilter, statusFilter, enableFilter}, "number asc");
    }
}
