/*
 * Wraps the cadm_tenure entity behind one shared HRBaseServiceHelper, offering lookups by id, by
 * employee with non-leave status, by permission and by department-employee ids, plus pass-throughs
 * for save and update. Permission queries start from PermissionUtil's filters and append further
 * conditions before running one query. getTenureRecord turns an employee's tenure records within
 * an optional date range into plain maps keyed by field name, then sorts them by real start and
 * end dates.
 */
package kd.tdc.cadm.bussiness.domain.tenure.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.tenure.enums.PositiveStatusEnum;
import kd.tdc.cadm.bussiness.domain.tenure.enums.TenureStatusEnum;
import kd.tdc.cadm.bussiness.util.PermissionUtil;

/**
 * @className：TenureDomainService
 * @description：任职信息domain层
 */
public class TenureDomainService {
    /**
     * Shared by every method; all reads and writes go to cadm_tenure.
     */
    private final static HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("cadm_tenure");

    /**
     * 根据主键来查询
     *
     * @param tenureId 主键
     * @return 任职信息
     */
    public DynamicObject query(long tenureId) {
        return SERVICE_HELPER.queryOne(tenureId);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return SERVICE_HELPER.query(selectProperties, filters);
    }

    public void saveOne(DynamicObject dynamicObject) {
        SERVICE_HELPER.saveOne(dynamicObject);
    }

    public void save(DynamicObject[] data) {
        SERVICE_HELPER.save(data);
    }

    /**
     * Finds tenures still in probation whose positive status is ineffective, loading id, both
     * status fields, realpositivedate and the modifier fields.
     */
    public DynamicObject[] queryBeEffectiveData() {
        QFilter tenureStatusQFilter = new QFilter("tenurestatus", "=", TenureStatusEnum.PROBATION.getNumber());
        QFilter posStatusQFilter = new QFilter("positivestatus", "=", PositiveStatusEnum.INEFFECTIVE.getNumber());
        return SERVICE_HELPER.query("id,tenurestatus,positivestatus,realpositivedate,modifier,modifytime",
                new QFilter[]{tenureStatusQFilter, posStatusQFilter});
    }

    public void updateData(DynamicObject[] beUpdateData) {
        SERVICE_HELPER.updateDatas(beUpdateData);
    }

    /**
     * Passes position id 0, which queryNonLeaveDataByEmployeeAndPosition treats as no position
     * filter, so every non-leave tenure of the employee is returned.
     */
    public DynamicObject[] queryNonLeaveDataByEmployee(String selectProperties, long employeeId) {
        return queryNonLeaveDataByEmployeeAndPosition(selectProperties, employeeId, 0);
    }

    public DynamicObject[] queryNonLeaveDataByEmployeeAndPosition(String selectProperties, long employeeId, long positionId) {
        QFilter employeeFilter = new QFilter("employee", "=", employeeId);
        // Non-leave means any tenurestatus other than LEAVE's code, so both probation and formal
        // records match.
        QFilter statusFilter = new QFilter("tenurestatus", "!=", TenureStatusEnum.LEAVE.getNumber());
        QFilter[] filters = new QFilter[]{employeeFilter, statusFilter};
        // Zero means no position restriction; any other id narrows the result to that position.
        if (positionId != 0L){
            QFilter positionFilter = new QFilter("position", "=", positionId);
            filters = new QFilter[]{employeeFilter, statusFilter,positionFilter};
        }
        return SERVICE_HELPER.query(selectProperties, filters);
    }

    public DynamicObject[] queryNonLeaveDataByEmployeeAndJobId(String selectProperties, long employeeId, long jobId) {
        QFilter employeeFilter = new QFilter("employee", "=", employeeId);
        QFilter statusFilter = new QFilter("tenurestatus", "!=", TenureStatusEnum.LEAVE.getNumber());
        QFilter[] filters = new QFilter[]{employeeFilter, statusFilter};
        // As above, zero skips the job condition; otherwise records must match the field job.
        if (jobId != 0L){
            QFilter positionFilter = new QFilter("job", "=", jobId);
            filters = new QFilter[]{employeeFilter, statusFilter,positionFilter};
        }
        return SERVICE_HELPER.query(selectProperties, filters);
    }

    public DynamicObject[] queryNonLeaveDataByEmployeeAndStandardPositionId(String selectProperties, long employeeId, long standardPositionId) {
        QFilter employeeFilter = new QFilter("employee", "=", employeeId);
        QFilter statusFilter = new QFilter("tenurestatus", "!=", TenureStatusEnum.LEAVE.getNumber());
        QFilter[] filters = new QFilter[]{employeeFilter, statusFilter};
        // Zero skips the condition; otherwise the field standardpost must equal the given id.
        if (standardPositionId != 0L){
            QFilter positionFilter = new QFilter("standardpost", "=", standardPositionId);
            filters = new QFilter[]{employeeFilter, statusFilter,positionFilter};
        }

        return SERVICE_HELPER.query(selectProperties, filters);
    }


    /**
     * Uses the helper overload that takes no field list.
     */
    public DynamicObject[] queryTenureData(QFilter[] filters, String orderBy) {
        return SERVICE_HELPER.query(filters, orderBy);
    }

    /**
     * Same as above, but restricted to the given fields.
     */
    public DynamicObject[] queryEmployeeTenureData(String selectProperties, QFilter[] filters, String orderBy) {
        return SERVICE_HELPER.query(selectProperties, filters, orderBy);
    }

