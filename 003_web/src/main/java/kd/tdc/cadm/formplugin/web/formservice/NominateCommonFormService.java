/*
 * Shared helpers for nomination forms built around the tenure being dismissed. A modal
 * "cadm_effecttenure" picker opens for the chosen employee. Its map result is written into either
 * the dismissal or the appointment tenure field, chosen by the operate key that opened it.
 * setLeaveOrRemovalInfo reads "dismisstenure" and copies its dates, company, admin org, primary
 * flag and position, job or standard post into the "d" fields, or clears them all. Other helpers
 * filter the "pubfile" F7, look up tenure names, cache each list row's dismissed-position name in
 * the page cache, and write application logs.
 */
package kd.tdc.cadm.formplugin.web.formservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.log.api.AppLogInfo;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.common.enums.PositionTypeEnum;

/**
 * @Description 处分动议单common service
 */
public class NominateCommonFormService {

    /**
     *   NominateApplicationService
     */
    private static final NominateApplicationService nominateApplicationService= ServiceFactory.getService(NominateApplicationService.class);

    /**
     * Dotted paths read the id of the referenced company and admin org straight from the tenure
     * object.
     */
    private static final String COMPANY_ID = "company.id";

    private static final String ADMIN_ORG_ID = "adminorg.id";

    private static final String DISMISS_POSITION = "dismissposition";

    /**
     * Operate keys of the two picker buttons; the same value goes to the picker and comes back in
     * its result map, where it decides the target fields.
     */
    private static final String DPOSITION_VERTOR_AP = "dpositionvectorap";

    private static final String APOSITION_VECTOR_AP = "apositionvectorap";

    private static final String POSITION = "position";

    private static final String JOB = "job";

    private static final String STANDARD_POSITION = "standardpost";

    /**
     * One millisecond above Long.MIN_VALUE, near the earliest instant a Date can hold. Used as a
     * minimum date, it effectively lifts the lower bound on the end date once the dismissal tenure
     * is cleared.
     */
    private static final Date SYS_MIN_DATE = new Date(-9223372036854775807L);

