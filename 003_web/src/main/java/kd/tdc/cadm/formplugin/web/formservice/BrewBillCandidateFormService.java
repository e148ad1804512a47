/*
 * Keeps the candidate card entry (candidateentry) of a brew bill in step with its data.
 * loadCandidateCardEntry rebuilds every card from the saved entryentity rows;
 * showSelectCandidateF7 and then candidateF7Changed add cards for newly picked employees;
 * calculateCandidateEntryData recounts candidates and passes. Both building paths gather one
 * employment-relation map per card, fetch person card info in one batch through
 * BrewBillPositionPersonFormService, and write each row with setPersonCardRow using CARD_FIELDS.
 * The plugin is passed into every call, and the service keeps no state of its own per bill.
 */
package kd.tdc.cadm.formplugin.web.formservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.BasedataEdit;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.BrewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.brew.enums.BrewPersonPositionMatchEnum;
import kd.tdc.cadm.common.constants.brew.BrewBillConstants;
import kd.tdc.cadm.common.constants.brew.CandidateCardEntryConstants;
import kd.tdc.cadm.formplugin.web.brew.BrewBillEdit;

/**
 * 酝酿动议：候选人卡片分录（candidateentry）的加载、添加与统计
 */
public class BrewBillCandidateFormService {

    /**
     * Shared static services, fetched once from ServiceFactory at class load.
     */
    private static final BrewBillApplicationService brewBillApplicationService =
            ServiceFactory.getService(BrewBillApplicationService.class);
    private static final BrewBillPositionPersonFormService positionPersonFormService =
            ServiceFactory.getService(BrewBillPositionPersonFormService.class);

    /**
     * 选择候选人的隐藏F7字段（员工，多选）
     */
    private static final String FIELD_ADDCANDF7 = "addcandf7";

    /**
     * Maps each relation or person-info key of BrewBillPositionPersonFormService to the
     * candidateentry field it fills. The same map is passed to setPersonCardRow on both building
     * paths.
     */
    private static final Map<String, String> CARD_FIELDS = new HashMap<>(32);

    static {
        CARD_FIELDS.put(BrewBillPositionPersonFormService.KEY_PERSON, CandidateCardEntryConstants.FIELD_PERSON);
        CARD_FIELDS.put(BrewBillPositionPersonFormService.KEY_EMPLOYEE, CandidateCardEntryConstants.FIELD_EMPLOYEE);
        CARD_FIELDS.put(BrewBillPositionPersonFormService.KEY_ADMINORG, CandidateCardEntryConstants.FIELD_ADMINORG);
        CARD_FIELDS.put(BrewBillPositionPersonFormService.KEY_COMPANY, CandidateCardEntryConstants.FIELD_COMPANY);
        CARD_FIELDS.put(BrewBillPositionPersonFormService.KEY_CMPEMP, CandidateCardEntryConstants.FIELD_CMPEMP);
        CARD_FIELDS.put(BrewBillPositionPersonFormService.KEY_DEPEMP, CandidateCardEntryConstants.FIELD_DEPEMP);
        CARD_FIELDS.put(BrewBillPositionPersonFormService.KEY_POSITIONTYPE, CandidateCardEntryConstants.FIELD_POSITIONTYPE);
        CARD_FIELDS.put(BrewBillPositionPersonFormService.KEY_POSITION, CandidateCardEntryConstants.FIELD_POSITION);
        CARD_FIELDS.put(BrewBillPositionPersonFormService.KEY_JOB, CandidateCardEntryConstants.FIELD_JOB);
        CARD_FIELDS.put(BrewBillPositionPersonFormService.KEY_STDPOSITION, CandidateCardEntryConstants.FIELD_STD_POSITION);
        CARD_FIELDS.put(BrewBillPositionPersonFormService.KEY_ISMANAGEPOS, CandidateCardEntryConstants.FIELD_IS_MANAGE_POS);
        CARD_FIELDS.put(BrewBillPositionPersonFormService.KEY_AGE, CandidateCardEntryConstants.FIELD_AGE);
        CARD_FIELDS.put(BrewBillPositionPersonFormService.KEY_GENDER, CandidateCardEntryConstants.FIELD_GENDER);
        CARD_FIELDS.put(BrewBillPositionPersonFormService.KEY_SERVICELEN, CandidateCardEntryConstants.FIELD_SERVICE_LEN);
        CARD_FIELDS.put(BrewBillPositionPersonFormService.KEY_ENTSERVICELEN, CandidateCardEntryConstants.FIELD_ENT_SERVICE_LEN);
        CARD_FIELDS.put(BrewBillPositionPersonFormService.KEY_JOBLEVEL, CandidateCardEntryConstants.FIELD_JOB_LEVEL);
        CARD_FIELDS.put(BrewBillPositionPersonFormService.KEY_POSNUM, CandidateCardEntryConstants.FIELD_POS_NUM);
        CARD_FIELDS.put(BrewBillPositionPersonFormService.KEY_MANAGEPOSNUM, CandidateCardEntryConstants.FIELD_MANAGE_POS_NUM);
    }

