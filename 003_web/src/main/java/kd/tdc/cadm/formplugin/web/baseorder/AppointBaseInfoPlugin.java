/*
 * Fills the person information panel of an appointment form from three custom parameters passed by
 * the opener: personId, depEmpId and employee. beforeBindData reads basic person data from the
 * HRPI person service. When company, organization and position are all blank, it takes them from
 * the employee's primary position relation instead. It also fills the job level from the job
 * relation and loads the direct superior. setLabelVal hides any label whose value is empty,
 * together with its icon. A click on the resume label opens the resume form modally after a
 * permission check, which is skipped when the grandparent view is the workflow message center.
 */
package kd.tdc.cadm.formplugin.web.baseorder;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.common.enums.PositionTypeEnum;

/**
 *调配基本信息-表单插件
 */
public class AppointBaseInfoPlugin extends HRDataBaseEdit {
    private static final Log logger = LogFactory.getLog(AppointBaseInfoPlugin.class);
    //    面板人员信息相关
    private static final String POSITION = "position";
    private static final String ADMIN_ORG = "adminorg";
    private static final String JOBGRADE_NAME = "jobgrade.name";
    private static final String COMPANY = "company";
    private static final String GENDER = "gender";
    private static final String HEAD_SCULPTURE = "headsculpture";
    private static final String JOB_LEVEL = "joblevel";
    private static final String EMP_NUMBER = "empnumber";
    private static final String IMAGE_AP = "imageap";

    private static final String IMAGE_AP_1 = "imageap1";
    private static final String SUPERIOR_NAME = "superior.name";
    private static final String SUPERIOR_HEADSCULPTURE= "superior.headsculpture";
    private static final String JOB_LEVEL_NAME = "joblevel.name";
    private static final String FIELD_SUPERIOR_NAME = "superiorname";
    /**
     * Suffix appended to a label key to form its icon control key, e.g. gender becomes
     * gender_icon.
     */
    public static final String ICON = "_icon";

    private static final String VIEW_PERSON_RESUME = "personresume";

    /**
     * Permission item passed to checkPermission when the resume label is clicked.
     */
    private static final String VIEW = "47150e89000000ac";

    /**
     * @param aEvent beforeBindData event.
     * @description ：数据加载前执行，用来可以设置一些数据绑定前的信息。
     */
    @Override
    public void beforeBindData(EventObject aEvent) {
        super.beforeBindData(aEvent);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String personId = (String) formShowParameter.getCustomParam("personId");
        String depEmpId = (String) formShowParameter.getCustomParam("depEmpId");
        String employeeId = (String) formShowParameter.getCustomParam("employee");
        // getEmpJobRel returns null for an empty depEmpId or a missing record, and setJobLevel
        // then hides the job level label and icon.
        DynamicObject empJobRel = getEmpJobRel(depEmpId);
        // 获取人员信息面板数据
        setJobLevel(empJobRel);
        // The HRPI service returns a map keyed by field name; personId is parsed with Long.valueOf
        // before the call, so it must be a numeric string.
        Map<String, Object> personBaseInfoMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrpi",
                "IHRPIPersonService",
                "getPersonInfo",
                new Object[]{Long.valueOf(personId)});
        String name = (String) personBaseInfoMap.get("name");
        String number = (String) personBaseInfoMap.get("number");
        String headSculpture = (String) personBaseInfoMap.get(HEAD_SCULPTURE);
        String gender = (String) personBaseInfoMap.get("gender");
        String company = (String) personBaseInfoMap.get("company");
        String adminOrg = (String) personBaseInfoMap.get("adminorg");
        String position = (String) personBaseInfoMap.get("position");

        // 公司、组织、岗位均为空时，从主任职关系获取
        if (StringUtils.isBlank(company) && StringUtils.isBlank(adminOrg) && StringUtils.isBlank(position)) {
            Map<String, Object> primaryEmpposorgrel = ExternalDataService.queryPrimaryEmpposorgrelUnlimited(Long.valueOf(employeeId));
            company = (String) primaryEmpposorgrel.get("companyname");
            adminOrg = (String) primaryEmpposorgrel.get("adminorgname");
            String positionType = (String) primaryEmpposorgrel.get("apositiontype");
            if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                position = (String) primaryEmpposorgrel.get("stdpositionname");
            }
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                position = (String) primaryEmpposorgrel.get("positionname");
            }
            if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                position = (String) primaryEmpposorgrel.get("jobname");
            }
        }
//        设置相关label数值（判断是否为空）
        setLabelVal("name", name, "");
        setLabelVal(EMP_NUMBER, number, "");
        Image image = this.getControl(IMAGE_AP);
        image.setUrl(HRImageUrlUtil.getImageFullUrl(headSculpture));
        setLabelVal(GENDER, gender, GENDER + ICON);
        setLabelVal(COMPANY, company, COMPANY + ICON);
        setLabelVal(ADMIN_ORG, adminOrg, ADMIN_ORG + ICON);
        setLabelVal(POSITION, position, POSITION + ICON);
