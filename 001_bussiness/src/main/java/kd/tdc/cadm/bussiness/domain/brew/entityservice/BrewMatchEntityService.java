/*
 * Reads, writes and deletes candidate-to-position match results for brew bills in cadm_brewmatch.
 * saveBrewMatchData reconciles one bill's stored rows with a map from employee id to BrewMatchBo
 * lists. It groups stored rows by employee, creates rows for employees not yet stored, updates
 * rows whose item number reappears and adds rows for new item numbers. It then saves the new rows,
 * updates the existing ones and deletes rows of employees missing from the map. updateMatchData
 * and addNewMatchData are its helpers.
 */
package kd.tdc.cadm.bussiness.domain.brew.entityservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.brew.entity.BrewMatchBo;

/**
 * @Description: 任免酝酿单匹配数据服务
 */
public class BrewMatchEntityService {
    private static final HRBaseServiceHelper MATCH_RESULT_REPOSITORY = new HRBaseServiceHelper("cadm_brewmatch");

    public DynamicObject[] queryBrewMatchResult(Long brewBillId) {
        QFilter billFilter = new QFilter("brewbill", QCP.equals, brewBillId);
        // Unlike the two-argument overload and saveBrewMatchData, this field list leaves out
        // positiontype.
        return MATCH_RESULT_REPOSITORY.query("id,candemployee,brewbill,personposition,matchposition,matchitemnumber,personinfo,positionreq,matchresult",
                new QFilter[]{billFilter});
    }

    public DynamicObject[] queryBrewMatchResult(Long brewBillId, Long employeeId) {
        QFilter billFilter = new QFilter("brewbill", QCP.equals, brewBillId);
        QFilter employeeIdFilter = new QFilter("candemployee", QCP.equals, employeeId);
        return MATCH_RESULT_REPOSITORY.query("id,candemployee,brewbill,personposition,matchposition,matchitemnumber,personinfo,positionreq,matchresult,positiontype",
                new QFilter[]{billFilter, employeeIdFilter});
    }

    public void deleteBrewMatchData(Long brewBillId, List<Long> employeeIds) {
        QFilter billFilter = new QFilter("brewbill", QCP.equals, brewBillId);
        // Combined with the bill filter, this removes only rows of the listed employees on this
        // bill.
        QFilter employeeFilter = new QFilter("candemployee", QCP.in, employeeIds);
        MATCH_RESULT_REPOSITORY.deleteByFilter(new QFilter[]{billFilter, employeeFilter});
    }

