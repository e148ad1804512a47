/*
 * Fills the paged person-card entry of the brew bill form with the people who currently hold the
 * brew object. loadPositionPersonCardEntry gets every current relation row for the object through
 * queryBrewObjectEmpPos, clamps the requested page and writes the paging fields inside
 * beginInit/endInit. It then rebuilds the entry with at most PAGE_SIZE rows. For the rows on the
 * page, queryPersonCardInfo gathers per-person values in a few batch calls, and setPersonCardRow
 * writes one row per relation; both read relation maps through getId's "<field>_id" keys.
 * CARD_FIELDS maps those value keys to entry field names and is filled once in the static block.
 */
package kd.tdc.cadm.formplugin.web.formservice;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.application.service.BrewBillApplicationService;
import kd.tdc.cadm.common.constants.brew.BrewBillConstants;
import kd.tdc.cadm.common.enums.PositionTypeEnum;
import kd.tdc.cadm.formplugin.web.brew.BrewBillEdit;

/**
 * 酝酿动议：酝酿对象（岗位、职位、标准岗位）现任人员卡片，分页展示
 */
public class BrewBillPositionPersonFormService {

    /**
     * Looked up once when the class loads and shared by all instances; it serves the relation,
     * base info, work-age, service-length and current-position queries.
     */
    private static final BrewBillApplicationService brewBillApplicationService =
            ServiceFactory.getService(BrewBillApplicationService.class);

    /**
     * 每页卡片数
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Keys of the values shown on a person card: the person position relation fields
     * (person, employee, adminorg, company, cmpemp, depemp, positiontype, position, job,
     * stdposition, ismanagepos) and the person info of queryPersonCardInfo.
     */
    static final String KEY_PERSON = "person";
    static final String KEY_EMPLOYEE = "employee";
    static final String KEY_ADMINORG = "adminorg";
    static final String KEY_COMPANY = "company";
    static final String KEY_CMPEMP = "cmpemp";
    static final String KEY_DEPEMP = "depemp";
    static final String KEY_POSITIONTYPE = "positiontype";
    static final String KEY_POSITION = "position";
    static final String KEY_JOB = "job";
    static final String KEY_STDPOSITION = "stdposition";
    static final String KEY_ISMANAGEPOS = "ismanagepos";
    static final String KEY_AGE = "age";
    static final String KEY_GENDER = "gender";
    static final String KEY_SERVICELEN = "servicelen";
    static final String KEY_ENTSERVICELEN = "entservicelen";
    static final String KEY_JOBLEVEL = "joblevel";
    static final String KEY_POSNUM = "posnum";
    static final String KEY_MANAGEPOSNUM = "manageposnum";

    /**
     * Maps card value keys to entry field names. setPersonCardRow looks every field up here, and
     * cardFields.get returns null for a key that was never put.
     */
    private static final Map<String, String> CARD_FIELDS = new HashMap<>(32);

    static {
        // Each key that setPersonCardRow writes is registered here. A new card value needs both an
        // entry here and a place in one of that method's key arrays.
        CARD_FIELDS.put(KEY_PERSON, BrewBillConstants.CARD_PERSON);
        CARD_FIELDS.put(KEY_EMPLOYEE, BrewBillConstants.CARD_EMPLOYEE);
        CARD_FIELDS.put(KEY_ADMINORG, BrewBillConstants.CARD_ADMINORG);
        CARD_FIELDS.put(KEY_COMPANY, BrewBillConstants.CARD_COMPANY);
        CARD_FIELDS.put(KEY_CMPEMP, BrewBillConstants.CARD_CMPEMP);
        CARD_FIELDS.put(KEY_DEPEMP, BrewBillConstants.CARD_DEPEMP);
        CARD_FIELDS.put(KEY_POSITIONTYPE, BrewBillConstants.CARD_POSITIONTYPE);
        CARD_FIELDS.put(KEY_POSITION, BrewBillConstants.CARD_POSITION);
        CARD_FIELDS.put(KEY_JOB, BrewBillConstants.CARD_JOB);
        CARD_FIELDS.put(KEY_STDPOSITION, BrewBillConstants.CARD_STDPOSITION);
        CARD_FIELDS.put(KEY_ISMANAGEPOS, BrewBillConstants.CARD_ISMANAGEPOSITION);
        CARD_FIELDS.put(KEY_AGE, BrewBillConstants.CARD_AGE);
        CARD_FIELDS.put(KEY_GENDER, BrewBillConstants.CARD_GENDER);
        CARD_FIELDS.put(KEY_SERVICELEN, BrewBillConstants.CARD_SERVICELEN);
        CARD_FIELDS.put(KEY_ENTSERVICELEN, BrewBillConstants.CARD_ENTSERVICELEN);
        CARD_FIELDS.put(KEY_JOBLEVEL, BrewBillConstants.CARD_JOBLEVEL);
        CARD_FIELDS.put(KEY_POSNUM, BrewBillConstants.CARD_POSITIONNUM);
        CARD_FIELDS.put(KEY_MANAGEPOSNUM, BrewBillConstants.CARD_MANAGEPOSITIONNUM);
    }