    /**
     * 由已保存的提名情况分录（entryentity）重建候选人卡片分录，带出人员卡片信息、酝酿结论及人岗匹配结果
     *
     * @param plugin 酝酿动议单据插件
     */
    public void loadCandidateCardEntry(BrewBillEdit plugin) {
        IDataModel model = plugin.getModel();
        // Cards are cleared first so a reload never duplicates them. With no saved rows the grid
        // is still refreshed, so it shows empty.
        model.deleteEntryData(BrewBillConstants.ENTRY_CANDIDATE);
        DynamicObjectCollection entryRows = model.getEntryEntity(BrewBillConstants.ENTRY_ENTRYENTITY);
        if (entryRows == null || entryRows.isEmpty()) {
            plugin.getView().updateView(BrewBillConstants.ENTRY_CANDIDATE);
            return;
        }
        // Person ids are deduplicated so that one relation query covers a person who has several
        // saved rows.
        List<Long> personIds = entryRows.stream().map(row -> HRDyObjectPropUtil.getId(row.getDynamicObject("person")))
                .distinct().collect(Collectors.toList());
        Map<Long, List<Map<String, Object>>> currentEmpPos = brewBillApplicationService.queryEmpposorgrels(personIds);
        // Filled in entryRows order, so index i later pairs a saved row with its relation map and
        // its card row.
        List<Map<String, Object>> empPosList = new ArrayList<>(entryRows.size());
        for (DynamicObject row : entryRows) {
            long personId = HRDyObjectPropUtil.getId(row.getDynamicObject("person"));
            long depEmpId = HRDyObjectPropUtil.getId(row.getDynamicObject("depemp"));
            // The card shows the candidate's relation of the saved depemp; the saved ids win.
            Map<String, Object> empPos = currentEmpPos.getOrDefault(personId, Collections.emptyList()).stream()
                    .filter(rel -> BrewBillPositionPersonFormService.getId(rel, BrewBillPositionPersonFormService.KEY_DEPEMP) == depEmpId)
                    .findFirst().map(HashMap::new).orElseGet(HashMap::new);
            // The matched relation was copied into a new map, so these puts leave the queried data
            // untouched. Saved ids then overwrite the copy: if person 7's current relation under
            // depemp 12 shows company 3 but the row saved company 5, the card shows 5. With no
            // match, the empty map holds only these ids.
            empPos.put("person_id", personId);
            empPos.put("employee_id", HRDyObjectPropUtil.getId(row.getDynamicObject("candidate")));
            empPos.put("cmpemp_id", HRDyObjectPropUtil.getId(row.getDynamicObject("cmpemp")));
            empPos.put("depemp_id", depEmpId);
            empPos.put("company_id", HRDyObjectPropUtil.getId(row.getDynamicObject("candcompany")));
            empPos.put("adminorg_id", HRDyObjectPropUtil.getId(row.getDynamicObject("candadminorg")));
            empPosList.add(empPos);
        }
        // One batch for all cards; each row looks up its info by person id, so two rows of one
        // person share the same info.
        Map<Long, Map<String, Object>> personInfos = positionPersonFormService.queryPersonCardInfo(empPosList);
        // A zero bill id gives an empty map, so no match fields are set.
        Map<Long, Map<String, String>> matchResults = queryMatchResults(model.getDataEntity().getLong("id"));
        Map<String, String> matchFieldMapping = getCardMatchFieldMapping();
        // The returned indexes come one per saved row in order, so cardRows[i], entryRows.get(i)
        // and empPosList.get(i) belong together.
        int[] cardRows = model.batchCreateNewEntryRow(BrewBillConstants.ENTRY_CANDIDATE, entryRows.size());
        for (int i = 0; i < cardRows.length; i++) {
            DynamicObject row = entryRows.get(i);
            Map<String, Object> empPos = empPosList.get(i);
            positionPersonFormService.setPersonCardRow(model, CARD_FIELDS, cardRows[i], empPos,
                    personInfos.get(BrewBillPositionPersonFormService.getId(empPos, BrewBillPositionPersonFormService.KEY_PERSON)));
            model.setValue(CandidateCardEntryConstants.FIELD_IS_BREW_PASS, row.getString("brewconclusion"), cardRows[i]);
            model.setValue(CandidateCardEntryConstants.FIELD_BREW_COMMENT, row.getString("brewcomment"), cardRows[i]);
            long nomHandlerId = HRDyObjectPropUtil.getId(row.getDynamicObject("nomhandler"));
            // An id of 0 means no nominating handler, so null is written instead of 0.
            model.setValue(CandidateCardEntryConstants.FIELD_NOMINATE_HANDLER, nomHandlerId == 0L ? null : nomHandlerId, cardRows[i]);
            // Match results are looked up by the card's employee id; item numbers absent from the
            // mapping are skipped.
            Map<String, String> employeeMatch = matchResults.getOrDefault(
                    BrewBillPositionPersonFormService.getId(empPos, BrewBillPositionPersonFormService.KEY_EMPLOYEE), Collections.emptyMap());
            for (Map.Entry<String, String> match : employeeMatch.entrySet()) {
                String matchField = matchFieldMapping.get(match.getKey());
                if (matchField != null) {
                    model.setValue(matchField, match.getValue(), cardRows[i]);
                }
            }
        }
        // The grid is refreshed only after every row has been written.
        plugin.getView().updateView(BrewBillConstants.ENTRY_CANDIDATE);
        plugin.setCandidateCardVisible();
    }