    /**
     * 设置免任和撤职的信息
     *
     * @param view 表单
     * @param dateEdit 日期
     * @param mustInput 是否必填
     */
    public void setLeaveOrRemovalInfo(IFormView view, DateEdit dateEdit, boolean mustInput) {
        // 实体
        IDataModel model = view.getModel();
        // 获取实体数据实体
        DynamicObject dataEntity = model.getDataEntity();
        // 获取待免任职
        DynamicObject dismissDynamic = dataEntity.getDynamicObject("dismisstenure");
        // Without a dismissal tenure, every derived field is cleared and the end-date lower bound
        // is relaxed. The mustInput flag is left as it was, since it is only applied on the path
        // below.
        if (null == dismissDynamic) {
            // 若拖辞去现任、免任现任职务为空，则将“待辞去/免任职务信息”中的字段都赋值为空
            model.setValue("dposition", null);
            model.setValue("djob", null);
            model.setValue("dstandardposition", null);
            String dismissPosition = dataEntity.getString(DISMISS_POSITION);
            // The name field is written only when it currently holds text, so an already-empty
            // value gets no extra setValue call.
            if (HRStringUtils.isNotEmpty(dismissPosition)) {
                model.setValue("dismissposition", null);
            }
            // 决议拟免日期置空
            model.setValue("appointstartdate", null);
            // 决议拟任期限置空
            model.setValue("appointenddate", null);
            // 待辞去/免任原单位
            model.setValue("dcompany", null);
            // 待辞去/免任原组织
            model.setValue("dadminorg", null);
            // 是否主任职置空
            model.setValue("isprimdismiss", null);
            DateEdit endDate = (DateEdit) view.getControl("appointenddate");
            endDate.setMinDate(SYS_MIN_DATE);
            return;
        }
        // 设置日期是否必填
        dateEdit.setMustInput(mustInput);
        // 选择任职
        // 取得免任任命动议的计划生效日期，并把它赋值给拟干部任命意向里面的实际生效日期。
        Date startDate = dismissDynamic.getDate("planstartdate");
        // The tenure's planned start becomes the start date and, further down, the minimum
        // selectable end date.
        model.setValue("appointstartdate", startDate);

        // 原单位取得免任动议单里面的用人单位，赋值给干部任命意向里面的原单位。
        Long companyId = dismissDynamic.getLong(COMPANY_ID);
        // 原组织取得免任动议单里面的行政组织，赋值给干部任命意向里面的原组织。
        Long adminOrgId = dismissDynamic.getLong(ADMIN_ORG_ID);
        model.setValue("dcompany", companyId);
        model.setValue("dadminorg", adminOrgId);
        // 是否主任职取自任职里面的是否主任职
        model.setValue("isprimdismiss", dismissDynamic.getString("isprimappoint"));
        //取原派职务 动议里面的【原任岗位类型】为岗位
        String positionType = dismissDynamic.getString("apositiontype");
        // Exactly one of position, job or standard post is filled according to the tenure's
        // apositiontype. Its name is copied into dismissposition and the other two ids are cleared
        // so an earlier choice cannot linger. An unknown or empty type leaves all three ids and
        // the name as they were.
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            // 原岗位,如果类型为公共岗位，取免任动议里面的维护的【原岗位】的值赋拟干部任命意向里面的【原岗位】
            model.setValue("dposition", HRDyObjectPropUtil.getId(dismissDynamic.getDynamicObject(POSITION)));
            model.setValue(DISMISS_POSITION, HRDyObjectPropUtil.getName(dismissDynamic.getDynamicObject(POSITION)));
            // 清空原情况，以免脏数据
            model.setValue("djob", null);
            model.setValue("dstandardposition", null);
        } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            // 自定义岗位取免任动议里面的“原自定义岗位名称”名称，赋值给干部任命意向里面的“原任职务”和“原任自定义岗位”
            model.setValue("djob", HRDyObjectPropUtil.getId(dismissDynamic.getDynamicObject(JOB)));
            model.setValue(DISMISS_POSITION, HRDyObjectPropUtil.getName(dismissDynamic.getDynamicObject(JOB)));
            // 清空之前的数据
            model.setValue("dstandardposition", null);
            model.setValue("dposition", null);
        } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
            // 标准岗位，则取免任动议中的标准岗位，赋值给干部任命意向的原岗位
            model.setValue("dstandardposition", HRDyObjectPropUtil.getId(dismissDynamic.getDynamicObject(STANDARD_POSITION)));
            model.setValue(DISMISS_POSITION, HRDyObjectPropUtil.getName(dismissDynamic.getDynamicObject(STANDARD_POSITION)));
            // 清空以前的数据
            model.setValue("dposition", null);
            model.setValue("djob", null);
        }
        // 原任期限取免任动议里面的计划任免期限_结束日期。
        Date tenurePlanDate = dismissDynamic.getDate("planenddate");
        //选择制动议后带出任职对象里面的计划结束日期
        model.setValue("appointenddate", tenurePlanDate);
        // Setting the minimum date to the start date stops users picking an end date before the
        // tenure's planned start.
        DateEdit endDate = (DateEdit) view.getControl("appointenddate");
        endDate.setMinDate(startDate);
    }

    /**
     * f7 打开动议窗口
     * @param view 表单
     * @param operateKey 操作标识
     * @param formPlugin 回调插件
     */
    public void openEffectTenureWindowAfterClick(IFormView view,
        String operateKey, IFormPlugin formPlugin) {
        // 实体
        IDataModel model = view.getModel();
        // 获取任命的人员
        DynamicObject employee = model.getDataEntity().getDynamicObject("employee");
        // The employee id and the operate key go to the picker as custom parameters, and the
        // operate key also serves as the close-callback action id. The picker opens as a read-only
        // modal.
        long employeeId = HRDyObjectPropUtil.getId(employee);
        // 打开一个新的界面
        FormShowParameter formShowParameter = new FormShowParameter();
        // 构造参数（离职/免除任命的所有任职）
        Map<String,Object> customMap = Maps.newHashMap();
        customMap.put("employee", employeeId);
        customMap.put("operateKey", operateKey);
        formShowParameter.setCustomParams(customMap);
        // 设置FormId
        formShowParameter.setFormId("cadm_effecttenure");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.VIEW);
        // 设置回调事件
        formShowParameter.setCloseCallBack(new CloseCallBack(formPlugin, operateKey));
        view.showForm(formShowParameter);
    }

    /**
     * 拟免/拟撤任职期限 动议选择控件回调
     *
     * @param view 表单
     * @param closedCallBackEvent 动议
     */
    public void effectTenureAfterSelectClose(IFormView view,
        ClosedCallBackEvent closedCallBackEvent) {
        // 返回值
        Object returnData = closedCallBackEvent.getReturnData();
        // 返回值为空，则直接返回
        if(null == returnData) {
            // A null return leaves the model untouched, as does any return that is not a map.
            return;
        }
        // 实体
        IDataModel model = view.getModel();
        if (returnData instanceof Map) {
            Map<?, ?> map = (Map<?, ?>)returnData;
            Object tenure = map.get("tenure");
            Object operate = map.get("operateKey");
            Object showResult = map.get("showResult");
            // 拟免
            if (DPOSITION_VERTOR_AP.equals(operate)) {
                // 动议
                model.setValue("dismisstenure", tenure);
                // 动议名称
                model.setValue(DISMISS_POSITION, showResult);
            }
            // 拟任
            if (APOSITION_VECTOR_AP.equals(operate)) {
                // 动议
                model.setValue("atenure", tenure);
                // 动议名称
                model.setValue("awillposition", showResult);
            }
        }
    }

    /**
     * 通用的pubfile f7 过滤
     *
     * @param beforeF7SelectEvent f7
     */
    public void commonF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 公示名称
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        // Only the "pubfile" field is filtered, to enabled entries whose form number is
        // "cadm_publicity"; other fields get no extra filter.
        if (HRStringUtils.equals("pubfile", fieldKey)) {
            QFilter numberQFilter = new QFilter("formid.number", "=", "cadm_publicity");
            QFilter isEnable = new QFilter("enable", "=", "1");
            beforeF7SelectEvent.addCustomQFilter(numberQFilter);
            beforeF7SelectEvent.addCustomQFilter(isEnable);
        }
    }

    /**
     *  获取任职信息name
     *  @param tenureDynamic 任职信息
     */
    public String getTenurePositionName(DynamicObject tenureDynamic) {
        if (null ==  tenureDynamic) {
            return "";
        }
        // The name comes from whichever reference apositiontype selects. A null tenure, an
        // unmatched type or an empty reference all yield "".
        if (PositionTypeEnum.POSITION.getNumber().equals(tenureDynamic.getString("apositiontype"))) {
            DynamicObject position = tenureDynamic.getDynamicObject(POSITION);
            if (null != position) {
                return HRDyObjectPropUtil.getName(position);
            }
        } else if (PositionTypeEnum.JOB.getNumber().equals(tenureDynamic.getString("apositiontype"))) {
            DynamicObject job = tenureDynamic.getDynamicObject(JOB);
            if (null != job) {
                return HRDyObjectPropUtil.getName(job);
            }
        } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(tenureDynamic.getString("apositiontype"))) {
            DynamicObject standardPost = tenureDynamic.getDynamicObject(STANDARD_POSITION);
            if (null != standardPost) {
                return HRDyObjectPropUtil.getName(standardPost);
            }
        }
        return "";
    }

    /**
     * 设置处分动议单和免任动议单的列表
     *
     * @param args 列表元数据
     * @param pageCache 数据缓存
     */
    public void setNominateAndDismissList(BeforeCreateListDataProviderArgs args, IPageCache pageCache) {
        // Wraps the default provider so that each fetched page also refreshes the page cache,
        // keyed by bill id as a string, with the name of the dismissed position. The rows returned
        // to the list are unchanged.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection data = super.getData(start, limit);
                // Re-queries only the bills on the current page (start, limit) to read their
                // dismissal fields alongside the list rows.
                List<Long> pkList =
                    data.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(
                        Collectors.toList());
                DynamicObject[] dynamicObjects = nominateApplicationService
                    .queryOriginalNominateBillsByIds(
                        "id,positiontype,djob.name,dposition.name,dstandardposition.name,"
                            + "dismisstenure.id,dismisstenure.apositiontype", pkList);
                if (null != dynamicObjects && dynamicObjects.length > 0) {
                    Map<String, String> cacheMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length);
                    List<String> removeKeys = Lists.newArrayListWithCapacity(dynamicObjects.length);
                    Arrays.stream(dynamicObjects).forEach(dynamicObject -> {
                        String dJobName = dynamicObject.getString("djob.name");
                        String dPositionName = dynamicObject.getString("dposition.name");
                        String dStandardPositionName = dynamicObject.getString("dstandardposition.name");
                        long tenureId = dynamicObject.getLong("dismisstenure.id");
                        Object pkValue = dynamicObject.getLong("id");
                        // A bill with no dismissal tenure (id 0) has its cache entry dropped, so a
                        // name cached earlier for it does not survive.
                        if (tenureId == 0) {
                            removeKeys.add(pkValue.toString());
                            return;
                        }
                        String positionType = dynamicObject.getString("dismisstenure.apositiontype");
                        // When all three names are empty, the existing cache entry is kept as it
                        // is rather than removed.
                        if (HRStringUtils.isEmpty(dJobName) && HRStringUtils.isEmpty(dPositionName)
                            && HRStringUtils.isEmpty(dStandardPositionName)) {
                            return;
                        }
                        // The stored name follows the tenure's apositiontype, not the bill's own
                        // positiontype. For example, bill 1001 whose tenure type is the job type
                        // and whose djob.name is "X" caches "1001" as "X". If the matching name is
                        // empty, nothing is stored.
                        if (PositionTypeEnum.JOB.getNumber().equals(positionType) && HRStringUtils.isNotEmpty(dJobName)) {
                            cacheMap.put(pkValue.toString(), dJobName);
                        }
                        if (PositionTypeEnum.POSITION.getNumber().equals(positionType) && HRStringUtils.isNotEmpty(dPositionName)) {
                            cacheMap.put(pkValue.toString(), dPositionName);
                        }
                        if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType) && HRStringUtils.isNotEmpty(dStandardPositionName)) {
                            cacheMap.put(pkValue.toString(), dStandardPositionName);
                        }
                    });
                    // Removals run before the batch put, and the two key sets never overlap
                    // because removed rows return early.
                    pageCache.batchRemove(removeKeys);
                    pageCache.put(cacheMap);
                }
                return data;
            }
        });
    }

    /**
     * Writes one application log entry, with opName as the operation, successNotification as the
     * description and formId as the business object.
     */
    public void addLog(IFormView view, String opName, String successNotification, String formId) {
        AppLogInfo appLogInfo = new AppLogInfo();
        // 设置执行动作的应用
        String appNumber = view.getFormShowParameter().getAppId();
        // The application id defaults to a single space when the show parameter has no app number
        // or the metadata cache has no entry for it; otherwise the cached app's id is used.
        String appId = " ";
        if (StringUtils.isNotEmpty(appNumber)) {
            AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
            if (null != appInfo) {
                appId = appInfo.getId();
            }
        }
        // 业务应用id
        appLogInfo.setBizAppID(appId);
        // 业务对象id
        appLogInfo.setBizObjID(formId);
        // 业务操作
        appLogInfo.setOpName(opName);
        // 操作结果
        appLogInfo.setOpDescription(successNotification);
        LogServiceHelper.addLog(appLogInfo);
    }



}
