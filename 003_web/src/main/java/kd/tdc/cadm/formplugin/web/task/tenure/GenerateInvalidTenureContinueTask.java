/*
 * Scheduled job that puts due appointments and dismissals from nominate bills into effect. It
 * loads every bill waiting to take effect and runs a certificate check on their persons. Then,
 * within one required transaction, it turns each due appointment into a new tenure record and each
 * passed end date into invalidated tenures. The bills acted on get appointeffectstatus or
 * dismisseffectstatus set to 1 and are saved together with the new and invalidated tenures. Errors
 * mark the transaction for rollback and are only logged, and handleFail is called on the
 * certificate result in every case.
 */
package kd.tdc.cadm.formplugin.web.task.tenure;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.application.service.TenureApplicationService;
import kd.tdc.cadm.bussiness.license.CertHandleService;
import kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper;

/**
 * 生效任职经历定时任务
 */
public class GenerateInvalidTenureContinueTask extends AbstractTask {

    private static final Log log = LogFactory.getLog(kd.tdc.cadm.formplugin.web.task.tenure.GenerateInvalidTenureContinueTask.class);

    private final NominateApplicationService nominateApplicationService = ServiceFactory.getService(NominateApplicationService.class);

    private static final TenureApplicationService tenureApplicationService = ServiceFactory.getService(TenureApplicationService.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        log.info("start to execute GenerateInvalidTenureContinueTask ");
        // 查询所有待生效提名单
        DynamicObject[] allWaitEffectBills = nominateApplicationService.getAllWaitEffectBills("id,dismisseffectstatus,appointeffectstatus,appointdate,appointenddate,cmpemp,appointtype,person,employee,dposition,djob,dstandardposition,aposition,ajob,astandardposition,apositiontype,dismisstenure,atenure,prepositivedate,planenddate,isprimappoint,cadrecat");
        // A null or empty result ends the job before any certificate check or transaction.
        if(ArrayUtils.isEmpty(allWaitEffectBills)){
            log.info("start to execute GenerateInvalidTenureContinueTask   fail by data is empty ");
            return;
        }
        List<Long> personIds = Arrays.stream(allWaitEffectBills).map(dynObj ->dynObj.getLong("person.id"))
                .collect(Collectors.toList());
        // Persons in nPermSet failed the certificate check and their appointments are skipped
        // below; the same result map goes to handleForbidden now and to handleFail at the end.
        Map<String, Object> certRstMap = TDCSCertCommonHelper.verifyCertByPersonId("1W6FQ9DP=KX3", "cadm_tenure", personIds);
        CertHandleService.handleForbidden(certRstMap);
        Set<Long> nPermSet = CertHandleService.getNoCertPersonSet(certRstMap);
        // 任命数据待生效修改
        List<DynamicObject> appointList = Lists.newArrayList();
        // 免职数据待生效修改
        List<DynamicObject> dismissList = Lists.newArrayList();
        // One timestamp taken before the loop is used for every bill, so all comparisons in a run
        // share the same notion of now.
        long currentTime = System.currentTimeMillis();
        // 需要保存任职经历list集合
        List<DynamicObject> validTenureList = Lists.newArrayList();
        List<DynamicObject> inValidTenureList = Lists.newArrayList();

        // Everything from here on joins one transaction, so status updates on bills and tenure
        // saves commit or roll back together.
        TXHandle required = TX.required();
        try {
            Arrays.stream(allWaitEffectBills).forEach(nominateBill -> {
                Date appointDate = nominateBill.getDate("appointdate");
                //任命生效状态
                String appointEffectStatus = nominateBill.getString("appointeffectstatus");
                Date appointEndDate = nominateBill.getDate("appointenddate");
                //免职生效状态
                String dismissEffectStatus = nominateBill.getString("dismisseffectstatus");
                boolean personHasPerm = !nPermSet.contains(nominateBill.getLong("person.id"));
                // An appointment is due when its date is at or before now, its status is empty or
                // 0, and the person passed the certificate check. With appointdate exactly equal
                // to now, it takes effect in this run.
                boolean appointWaitEffectFlag = null != appointDate
                        && currentTime >= appointDate.getTime() && (HRStringUtils.isEmpty(appointEffectStatus) || "0".equals(appointEffectStatus)) && personHasPerm;
                if(appointWaitEffectFlag){
                    appointList.add(nominateBill);
                    //直接生效
                    DynamicObject tenureNew = tenureApplicationService.directEffectiveTenure(nominateBill);
                    if (null != tenureNew) {
                        validTenureList.add(tenureNew);
                    }
                }

                // A dismissal needs now to be strictly after the end date, so an end date equal to
                // now waits for a later run. The certificate set is not consulted for this branch.
                boolean dismissWaitEffectFlag = null != appointEndDate
                        && currentTime > appointEndDate.getTime() && (HRStringUtils.isEmpty(dismissEffectStatus) || "0".equals(dismissEffectStatus));
                if(dismissWaitEffectFlag){
                    dismissList.add(nominateBill);
                    // Tenures to invalidate are resolved from the employee on the bill together
                    // with the bill itself.
                    long employeeId = HRDyObjectPropUtil.getId(nominateBill.getDynamicObject("employee"));
                    DynamicObject[] invalidTenures = tenureApplicationService.directInvalidTenure(employeeId, nominateBill);
                    if (null != invalidTenures && invalidTenures.length >0) {
                        inValidTenureList.addAll(Arrays.asList(invalidTenures));
                    }
                }

            });
            if (!CollectionUtils.isEmpty(appointList)) {
                // Setting the status to 1 stops these bills from counting as due on later runs,
                // since only an empty or 0 status passes the checks above.
                appointList.forEach(dynamicObject -> dynamicObject.set("appointeffectstatus","1"));
                DynamicObject[] dynamicObjects = new DynamicObject[appointList.size()];
                dynamicObjects = appointList.toArray(dynamicObjects);
                nominateApplicationService.updateData(dynamicObjects);

            }

            if (!CollectionUtils.isEmpty(dismissList)) {
                dismissList.forEach(dynamicObject -> dynamicObject.set("dismisseffectstatus","1"));
                DynamicObject[] dynamicObjects = new DynamicObject[dismissList.size()];
                dynamicObjects = dismissList.toArray(dynamicObjects);
                nominateApplicationService.updateData(dynamicObjects);
            }
            if (validTenureList.size() > 0) {
                // New tenures are inserted with batchSave, while the invalidated ones already
                // exist and go through updateData.
                tenureApplicationService.batchSave(validTenureList.toArray(new DynamicObject[0]));
            }
            if (inValidTenureList.size() > 0) {
                tenureApplicationService.updateData(inValidTenureList.toArray(new DynamicObject[0]));
            }
        } catch (Exception e) {
            // The exception is not rethrown after marking rollback, so the task ends without
            // throwing and the failure shows only in the log.
            required.markRollback();
            log.error("GenerateInvalidTenureContinueTask execute error ", e);
        } finally{
            required.close();
            CertHandleService.handleFail(certRstMap);
        }
    }
}