    /**
     * Stored match results of the bill: employee id to match item number to result.
     */
    private Map<Long, Map<String, String>> queryMatchResults(long brewBillId) {
        // Builds employee id to (item number to result) from the bill's stored match rows. Rows
        // (9, "A", "1") and (9, "B", "0") give {9: {A: "1", B: "0"}}; a later row with the same
        // employee and item overwrites the earlier one.
        Map<Long, Map<String, String>> matchResults = new HashMap<>(16);
        // A zero id skips the query and returns an empty map.
        if (brewBillId == 0L) {
            return matchResults;
        }
        DynamicObject[] matchRows = brewBillApplicationService.queryBrewMatchResult(brewBillId);
        for (DynamicObject matchRow : matchRows) {
            matchResults.computeIfAbsent(matchRow.getLong("candemployee.id"), id -> new HashMap<>(8))
                    .put(matchRow.getString("matchitemnumber"), matchRow.getString("matchresult"));
        }
        return matchResults;
    }

    /**
     * 统计拟选拔人数（候选人数）与拟通过人数（酝酿结论为“1”通过）
     *
     * @param plugin 酝酿动议单据插件
     */
    public void calculateCandidateEntryData(BrewBillEdit plugin) {
        IDataModel model = plugin.getModel();
        DynamicObjectCollection candidateEntry = model.getEntryEntity(BrewBillConstants.ENTRY_CANDIDATE);
        // Only a conclusion of exactly "1" counts as passed; null or any other value does not.
        // Conclusions "1", "0" and null give a candidate number of 3 and a pass number of 1.
        int passNum = (int) candidateEntry.stream()
                .filter(row -> "1".equals(row.getString(CandidateCardEntryConstants.FIELD_IS_BREW_PASS))).count();
        // Both totals are recomputed from the whole entry on each call, so repeated calls give the
        // same values.
        model.setValue(BrewBillConstants.FIELD_CANDIDATE_NUM, candidateEntry.size());
        model.setValue(BrewBillConstants.FIELD_BREW_PASS_NUM, passNum);
    }

