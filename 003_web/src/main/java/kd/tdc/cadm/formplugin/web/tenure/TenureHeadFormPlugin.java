/*
 * Fills the read-only header of a single tenure record: person, direct superior, position type,
 * labor relationship, tenure status and cadre category. beforeBindData loads the tenure named by
 * the "tenure" custom parameter and pulls ids from its references, using 0 for any reference that
 * is null. It passes those ids to ExternalDataService lookups and to the show methods. Each show
 * method either writes a label's text or hides the label together with its icon or title when the
 * value is empty. The view is then put in view status and the model marked unchanged.
 */
package kd.tdc.cadm.formplugin.web.tenure;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.application.service.TenureApplicationService;
import kd.tdc.cadm.bussiness.domain.tenure.enums.TenureStatusEnum;
import kd.tdc.cadm.common.enums.PositionTypeEnum;

/**
 * @Description 任职信息头部信息
 *
 */
public class TenureHeadFormPlugin extends HRCoreBaseBillList {

    /**
     * The labor constants serve both as keys into the labor relationship map and as the controls
     * hidden when a value is absent.
     */
    private static final String LABOR_REL_TYPE = "laborreltype";
    private static final String LABOR_REL_STATUS = "laborrelstatus";
    private static final String TENURE_STATUS = "tenurestatus";
    private static final String CAD_RE_CAT = "cadrecat";
    private static final String DEP_EMP = "depemp";
    private static final String GENDER = "gender";
    private static final String COMPANY = "company";
    private static final String BU_TITLE = "butitle";
    private static final String ADMIN_ORG_TITLE = "adminorgtitle";
    private static final String EMP_GROUP_TITLE = "empgrouptitle";
    /**
     * Title hidden together with the effdate label when the tenure has no createtime.
     */
    private static final String EFF_DATE_TITLE = "effdatetitle";
    private static final String SEX_ICON = "sexicon";
    private static final String COMPANY_ICON = "companyicon";
    private static final String ORG_ICON = "orgicon";
    private static final String POSITION_ICON = "positionicon";

    /**
     * Service used once to load the tenure with the fields listed in beforeBindData.
     */
    private static final TenureApplicationService tenureApplicationService = ServiceFactory.getService(TenureApplicationService.class);


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The cast requires the custom parameter to be a Long.
        Long tenureId = (Long) formShowParameter.getCustomParam("tenure");
        String selectFiled = "person,employee,depemp,company,org,adminorg,position,job,standardpost,apositiontype,affiliateadminorg,empgroup,createtime,tenurestatus,cadrecat";
        DynamicObject tenureDO = tenureApplicationService.queryTenureOneById(selectFiled, tenureId);
        // Each missing reference becomes id 0. For example, a tenure without depemp makes
        // showLeaderInfo look up superiors for 0.
        long personId = (tenureDO.getDynamicObject("person") == null) ? 0 : tenureDO.getDynamicObject("person").getLong("id");
        long employeeId = (tenureDO.getDynamicObject("employee") == null) ? 0 : tenureDO.getDynamicObject("employee").getLong("id");
        long depEmpId = (tenureDO.getDynamicObject("depemp") == null) ? 0 : tenureDO.getDynamicObject("depemp").getLong("id");
        long positionId = (tenureDO.getDynamicObject("position") == null) ? 0 : tenureDO.getDynamicObject("position").getLong("id");
        long jobId = (tenureDO.getDynamicObject("job") == null) ? 0 : tenureDO.getDynamicObject("job").getLong("id");
        long standardPositionId = (tenureDO.getDynamicObject("standardpost") == null) ? 0 : tenureDO.getDynamicObject("standardpost").getLong("id");

