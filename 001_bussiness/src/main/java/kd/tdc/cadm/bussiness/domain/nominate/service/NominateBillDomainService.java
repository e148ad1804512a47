/*
 * Works with nomination bills ("cadm_nominatebill") through one shared repository. It moves bills
 * between statuses: rejection resets them for resubmission, completeAppoint marks them appointed,
 * and judgeEnableUnSubmit decides whether a bill may be withdrawn. It also answers filtered
 * queries such as permission-scoped lists and pending-effect bills, and builds per-employee
 * appointment history maps. Activity bill creation is handed off to an IActivityBillCommonService
 * chosen by form id. A workflow history table is read only to backfill missing appointment
 * completion times.
 */
package kd.tdc.cadm.bussiness.domain.nominate.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyKindEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyTypeEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;
import kd.tdc.cadm.bussiness.util.PermissionUtil;
import kd.tdc.cadm.common.enums.PositionTypeEnum;

public class NominateBillDomainService {

    private static final Log LOGGER = LogFactory.getLog(NominateBillDomainService.class);

    /**
     * Shared, stateless repository for every nomination bill read and write in this class.
     */
    private static final HRBaseServiceHelper NOMINATE_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_nominatebill");
    /**
     * Workflow history process instances. Only updateAppointFinishedTime reads it, to take each
     * instance's end time.
     */
    private static final HRBaseServiceHelper WF_HIPROCINST_REPOSITORY = new HRBaseServiceHelper("wf_hiprocinst");

    /**
     * The outer key says whether withdrawal is allowed. The inner tuple holds the bill number and
     * a reason message, which is empty when allowed. A missing bill returns (false, null), so
     * callers must null-check the inner tuple.
     */
    public Tuple<Boolean, Tuple<String, String>> judgeEnableUnSubmit(Long nominateId) {
        DynamicObject bill = NOMINATE_BILL_REPOSITORY.queryOne("actvplanhis, billno, person, applytype, nominatestatus, appointstatus", nominateId);
        if (bill == null) {
            return Tuple.create(false, null);
        }
        String billno = bill.getString("billno");
        String applyType = bill.getString("applytype");
        // A fast nomination is refused before any status is checked, whatever its state.
        if (HRStringUtils.equals(applyType, ApplyTypeEnum.FAST.getVal())) {
            String msg = ResManager.loadKDString("快速提名单不能撤销", "NominateBillDomainService_0", "tdc-cadm-business");
            return Tuple.create(false, Tuple.create(billno, msg));
        }
        String nominateStatus = bill.getString("nominatestatus");
        String appointStatus = bill.getString("appointstatus");
        // Withdrawal needs both conditions together. For example, nominatestatus "2"
        // (SUCCESS_NOMINATE) with appointment still in progress is allowed, while "0"
        // (WAIT_NOMINATE) falls to the refusal message.
        if (NominateStatusEnum.SUCCESS_NOMINATE.getVal().equals(nominateStatus) && AppointStatusEnum.ING_APPOINT.getVal().equals(appointStatus)) {
            return Tuple.create(true, Tuple.create(billno, ""));
        } else {
            return Tuple.create(false, Tuple.create(billno, ResManager.loadKDString("只可撤销任命流程中，提名完成且下一环节未提交的单据。", "NominateBillDomainService_1", "tdc-cadm-business")));
        }
    }

    /**
     * Sends bills back for resubmission. Appointment returns to waiting, nomination becomes
     * RESUBMIT_NOMINATE ("1"), and audit and bill status are both set to "A". All bills are
     * written in one batch update.
     */
    public void beRejected(List<Long> nominateIds) {
        QFilter idFilter = new QFilter("id", "in", nominateIds);
        // The selected fields include every field set in the loop below.
        DynamicObject[] bills = NOMINATE_BILL_REPOSITORY.query("billno,billstatus,auditstatus,appointstatus,nominatestatus", new QFilter[]{idFilter});
        for (DynamicObject bill : bills) {
            bill.set("appointstatus", AppointStatusEnum.WAIT_APPOINT.getVal());
            bill.set("nominatestatus", NominateStatusEnum.RESUBMIT_NOMINATE.getVal());
            bill.set("auditstatus", "A");
            bill.set("billstatus", "A");
        }
        NOMINATE_BILL_REPOSITORY.update(bills);
    }