    /**
     * 打开选择候选人（员工）的F7，已有候选人预先选中
     *
     * @param plugin 酝酿动议单据插件
     */
    public void showSelectCandidateF7(BrewBillEdit plugin) {
        IDataModel model = plugin.getModel();
        // Ids of the current cards, in row order, become the F7's preselection.
        Object[] employeeIds = getCandidateEmployeeIds(model).toArray();
        // Set between beginInit and endInit so that preloading does not raise propertyChanged.
        model.beginInit();
        model.setValue(FIELD_ADDCANDF7, employeeIds);
        model.endInit();
        // candidateF7Changed reads the selection back from this same field.
        BasedataEdit addCandidateF7 = plugin.getControl(FIELD_ADDCANDF7);
        addCandidateF7.click();
    }

    /**
     * 选择候选人后，为尚未在候选人卡片中的员工各加一行，带出其主任职及人员卡片信息，并重新统计
     *
     * @param plugin 酝酿动议单据插件
     */
    public void candidateF7Changed(BrewBillEdit plugin) {
        IDataModel model = plugin.getModel();
        DynamicObjectCollection selected = (DynamicObjectCollection) model.getValue(FIELD_ADDCANDF7);
        // An empty or cleared selection adds nothing and leaves the totals as they are.
        if (selected == null || selected.isEmpty()) {
            return;
        }
        // Seeded with the current card employees, so add() returns false for an employee already
        // on a card and for one picked twice. With cards holding 5 and a selection of 5, 6, 6,
        // only 6 gets a new row. Null employees are skipped.
        Set<Long> existingIds = new HashSet<>(getCandidateEmployeeIds(model));
        List<DynamicObject> newEmployees = new ArrayList<>(selected.size());
        for (DynamicObject selectedRow : selected) {
            DynamicObject employee = (DynamicObject) selectedRow.get("fbasedataid");
            if (employee != null && existingIds.add(employee.getLong("id"))) {
                newEmployees.add(employee);
            }
        }
        // Nothing new: return before any query or recount.
        if (newEmployees.isEmpty()) {
            return;
        }
        List<Long> personIds = newEmployees.stream().map(employee -> employee.getLong("person.id")).distinct()
                .collect(Collectors.toList());
        Map<Long, List<Map<String, Object>>> currentEmpPos = brewBillApplicationService.queryEmpposorgrels(personIds);
        List<Map<String, Object>> empPosList = new ArrayList<>(newEmployees.size());
        for (DynamicObject employee : newEmployees) {
            long personId = employee.getLong("person.id");
            long employeeId = employee.getLong("id");
            // The employee's primary current relation, else any current relation of the employee.
            List<Map<String, Object>> employeeEmpPos = currentEmpPos.getOrDefault(personId, Collections.emptyList()).stream()
                    .filter(rel -> BrewBillPositionPersonFormService.getId(rel, BrewBillPositionPersonFormService.KEY_EMPLOYEE) == employeeId)
                    .collect(Collectors.toList());
            // Picks the employee's primary current relation, otherwise its first current relation,
            // otherwise a bare map from newEmpPos with only person and employee ids. For employee
            // 6 with relations A (not primary) and B (primary), B is used; with only A, A is used;
            // with none, the bare map.
            Map<String, Object> empPos = employeeEmpPos.stream().filter(rel -> isPrimary(rel.get("isprimary"))).findFirst()
                    .orElse(employeeEmpPos.isEmpty() ? BrewBillPositionPersonFormService.newEmpPos(personId, employeeId) : employeeEmpPos.get(0));
            empPosList.add(empPos);
        }
        Map<Long, Map<String, Object>> personInfos = positionPersonFormService.queryPersonCardInfo(empPosList);
        // New cards are appended after the existing ones, one per new employee in selection order.
        int[] cardRows = model.batchCreateNewEntryRow(BrewBillConstants.ENTRY_CANDIDATE, empPosList.size());
        for (int i = 0; i < cardRows.length; i++) {
            Map<String, Object> empPos = empPosList.get(i);
            positionPersonFormService.setPersonCardRow(model, CARD_FIELDS, cardRows[i], empPos,
                    personInfos.get(BrewBillPositionPersonFormService.getId(empPos, BrewBillPositionPersonFormService.KEY_PERSON)));
        }
        plugin.getView().updateView(BrewBillConstants.ENTRY_CANDIDATE);
        // Recounted here because the candidate count has just changed.
        calculateCandidateEntryData(plugin);
        plugin.setCandidateCardVisible();
    }

