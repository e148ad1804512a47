// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;

/**
 * The other HR apps' micro services the project calls, answered from the in-memory store:
 * <ul>
 * <li>hrcs activity service: schemes in {@code hrcs_activityscheme} (entry {@code actschemeentry} with
 * {@code activity}, sub-entry {@code actinfo} ({@code actbizobj}, {@code sla}) and sub-entry
 * {@code paramentry} ({@code paramnumber}, {@code paramvalue})), chosen by the bill's {@code actvplanhis}
 * or else by {@code entitynumber}; activity instances (workflow tasks) in {@code hrcs_activityins}
 * ({@code bizbillid}, {@code activity}, {@code bindbizkey}, {@code bindbizbillid}, {@code bindbiznum},
 * {@code taskstatus}, {@code opinion});</li>
 * <li>hrcs data rules in {@code hrcs_datarule} ({@code user}, {@code entitynum}, {@code fieldname},
 * {@code compare}, {@code value}); HR business units in {@code hrcs_orgbu} ({@code adminorg}, {@code hrbu});</li>
 * <li>brm rule engine: policies in {@code brm_policy_edit} ({@code number}, {@code scene}, entry
 * {@code ruleentry} ({@code condfield}, {@code condvalue}, sub-entry {@code resultentry}
 * ({@code resultkey}, {@code resultvalue})), entry {@code defaultentry} ({@code resultkey},
 * {@code resultvalue}));</li>
 * <li>hrpi person info from {@code hrpi_person} and the primary {@code hrpi_empposorgrel}; the generic
 * query reads the person's rows of the entities its search types name.</li>
 * </ul>
 */
public class HRMServiceHelper {

    private static final Map<String, String> SEARCH_TYPES = new HashMap<>();

    static {
        SEARCH_TYPES.put("009", "hrpi_pereduexp");
        SEARCH_TYPES.put("013", "hrpi_languageskills");
        SEARCH_TYPES.put("015", "hrpi_preworkexp");
        SEARCH_TYPES.put("018", "hrpi_perprotitle");
        SEARCH_TYPES.put("024", "hrpi_rsmproskl");
    }

    /**
     * Dispatches on "cloudId.serviceName.methodName" to a local method that reads or writes the
     * in-memory store, unlike the platform, which calls the named cloud's micro service. A name
     * not listed here throws UnsupportedOperationException instead of reaching any service.
     */
    public static Object invokeHRMPService(String cloudId, String serviceName, String methodName, Object[] params) {
        String key = cloudId + "." + serviceName + "." + methodName;
        switch (key) {
            case "hrcs.IHRCSActivityService.getActivitySchemeFromWorkflow":
                return getActivitySchemeFromWorkflow((DynamicObject) params[0]);
            case "hrcs.IHRCSActivityService.getActivitySchemeDomainParams":
                return getActivitySchemeDomainParams(toLong(params[0]), toLong(params[1]));
            case "hrcs.IHRCSActivityService.getActivityInsByBizBillId":
                // Only params[1], the bill id turned into a string, filters the instances;
                // params[0] is not read here.
                return new HRBaseServiceHelper("hrcs_activityins").query(null,
                        new QFilter[]{new QFilter("bizbillid", "=", String.valueOf(params[1]))});
            case "hrcs.IHRCSActivityService.updateTaskBindBillInfo":
                return updateTaskBindBillInfo(toLong(params[0]), toLong(params[1]), (String) params[2]);
            case "hrcs.IHRCSActivityService.batchTerminateTask":
                return updateTasks(params[0], "terminated", (String) params[1]);
            case "hrcs.IHRCSActivityService.batchConsentTask":
                return updateTasks(params[0], "consented", (String) params[1]);
            case "hrcs.IHRCSActivityService.batchRejectTask":
                return updateTasks(params[0], "rejected", (String) params[1]);
            case "hrcs.IHRCSDataPermissionService.getDataRule":
                // Only the user id and the entity number are read; params[1] is ignored. The first
                // matching hrcs_datarule row alone becomes one QFilter, or null when no row
                // matches.
                return getDataRule(toLong(params[0]), (String) params[2]);
            case "hrcs.IHRCSStrategyService.getHrBuByBusinessType":
                return getHrBuByBusinessType((Map<?, ?>) params[0]);
            case "brm.IBRMRuleService.callRuleEngine":
                return callRuleEngine((Map<String, Object>) params[0]);
            case "hrpi.IHRPIPersonService.getPersonInfo":
                return getPersonInfo(toLong(params[0]));
            case "hrpi.IHRPIPersonGenericQueryService.queryEmployeeInfo":
                return queryEmployeeInfo((Map<String, Object>) params[0]);
            default:
                throw new UnsupportedOperationException("No stand-in for " + key);
        }
    }