    /**
     * Marks one bill as appointed, stamps the completion time, and rewrites its reference fields
     * to source version ids. The bill must exist, because queryOne gives null for an unknown id
     * and the first set call would then fail.
     */
    public DynamicObject completeAppoint(long nominateBillId) {
        // 标记任命完成
        String selectProperties = "bpositionhis,bjobhis,bstandardpositionhis,badminorghis,bcompanyhis,appointstatus,nominatestatus,"
            + "person,employee,acompany,aadminorg,aposition,appointdate,appointtype,isprimappoint,ajob,appointreason,prepositivedate,"
            + "cadrecat,planenddate,apptreasongroup,appointdate,planenddate,dposition,dadminorg,dcompany,"
            + "applykind,billno,appointenddate,atenure,dismisstenure,positiontype,appointfinishedtime,"
            + "astandardposition,djob,dstandardposition,appointeffectstatus,dismisseffectstatus";
        DynamicObject nominate = NOMINATE_BILL_REPOSITORY.queryOne(selectProperties, nominateBillId);
        nominate.set("appointstatus", AppointStatusEnum.SUCCESS_APPOINT.getVal());
        // The nomination status is forced to SUCCESS_NOMINATE together with the appointment
        // status, whatever it was before.
        nominate.set("nominatestatus", NominateStatusEnum.SUCCESS_NOMINATE.getVal());
        // 添加任职完成时间
        nominate.set("appointfinishedtime", new Date());
        // 岗位、职务、标准岗位、机构、公司设置为sourcevid
        setFieldValueToSourceVid(nominate, "acompany",
            "aposition",
            "aadminorg",
            "ajob",
            "dposition",
            "dadminorg",
            "dcompany",
            "bpositionhis",
            "bjobhis",
            "bstandardpositionhis",
            "badminorghis",
            "bcompanyhis",
            "astandardposition",
            "djob",
            "dstandardposition");
        // The bill is re-read after saving so the caller gets the stored state, including the
        // rewritten reference ids.
        NOMINATE_BILL_REPOSITORY.updateOne(nominate);
        return NOMINATE_BILL_REPOSITORY.queryOne(selectProperties, nominateBillId);
    }

    /**
     * For each key whose referenced object is loaded, the field's id is replaced with that
     * object's sourcevid. For example, an aposition reference whose sourcevid is 100 gets
     * aposition_id set to 100. Unset references are skipped. Every key must be among the
     * properties the bill was queried with.
     */
    public void setFieldValueToSourceVid(DynamicObject nominate, String... fieldKeys) {
        for (String fieldKey : fieldKeys) {
            DynamicObject dynObj = nominate.getDynamicObject(fieldKey);
            if (dynObj != null) {
                nominate.set(fieldKey + "_id", dynObj.getLong("sourcevid"));
            }
        }
    }

    /**
     * The implementation is looked up by activity form id and cast. A service registered under
     * that id that does not implement IActivityBillCommonService fails with ClassCastException.
     */
    public DynamicObject initPlanActivity(DynamicObject nominateBill, String actEntityFormId, long matchActivityId, List<Long> handlers, int sla) {
        IActivityBillCommonService activityService = (IActivityBillCommonService) ServiceFactory.getService(actEntityFormId);
        return activityService.initAfterSubmitNominateBill(nominateBill, matchActivityId, handlers, sla);
    }

    public DynamicObject queryNominateBillOriginalOne(String selectedProperties, long pkId) {
        return NOMINATE_BILL_REPOSITORY.queryOriginalOne(selectedProperties, pkId);
    }

    public DynamicObject queryNominateBillById(long pkId) {
        return NOMINATE_BILL_REPOSITORY.queryOne(pkId);
    }

    public DynamicObject queryNominateBillById(String selectedProperties,long pkId) {
        return NOMINATE_BILL_REPOSITORY.queryOne(selectedProperties, pkId);
    }

    public boolean isExistBillById(long pkId) {
        return NOMINATE_BILL_REPOSITORY.isExists(pkId);
    }

    /**
     * Returns every nomination bill linked to the given brewing bill, in any status.
     */
    public DynamicObject[] queryNominateByBrewId(String selectedProperties, Long brewId) {
        QFilter brewFilter = new QFilter("brewingbill", "=", brewId);
        return NOMINATE_BILL_REPOSITORY.query(selectedProperties, new QFilter[] {brewFilter});
    }