    /**
     * Passes null filters, so every tenure record is read, newest createtime first.
     */
    public DynamicObject[] queryAllOriginalTenure() {
        return SERVICE_HELPER.queryOriginalArray(
                "employee.id,person.id,cadrecat.id,tenurestatus,createtime",
                null, "createtime desc");
    }

    public DynamicObject[] queryByPermission(String selectProperties, long userId,
                                             List<String> statusList, String permItemId) {
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_tenure", userId, permItemId);

        // A null or empty status list leaves only the permission filters, returning all permitted
        // records whatever their status.
        if (!CollectionUtils.isEmpty(statusList)) {
            QFilter qFilter = new QFilter("tenurestatus", "in", statusList);
            qFilters.add(qFilter);
        }

        return SERVICE_HELPER.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[0]));
    }

    /**
     * 根据权限以及qfilter查询
     *
     * @param selectProperties 查询字段
     * @param userId           用户id
     * @param qFilterList      不包含权限的过滤条件
     * @param permItemId       权限项id
     * @return 任职信息
     */
    public DynamicObject[] queryByPermissionAndQFilters(String selectProperties, long userId,
                                                        List<QFilter> qFilterList, String permItemId) {
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_tenure", userId, permItemId);

        // Caller filters are appended after the permission filters, and all of them are combined
        // in one query; null or empty lists add nothing.
        if (!CollectionUtils.isEmpty(qFilterList)) {
            qFilters.addAll(qFilterList);
        }
        return SERVICE_HELPER.query(selectProperties, qFilters.toArray(new QFilter[0]));
    }

    public DynamicObject[] queryOriginalTenuresByDepEmpIds(String selectProperties, List<Object> depEmpIds) {
        // Matches any record whose depemp is among the given ids.
        QFilter qFilter = new QFilter("depemp", "in", depEmpIds);
        return SERVICE_HELPER.queryOriginalArray(selectProperties, new QFilter[]{qFilter});
    }

    public DynamicObject generateEmptyDynamicObject() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    /**
     * 员工工作经历
     *
     * @param params 查询参数 employeeId：员工id, startDate：开始时间，endDate：结束时间
     * @return 根据时间排序的记录
     */
    public List<Map<String, Object>> getTenureRecord(Map<String, Object> params) {
        // A missing map and a missing employeeId both fail fast with a RuntimeException.
        if (params == null || params.isEmpty()) {
            throw new RuntimeException("params is empty.");
        }

        Object employeeObj = params.get("employeeId");
        if (employeeObj == null) {
            throw new RuntimeException("employeeId is empty.");
        }
        // The value is read through toString, so a Long, an Integer or a numeric String all work;
        // non-numeric text throws NumberFormatException.
        long employeeId = Long.parseLong(params.get("employeeId").toString());
        List<Map<String, Object>> result = new ArrayList<>(10);
        QFilter employeeIdFilter = new QFilter("employee", "=", employeeId);
        String selectProperties = "id,company.id,company.name,"
                + "adminorg.id,adminorg.name,apositiontype,"
                + "position.id,position.name,standardpost.id,"
                + "standardpost.name,job.id,job.name,"
                + "isprimappoint,realstartdate,realenddate,tenurestatus";
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(employeeIdFilter);

        Object startDateObj = params.get("startDate");
        Object endDateObj = params.get("endDate");
        // A non-null startDate must be a java.util.Date; it becomes an inclusive lower bound on
        // realstartdate.
        if (startDateObj != null) {
            if (!(startDateObj instanceof Date)) {
                throw new RuntimeException("startDate format is incorrect. Please enter the correct date.");
            }
            Date startDate = (Date) startDateObj;
            QFilter startDateFilter = new QFilter("realstartdate", ">=", startDate);
            qFilters.add(startDateFilter);
        }
        // A non-null endDate must also be a Date; the records kept are those whose realstartdate
        // is on or before it, so a tenure that starts in range is included whatever its end date.
        if (endDateObj != null) {
            if (!(endDateObj instanceof Date)) {
                throw new RuntimeException("endDate format is incorrect. Please enter the correct date.");
            }
            Date endDate = (Date) endDateObj;
            QFilter endDateFilter = new QFilter("realstartdate", "<=", endDate);
            qFilters.add(endDateFilter);
        }
        DynamicObject[] tenureBills = SERVICE_HELPER.queryOriginalArray(selectProperties, qFilters.toArray(new QFilter[0]));
        // Split once so that each record's map gets one entry per selected field, sixteen entries
        // in all.
        List<String> propertyList = Arrays.stream(selectProperties.split(",")).collect(Collectors.toList());
        for (DynamicObject nominateBill : tenureBills) {
            // 字段名中的"."替换为"_"作为键
            Map<String, Object> map = new HashMap<>(16);
            propertyList.forEach(property -> {
                // For example, the value of company.name is stored under the key company_name,
                // while realstartdate keeps its name.
                map.put(property.replace(".", "_"), nominateBill.get(property));
            });
            result.add(map);
        }

        // 先根据任职开始日期排序
        // 再根据任职结束日期排序
        result = result.stream().sorted(Comparator.comparing((Map<String, Object> k) -> (Date) k.get("realstartdate"), Comparator.nullsLast(Date::compareTo))
                .thenComparing((Map<String, Object> v) -> (Date) v.get("realenddate"), Comparator.nullsLast(Date::compareTo))).collect
                (Collectors.toList());

        return result;
    }
}