    private static Map<String, Object> getActivitySchemeFromWorkflow(DynamicObject bill) {
        HRBaseServiceHelper schemeHelper = new HRBaseServiceHelper("hrcs_activityscheme");
        Map<String, Object> result = new HashMap<>();
        DynamicObject scheme = null;
        long schemeId = bill.getLong("actvplanhis");
        if (schemeId != 0) {
            scheme = schemeHelper.loadSingle(schemeId);
        } else {
            DynamicObject[] schemes = schemeHelper.query(null,
                    new QFilter[]{new QFilter("entitynumber", "=", bill.getDataEntityType().getName())}, "id");
            if (schemes != null && schemes.length > 0) {
                scheme = schemes[0];
            }
        }
        result.put("success", scheme != null);
        result.put("data", scheme);
        if (scheme == null) {
            result.put("errorMsg", "No activity scheme is bound to " + bill.getDataEntityType().getName() + ".");
        }
        return result;
    }

    private static List<DynamicObject> getActivitySchemeDomainParams(long schemeId, long activityId) {
        List<DynamicObject> params = new ArrayList<>();
        DynamicObject scheme = new HRBaseServiceHelper("hrcs_activityscheme").loadSingle(schemeId);
        if (scheme == null) {
            return params;
        }
        for (DynamicObject row : scheme.getDynamicObjectCollection("actschemeentry")) {
            if (row.getLong("activity.id") == activityId) {
                params.addAll(row.getDynamicObjectCollection("paramentry"));
            }
        }
        return params;
    }