    /**
     * Only bills whose appointment is still in progress are returned for the employee.
     */
    public DynamicObject[] queryNominateByEmployee(String selectProperties, Long employeeId) {
        QFilter statusFilter = new QFilter("appointstatus", "=", AppointStatusEnum.ING_APPOINT.getVal());
        QFilter employeeFilter = new QFilter("employee", "=", employeeId);
        return NOMINATE_BILL_REPOSITORY.query(selectProperties, new QFilter[] { statusFilter, employeeFilter });
    }

    public DynamicObject[] queryNominateBillsByIds(String selectProperties, List<Long> pkIds) {
        return NOMINATE_BILL_REPOSITORY.query(selectProperties, new QFilter[] {new QFilter("id", "in", pkIds)});
    }

    public DynamicObject[] queryOriginalNominateBillsByIds(String selectProperties, List<Long> pkIds) {
        return NOMINATE_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[] {new QFilter("id", "in", pkIds)});
    }

    public void updateData(DynamicObject[] dataEntities) {
        NOMINATE_BILL_REPOSITORY.updateDatas(dataEntities);
    }

    /**
     * Returns completed appointments of a fixed appointtype id where either the dismissal or the
     * appointment effect status is still "0", meaning not yet applied.
     */
    public DynamicObject[] queryAllWaitEffectBills(String selectProperties) {
        QFilter waitEffectFilter = new QFilter("dismisseffectstatus", "=", "0");
        // or() widens waitEffectFilter itself, so the two effect statuses form one alternative
        // that is combined with the other filters.
        waitEffectFilter.or(new QFilter("appointeffectstatus", "=", "0"));
        QFilter continueFilter = new QFilter("appointtype", "=", 1472625044948646912L);
        QFilter completedFilter = new QFilter("appointstatus", "=", AppointStatusEnum.SUCCESS_APPOINT.getVal());
        return NOMINATE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{waitEffectFilter, continueFilter, completedFilter});
    }

    /**
     * Checks whether the employee has a pending-effect bill of the same fixed appointtype for the
     * given position, job or standard position. Unlike queryAllWaitEffectBills, there is no
     * appointment status condition.
     */
    public boolean isExistCurrentToEffectNominate(long employeeId, long id, String positionType) {
        QFilter waitEffectFilter = new QFilter("dismisseffectstatus", "=", "0");
        waitEffectFilter.or(new QFilter("appointeffectstatus", "=", "0"));
        QFilter employeeIdFilter = new QFilter("employee", "=", employeeId);
        QFilter continueFilter = new QFilter("appointtype", "=", 1472625044948646912L);
        QFilter qFilter;
        // The enum constant sits on the left, so a null positionType is safe. Any value other than
        // POSITION or JOB, null included, matches on astandardposition.
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
             qFilter = new QFilter("aposition", "=", id);
        } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            qFilter = new QFilter("ajob", "=", id);
        } else {
            qFilter = new QFilter("astandardposition", "=", id);
        }

        return NOMINATE_BILL_REPOSITORY.isExists(new QFilter[]{waitEffectFilter, continueFilter, employeeIdFilter, qFilter});
    }

    public DynamicObject[] query(String selectProperties, QFilter[] qFilters) {
        return NOMINATE_BILL_REPOSITORY.query(selectProperties, qFilters);
    }

    /**
     * 查询有权限的提名单
     * @param selectProperties, userId, statusList, permItemId
     */
    public DynamicObject[] queryNominateByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // Starts from the permission filters for the user and permission item, then adds filters,
        // so the returned list must be mutable.
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_nominatebill",
                userId, permItemId);
        // A null or empty status list leaves appointment status unrestricted.
        if (!CollectionUtils.isEmpty(statusList)) {
            QFilter qFilter = new QFilter("appointstatus", "in", statusList);
            qFilters.add(qFilter);
        }
        // Results are always limited to appointment-kind bills.
        QFilter applyKindFilter = new QFilter("applykind", "=", ApplyKindEnum.APPOINT.getNumber());
        qFilters.add(applyKindFilter);
        return NOMINATE_BILL_REPOSITORY.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[0]));
    }
    
    /**
    * @Description 根据人员查询任命记录日志
    *
    * eg:
    * Map<String, Object> params = new HashMap<>(10);
    * params.put("employeeId", 1485429071242888192L);
    * params.put("startDate", sdf.parse("2020-01-01"));  //非必填
    * params.put("endDate", sdf.parse("2030-01-01"));  //非必填
    * List<Map<String, Object>> result = nominateBillDomainService.getNominateRecord(params);
    * @Param [params]
    * @return java.util.List<java.util.Map<java.lang.String,java.lang.Object>>
    **/
    public List<Map<String, Object>> getNominateRecord(Map<String, Object> params) {
        // A missing or empty map, or a missing employeeId, raises RuntimeException before any
        // query runs.
        if (params == null || params.isEmpty()) {
            throw new RuntimeException("params is empty.");
        }
        if (params.get("employeeId") == null) {
            throw new RuntimeException("employeeId is empty.");
        }
        // The id is parsed from toString, so a Long or a numeric String both work. A non-numeric
        // value throws NumberFormatException.
        long employeeId = Long.parseLong((params.get("employeeId").toString()));
        List<Map<String, Object>> result = new ArrayList<>(10);

        QFilter applyKindFilter = new QFilter("applykind", "=", ApplyKindEnum.APPOINT.getNumber());
        QFilter employeeIdFilter = new QFilter("employee", "=", employeeId);
        // Only completed or terminated appointments count as history records.
        QFilter appointStatusFilter = new QFilter("appointstatus", "in", Arrays.asList(AppointStatusEnum.SUCCESS_APPOINT.getVal(), AppointStatusEnum.TERMINATE_APPOINT.getVal()));
        String selectProperties = "id,appointfinishedtime,terminatedate,positiontype,aposition.id,aposition.name,astandardposition.id,astandardposition.name,ajob.id,ajob.name,aadminorg.id,aadminorg.name,isprimappoint," +
                "appointtype.id,appointtype.name,nominateper.id,nominateper.name,nominatedate,appointreason,appointstatus,terminationidea";
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.addAll(Arrays.asList(applyKindFilter, employeeIdFilter, appointStatusFilter));
        //开始、结束日期判断
        Object startDateObj = params.get("startDate"), endDateObj = params.get("endDate");
        // The query runs before the date types are checked, so an employee with no bills gets an
        // empty list even when a date parameter has the wrong type.
        DynamicObject[] nominateBills = NOMINATE_BILL_REPOSITORY.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[0]));
        if (nominateBills.length == 0) {
            return result;
        }
        // Date bounds are applied in memory and only when at least one is given. Each bound is
        // optional, and a non-Date value raises RuntimeException.
        if (startDateObj != null || endDateObj != null) {
            Date startDate = null, endDate = null;
            if (startDateObj != null) {
                if (!(startDateObj instanceof Date)) {
                    throw new RuntimeException("startDate format is incorrect. Please enter the correct date.");
                }
                startDate = (Date) startDateObj;
            }
            if (endDateObj != null) {
                if (!(endDateObj instanceof Date)) {
                    throw new RuntimeException("endDate format is incorrect. Please enter the correct date.");
                }
                endDate = (Date) endDateObj;
            }
            // Effectively final copies are needed because the filter lambda cannot capture the
            // reassigned locals.
            Date finalStartDate = startDate, finalEndDate = endDate;
            nominateBills = Arrays.stream(nominateBills).filter(dynamicObject -> {
                String appointStatus = dynamicObject.getString("appointstatus");
                Date appointFinishedTime = dynamicObject.getDate("appointfinishedtime");
                Date terminateDate = dynamicObject.getDate("terminatedate");
                // When a bound is given, a record without its relevant date is dropped, because
                // there is nothing to compare.
                if (AppointStatusEnum.SUCCESS_APPOINT.getVal().equals(appointStatus) && appointFinishedTime == null) {
                    return false;
                }
                if (AppointStatusEnum.TERMINATE_APPOINT.getVal().equals(appointStatus) && terminateDate == null) {
                    return false;
                }
                // The query admits only the two statuses, so the else branch means terminated and
                // uses terminatedate.
                Date finishedTime = AppointStatusEnum.SUCCESS_APPOINT.getVal().equals(appointStatus) ? appointFinishedTime : terminateDate;
                // Both bounds are inclusive. A finish date equal to the start bound is kept, and
                // one a day before it is dropped.
                if (startDateObj != null && finalStartDate.compareTo(finishedTime) > 0) {
                    return false;
                }
                if (endDateObj != null && finalEndDate.compareTo(finishedTime) < 0) {
                    return false;
                }
                return true;
            }).toArray(DynamicObject[]::new);
        }

        // Map keys come from the select string with dots turned into underscores. For example,
        // "aposition.name" becomes "aposition_name".
        List<String> propertyList = Arrays.stream(selectProperties.split(",")).collect(Collectors.toList());
        for (DynamicObject nominateBill : nominateBills) {
            Map<String, Object> map = new HashMap<>(16);
            for (String property : propertyList) {
                // The two time fields are left out and merged into a single finishedtime entry
                // below.
                if (property.equals("appointfinishedtime") || property.equals("terminatedate")) {
                    continue;
                }
                map.put(property.replace(".", "_"), nominateBill.get(property));
            }

            String appointStatus = nominateBill.getString("appointstatus");
            // Any non-completed record here is terminated, so its termination date serves as the
            // finish time.
            if (AppointStatusEnum.SUCCESS_APPOINT.getVal().equals(appointStatus)) {
                //任职完成时间
                map.put("finishedtime", nominateBill.get("appointfinishedtime"));
            } else {
                //提名状态为终止，取终止时间
                map.put("finishedtime", nominateBill.get("terminatedate"));
            }
            // After the loop, the list is re-sorted by nominatedate ascending with null dates
            // last, so the query order is not kept.
            result.add(map);
        }
        //默认取nominatedate升序
        result = result.stream().sorted(Comparator.comparing(p -> (Date) p.get("nominatedate"), Comparator.nullsLast(Date::compareTo))).collect(Collectors.toList());
        return result;
    }

    /**
     * 补全已任命完成但缺少任职完成时间（appointfinishedtime）的提名单，
     * 取对应流程实例的结束时间
     */
    public void updateAppointFinishedTime() {
        // Bills must be appointment-complete and lack a completion time. Such a bill gets the end
        // time of its workflow instance, matched by businesskey equal to the bill id.
        QFilter appointStatusFilter = new QFilter("appointstatus", "=", AppointStatusEnum.SUCCESS_APPOINT.getVal());
        QFilter timeFilter = new QFilter("appointfinishedtime", "=", null);
        //已任命完成且任职完成时间为空
        DynamicObject[] nominateBills = NOMINATE_BILL_REPOSITORY.query("id,appointfinishedtime", new QFilter[]{appointStatusFilter, timeFilter});
        // Ids are collected as strings to match the businesskey column in the workflow filter.
        List<String> nominateIds = Arrays.stream(nominateBills).map(p -> p.getString("id")).collect(Collectors.toList());
        // Nothing to backfill means no workflow query and no update.
        if (nominateIds.size() == 0) {
            return;
        }
        QFilter businessKeyFilter = new QFilter("businesskey", "in", nominateIds);
        QFilter endTypeFilter = new QFilter("endtype", "=", "10");
        //取wf_hiprocinst表的结束时间
        DynamicObject[] endTimes = WF_HIPROCINST_REPOSITORY.query("businesskey,endtime", new QFilter[]{businessKeyFilter, endTypeFilter});
        // Rows with a blank key or no end time are dropped. When one bill has several instances,
        // the first one read wins. A non-numeric businesskey would throw NumberFormatException.
        Map<Long, Date> endTimeMap = Arrays.stream(endTimes)
                .filter(p -> StringUtils.isNotBlank(p.getString("businesskey")) && p.get("endtime") != null)
                .collect(Collectors.toMap(item -> Long.valueOf(item.get("businesskey").toString()), item -> (Date) item.get("endtime"), (v1, v2) -> v1));
        // A bill with no matching instance gets null written, so it stays without a completion
        // time.
        Arrays.stream(nominateBills).forEach(nominateBill -> nominateBill.set("appointfinishedtime", endTimeMap.get(nominateBill.getLong("id"))));
        NOMINATE_BILL_REPOSITORY.update(nominateBills);
    }

    /**
     * Returns appointment-kind bills of the given brewing bills that are either completed or
     * terminated, not only terminated ones.
     */
    public DynamicObject[] queryTerminationNominateByBrewIds(String selectProperties, List<Long> brewIds) {
        QFilter brewIdsFilter = new QFilter("brewingbill", "in", brewIds);
        QFilter applyKindFilter = new QFilter("applykind", "=", ApplyKindEnum.APPOINT.getNumber());
        QFilter appointStatusFilter = new QFilter("appointstatus", "in", Arrays.asList(AppointStatusEnum.SUCCESS_APPOINT.getVal(), AppointStatusEnum.TERMINATE_APPOINT.getVal()));
        DynamicObject[] nominateBills = NOMINATE_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{applyKindFilter, brewIdsFilter, appointStatusFilter});
        return nominateBills;
    }
}