    /**
     * 加载酝酿对象现任人员卡片的指定页；页码超出范围时取最近的有效页，并回写当前页、总页数、人员总数
     *
     * @param plugin 酝酿动议单据插件
     * @param pageNo 页码，从1开始
     */
    public void loadPositionPersonCardEntry(BrewBillEdit plugin, int pageNo) {
        IDataModel model = plugin.getModel();
        List<Map<String, Object>> empPosList = queryBrewObjectEmpPos(model, plugin.getBrewObject());
        int totalNum = empPosList.size();
        // Ceiling division with a floor of one page, so an empty list still has page 1: 0 people
        // give 1 page, 10 give 1, 11 give 2.
        int totalPage = Math.max(1, (totalNum + PAGE_SIZE - 1) / PAGE_SIZE);
        // Clamps pageNo to 1..totalPage; with 11 people, page 0 becomes 1 and page 5 becomes 2.
        int currentPage = Math.min(Math.max(pageNo, 1), totalPage);
        // The paging fields are written without events: currentpage has a change listener in
        // BrewBillEdit that would load the page again.
        model.beginInit();
        model.setValue(BrewBillConstants.CURRENT_PAGE, currentPage);
        model.setValue(BrewBillConstants.TOTAL_PAGE, totalPage);
        model.setValue(BrewBillConstants.TOTAL_NUM, totalNum);
        model.endInit();

        // Old rows are removed even when the new page is empty, so an object with no current
        // holders shows an empty entry.
        model.deleteEntryData(BrewBillConstants.ENTRY_POSPERSON);
        // For page 2 of 11 people the bounds are 10 and 11, because the upper bound is capped at
        // totalNum and the last page can be short. With no people the range is 0..0 and the list
        // is empty.
        List<Map<String, Object>> pageEmpPos = empPosList.subList((currentPage - 1) * PAGE_SIZE,
                Math.min(currentPage * PAGE_SIZE, totalNum));
        if (!pageEmpPos.isEmpty()) {
            // Person info is fetched only for the relations on this page, so the batch queries
            // cover at most PAGE_SIZE people.
            Map<Long, Map<String, Object>> personInfos = queryPersonCardInfo(pageEmpPos);
            // One new row per relation on the page; the loop pairs rows[i] with pageEmpPos.get(i).
            int[] rows = model.batchCreateNewEntryRow(BrewBillConstants.ENTRY_POSPERSON, pageEmpPos.size());
            for (int i = 0; i < rows.length; i++) {
                Map<String, Object> empPos = pageEmpPos.get(i);
                // A relation without a person id (getId gives 0) finds no info and passes null, so
                // setPersonCardRow leaves the person-info fields of that row unset.
                setPersonCardRow(model, CARD_FIELDS, rows[i], empPos, personInfos.get(getId(empPos, KEY_PERSON)));
            }
        }
        // The paging fields were set inside beginInit/endInit, so each of them and the entry are
        // refreshed on the view explicitly.
        plugin.getView().updateView(BrewBillConstants.CURRENT_PAGE);
        plugin.getView().updateView(BrewBillConstants.TOTAL_PAGE);
        plugin.getView().updateView(BrewBillConstants.TOTAL_NUM);
        plugin.getView().updateView(BrewBillConstants.ENTRY_POSPERSON);
    }