//        获取直接上级名字
        long depEmpLongId = HRStringUtils.isBlank(depEmpId) ? 0 : Long.parseLong(depEmpId);
        Map<Long, List<Map<String, Object>>> directSuperiorList = ExternalDataService.getDirectSuperiorByDepEmpId(Lists.newArrayList(depEmpLongId));
        // When the result map is non-empty, the first superior listed under depEmpLongId supplies
        // the name and avatar; otherwise the whole superior flex is hidden.
        if(directSuperiorList.size()>0){
            String superiorName = (String) directSuperiorList.get(depEmpLongId).get(0).get(SUPERIOR_NAME);
            String supHeadSculpture = (String) directSuperiorList.get(depEmpLongId).get(0).get(SUPERIOR_HEADSCULPTURE);
            setLabelVal(FIELD_SUPERIOR_NAME, superiorName, "superiorflex");
            Image image1 = this.getControl(IMAGE_AP_1);
            image1.setUrl(HRImageUrlUtil.getImageFullUrl(supHeadSculpture));
        }else{
            this.getView().setVisible(Boolean.FALSE, "superiorflex");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering this plugin as the label's click listener is what routes resume clicks into
        // click below.
        Label label = this.getControl(VIEW_PERSON_RESUME);
        label.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();

        // 校验个人履历的查询权限，消息中心打开时不校验
        long currUserId = RequestContext.get().getCurrUserId();
        // Permission is checked for the current user in the cadm app against the entity of the
        // parent view.
        String entityId = this.getView().getParentView().getEntityId();
        boolean hasPerm = PermissionServiceHelper.checkPermission(currUserId, "cadm", entityId, VIEW);
        IFormView currentView = this.getView();
        String grandEntityId = "";
        // Without a parent or grandparent view, grandEntityId stays empty, and the permission
        // result alone decides access.
        if (null != currentView.getParentView() && null != currentView.getParentView().getParentView()) {
            grandEntityId = this.getView().getParentView().getParentView().getEntityId();
        }
        String systemType = "tdc-cadm-formplugin";
        // Example: a user without the permission who opens the form from the message center has
        // grandEntityId wf_msg_center, so the error is skipped and the resume form can open.
        if (!hasPerm && !"wf_msg_center".equals(grandEntityId)) {
            // 无“个人履历”的“查询”权限，请联系管理员。
            String message = ResManager.loadKDString("无\"个人履历\"的\"查询\"权限，请联系管理员。", "AppointBaseInfoPlugin_0", systemType);
            this.getView().showErrorNotification(message);
            return;
        }

        // Only the resume label opens the resume form, and it receives the personId and employee
        // parameters this form was given.
        if (VIEW_PERSON_RESUME.equals(source.getKey())) {
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            String personId = (String) showParameter.getCustomParam("personId");
            String employeeId = (String) showParameter.getCustomParam("employee");
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("cadm_personresume");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCustomParam("personId", personId);
            formShowParameter.setCustomParam("employee", employeeId);
            this.getView().showForm(formShowParameter);
        }
    }

    /**
     * 获取原任职经历对象
     */
    private DynamicObject getEmpJobRel(String depEmpId) {
        // Each step of the chain (depEmpId, depemp record, its employee) returns null with a log
        // entry when absent, so callers must accept null.
        if (HRStringUtils.isEmpty(depEmpId)) {
            logger.info("AppointBaseInfoPlugin getAndUpdateEmpJobRel is fail, depEmpId is empty");
            return null;
        }
        DynamicObject depemp = ExternalDataService.getDepempByPkVal(Long.valueOf(depEmpId));
        if (HRObjectUtils.isEmpty(depemp)) {
            logger.info("AppointBaseInfoPlugin getAndUpdatePernontsprop is fail, empJobRel not find (is empty)");
            return null;
        }
        DynamicObject employee = depemp.getDynamicObject("employee");
        if (HRObjectUtils.isEmpty(employee)) {
            logger.info("AppointBaseInfoPlugin getAndUpdatePernontsprop is fail, employee not find (is empty)");
            return null;
        }
        // The job relation is looked up by the employee's id, loading only the listed fields.
        return ExternalDataService.getEmpJobRelByEmployee(employee.getLong("id"), "joblevel, jobgrade, job, company, adminorg, position");
    }



    /**
     * 设置人员面板职级职等名称
     * @param empJobRel 任职记录主表
     */
    private void setJobLevel(DynamicObject empJobRel) {
        String jobLevel = "";
        // A relation whose id is 0 is treated like no record, leaving the job level empty.
        if (empJobRel != null && empJobRel.getLong("id") != 0) {
            // The level name and grade name are joined without a separator, e.g. level P5 and
            // grade A give P5A; a null level name with grade A gives A.
            jobLevel = empJobRel.getString(JOB_LEVEL_NAME) == null ? "" : empJobRel.getString(JOB_LEVEL_NAME);
            if (HRStringUtils.isNotEmpty(empJobRel.getString(JOBGRADE_NAME))) {
                jobLevel += empJobRel.getString(JOBGRADE_NAME);
            }
        }
        setLabelVal(JOB_LEVEL, jobLevel, JOB_LEVEL + ICON);
    }

    /**
     * 设置Label值
     *
     * @param label   控件id
     * @param val     设置值
     * @param iconKey 控件图标key
     */
    private void setLabelVal(String label, String val, String iconKey) {
        // The control is cast to Label, so every key passed here must belong to a label. An empty
        // value hides both the label and its icon key, and passing an empty icon key hides only
        // the label.
        Label control = (Label) this.getView().getControl(label);
        if (HRStringUtils.isNotEmpty(val)) {
            control.setText(val);
        } else {
            this.getView().setVisible(Boolean.FALSE, label, iconKey);
        }
    }
}
