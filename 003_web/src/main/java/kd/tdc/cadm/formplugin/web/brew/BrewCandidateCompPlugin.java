/*
 * Builds and refreshes a candidate comparison view: it reads a Base64-serialized comparison map
 * from the form's show parameter and turns it into a payload for the custom control
 * "customcontrolap". The payload holds the post's title and department, three dimension groups
 * (personal info, post requirements, match legend) and one row per candidate. The comparison map
 * is kept as a Base64 string in the page cache under "param", and every later event reads it back
 * from there. The "addNewCandidate" event presets the multi-select field with the cached employee
 * ids and opens it. A change to that field replaces the cached "person" and "employee" lists and
 * redraws the control. The "delCurrentCandidate" event removes one person from the cache without
 * redrawing.
 */
package kd.tdc.cadm.formplugin.web.brew;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.application.service.BrewBillApplicationService;
import kd.tdc.cadm.common.enums.PositionTypeEnum;

/**
 * desc: 候选人对比
 */

public class BrewCandidateCompPlugin extends HRDataBaseEdit {
    private static final Log LOG = LogFactory.getLog(BrewCandidateCompPlugin.class);
    /**
     * Resolved once when the class loads and shared by every instance; used for the person lookup
     * by number and for the qualification text.
     */
    private static final BrewBillApplicationService brewBillApplicationService = ServiceFactory.getService(BrewBillApplicationService.class);
    /**
     * DES, INFORMATION, REQUESTED and DES_SIGN are keys inside the dimension maps. Each DES_SIGN
     * value names the key in a candidate row that holds the matching cell, for example "workYear"
     * in a dimension row and WORK_YEAR in a candidate row.
     */
    private final static String DES = "des";
    private final static String INFORMATION = "infomation";
    private final static String REQUESTED = "requested";
    private final static String DES_SIGN = "desSign";
    private final static String AVATAR = "avatar";
    private final static String PARAM = "param";
    private final static String WORK_YEAR = "workYear";
    private final static String COMPANY_YEAR = "companyYear";
    private final static String AGE = "age";
    private final static String EDUCATION = "education";
    /**
     * Flag stored in every candidate cell built here; the shown code only ever sets it to "0".
     */
    private final static String IS_N = "isN";
    /**
     * Key of the multi-select basedata field used both to pick candidates and to carry the current
     * employee ids.
     */
    private final static String ADD_CAND_F7 = "addcandf7";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // An absent or empty parameter, or a map that deserializes empty, ends binding early, so
        // the control receives no data at all.
        String param = (String) this.getView().getFormShowParameter().getCustomParam("candidateCompareData");
        if (HRStringUtils.isEmpty(param)) {
            return;
        }
        Map<String, Object> compareMap = (Map) SerializationUtils.deSerializeFromBase64(param);
        if (CollectionUtils.isEmpty(compareMap)) {
            return;
        }
        //放入页面缓存
        this.getView().getPageCache().put(PARAM,param);
        showCandidateInfo(compareMap);
    }

    /**
     * Gathers the three payload parts and pushes them to the control's "data" property through the
     * client proxy. Both afterBindData and propertyChanged call this, so a redraw always uses the
     * map as it is at that moment.
     */
    private void showCandidateInfo(Map<String, Object> compareMap) {
        Map<String, Object> paramsMap = new HashMap<>(3);

        paramsMap.put("jobName", getJobNameMap(compareMap));
        paramsMap.put("compareDimensions", getCompareDimensions(compareMap));
        // Candidate rows are built from the "person" id list, not from "employee".
        paramsMap.put("candidateList", getCandidateList((List<Long>) compareMap.get("person")));

        IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
        LOG.info("showCandidateInfo send paramsMap:{}", paramsMap);
        proxy.setEntryProperty("customcontrolap", "data", paramsMap);
    }

    /**
     * Derives the department from the post type. STANDER_POSITION or JOB reads "createorg.name",
     * POSITION reads "adminorg.name", and any other type leaves the department as "". With no
     * brewObject, both the title and the department are "".
     */
    private Map<String, String> getJobNameMap(Map<String, Object> compareMap) {
        Map<String, String> jobNameMap = new HashMap<>(2);
        if(CollectionUtils.isEmpty(compareMap)){
            return jobNameMap;
        }
        String department = "";
        String title = "";
        // 获取brewObject的值
        DynamicObject brewObject = (DynamicObject) compareMap.get("brewObject");
        if (brewObject != null) {
            // 获取positiontype的值
            String positionType = compareMap.get("positiontype").toString();
            // 判断positiontype的值
            if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType) || PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                department = brewObject.getString("createorg.name");
            }
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                department = brewObject.getString("adminorg.name");
            }
            title = brewObject.getString("name");
        }
        jobNameMap.put("department", department);
        jobNameMap.put("title", title);
        return jobNameMap;
    }

    /**
     * The fixed order here is the order the control receives: personal info, post requirements,
     * then the match legend.
     */
    private List<Map<String, Object>> getCompareDimensions(Map<String, Object> compareMap) {
        List<Map<String, Object>> list = new ArrayList<>(3);
        //个人信息
        Map<String, Object> personMap = getCompareDimensionsPersonInfo();
        //岗位要求
        Map<String, Object> positionMap = getCompareDimensionsPositionInfo((DynamicObject) compareMap.get("brewObject"));
        //是否匹配
        Map<String, Object> matchMap = getCompareDimensionsMatch();

        list.add(personMap);
        list.add(positionMap);
        list.add(matchMap);
        return list;
    }

    /**
     * Personal-info rows have no requirement to compare against, so REQUESTED is always "-"; only
     * the labels and the desSign keys differ.
     */
    private Map<String, Object> getCompareDimensionsPersonInfo() {
        Map<String, Object> personMap = new HashMap<>(2);
        personMap.put(DES, ResManager.loadKDString("个人信息", "BrewCandidateCompPlugin_0", "tdc-cadm-formplugin"));
        List<Map<String, String>> informationList = new ArrayList<>();

        Map<String, String> personAgeMap = new HashMap<>(3);
        personAgeMap.put(DES, ResManager.loadKDString("工龄", "BrewCandidateCompPlugin_1", "tdc-cadm-formplugin"));
        personAgeMap.put(REQUESTED, "-");
        personAgeMap.put(DES_SIGN, WORK_YEAR);
        informationList.add(personAgeMap);

        Map<String, String> companyAgeMap = new HashMap<>(3);
        companyAgeMap.put(DES, ResManager.loadKDString("司龄", "BrewCandidateCompPlugin_2", "tdc-cadm-formplugin"));
        companyAgeMap.put(REQUESTED, "-");
        companyAgeMap.put(DES_SIGN, COMPANY_YEAR);
        informationList.add(companyAgeMap);

        personMap.put(INFORMATION, informationList);
        return personMap;
    }

    /**
     * Each requirement is read only when the post object exists and has that property; otherwise
     * it is "-". A null post therefore yields seven rows whose REQUESTED value is "-". Performance
     * and qualification are always "-".
     */
    private Map<String, Object> getCompareDimensionsPositionInfo( DynamicObject position) {
        Map<String, Object> positionMap = new HashMap<>(3);
        positionMap.put(DES, ResManager.loadKDString("岗位要求", "BrewCandidateCompPlugin_3", "tdc-cadm-formplugin"));
        List<Map<String, String>> informationList = new ArrayList<>();

        Map<String, String> educationMap = new HashMap<>(3);
        educationMap.put(DES, ResManager.loadKDString("学历", "BrewCandidateCompPlugin_4", "tdc-cadm-formplugin"));
        // The diploma requirement is a referenced record, so its name is shown rather than the
        // object.
        DynamicObject eduDO = position !=null && position.containsProperty("diplomareq") ?
                position.getDynamicObject("diplomareq"): null;
        educationMap.put(REQUESTED, eduDO==null?"-":eduDO.getString("name"));
        educationMap.put(DES_SIGN, EDUCATION);
        informationList.add(educationMap);

        Map<String, String> ageMap = new HashMap<>(3);
        ageMap.put(DES, ResManager.loadKDString("年龄", "BrewCandidateCompPlugin_5", "tdc-cadm-formplugin"));
        ageMap.put(REQUESTED, position !=null && position.containsProperty("agereq") ?
                position.getString("agereq"): "-");
        ageMap.put(DES_SIGN, AGE);
        informationList.add(ageMap);

        Map<String, String> expMap = new HashMap<>(3);
        expMap.put(DES, ResManager.loadKDString("相关从业经验", "BrewCandidateCompPlugin_6", "tdc-cadm-formplugin"));
        expMap.put(REQUESTED, position !=null && position.containsProperty("experiencereq") ?
                position.getString("experiencereq"): "-");
        expMap.put(DES_SIGN, "experience");
        informationList.add(expMap);

        Map<String, String> performanceMap = new HashMap<>(3);
        performanceMap.put(DES, ResManager.loadKDString("近三年绩效", "BrewCandidateCompPlugin_7", "tdc-cadm-formplugin"));
        performanceMap.put(REQUESTED, "-");
        performanceMap.put(DES_SIGN, "performance");
        informationList.add(performanceMap);

        Map<String, String> quaMap = new HashMap<>(3);
        quaMap.put(DES, ResManager.loadKDString("任职资格", "BrewCandidateCompPlugin_8", "tdc-cadm-formplugin"));
        quaMap.put(REQUESTED, "-");
        quaMap.put(DES_SIGN, "qualification");
        informationList.add(quaMap);

        Map<String, String> knowledgeMap = new HashMap<>(3);
        knowledgeMap.put(DES, ResManager.loadKDString("知识", "BrewCandidateCompPlugin_9", "tdc-cadm-formplugin"));
        knowledgeMap.put(REQUESTED, position !=null && position.containsProperty("knowledgereq") ?
                position.getString("knowledgereq"): "-");
        knowledgeMap.put(DES_SIGN, "knowledge");
        informationList.add(knowledgeMap);

        Map<String, String> skillMap = new HashMap<>(3);
        skillMap.put(DES, ResManager.loadKDString("技能", "BrewCandidateCompPlugin_10", "tdc-cadm-formplugin"));
        skillMap.put(REQUESTED, position !=null && position.containsProperty("skillreq") ?
                position.getString("skillreq"): "-");
        skillMap.put(DES_SIGN, "skill");
        informationList.add(skillMap);

        positionMap.put(INFORMATION, informationList);
        return positionMap;
    }

    /**
     * Legend of three single-entry maps, from code to label, in the order "3", "2", "1":
     * strong-check mismatch, medium-check mismatch, match.
     */
    private Map<String, Object> getCompareDimensionsMatch() {
        Map<String, Object> personMap = new HashMap<>(3);
        personMap.put(DES, ResManager.loadKDString("是否匹配", "BrewCandidateCompPlugin_11", "tdc-cadm-formplugin"));
        List<Map<String, String>> list = new ArrayList<>(3);

        Map<String, String> strongMap = new HashMap<>();
        strongMap.put("3", ResManager.loadKDString("不符合-强校验", "BrewCandidateCompPlugin_12", "tdc-cadm-formplugin"));

        Map<String, String> mediumMap = new HashMap<>();
        mediumMap.put("2", ResManager.loadKDString("不符合-中度校验", "BrewCandidateCompPlugin_13", "tdc-cadm-formplugin"));

        Map<String, String> passMap = new HashMap<>();
        passMap.put("1", ResManager.loadKDString("符合", "BrewCandidateCompPlugin_14", "tdc-cadm-formplugin"));

        list.add(strongMap);
        list.add(mediumMap);
        list.add(passMap);

        personMap.put(INFORMATION, list);
        return personMap;
    }

    /**
     * Builds one row per map returned by listPersonInfos, so the row count and order follow that
     * result rather than the input ids. An empty or null id list returns an empty list without
     * calling the service. Each row costs two further service calls, one for the highest education
     * and one for the qualification.
     */
    private List<Map<String, Object>> getCandidateList(List<Long> personList) {
        // 人员对比
        List<Map<String, Object>> list = new ArrayList<>(16);
        if (CollectionUtils.isEmpty(personList)) {
            return list;
        }
        List<Map<String, Object>> personInfos = ExternalDataService.listPersonInfos(personList);
        for (Map<String, Object> perMap : personInfos) {
            Long personId = (Long) perMap.get("id");
            Map<String, Object> map = new HashMap<>(16);
            // ID
            map.put("id", personId);
            // 工龄
            if (CollectionUtils.isEmpty(perMap)) {
                map.put(WORK_YEAR, "-");
                map.put(COMPANY_YEAR, "-");
                map.put("name", "-");
                map.put("Tnumber", "-");
                map.put(AVATAR, "-");
                map.put(AGE,createEmptyBusMap());
            } else {
                map.put(WORK_YEAR, perMap.get("servicelen"));
                // 司龄
                map.put(COMPANY_YEAR, perMap.get("entservicelen"));
                // 姓名
                map.put("name", perMap.get("name"));
                // The number is sent as "Tnumber"; the "delCurrentCandidate" handler reads the
                // same key back to find the person.
                map.put("Tnumber", perMap.get("number"));
                // 图片
                Object headImageObject = perMap.get("headsculpture");
                // A non-empty head image path is turned into a full URL; otherwise the avatar is
                // "-".
                if (!HRObjectUtils.isEmpty(headImageObject)) {
                    map.put(AVATAR, HRImageUrlUtil.getImageFullUrl(headImageObject.toString()));
                } else {
                    map.put(AVATAR, "-");
                }
                // 年龄
                if (HRObjectUtils.isEmpty(perMap.get(AGE))) {
                    map.put(AGE, createEmptyBusMap());
                } else {
                    // Age cells use the same {des, isN} shape as the other comparison cells, so
                    // the control can treat all of them alike.
                    Map<String, String> ageMap = new HashMap<>(2);
                    ageMap.put(DES, perMap.get(AGE).toString());
                    ageMap.put(IS_N, "0");
                    map.put(AGE, ageMap);
                }
            }
            // Fetched for every row, including the empty-info fallback, using the id taken from
            // the info map.
            String highestEdu = ExternalDataService.getHighestEdu(personId);
            // 学历
            if(HRStringUtils.isEmpty(highestEdu)){
                map.put(EDUCATION,createEmptyBusMap());
            }else {
                Map<String, String> ageMap = new HashMap<>(2);
                ageMap.put(DES, highestEdu);
                ageMap.put(IS_N, "0");
                map.put(EDUCATION, ageMap);
            }
            // 其余字段置空
            map.put("experience", createEmptyBusMap());
            map.put("performance", createEmptyBusMap());
            map.put("knowledge", createEmptyBusMap());
            map.put("skill", createEmptyBusMap());
            map.put("qualification", getQualification(personId));

            list.add(map);
        }
        return list;
    }

    /**
     * Returns a new map on each call, so no two cells share one instance.
     */
    private Map<String, String> createEmptyBusMap() {
        Map<String, String> map = new HashMap<>(2);
        map.put(DES, "-");
        map.put(IS_N, "0");
        return map;
    }

    /**
     * 得到任职资格
     */
    private Map<String, String> getQualification(long personId){
        // The qualification text comes from the application service per person and falls back to
        // "-", in the same cell shape as the others.
        Map<String, String> map = new HashMap<>(2);
        String qualificationString = brewBillApplicationService.getCerProService(personId);
        if(HRStringUtils.isEmpty(qualificationString)){
            // 注意，默认也用-补全
            map.put(DES,"-");
        }else {
            map.put(DES, qualificationString);
        }
        map.put(IS_N, "0");
        return map;
    }


    /**
     * Handles two event names from the control; any other name is ignored. Each branch re-reads
     * the cached map and stops quietly if it is missing or empty.
     */
    public void customEvent(CustomEventArgs e) {
        String eventName = e.getEventName();
        if ("addNewCandidate".equals(eventName)) {
            // 进行新增界面的打开
            String param = this.getView().getPageCache().get(PARAM);
            if (HRStringUtils.isEmpty(param)) {
                return;
            }
            Map<String, Object> compareMap = (Map) SerializationUtils.deSerializeFromBase64(param);
            if (CollectionUtils.isEmpty(compareMap)) {
                return;
            }
            // The cached map must hold an "employee" list here, because showSelectCandidateF7
            // calls toArray on it.
            showSelectCandidateF7((List<Long>) compareMap.get("employee"));
        }
        if("delCurrentCandidate".equals(eventName)){
            // The event arguments are a JSON object whose "Tnumber" matches the value sent in the
            // candidate row.
            String eventArgs = e.getEventArgs();
            Map map = (Map) SerializationUtils.fromJsonString(eventArgs, Map.class);
            // 根据number查询人员id
            String number = HRObjectUtils.isEmpty(map.get("Tnumber")) ? "" : map.get("Tnumber").toString();
            if(HRStringUtils.isEmpty(number)){
                return;
            }
            // The number resolves to an employee record, which yields both the person id and the
            // employee id, so that both cached lists can be pruned.
            DynamicObject employeeDy = brewBillApplicationService.getPersonBaseInfoByNumber(number);
            if(HRObjectUtils.isEmpty(employeeDy)){
                return;
            }
            long personId = employeeDy.getLong("person.id");
            long employeeId = employeeDy.getLong("id");
            String param = this.getView().getPageCache().get(PARAM);
            if (HRStringUtils.isEmpty(param)) {
                return;
            }
            Map<String, Object> compareMap = (Map) SerializationUtils.deSerializeFromBase64(param);
            if (CollectionUtils.isEmpty(compareMap)) {
                return;
            }
            List<Long> personList = (List<Long>) compareMap.get("person");
            List<Long> employeeList = (List<Long>) compareMap.get("employee");
            // 去除需要去除的人的信息
            personList.remove(Long.valueOf(personId));
            employeeList.remove(Long.valueOf(employeeId));
            // 刷新缓存值并进行重新赋予
            compareMap.put("person", personList);
            compareMap.put("employee", employeeList);
            String compareMapDeSer = SerializationUtils.serializeToBase64(compareMap);
            // 更新缓存值
            this.getView().getPageCache().put(PARAM,compareMapDeSer);
        }
    }

    /**
     * 打开候选人界面
     * @param employeeList 人员id集合
     */
    private void showSelectCandidateF7(List<Long> employeeList) {

        // The preset ids are written between beginInit and endInit, so they load as initial field
        // data rather than as a user edit.
        getModel().beginInit();
        Object[] employeeIds = employeeList.toArray();
        getModel().setValue(ADD_CAND_F7, employeeIds);
        getModel().endInit();

        // 打开选择界面
        BasedataEdit addCandidateF7 = this.getControl(ADD_CAND_F7);
        // Clicking the control opens the selection list with the current candidates already
        // chosen.
        addCandidateF7.click();
        // Marks the page cache to show that the add-candidate selection was opened.
        this.getPageCache().put("isaddcandidate", "1");

    }

    /**
     * 属性值变更监听方法
     * @param e 属性变化事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e){
        // 需要把选完后的人员信息进行缓存更新并再进行显示候选人信息
        super.propertyChanged(e);
        // Only changes to the candidate selection field are acted on; the parent class handles
        // everything else first.
        String propertyName = e.getProperty().getName();
        if(propertyName.equals(ADD_CAND_F7)) {
            // 先获取页面缓存
            String param = this.getView().getPageCache().get(PARAM);
            if (HRStringUtils.isEmpty(param)) {
                return;
            }
            Map<String, Object> compareMap = (Map) SerializationUtils.deSerializeFromBase64(param);
            if (CollectionUtils.isEmpty(compareMap)) {
                return;
            }
            // 增加限制
            MulBasedataDynamicObjectCollection employeeIdDOC = (MulBasedataDynamicObjectCollection)getModel().getValue(ADD_CAND_F7);
            // At most 50 candidates are compared. For example, 60 selected entries are cut to the
            // first 50 and a tip is shown. The trimmed copy is used only for the cache and the
            // redraw below.
            if(employeeIdDOC.size() > 50){
                List<DynamicObject> subList = employeeIdDOC.subList(0, 50);
                employeeIdDOC = new MulBasedataDynamicObjectCollection();
                employeeIdDOC.addAll(subList);
                this.getView().showTipNotification(ResManager.loadKDString("对比人数超过{0}人，默认选择前{0}位。", "BrewBillCandidateFormService_1", "tdc-cadm-formplugin", 50));
            }

            List<Long> personList = new ArrayList<>();
            List<Long> employeeList = new ArrayList<>();
            if (!CollectionUtils.isEmpty(employeeIdDOC)) {
                // Each entry's "fbasedataid" is the selected employee record. Its "person.id" and
                // "id" fill the two lists in the same order, so index i in both lists refers to
                // the same selection.
                personList = employeeIdDOC.stream().map(dynamicObject ->
                        ((DynamicObject) dynamicObject.get("fbasedataid")).getLong("person.id")
                ).collect(Collectors.toList());

                employeeList = employeeIdDOC.stream().map(dynamicObject ->
                        ((DynamicObject) dynamicObject.get("fbasedataid")).getLong("id")
                ).collect(Collectors.toList());
            }

            // 刷新缓存值并进行重新赋予
            compareMap.put("person", personList);
            compareMap.put("employee", employeeList);
            String compareMapDeSer = SerializationUtils.serializeToBase64(compareMap);
            // 更新缓存值
            this.getView().getPageCache().put(PARAM,compareMapDeSer);

            // 再进行展示
            showCandidateInfo(compareMap);
        }
    }



}
