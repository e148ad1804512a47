/*
 * Shows how one candidate matches a brew target item by item, and returns the edited results to
 * the page that opened it. Before binding, initInfoFromParent copies the parent's custom params
 * into the header fields. It also sets the brew field that the position type selects.
 * initMatchEntry then fills the matchentry grid from a Base64 list with one row per
 * BrewPersonPositionMatchEnum value. On btnok, getBrewMatchData reads the employee, the position
 * type and the brew field that initInfoFromParent set, and the grid rows. The result is serialized
 * back to the parent before the view closes.
 */
package kd.tdc.cadm.formplugin.web.brew;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Control;
import kd.bos.form.field.TextEdit;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.cadm.bussiness.domain.brew.entity.BrewMatchBo;
import kd.tdc.cadm.bussiness.domain.brew.enums.BrewPersonPositionMatchEnum;
import kd.tdc.cadm.common.enums.PositionTypeEnum;

/**
 * @Description: 酝酿任职资格匹配明细页面
 */
public class BrewMatchDetailPlugin extends HRDynamicFormBasePlugin{
    /**
     * Key of the confirm button; registerListener subscribes to it and click compares the clicked
     * control's key against it.
     */
    private static final String BTN_OK = "btnok";


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        initInfoFromParent();
        initMatchEntry();
    }

    @Override
    public void registerListener(EventObject e){
        super.registerListener(e);
        // Without this registration the click handler never receives events for btnok, so nothing
        // would be returned to the parent.
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if(BTN_OK.equals(key)){
            Map<Long, List<BrewMatchBo>> matchResult = getBrewMatchData();
            // The parent gets a Base64 string of a map from employee id to BrewMatchBo list and
            // has to deserialize it with SerializationUtils.
            getView().returnDataToParent(SerializationUtils.serializeToBase64(matchResult));
            getView().close();
        }
    }

    /**
     * Builds one BrewMatchBo per entry row, carrying only the position id, item key and result.
     * Person info and requirements are not copied back. Every row gets the same position id, read
     * from the brew field that matches the position type.
     */
    private Map<Long, List<BrewMatchBo>> getBrewMatchData(){
        List<BrewMatchBo> brewMatchBoList = new ArrayList<>();
        DynamicObject dataEntity = getModel().getDataEntity();
        // Employee id set by initInfoFromParent; it becomes the only key of the returned map.
        Long employeeId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("employee"));
        String positionType = dataEntity.getString("positiontype");
        // For example, a positiontype equal to the JOB number selects "brewjob". Any value other
        // than standard position or job falls back to "brewposition", which covers the three
        // fields initInfoFromParent may fill.
        String brewField = PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType) ? "brewstandardposition"
                : (PositionTypeEnum.JOB.getNumber().equals(positionType) ? "brewjob" : "brewposition");
        Long brewPositionId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject(brewField));
        DynamicObjectCollection matchEntry = getModel().getEntryEntity("matchentry");
        for(DynamicObject entry : matchEntry) {
            BrewMatchBo brewMatchBo = new BrewMatchBo();
            brewMatchBo.setMatchPositionId(brewPositionId);
            // The result can be empty for rows whose incoming result was empty or "30", because
            // initMatchEntry left those cells blank unless the user set them.
            brewMatchBo.setMatchResult(entry.getString("matchresult"));
            brewMatchBo.setMatchItemNumber(entry.getString("itemkey"));
            brewMatchBoList.add(brewMatchBo);
        }
        Map<Long, List<BrewMatchBo>> matchResult = new HashMap<>(16);
        matchResult.put(employeeId, brewMatchBoList);
        return matchResult;
    }

    /**
     * @Description: 初始化表体
     */
    private void initMatchEntry(){
        // "matchdata" must hold a Base64-serialized List<BrewMatchBo>, which the unchecked cast on
        // the next line relies on.
        String dataBase64String = (String) this.getView().getFormShowParameter().getCustomParam("matchdata");
        List<BrewMatchBo> matchData = (List<BrewMatchBo>) SerializationUtils.deSerializeFromBase64(dataBase64String);
        // Collectors.toMap throws IllegalStateException on a repeated key, so each item number may
        // occur only once in the incoming list.
        Map<String, BrewMatchBo> brewMatchBoMap = matchData.stream().collect(Collectors.toMap(BrewMatchBo::getMatchItemNumber, data -> data));
        BrewPersonPositionMatchEnum[] matchItems = BrewPersonPositionMatchEnum.values();
        // Existing rows are cleared first so that binding again does not append a second set of
        // rows.
        getModel().deleteEntryData("matchentry");
        // One row is created per enum constant in declaration order, so row index i corresponds to
        // matchItems[i].
        int[] newEntryRow = getModel().batchCreateNewEntryRow("matchentry", matchItems.length);
        //设置值

        for(int i=0;i<newEntryRow.length;i++){
            String matchItemNumber = matchItems[i].getNumber();
            String matchItemName = matchItems[i].getName();
            // The incoming list has to contain an entry for every enum item number, because the
            // entry found here is used below without a null check.
            BrewMatchBo brewMatchBo = brewMatchBoMap.get(matchItemNumber);
            // itemkey keeps the item number so that getBrewMatchData can send it back as
            // matchItemNumber.
            getModel().setValue("itemkey", matchItemNumber, i);
            getModel().setValue("matchitem", matchItemName, i);
            // Person info is a LocaleString; only its value for the current locale is written to
            // the cell.
            getModel().setValue("personinfo", brewMatchBo.getPersonInfo().getLocaleValue(), i);
            getModel().setValue("positioninfo", brewMatchBo.getPositionReq(), i);
            String matchResult = brewMatchBo.getMatchResult();
            // 匹配结果为"30"时不回填
            if(!HRStringUtils.isEmpty(matchResult) && !"30".equals(matchResult)){
                getModel().setValue("matchresult", matchResult, i);
            }
        }
    }

    /**
     * @Description: 从父页面获取匹配信息
     */
    private void initInfoFromParent(){
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String employeeId = (String)customParams.get("candcardemployee");
        String positionId = (String)customParams.get("candcardposition");
        String stdPositionId = (String)customParams.get("candcardstdposition");
        String jobId = (String)customParams.get("candcardjob");
        String positionType = (String)customParams.get("positiontype");
        String candPositionType = (String)customParams.get("candcardpositiontype");
        Object adminOrgId = customParams.get("candcardadminorg");
        // brewObject is parsed with Long.valueOf in whichever branch matches positiontype, so it
        // must be numeric then. If no branch matches, no brew field is set and the column caption
        // stays unchanged.
        String brewPositionId = (String)customParams.get("brewObject");
        // The caption of the positioninfo column is replaced below according to the position type.
        TextEdit positionInfoText = (TextEdit)this.getControl("positioninfo");
        if(PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)){
            getModel().setValue("brewstandardposition", Long.valueOf(brewPositionId));
            positionInfoText.setCaption(new LocaleString(ResManager.loadKDString("\u915d\u917f\u6807\u51c6\u5c97\u4f4d\u8981\u6c42", "BrewMatchDetailPlugin_0", "tdc-cadm-opplugin", new Object[0])));
        }
        if(PositionTypeEnum.POSITION.getNumber().equals(positionType)){
            getModel().setValue("brewposition", Long.valueOf(brewPositionId));
            positionInfoText.setCaption(new LocaleString(ResManager.loadKDString("\u915d\u917f\u5c97\u4f4d\u8981\u6c42", "BrewMatchDetailPlugin_1", "tdc-cadm-opplugin", new Object[0])));
        }
        if(PositionTypeEnum.JOB.getNumber().equals(positionType)){
            getModel().setValue("brewjob", Long.valueOf(brewPositionId));
            positionInfoText.setCaption(new LocaleString(ResManager.loadKDString("\u915d\u917f\u804c\u4f4d\u8981\u6c42", "BrewMatchDetailPlugin_2", "tdc-cadm-opplugin", new Object[0])));
        }
        // Long.valueOf fails on a missing or non-numeric employee id, so candcardemployee is
        // required.
        this.getModel().setValue("employee", Long.valueOf(employeeId));
        // Missing person position, standard position or job ids are stored as 0 instead of
        // failing.
        this.getModel().setValue("personposition", Long.valueOf(positionId == null ? 0 : Long.parseLong(positionId)));
        this.getModel().setValue("personstdposition", Long.valueOf(stdPositionId == null? 0 : Long.parseLong(stdPositionId)));
        this.getModel().setValue("personjob", Long.valueOf(jobId == null ? 0 : Long.parseLong(jobId)));
        this.getModel().setValue("positiontype", positionType);
        this.getModel().setValue("candcardpositiontype", candPositionType);
        this.getModel().setValue("candcardadminorg", adminOrgId);
        // Reading the employee back yields the referenced record, from which the person id is
        // taken. The employee therefore has to resolve to an existing record.
        DynamicObject employee = (DynamicObject)getModel().getValue("employee");
        Long personId = HRDyObjectPropUtil.getId(employee.getDynamicObject("person"));
        getModel().setValue("person", personId);
    }

}