    private static boolean isPrimary(Object isPrimary) {
        // Accepts Boolean true or any value whose string form is "1", such as the string "1" or
        // the integer 1; null becomes "null" and is false.
        return Boolean.TRUE.equals(isPrimary) || "1".equals(String.valueOf(isPrimary));
    }

    private List<Long> getCandidateEmployeeIds(IDataModel model) {
        // Card employee ids in row order; duplicates are kept.
        return model.getEntryEntity(BrewBillConstants.ENTRY_CANDIDATE).stream()
                .map(row -> HRDyObjectPropUtil.getId(row.getDynamicObject(CandidateCardEntryConstants.FIELD_EMPLOYEE)))
                .collect(Collectors.toList());
    }

    /**
     * 人岗匹配项编码到候选人卡片匹配字段
     *
     * @return 匹配项编码 -> 卡片字段
     */
    public Map<String, String> getCardMatchFieldMapping() {
        // A new map is built on each call. Keys are the six BrewPersonPositionMatchEnum item
        // numbers as stored in matchitemnumber, and values are the card's match fields;
        // loadCandidateCardEntry drops any other item number.
        Map<String, String> fieldMapping = new HashMap<>(16);
        fieldMapping.put(BrewPersonPositionMatchEnum.DIPLOMA.getNumber(), BrewBillConstants.FIELD_DIPLOMAISMATCH);
        fieldMapping.put(BrewPersonPositionMatchEnum.AGE.getNumber(), BrewBillConstants.FIELD_AGEISMATCH);
        fieldMapping.put(BrewPersonPositionMatchEnum.KNOWLEDGE.getNumber(), BrewBillConstants.FIELD_KNOWLEDGEISMATCH);
        fieldMapping.put(BrewPersonPositionMatchEnum.SKILL.getNumber(), BrewBillConstants.FIELD_SKILLISMATCH);
        fieldMapping.put(BrewPersonPositionMatchEnum.ABILITY.getNumber(), BrewBillConstants.FIELD_ABILITYISMATCH);
        fieldMapping.put(BrewPersonPositionMatchEnum.EXPERIENCE.getNumber(), BrewBillConstants.FIELD_EXPISMATCH);
        return fieldMapping;
    }
}