    /**
     * The current position relations on the brew object; empty without a brew object.
     */
    private List<Map<String, Object>> queryBrewObjectEmpPos(IDataModel model, DynamicObject brewObject) {
        if (brewObject == null) {
            return Collections.emptyList();
        }
        // The position type picks the relation field to search by. Job or standard position
        // applies when the type matches those enum numbers; anything else, including a null type
        // (String.valueOf gives "null"), searches by position.
        String positionType = String.valueOf(model.getValue(BrewBillConstants.POSITION_TYPE));
        String sign = KEY_POSITION;
        if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            sign = KEY_JOB;
        } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
            sign = KEY_STDPOSITION;
        }
        // The service answers with a map that holds a success flag and a data value.
        Map<String, Object> result = brewBillApplicationService.queryEmpOrgRelByPos(sign, brewObject.getLong("id"));
        Object data = result.get("data");
        // A failed call or a data value that is not a list gives an empty list instead of an
        // error, so the card entry just shows no people.
        if (!Boolean.TRUE.equals(result.get("success")) || !(data instanceof List)) {
            return Collections.emptyList();
        }
        // The list elements are used as relation maps without further checks.
        return (List<Map<String, Object>>) data;
    }

    /**
     * 人员卡片信息：按人员id给出年龄、性别、综合工作年限、本企业工作年限、职级、现任岗位数、现任管理岗位数
     *
     * @param empPosList 人员任职（键同ExternalDataService的任职行：person_id、employee_id…）
     * @return 人员id到卡片信息
     */
    Map<Long, Map<String, Object>> queryPersonCardInfo(List<Map<String, Object>> empPosList) {
        // Person ids come from person_id. Rows without one (0) are dropped and duplicates are
        // merged, so a person who holds two relations on the page is queried once.
        List<Long> personIds = empPosList.stream().map(empPos -> getId(empPos, KEY_PERSON))
                .filter(id -> id != 0L).distinct().collect(Collectors.toList());
        // The LinkedHashMap keeps the order of personIds.
        Map<Long, Map<String, Object>> personInfos = new LinkedHashMap<>(personIds.size());
        // Without any valid person the service calls are skipped and an empty map is returned.
        if (personIds.isEmpty()) {
            return personInfos;
        }
        // Four batch calls keyed by person id. An id missing from a result becomes empty text
        // through toText, or 0 for the position counts.
        Map<Long, Map<String, Object>> baseInfos = brewBillApplicationService.getPersonBaseInfo(personIds);
        Map<Long, Object> socialWorkAges = brewBillApplicationService.queryPersonSocialWorkAge(personIds);
        Map<Long, Object> serviceLengths = brewBillApplicationService.queryPersonServiceLength(personIds);
        Map<Long, List<Map<String, Object>>> currentEmpPos = brewBillApplicationService.queryEmpposorgrels(personIds);
        for (Long personId : personIds) {
            Map<String, Object> info = new HashMap<>(16);
            Map<String, Object> baseInfo = baseInfos.get(personId);
            info.put(KEY_AGE, toText(baseInfo == null ? null : baseInfo.get(KEY_AGE)));
            // Gender is read with one ExternalDataService call per person, unlike the batch calls
            // above.
            info.put(KEY_GENDER, toText(ExternalDataService.getPersonInfo(personId).get(KEY_GENDER)));
            info.put(KEY_SERVICELEN, toText(socialWorkAges.get(personId)));
            info.put(KEY_ENTSERVICELEN, toText(serviceLengths.get(personId)));
            List<Map<String, Object>> personEmpPos = currentEmpPos.getOrDefault(personId, Collections.emptyList());
            // posnum counts all current relations of the person, not only the one on this card;
            // manageposnum counts the ones that filterManagerEmpPos keeps.
            info.put(KEY_POSNUM, String.valueOf(personEmpPos.size()));
            info.put(KEY_MANAGEPOSNUM, String.valueOf(ExternalDataService.filterManagerEmpPos(personEmpPos).size()));
            personInfos.put(personId, info);
        }
        // The job level belongs to the employee of the relation shown on the card.
        for (Map<String, Object> empPos : empPosList) {
            Map<String, Object> info = personInfos.get(getId(empPos, KEY_PERSON));
            long employeeId = getId(empPos, KEY_EMPLOYEE);
            // Rows without an employee leave joblevel out of the info. When one person appears in
            // several rows, the last row with an employee sets the level.
            if (info != null && employeeId != 0L) {
                // One lookup per row, with the level field named as the field to load; a missing
                // relation gives an empty level.
                DynamicObject empJobRel = ExternalDataService.getEmpJobRelByEmployee(employeeId, KEY_JOBLEVEL);
                info.put(KEY_JOBLEVEL, empJobRel == null ? "" : toText(empJobRel.getString("joblevel.name")));
            }
        }
        return personInfos;
    }

    /**
     * 写一行人员卡片：任职上的人员、员工、组织、岗位等，是否管理岗位，以及人员卡片信息
     *
     * @param cardFields 卡片值的键到卡片字段
     */
    void setPersonCardRow(IDataModel model, Map<String, String> cardFields, int rowIndex, Map<String, Object> empPos,
                          Map<String, Object> personInfo) {
        // Reference fields are set from their "_id" values. An id of 0, which getId returns when
        // the value is absent, clears the field to null instead of pointing at id 0.
        for (String key : new String[]{KEY_PERSON, KEY_EMPLOYEE, KEY_ADMINORG, KEY_COMPANY, KEY_CMPEMP, KEY_DEPEMP,
                KEY_POSITION, KEY_JOB, KEY_STDPOSITION}) {
            long id = getId(empPos, key);
            model.setValue(cardFields.get(key), id == 0L ? null : id, rowIndex);
        }
        // Position type is read from the apositiontype key as a plain value, not through getId.
        model.setValue(cardFields.get(KEY_POSITIONTYPE), empPos.get("apositiontype"), rowIndex);
        // The single relation goes through the same filter that gives manageposnum, so the flag
        // agrees with that count.
        model.setValue(cardFields.get(KEY_ISMANAGEPOS),
                !ExternalDataService.filterManagerEmpPos(Collections.singletonList(empPos)).isEmpty(), rowIndex);
        // Without person info, the person fields keep whatever the new row started with.
        if (personInfo != null) {
            for (String key : new String[]{KEY_AGE, KEY_GENDER, KEY_SERVICELEN, KEY_ENTSERVICELEN, KEY_JOBLEVEL,
                    KEY_POSNUM, KEY_MANAGEPOSNUM}) {
                model.setValue(cardFields.get(key), personInfo.get(key), rowIndex);
            }
        }
    }

    /**
     * The id of a reference in a relation row ({@code <field>_id}); 0 when absent.
     */
    static long getId(Map<String, Object> empPos, String field) {
        // Any Number is accepted, such as Long or Integer; a String or a missing value gives 0,
        // which callers treat as no reference.
        Object id = empPos.get(field + "_id");
        return id instanceof Number ? ((Number) id).longValue() : 0L;
    }

    /**
     * Null becomes empty text, so missing info shows as blank rather than null.
     */
    private static String toText(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * A relation row made of the given ids, for people without a current position relation.
     */
    static Map<String, Object> newEmpPos(long personId, long employeeId) {
        // Only person_id and employee_id are set, so setPersonCardRow clears every other reference
        // field on the row. The ids are stored as Long, which getId reads back as a Number.
        Map<String, Object> empPos = new HashMap<>(16);
        empPos.put(KEY_PERSON + "_id", personId);
        empPos.put(KEY_EMPLOYEE + "_id", employeeId);
        return empPos;
    }
}