    public void saveBrewMatchData(Long brewBillId, Map<Long, List<BrewMatchBo>> matchData) {
        QFilter billFilter = new QFilter("brewbill", QCP.equals, brewBillId);
        DynamicObject[] matchDataFromDB = MATCH_RESULT_REPOSITORY.query("id,candemployee,brewbill,personposition,matchposition,matchitemnumber,personinfo,positionreq,matchresult,positiontype",
                new QFilter[]{billFilter});

        // Rows are keyed by the referenced employee's id, so the keys of matchData must be the
        // same employee ids for the lookup below to find them. Example: employee 1 has stored
        // items A and B, employee 2 has A, and matchData holds 1 -> [A, C] and 3 -> [A]. Employee
        // 1's A is updated, B is passed to update unchanged and C is added. Employee 3 gets a new
        // A, and employee 2's row is deleted.
        Map<Long, List<DynamicObject>> employeeMatchDataMap = Arrays.stream(matchDataFromDB).collect(Collectors.groupingBy(matchDy -> matchDy.getLong("candemployee.id")));
        List<DynamicObject> resultDataUpdate = new ArrayList<>();
        List<DynamicObject> resultDataAddNew = new ArrayList<>();
        for (Map.Entry<Long, List<BrewMatchBo>> dataEntry : matchData.entrySet()) {
            Long employeeId = dataEntry.getKey();
            List<BrewMatchBo> brewMatchBoList = dataEntry.getValue();
            List<DynamicObject> employeeMatchDataFromDB = employeeMatchDataMap.get(employeeId);
            if (employeeMatchDataFromDB == null) {
                // 原先不存在
                List<DynamicObject> newMatchData = addNewMatchData(brewMatchBoList);
                resultDataAddNew.addAll(newMatchData);
            } else {
                // 维护数据存在
                List<DynamicObject> updateMatchData = updateMatchData(employeeMatchDataFromDB, brewMatchBoList);
                resultDataUpdate.addAll(updateMatchData);
                // Only item numbers absent from this employee's stored rows become new rows; the
                // others were handled by updateMatchData just above.
                Set<String> storedItemNumbers = employeeMatchDataFromDB.stream().map(matchDy -> matchDy.getString("matchitemnumber")).collect(Collectors.toSet());
                List<BrewMatchBo> addedMatchBoList = brewMatchBoList.stream().filter(matchBo -> !storedItemNumbers.contains(matchBo.getMatchItemNumber())).collect(Collectors.toList());
                resultDataAddNew.addAll(addNewMatchData(addedMatchBoList));
            }
        }
        MATCH_RESULT_REPOSITORY.save(resultDataAddNew.toArray(new DynamicObject[0]));
        MATCH_RESULT_REPOSITORY.update(resultDataUpdate.toArray(new DynamicObject[0]));

        // 删除多余数据，有些旧数据不再需要了
        Set<Long> newDataEmployeeIds = matchData.keySet();
        Set<Long> oldDataEmployeeIds = employeeMatchDataMap.keySet();
        // removeAll on the keySet view also removes those entries from employeeMatchDataMap, which
        // is not read after this. What remains are the employees stored for this bill but absent
        // from matchData.
        oldDataEmployeeIds.removeAll(newDataEmployeeIds);
        QFilter deleteEmployeeIdFilter = new QFilter("candemployee", QCP.in, oldDataEmployeeIds);
        MATCH_RESULT_REPOSITORY.deleteByFilter(new QFilter[]{billFilter, deleteEmployeeIdFilter});
    }

    private List<DynamicObject> updateMatchData(List<DynamicObject> oldMatchData, List<BrewMatchBo> newMatchData) {
        // Builds a lookup by item number; when two objects share a number, the later one wins.
        Map<String, BrewMatchBo> brewMatchBoMap = newMatchData.stream().collect(Collectors.toMap(BrewMatchBo::getMatchItemNumber, matchDy -> matchDy, (v1, v2) -> v2));
        for (DynamicObject matchData : oldMatchData) {
            BrewMatchBo brewMatchBo = brewMatchBoMap.get(matchData.getString("matchitemnumber"));
            // Stored rows without a matching new item keep their values and are still returned, so
            // the caller passes them to update as they are.
            if (brewMatchBo == null) {
                continue;
            }
            matchData.set("personinfo", brewMatchBo.getPersonInfo());
            matchData.set("positionreq", brewMatchBo.getPositionReq());
            matchData.set("matchresult", brewMatchBo.getMatchResult());
            matchData.set("positiontype", brewMatchBo.getPositionType());
        }
        return oldMatchData;
    }

    /**
     * Each object becomes a fresh cadm_brewmatch row; the bill comes from the object itself, not
     * from the saveBrewMatchData argument.
     */
    private List<DynamicObject> addNewMatchData(List<BrewMatchBo> brewMatchBoList) {
        List<DynamicObject> newDataList = new ArrayList<>(brewMatchBoList.size());
        for (BrewMatchBo brewMatchBo : brewMatchBoList) {
            DynamicObject newMatchData = MATCH_RESULT_REPOSITORY.generateEmptyDynamicObject();
            newMatchData.set("candemployee", brewMatchBo.getCandEmployeeId());
            newMatchData.set("brewbill", brewMatchBo.getBrewBillId());
            newMatchData.set("personposition", brewMatchBo.getPersonPositionId());
            newMatchData.set("matchposition", brewMatchBo.getMatchPositionId());
            newMatchData.set("matchitemnumber", brewMatchBo.getMatchItemNumber());
            newMatchData.set("personinfo", brewMatchBo.getPersonInfo());
            newMatchData.set("positionreq", brewMatchBo.getPositionReq());
            newMatchData.set("matchresult", brewMatchBo.getMatchResult());
            newMatchData.set("positiontype", brewMatchBo.getPositionType());
            newDataList.add(newMatchData);
        }
        return newDataList;
    }
}