    private static Object updateTaskBindBillInfo(long taskId, long billId, String billNumber) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_activityins");
        DynamicObject task = helper.loadSingle(taskId);
        if (task != null) {
            task.set("bindbizbillid", billId);
            task.set("bindbiznum", billNumber);
            helper.updateOne(task);
        }
        return null;
    }

    private static OperationResult updateTasks(Object taskIds, String status, String opinion) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_activityins");
        OperationResult result = new OperationResult();
        List<Object> done = new ArrayList<>();
        for (Object taskId : (Collection<?>) taskIds) {
            DynamicObject task = helper.loadSingle(toLong(taskId));
            if (task == null) {
                continue;
            }
            task.set("taskstatus", status);
            task.set("opinion", opinion);
            helper.updateOne(task);
            done.add(task.getPkValue());
        }
        // Success is set to true whatever happened. Task ids with no hrcs_activityins row are
        // skipped and are simply missing from the success ids.
        result.setSuccess(true);
        result.setSuccessPkIds(done);
        return result;
    }

    private static QFilter getDataRule(long userId, String entityNum) {
        DynamicObject rule = new HRBaseServiceHelper("hrcs_datarule").queryOne("fieldname,compare,value",
                new QFilter[]{new QFilter("user", "=", userId), new QFilter("entitynum", "=", entityNum)});
        return rule == null ? null : new QFilter(rule.getString("fieldname"), rule.getString("compare"), rule.get("value"));
    }

    private static List<Map<String, Long>> getHrBuByBusinessType(Map<?, ?> orgToBusinessFields) {
        List<Map<String, Long>> list = new ArrayList<>();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_orgbu");
        for (Object orgId : orgToBusinessFields.keySet()) {
            for (DynamicObject row : helper.query("adminorg,hrbu", new QFilter[]{new QFilter("adminorg", "=", orgId)})) {
                Map<String, Long> item = new HashMap<>();
                item.put("adminOrgId", toLong(orgId));
                item.put("hrBuId", row.getLong("hrbu"));
                list.add(item);
            }
        }
        return list;
    }

    private static Map<String, Object> callRuleEngine(Map<String, Object> request) {
        Object bill = ((Map<?, ?>) request.get("inputParams")).get("cadm_base");
        List<?> policyIds = (List<?>) request.get("executePolicyIds");
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("scene", "=", request.get("sceneNumber")));
        if (policyIds != null) {
            filters.add(new QFilter("id", "in", policyIds));
        }
        List<Map<String, Object>> policyResults = new ArrayList<>();
        for (DynamicObject policy : new HRBaseServiceHelper("brm_policy_edit").query(null, filters.toArray(new QFilter[0]), "id")) {
            List<Map<String, Object>> ruleResults = new ArrayList<>();
            for (DynamicObject rule : policy.getDynamicObjectCollection("ruleentry")) {
                String field = rule.getString("condfield");
                // A rule with no condfield matches every bill. Otherwise the bill field's
                // String.valueOf must equal condvalue, so a null field matches only the text
                // "null".
                if (field == null || field.isEmpty()
                        || Objects.equals(String.valueOf(((DynamicObject) bill).get(field)), rule.getString("condvalue"))) {
                    Map<String, Object> ruleResult = new HashMap<>();
                    ruleResult.put("matchResults", toResultMap(rule.getDynamicObjectCollection("resultentry")));
                    ruleResults.add(ruleResult);
                }
            }
            Map<String, Object> policyResult = new HashMap<>();
            policyResult.put("policyNumber", policy.getString("number"));
            policyResult.put("ruleResults", ruleResults);
            policyResult.put("defaultResults", toResultMap(policy.getDynamicObjectCollection("defaultentry")));
            policyResults.add(policyResult);
        }
        Map<String, Object> response = new HashMap<>();
        // The response code is always "200", even when no policy has the requested scene.
        response.put("code", "200");
        response.put("policyResults", policyResults);
        return response;
    }

    private static Map<String, Object> toResultMap(DynamicObjectCollection rows) {
        Map<String, Object> map = new HashMap<>();
        for (DynamicObject row : rows) {
            map.put(row.getString("resultkey"), row.get("resultvalue"));
        }
        return map;
    }

    private static Map<String, Object> getPersonInfo(long personId) {
        Map<String, Object> info = new HashMap<>();
        DynamicObject person = new HRBaseServiceHelper("hrpi_person").loadSingle(personId);
        if (person == null) {
            return info;
        }
        info.put("name", person.getString("name"));
        info.put("number", person.getString("number"));
        info.put("headsculpture", person.getString("headsculpture"));
        info.put("gender", person.getString("gender.name"));
        DynamicObject relation = new HRBaseServiceHelper("hrpi_empposorgrel").queryOne("company.name,adminorg.name,position.name",
                new QFilter[]{new QFilter("person", "=", personId), new QFilter("isprimary", "=", "1")});
        if (relation != null) {
            info.put("company", relation.getString("company.name"));
            info.put("adminorg", relation.getString("adminorg.name"));
            info.put("position", relation.getString("position.name"));
        }
        return info;
    }

    private static Map<String, Map<String, Object>> queryEmployeeInfo(Map<String, Object> param) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (Object personId : (Collection<?>) param.get("identifyId")) {
            Map<String, Object> parts = new HashMap<>();
            for (Object searchType : (Collection<?>) param.get("searchType")) {
                String entity = SEARCH_TYPES.get(String.valueOf(searchType));
                // Search types outside SEARCH_TYPES are skipped, so a person whose types are all
                // unknown comes back with an empty map.
                if (entity == null) {
                    continue;
                }
                List<Map<String, Object>> rows = new ArrayList<>();
                for (DynamicObject row : new HRBaseServiceHelper(entity).query(null,
                        new QFilter[]{new QFilter("person", "=", toLong(personId))}, "id")) {
                    rows.add(flatten(row));
                }
                parts.put(entity, rows);
            }
            result.put(String.valueOf(personId), parts);
        }
        return result;
    }

    /** A row as a flat map: a reference field f becomes f_id, f_name and f_number. */
    private static Map<String, Object> flatten(DynamicObject row) {
        Map<String, Object> map = new HashMap<>();
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            String name = property.getName();
            Object value = row.get(name);
            if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                map.put(name + "_id", ref.getPkValue());
                map.put(name + "_name", ref.getString("name"));
                map.put(name + "_number", ref.getString("number"));
            } else if (!(value instanceof DynamicObjectCollection)) {
                map.put(name, value);
            }
        }
        return map;
    }

    private static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        // Any other value is parsed from its text: a non-numeric string throws
        // NumberFormatException, and null gives 0.
        return value == null ? 0L : Long.parseLong(String.valueOf(value));
    }
}