        //外部服务查询人员基本信息
        Map<String, Object> personInfoMap = ExternalDataService.getPersonInfo(personId);
        //人员基本信息
        showPersonInfo(tenureDO, personInfoMap);
        //直接上级
        showLeaderInfo(depEmpId);
        //岗位类型
        showPosTypeLabelInfo(employeeId, positionId, jobId, standardPositionId);
        //劳动关系信息
        showLaborLabelInfo(employeeId);
        //任职状态和级别
        showProPeriodLabelInfo(tenureDO);
        // View status keeps the header read-only. Clearing the changed flag stops the image
        // setValue calls above from counting as edits.
        this.getView().setStatus(OperationStatus.VIEW);
        this.getModel().setDataChanged(false);
    }

    /**
     * 根据基本信息填充数据
     *
     * @param map
     */
    private void showPersonInfo(DynamicObject tenureDO, Map<String, Object> map) {
        // With no person data the whole block is skipped, including the icon and organisation
        // labels, which then keep their designer defaults.
        if (CollectionUtils.isEmpty(map)) {
            return;
        }

        //填充人员姓名
        Label nameLabel = this.getView().getControl("name");
        // Both name and number must be present in the map, or toString fails.
        nameLabel.setText(map.get("name").toString());

        // 填充工号
        Label numberLabel = this.getView().getControl("number");
        numberLabel.setText(map.get("number").toString());

        //填充性别图标和影响信息
        showIconInfo(map.get("gender"), tenureDO);

        // 填充个人图片
        this.getView().getModel().setValue("personimg", map.get("headsculpture"));

        //控制组织的显示
        showOrgInfo(tenureDO.getDynamicObject("org"), tenureDO.getDynamicObject("affiliateadminorg"),
                tenureDO.getDynamicObject("empgroup"), tenureDO.getDate("createtime"));
    }

    /**
     * 展示头像列表中的影响其余信息
     *
     * @param tenureDo
     */
    private void showIconInfo(Object sex, DynamicObject tenureDo) {
        DynamicObject company = tenureDo.getDynamicObject("company");
        DynamicObject org = tenureDo.getDynamicObject("adminorg");
        DynamicObject position = tenureDo.getDynamicObject("position");
        DynamicObject job = tenureDo.getDynamicObject("job");
        DynamicObject stdPosition = tenureDo.getDynamicObject("standardpost");
        String positionType = tenureDo.getString("apositiontype");
        Label sexLabel = this.getView().getControl("sex");
        Label companyLabel = this.getView().getControl(COMPANY);
        Label orgLabel = this.getView().getControl("org");
        Label positionLabel = this.getView().getControl("position");

        // An empty value hides both the icon and its text label, so the row disappears entirely.
        if (HRObjectUtils.isEmpty(sex)) {
            this.getView().setVisible(false, SEX_ICON);
            this.getView().setVisible(false, "sex");
        } else {
            sexLabel.setText(sex.toString());
        }
        if (HRObjectUtils.isEmpty(company)) {
            this.getView().setVisible(false, COMPANY_ICON);
            this.getView().setVisible(false, COMPANY);
        } else {
            companyLabel.setText(company.getString("name"));
        }
        if (HRObjectUtils.isEmpty(org)) {
            this.getView().setVisible(false, ORG_ICON);
            this.getView().setVisible(false, "org");
        } else {
            orgLabel.setText(org.getString("name"));
        }


        // The position type picks the source reference and a localized type word appended in
        // brackets, such as a position named "Sales Manager" becoming "Sales Manager(岗位)". Any
        // other type hides the position icon and label.
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            String type = ResManager.loadKDString("岗位", "TenureHeadFormPlugin_0", "tdc-cadm-formplugin", new Object[0]);
            positionLabel.setText(position.getString("name") + "(" + type + ")");
        } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            String type = ResManager.loadKDString("职位", "TenureHeadFormPlugin_1", "tdc-cadm-formplugin", new Object[0]);
            positionLabel.setText(job.getString("name") + "(" + type + ")");
        } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
            String type = ResManager.loadKDString("标准岗位", "TenureHeadFormPlugin_2", "tdc-cadm-formplugin", new Object[0]);
            positionLabel.setText(stdPosition.getString("name") + "(" + type + ")");
        } else {
            this.getView().setVisible(false, POSITION_ICON);
            this.getView().setVisible(false, "position");
        }
    }

    /**
     * 为空是隐藏组织信息
     *
     * @param bu
     * @param adminOrg
     * @param empGroup
     * @param effDate
     */
    private void showOrgInfo(DynamicObject bu, DynamicObject adminOrg, DynamicObject empGroup, Date effDate) {

        Label buLabel = this.getView().getControl("bu");
        Label adminLabel = this.getView().getControl("adminorg");
        Label empGroupLabel = this.getView().getControl("empgroup");
        Label effDateLabel = this.getView().getControl("effdate");
        // Each organisation line hides its title and value when the reference is empty, and
        // otherwise shows the referenced name.
        if (HRObjectUtils.isEmpty(bu)) {
            this.getView().setVisible(false, BU_TITLE);
            this.getView().setVisible(false, "bu");
        } else {
            buLabel.setText(bu.getString("name"));
        }
        if (HRObjectUtils.isEmpty(adminOrg)) {
            this.getView().setVisible(false, ADMIN_ORG_TITLE);
            this.getView().setVisible(false, "adminorg");
        } else {
            adminLabel.setText(adminOrg.getString("name"));
        }
        if (HRObjectUtils.isEmpty(empGroup)) {
            this.getView().setVisible(false, EMP_GROUP_TITLE);
            this.getView().setVisible(false, "empgroup");
        } else {
            empGroupLabel.setText(empGroup.getString("name"));
        }
        if (HRObjectUtils.isEmpty(effDate)) {
            this.getView().setVisible(false, EFF_DATE_TITLE);
            this.getView().setVisible(false, "effdate");
            // The date text is also cleared, so no stale value stays on the hidden label.
            effDateLabel.setText(null);
        } else {
            // Shown as a date only, with the time of day dropped.
            effDateLabel.setText(HRDateTimeUtils.format(effDate, "yyyy-MM-dd"));
        }
    }

    private void showLeaderInfo(long depEmpId) {
        // The result is keyed by depemp id. Only non-emptiness is checked before the first
        // superior entry under depEmpId is read.
        Map<Long, List<Map<String, Object>>> directSuperiorList = ExternalDataService.getDirectSuperiorByDepEmpId(Lists.newArrayList(depEmpId));
        if (directSuperiorList.size() > 0) {
            String superiorName = (String) directSuperiorList.get(depEmpId).get(0).get("superior.name");
            String superiorNumber = (String) directSuperiorList.get(depEmpId).get(0).get("superior.number");
            String supHeadSculpture = (String) directSuperiorList.get(depEmpId).get(0).get("superior.headsculpture");

            // The flex is hidden only when name, number and image are all empty. The labels below
            // are still written in that case.
            if (HRStringUtils.isEmpty(superiorName) && HRStringUtils.isEmpty(superiorNumber) && HRStringUtils.isEmpty(supHeadSculpture)) {
                this.getView().setVisible(false, "leaderflex");
            }

            Label leaderNameLabel = this.getView().getControl("leadername");
            Label leaderNumberLabel = this.getView().getControl("leadernumber");
            leaderNameLabel.setText(superiorName);
            leaderNumberLabel.setText(superiorNumber);
            // The superior's image path is turned into a full URL before being set on the model.
            this.getView().getModel().setValue("leaderimg", HRImageUrlUtil.getImageFullUrl(supHeadSculpture));
        } else {
            this.getView().setVisible(false, "leaderflex");
        }

    }

    /**
     * 根据外层服务查询劳动关系信息
     *
     * @param employeeId
     */
    private void showLaborLabelInfo(long employeeId) {
        // Labor type and labor status are handled separately: each is hidden when its map entry is
        // null, and otherwise its value is shown as text.
        Map<String, Object> empEntRelMap = ExternalDataService.getEmpEntrel(employeeId);
        Label laborTypeLabel = this.getView().getControl("labortype");
        if (empEntRelMap.get(LABOR_REL_TYPE) == null) {
            this.getView().setVisible(false, LABOR_REL_TYPE);
        } else {
            laborTypeLabel.setText(empEntRelMap.get(LABOR_REL_TYPE).toString());
        }
        Label formalLabel = this.getView().getControl("formal");
        if (empEntRelMap.get(LABOR_REL_STATUS) == null) {
            this.getView().setVisible(false, LABOR_REL_STATUS);
        } else {
            formalLabel.setText(empEntRelMap.get(LABOR_REL_STATUS).toString());
        }
    }

    /**
     * 获取人员任职类型
     *
     * @param employeeId 人员id
     * @param positionId 岗位id
     * @param jobId      职位id
     */
    private void showPosTypeLabelInfo(long employeeId, long positionId, long jobId, long standardId) {
        // The lookup receives the ids in the order employee, standard position, job, position, and
        // any of them may be 0.
        String positionTypeName = ExternalDataService.getEmpPosPosTypeName(employeeId, standardId, jobId, positionId);
        Label fullTimeLabel = this.getView().getControl("fulltime");
        if (HRStringUtils.isEmpty(positionTypeName)) {
            this.getView().setVisible(false, "fulltime");
        } else {
            fullTimeLabel.setText(positionTypeName);
        }
    }

    /**
     * 展示任职状态和级别
     *
     * @param tenureDO
     */
    private void showProPeriodLabelInfo(DynamicObject tenureDO) {
        Label proPeriodLabel = this.getView().getControl("properiod");
        // A non-empty status code is shown as the display name of its TenureStatusEnum constant.
        if (HRStringUtils.isEmpty(tenureDO.getString(TENURE_STATUS))) {
            this.getView().setVisible(false, "properiod");
        } else {
            proPeriodLabel.setText(TenureStatusEnum.getEnumByVal(tenureDO.getString(TENURE_STATUS)).getName());
        }
        Label jobLevelLabel = this.getView().getControl("joblevel");
        // Emptiness is tested on the field's string form, and the displayed text is the name of
        // the referenced cadre category.
        if (HRStringUtils.isEmpty(tenureDO.getString(CAD_RE_CAT))) {
            this.getView().setVisible(false, "joblevel");
        } else {
            jobLevelLabel.setText(tenureDO.getDynamicObject(CAD_RE_CAT).getString("name"));
        }
    }
}
