/*
 * Application-level facade over brew (酝酿) bills. Most methods pass straight through to
 * BrewBillDomainService. Others call ExternalDataService and reshape its results into lists of ids
 * or maps keyed by person id. One method reads certificate text from the tdcs_cerprocessrecord
 * entity through an HRBaseServiceHelper. sendAddNominateMessage is the one method that combines
 * several parts: it reads candidate entry rows from the domain service, builds a cadm_nominatebill
 * URL with UrlBuilder and sends one message per row through BosMessageService. The class keeps no
 * per-instance state; its two helpers are static and are created once when the class loads.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.domain.brew.entity.BrewMatchBo;
import kd.tdc.cadm.bussiness.domain.brew.service.BrewBillDomainService;
import kd.tdc.cadm.bussiness.util.UrlBuilder;
import kd.tdc.cadm.common.enums.PositionTypeEnum;

public class BrewBillApplicationService {
    private static final Log LOG = LogFactory.getLog(BrewBillApplicationService.class);

    private static final BrewBillDomainService brewBillDomainService;

    private static final HRBaseServiceHelper cerProService;

    static {
        // Resolved once in the static initializer, so every instance of this class shares the same
        // domain service.
        brewBillDomainService = ServiceFactory.getService(BrewBillDomainService.class);
        //职业资格证书处理记录表
        cerProService = new HRBaseServiceHelper("tdcs_cerprocessrecord");
    }

    /**
     * 根据主键id查询酝酿信息
     *
     * @param selectedProperties 查询字段
     * @param pkId               主键id
     * @return 酝酿单
     */
    public DynamicObject getBrewBillById(String selectedProperties, long pkId) {
        return brewBillDomainService.getBrewBillById(selectedProperties, pkId);
    }

    /**
     * 根据人员id获取任职资格证书
     *
     * @param personId 人员id
     * @return 以逗号拼接的任职资格证书
     */
    public String getCerProService(long  personId) {
        // Only the cerstandtxt field is loaded, and only for records whose person equals the given
        // id.
        DynamicObject[] dynamicObjects = cerProService.query("cerstandtxt",
                new QFilter[] {new QFilter("person", "=", Long.valueOf(personId))});
        // A null or empty result yields an empty string rather than null, so callers always
        // receive a joinable value.
        if(null == dynamicObjects || dynamicObjects.length == 0){
            return "";
        } else {
            List<String> currCerStandList = new ArrayList<> (dynamicObjects.length);
            for (int i=0; i<dynamicObjects.length; i++) {
                currCerStandList.add(dynamicObjects[i].getString("cerstandtxt"));
            }
            // Example: two records with texts A and B give "A,B"; the order follows the order of
            // the query result.
            return String.join(",", currCerStandList);
        }
    }


    /**
     * 根据文件id查询酝酿信息
     *
     * @param selectedProperties 查询字段
     * @param pkIds              文件id
     * @return DynamicObject[] 酝酿对象
     */
    public DynamicObject[] getBrewBillByIds(String selectedProperties, List<Long> pkIds) {
        return brewBillDomainService.getBrewBillByIds(selectedProperties, pkIds);
    }

    /**
     * 获取除开已经驳回或驳回的数据
     *
     * @param selectedProperties 查询字段
     * @param enumList           酝酿状态
     * @param positionId         岗位id
     * @param selfId             自身pkid
     * @param positionType       岗位类型
     * @return 酝酿单
     */
    public DynamicObject getBrewBillByList(String selectedProperties,
                                           List<String> enumList,
                                           long positionId,
                                           long selfId,
                                           String positionType) {
        return brewBillDomainService.getBrewBillByList(selectedProperties,
                enumList,
                positionId,
                selfId,
                positionType);
    }

    /**
     * 提名弹层，批量发送任务
     *
     * @param brewBills 酝酿
     */
    public void sendAddNominateMessage(DynamicObject[] brewBills) {
        // Bills are handled one at a time. Inside each bill, every candidate entry row gets its
        // own message.
        for (DynamicObject brewBill : brewBills) {
            long brewId = brewBill.getLong("id");
            String positionType = brewBill.getString("positiontype");
            long id = 0L;
            String name = "";
            // The position type picks a reference field. Its name becomes the URL parameter name,
            // and its id becomes the parameter value. If no enum number matches, name stays "" and
            // id stays 0, and both are still passed to setParameter below.
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                name = "brewposition";
                id = brewBill.getLong("brewposition.id");
            } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                name = "brewjob";
                id = HRDyObjectPropUtil.getId(brewBill.getDynamicObject(name));
            } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                name = "brewstandardposition";
                id = HRDyObjectPropUtil.getId(brewBill.getDynamicObject(name));
            }
            DynamicObjectCollection entryEntity = brewBillDomainService.getBrewEntryEntity(brewId);
            // The lambda below needs effectively final locals, so the values chosen in the
            // branches above are copied here.
            String finalName = name;
            long finalId = id;
            entryEntity.forEach(entryRow -> {
                Long rowPkId = (Long) entryRow.getPkValue();
                // The only recipient is the row's nomhandler user, wrapped in a one-element list
                // for the message call.
                long nominateUserId = entryRow.getLong("nomhandler.id");
                long depempId = HRDyObjectPropUtil.getId(entryRow.getDynamicObject("depemp"));
                List<Long> userIds = new ArrayList<>();
                userIds.add(nominateUserId);
                // Example: for a position-type bill with id 7 and brewposition id 100, the URL
                // carries depemp, positiontype, brewposition=100 and cadm_brewbill=7.
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(),
                        "cadm_nominatebill")
                        .setParameter("depemp", String.valueOf(depempId))
                        .setParameter("positiontype", positionType)
                        .setParameter(finalName, String.valueOf(finalId))
                        .setParameter("cadm_brewbill", String.valueOf(brewId))
                        .builder();

                // The row's primary key and the entity name cadm_brewcandidateentry are passed
                // with the cadm_addNominate key, so each message is tied to one candidate row.
                BosMessageService.sendAndRecordMessage(
                        contentUrl,
                        userIds,
                        rowPkId,
                        "cadm_brewcandidateentry",
                        "cadm_addNominate");
            });
        }
    }

    /**
     * 判断酝酿单是否可以撤销
     *
     * @param brewId 酝酿单Id
     * @param operationKey 操作标识
     * @return 是/否可以撤销的结果、提示信息和返回按钮内容
     */
    public Tuple<Boolean, Tuple<String, String>> judgeEnableRevocation(Long brewId, String operationKey) {
        return brewBillDomainService.judgeEnableRevocation(brewId, operationKey);
    }

    /**
     * 撤销操作更新酝酿成功和提名弹层的状态
     *
     * @param brewSucIds   酝酿成功id
     * @param revokeReason 撤销原因
     */
    public void revokeUpdateBrewBill(List<Long> brewSucIds, String revokeReason) {
        brewBillDomainService.revokeUpdateBrewBill(brewSucIds, revokeReason);
    }

    /**
     * 获取管理岗位
     *
     * @param positionIds 岗位id
     * @return List<Long> 管理岗位id
     */
    public List<Long> queryManagePosition(List<Object> positionIds) {
        DynamicObject[] managePosition = ExternalDataService.queryManagePosition(positionIds);
        // Only each returned object's id is kept, in the order ExternalDataService returned them.
        return Arrays.stream(managePosition).map(p -> p.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 获取管理标准岗位
     *
     * @param standardPositionIdList 标准岗位id
     * @return List<Long> 管理标准岗位id
     */
    public List<Long> queryManageStandardPosition(List<Object> standardPositionIdList) {
        List<Object> manageStandardPositionPosition = ExternalDataService.queryManageStandardPosition(standardPositionIdList);
        // Each element is converted through its text, so a Long or a numeric string both work. For
        // example, "123" becomes 123L; text that is not a long makes Long.valueOf throw
        // NumberFormatException.
        return manageStandardPositionPosition.stream().map(p -> Long.valueOf(String.valueOf(p))).collect(Collectors.toList());
    }

    /**
     * 获取管理职务
     *
     * @param jobIdList 职务id
     * @return List<Long> 管理职务id
     */
    public List<Long> queryManageJob(List<Object> jobIdList) {
        List<Object> manageJob = ExternalDataService.queryManageJob(jobIdList);
        // Uses the same text-based conversion to Long as the standard position query above.
        return manageJob.stream().map(p -> Long.valueOf(String.valueOf(p))).collect(Collectors.toList());
    }

    /**
     * 根据岗位查询行政组织任职经历
     *
     * @param sign  标识
     * @param posId 岗位id
     * @return 行政组织任职经历
     */
    public Map<String, Object> queryEmpOrgRelByPos(String sign, Long posId) {
        // These key names are read by ExternalDataService.listEmpOrgRelByPos. The single position
        // id is wrapped in a one-element list under signList.
        Map<String, Object> param = new HashMap<>(16);
        param.put("sign", sign);
        param.put("signList", Collections.singletonList(posId));
        param.put("qTimeModel", "-1");
        // If parsing fails, the error is logged and dateOne is simply left out of the map; the
        // external call still runs.
        try {
            Date dateOne = HRDateTimeUtils.parseDate("2999-12-31", "yyyy-MM-dd");
            param.put("dateOne", dateOne);
        } catch (ParseException e) {
            LOG.error("parse date error", e);
        }
        return ExternalDataService.listEmpOrgRelByPos(param);
    }

    /**
     * 根据人员查询社保工龄
     *
     * @param personIds 人员ids
     * @return Map<Long, Object> 返回人员对应的社保工龄
     */
    public Map<Long, Object> queryPersonSocialWorkAge(List<Long> personIds) {
        DynamicObject[] personServiceAge = ExternalDataService.queryPersonServiceAge(personIds);
        // The map is keyed by person.id. If two returned objects share a person, the later one
        // overwrites the earlier.
        Map<Long, Object> map = new HashMap<>(personServiceAge.length);
        for (DynamicObject obj : personServiceAge) {
            long personId = obj.getLong("person.id");
            Object socialWorkAge = obj.get("socialworkage");
            map.put(personId, socialWorkAge);
        }
        return map;
    }

    /**
     * 根据人员id查询司龄
     *
     * @param personIds 人员ids
     * @return Map<Long, Object> 返回人员对应司龄
     */
    public Map<Long, Object> queryPersonServiceLength(List<Long> personIds) {
        DynamicObject[] personServiceLength = ExternalDataService.queryPersonServiceLength(personIds);
        // Built the same way as the social work age map, with the value taken from servicelength
        // instead.
        Map<Long, Object> map = new HashMap<>(personServiceLength.length);
        for (DynamicObject obj : personServiceLength) {
            long personId = obj.getLong("person.id");
            Object socialWorkAge = obj.get("servicelength");
            map.put(personId, socialWorkAge);
        }
        return map;
    }

    /**
     * 根据人员id查询担任现岗位职务类别以及任职时间
     *
     * @param personIds 人员ids
     * @return Map<Long, List < Map < String, Object>>> 根据人员id查询出任职经历
     */
    public Map<Long, List<Map<String, Object>>> queryEmpposorgrels(List<Long> personIds) {
        // The fixed argument "1" is passed unchanged along with the person ids.
        return ExternalDataService.queryEmpposorgrels(personIds, "1");
    }

    /**
     * 根据人员id查询工作经历groupByPersonId
     *
     * @param employeeIds 人员id
     * @return Map<Long, Map < String, Object>> 返回人员对应工作经历
     */
    public Map<Long, Map<String, Object>> getEmpJobRelGroupByPersonId(List<Long> employeeIds) {
        List<Map<String, Object>> empJobRelObjs = ExternalDataService.getEmpJobRelObj(employeeIds);
        // The map has one entry per person. When several records share a person, the merge
        // function keeps the later one. For example, records r1 then r2 for person 5 leave 5 ->
        // r2.
        return empJobRelObjs.stream().collect(Collectors.toMap(empJobRelObj ->
                        (Long) empJobRelObj.get("person"),
                empJobRelObj -> empJobRelObj, (v1, v2) -> v2));
    }

    /**
     * 根据人员id查询基础数据
     *
     * @param personIds 人员ids
     * @return Map<Long, Map < String, Object>> 返回人员对应基础数据
     */
    public Map<Long, Map<String, Object>> getPersonBaseInfo(List<Long> personIds) {
        // This makes one external call per id, so cost grows with the list size. A repeated id
        // repeats the call and overwrites its own entry; an empty list returns an empty map.
        Map<Long, Map<String, Object>> personBaseInfoMap = new HashMap<>(personIds.size());
        for (Long personId : personIds) {
            Map<String, Object> personInfo = ExternalDataService.getPersonBaseInfo(personId);
            personBaseInfoMap.put(personId, personInfo);
        }
        return personBaseInfoMap;
    }

    /**
     * 根据人员编码查询基础数据
     *
     * @param number 人员number
     * @return DynamicObject 动态数据
     */
    public DynamicObject getPersonBaseInfoByNumber(String number) {
        DynamicObject dynamicObject = ExternalDataService.getPersonBaseInfoByNumber(number);
        return dynamicObject;
    }

    /**
     * 查询酝酿单的匹配结果
     *
     * @param brewBillId 酝酿单id
     * @return 酝酿单的匹配结果
     */
    public DynamicObject[] queryBrewMatchResult(Long brewBillId) {
        return brewBillDomainService.queryBrewMatchResult(brewBillId);
    }

    /**
     * 查询酝酿单指定人员的匹配结果
     *
     * @param brewBillId 酝酿单id
     * @param employeeId 人员id
     * @return 指定人员的匹配结果
     */
    public DynamicObject[] queryBrewMatchResult(Long brewBillId, Long employeeId) {
        // This overload narrows the match results to a single employee within the bill.
        return brewBillDomainService.queryBrewMatchResult(brewBillId, employeeId);
    }

    /**
     * 保存酝酿的匹配结果
     *
     * @param brewBillId 酝酿单id
     * @param matchData  匹配结果
     */
    public void saveBrewMatchData(Long brewBillId, Map<Long, List<BrewMatchBo>> matchData) {
        brewBillDomainService.saveBrewMatchData(brewBillId, matchData);
    }

    public DynamicObject getBrewInfo(long brewingBillId) {
        // A fixed field list: the bill id, brewdate and brewfollowupper, plus person and
        // brewcomment from the entry rows.
        String brewField = "id,brewdate,brewfollowupper,entryentity.person,entryentity.brewcomment";
        return brewBillDomainService.getBrewBillById(brewField, brewingBillId);
    }

    /**
     * 通过Id查
     *
     * @param selectProperties 查询字段
     * @param ids              酝酿单id
     * @return 酝酿单
     */
    public DynamicObject[] queryByIds(String selectProperties, List<Long> ids) {
        return brewBillDomainService.queryByIds(selectProperties, ids);
    }

    /**
     * 通过酝酿单Id查酝酿候选人
     *
     * @param selectProperties 查询字段
     * @param brewIds          酝酿单id
     * @return 酝酿候选人
     */
    public DynamicObject[] queryBrewCandidateByBrewIds(String selectProperties, List<Long> brewIds) {
        return brewBillDomainService.queryBrewCandidateByBrewIds(selectProperties, brewIds);
    }
    /**
     * 根据酝酿单状态查询
     *
     * @param selectProperties 查询字段
     * @param statusList       酝酿单状态
     * @return 酝酿单
     */
    public DynamicObject[] queryBrewByStatus(String selectProperties, List<String> statusList) {
        return brewBillDomainService.queryBrewByStatus(selectProperties, statusList);
    }
}
