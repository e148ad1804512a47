/*
 * Gathers values from the current bill's data entity and turns them into custom parameters for
 * child forms embedded in a container: the bill head, person card, appointment bill and position
 * match page. The bill head path runs from showBillHead(view, targetKey) through STATUS_FIELD_MAP,
 * getBillTypeName and putStatusInfo, then into showBillHead(view, targetKey, customParams), which
 * converts the values to strings and opens the head form. Other methods clear platform
 * data-changed flags, format the handler list column, report failures in the platform result
 * dialog, and build label and rate controls from a cooperation bill's score rows. The map and both
 * services are static and built when the class loads.
 */
package kd.tdc.cadm.bussiness.formservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.RateAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.BrewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.appointaudit.enums.AppointAuditStatusEnum;
import kd.tdc.cadm.bussiness.domain.examine.entity.ExamItemBo;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamineStatusEnum;
import kd.tdc.cadm.bussiness.domain.issue.enums.IssueStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyKindEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyTypeEnum;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;
import kd.tdc.cadm.bussiness.domain.release.enums.ReleaseStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.ReviewStatusEnum;
import kd.tdc.cadm.common.constants.AppointPageKeyConstants;
import kd.tdc.cadm.common.constants.ExamineConstants;
import kd.tdc.cadm.common.constants.brew.BrewBillConstants;
import kd.tdc.cadm.common.constants.brew.PositionMatchConstants;
import kd.tdc.cadm.common.enums.PositionTypeEnum;
import kd.tdc.cadm.common.enums.StatusTypeEnum;

/**
 * Form-side helpers shared by the activity bills and the nomination, tenure and resume forms: the
 * bill head, person card and appointment panels, the exam rate controls, the handler list column
 * and the per-field data-changed flags. Fetched as a singleton through ServiceFactory, so it keeps
 * no state of its own.
 */
public class CadmFormService {

    /**
     * Fetched once when the class loads and shared by every instance; only setBrewBillRelatedField
     * uses it.
     */
    private static final BrewBillApplicationService brewBillApplicationService =
            ServiceFactory.getService(BrewBillApplicationService.class);

    /**
     * Resource project name passed to every ResManager.loadKDString call in this class.
     */
    private static final String TDC_CADM_BUSINESS = "tdc-cadm-business";

    /**
     * 经办时间显示格式
     */
    private static final String HANDLE_TIME_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * The status field of each activity bill, by entity key.
     */
    private static final Map<String, String> STATUS_FIELD_MAP = new HashMap<>(16);

    static {
        // The six keys here are the only entity keys for which showBillHead and getStatusName
        // produce status info; a bill of any other entity gets no status at all.
        STATUS_FIELD_MAP.put(AppointPageKeyConstants.PUBLICITY_BILL, "pubstatus");
        STATUS_FIELD_MAP.put(AppointPageKeyConstants.REVIEW_BILL, "reviewstatus");
        STATUS_FIELD_MAP.put(AppointPageKeyConstants.APPOINT_RELEASE, "releasestatus");
        STATUS_FIELD_MAP.put(AppointPageKeyConstants.APPOINT_AUDIT, "appoauditstatus");
        STATUS_FIELD_MAP.put(AppointPageKeyConstants.EXAMINE_BILL, "examinestatus");
        STATUS_FIELD_MAP.put(AppointPageKeyConstants.CADM_APPOINT_ISSUE, "issuestatus");
    }

    /**
     * 将字段标记为未修改，程序赋值后关闭页面不再提示保存。
     * A key may name a head field, an entry (the entry and all its rows), or a field of an entry
     * (that field on every row of the entry).
     *
     * @param model     数据模型
     * @param fieldKeys 字段标识
     */
    public void setPropertyNotDataChanged(IDataModel model, String... fieldKeys) {
        // The data entity is taken with true so that bizChanged is cleared on the same object the
        // model tracks.
        DynamicObject dataEntity = model.getDataEntity(true);
        DataEntityPropertyCollection properties = model.getDataEntityType().getProperties();
        for (String fieldKey : fieldKeys) {
            IDataEntityProperty property = properties.get(fieldKey);
            // A head-level match is handled here and skips the entry search, so a head field never
            // also clears a same-named entry field.
            if (property != null) {
                dataEntity.getDataEntityState().setBizChanged(property.getOrdinal(), false);
                // For an entry, the entry property's own flag and every row's whole state are
                // cleared, not just one row field.
                if (property instanceof EntryProp) {
                    dataEntity.getDynamicObjectCollection(fieldKey)
                            .forEach(row -> row.getDataEntityState().setBizChanged(false));
                }
                continue;
            }
            // Reached only when the key is not a head property; every entry containing a field of
            // that key is cleared, so a key shared by two entries clears both. A key found nowhere
            // does nothing.
            for (IDataEntityProperty entryProperty : properties) {
                if (!(entryProperty instanceof EntryProp)) {
                    continue;
                }
                // The field is looked up in the row type of the entry, so its ordinal is the
                // row-level ordinal used below.
                IDataEntityProperty rowProperty = ((EntryProp) entryProperty).getDynamicCollectionItemPropertyType()
                        .getProperties().get(fieldKey);
                if (rowProperty == null) {
                    continue;
                }
                for (DynamicObject row : dataEntity.getDynamicObjectCollection(entryProperty.getName())) {
                    row.getDataEntityState().setBizChanged(rowProperty.getOrdinal(), false);
                }
            }
        }
    }

    /**
     * 将分录某一行的字段标记为未修改
     *
     * @param model    数据模型
     * @param entryKey 分录标识
     * @param rowIndex 行号
     * @param fieldKey 字段标识
     */
    public void setEntryPropertyNotDataChangedByRow(IDataModel model, String entryKey, int rowIndex, String fieldKey) {
        // A row index outside the entry gives null here, and the method then does nothing.
        DynamicObject row = model.getEntryRowEntity(entryKey, rowIndex);
        if (row == null) {
            return;
        }
        // Only that one field of that one row is cleared; a key not in the row type is ignored.
        IDataEntityProperty property = row.getDataEntityType().getProperties().get(fieldKey);
        if (property != null) {
            row.getDataEntityState().setBizChanged(property.getOrdinal(), false);
        }
    }

    /**
     * 显示活动单据头部信息，参数取自当前单据
     *
     * @param view      当前页面
     * @param targetKey 容器标识
     */
    public void showBillHead(IFormView view, String targetKey) {
        // All head values come from the bill currently in the model; nothing is read from the
        // database here.
        DynamicObject bill = view.getModel().getDataEntity();
        String entityKey = bill.getDataEntityType().getName();
        Map<String, Object> customParams = new HashMap<>(16);
        customParams.put("billno", bill.getString("billno"));
        // Appointment type and org are left out when the bill has no linked nomination bill.
        DynamicObject nominateBill = bill.getDynamicObject("nominatebill");
        if (nominateBill != null) {
            customParams.put("appointtype", nominateBill.getString("appointtype.name"));
            customParams.put("orgname", nominateBill.getString("org.name"));
        }
        customParams.put("billtypename", getBillTypeName(entityKey));
        // An entity outside STATUS_FIELD_MAP gets no statusname or statustype, and an unknown
        // status code also adds neither, because putStatusInfo puts nothing then.
        String statusField = STATUS_FIELD_MAP.get(entityKey);
        if (statusField != null) {
            putStatusInfo(customParams, entityKey, bill.getString(statusField));
        }
        // 处理人为多选基础资料，多个处理人以逗号连接
        DynamicObjectCollection handlers = bill.getDynamicObjectCollection("handler");
        // A missing handler collection and rows whose user is null both end up as no handler keys
        // at all, not as empty strings.
        List<DynamicObject> handlerUsers = handlers == null ? new ArrayList<>(0) : handlers.stream()
                .map(handler -> handler.getDynamicObject("fbasedataid"))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        // Names and numbers are joined in the same order, so the nth name and the nth number
        // belong to one user, for example "A,B" and "001,002".
        if (!handlerUsers.isEmpty()) {
            customParams.put("handlername", handlerUsers.stream()
                    .map(user -> user.getString("name")).collect(Collectors.joining(",")));
            customParams.put("handlernumber", handlerUsers.stream()
                    .map(user -> user.getString("number")).collect(Collectors.joining(",")));
        }
        // 活动触发时间
        customParams.put("handletime", bill.getDate("createtime"));
        // True only when the nomination bill's apply type equals the FAST value; any other or
        // empty type gives false.
        customParams.put("isfastapply", ApplyTypeEnum.FAST.getVal().equals(bill.getString("nominatebill.applytype")));
        // The date and the status enum put above are still raw objects; the overload below
        // converts them to strings.
        showBillHead(view, targetKey, customParams);
    }

    /**
     * 显示单据头部信息，参数由调用方构造。
     * The head form reads statustype and handletime as strings, so a status type is passed on as
     * its constant name and a date as "yyyy-MM-dd HH:mm".
     *
     * @param view         当前页面
     * @param targetKey    容器标识
     * @param customParams 头部参数
     */
    public void showBillHead(IFormView view, String targetKey, Map<String, Object> customParams) {
        // Works on a copy, so the caller's map keeps its Date and enum values unchanged.
        Map<String, Object> params = new HashMap<>(customParams);
        Object statusType = params.get("statustype");
        // Any enum is sent as its constant name, for example a status type constant named X is
        // sent as "X"; values that are already strings pass through as they are.
        if (statusType instanceof Enum) {
            params.put("statustype", ((Enum<?>) statusType).name());
        }
        Object handleTime = params.get("handletime");
        // A Date becomes text such as "2020-01-05 09:30"; a null or non-Date value is left as it
        // is.
        if (handleTime instanceof Date) {
            params.put("handletime", HRDateTimeUtils.format((Date) handleTime, HANDLE_TIME_PATTERN));
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(AppointPageKeyConstants.CADM_HEAD_BILL_INFO);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        // The copied map replaces any custom parameters the show parameter had, so only these keys
        // reach the head form.
        showParameter.setCustomParams(params);
        view.showForm(showParameter);
    }

    /**
     * 显示人员信息卡片，人员取自当前单据关联的任免单
     *
     * @param view      当前页面
     * @param targetKey 容器标识
     */
    public void showPersonInfoCard(IFormView view, String targetKey) {
        // All three ids are read as strings through property paths of the current bill, two of
        // them through its linked nomination bill.
        DynamicObject dataEntity = view.getModel().getDataEntity();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(AppointPageKeyConstants.CADM_APPOINT_BASE_INFO);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setCustomParam("depEmpId", dataEntity.getString("nominatebill.depemp.id"));
        showParameter.setCustomParam("personId", dataEntity.getString("person.id"));
        showParameter.setCustomParam("employee", dataEntity.getString("nominatebill.employee.id"));
        showParameter.getOpenStyle().setTargetKey(targetKey);
        view.showForm(showParameter);
    }

    /**
     * 以查看状态嵌入当前单据关联的任免单（免职单据打开免职页面）
     *
     * @param view      当前页面
     * @param targetKey 容器标识
     */
    public void showAppointInfoFlex(IFormView view, String targetKey) {
        // An empty list makes the overload return right after showing the form, so no panel is
        // hidden.
        showAppointInfoFlex(view, targetKey, new ArrayList<>(0));
    }

    /**
     * 以查看状态嵌入当前单据关联的任免单，并隐藏其中的指定面板
     *
     * @param view         当前页面
     * @param targetKey    容器标识
     * @param hideFlexKeys 需隐藏的面板标识
     */
    public void showAppointInfoFlex(IFormView view, String targetKey, List<String> hideFlexKeys) {
        // With no linked nomination bill, nothing is shown in the container.
        DynamicObject nominateBill = view.getModel().getDataEntity().getDynamicObject("nominatebill");
        if (nominateBill == null) {
            return;
        }
        // Only the DISMISS apply kind opens the dismiss form; every other kind, including an empty
        // one, opens the nomination bill form.
        boolean isDismiss = ApplyKindEnum.DISMISS.getNumber().equals(nominateBill.getString("applykind"));
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(isDismiss ? AppointPageKeyConstants.CADM_DISMISS_BILL
                : AppointPageKeyConstants.NOMINATE_BILL);
        showParameter.setPkId(nominateBill.getPkValue());
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        view.showForm(showParameter);
        // A null or empty list ends the method here, after the bill is already shown.
        if (hideFlexKeys == null || hideFlexKeys.isEmpty()) {
            return;
        }
        // The embedded view is found through the page id of the show parameter, so panels can only
        // be hidden after showForm has run; if the view is not found, the panels stay visible.
        IFormView appointView = view.getView(showParameter.getPageId());
        if (appointView != null) {
            appointView.setVisible(Boolean.FALSE, hideFlexKeys.toArray(new String[0]));
            // The visibility change is made on the child view, so its actions are sent out through
            // the parent view.
            view.sendFormAction(appointView);
        }
    }

    /**
     * 列表经办人列显示全部经办人
     *
     * @param eve 列表数据打包事件
     */
    public void billListShowHandler(PackageDataEvent eve) {
        billListShowHandler(eve, "handler");
    }

    /**
     * 列表经办人列显示多选基础资料中的全部人员，以逗号连接。
     * The column shows, for each user, the property its own key names (handler.name shows names,
     * handler.number shows numbers).
     *
     * @param eve          列表数据打包事件
     * @param handlerField 经办人字段（多选基础资料）
     */
    public void billListShowHandler(PackageDataEvent eve, String handlerField) {
        // The column key decides which user property is shown; the handler collection itself comes
        // from handlerField.
        String fieldKey = ((ColumnDesc) eve.getSource()).getFieldKey();
        // For "handler.number", lastIndexOf finds the dot at 7 and the substring is "number". A
        // key with no dot gives -1 + 1 = 0, so the whole key is used as the property name.
        String userProperty = fieldKey.substring(fieldKey.lastIndexOf('.') + 1);
        DynamicObjectCollection handlers = eve.getRowData().getDynamicObjectCollection(handlerField);
        // With no collection on the row, no format value is set and the column keeps its own
        // value.
        if (handlers == null) {
            return;
        }
        // Rows with no user are skipped, so an empty multi-select gives an empty string.
        String handlerText = handlers.stream()
                .map(handler -> handler.getDynamicObject("fbasedataid"))
                .filter(Objects::nonNull)
                .map(user -> user.getString(userProperty))
                .collect(Collectors.joining(","));
        eve.setFormatValue(handlerText);
    }

    /**
     * 以平台默认的操作结果界面显示失败明细
     *
     * @param title        标题
     * @param errorMsgList 每张失败单据一条信息
     * @param view         当前页面
     */
    public void showBosDefaultOperationResult(String title, List<String> errorMsgList, IFormView view) {
        // The result is always marked failed; the title becomes the summary message.
        OperationResult operationResult = new OperationResult();
        operationResult.setSuccess(false);
        operationResult.setMessage(title);
        // One error row per message, in list order; an empty list shows the title with no rows.
        for (String errorMsg : errorMsgList) {
            OperateErrorInfo errorInfo = new OperateErrorInfo();
            errorInfo.setMessage(errorMsg);
            operationResult.addErrorInfo(errorInfo);
        }
        view.showOperationResult(operationResult);
    }

    /**
     * 活动单据状态列标题
     *
     * @param formId 活动单据标识
     * @return 状态列标题，未知单据返回空串
     */
    public String getActBillStatusDesc(String formId) {
        // Checked here because a switch on a null string throws NullPointerException.
        if (formId == null) {
            return "";
        }
        // Covers the same six entity keys as STATUS_FIELD_MAP; each key has its own resource id,
        // CadmFormService_0 to CadmFormService_5.
        switch (formId) {
            case AppointPageKeyConstants.PUBLICITY_BILL:
                return ResManager.loadKDString("公示状态", "CadmFormService_0", TDC_CADM_BUSINESS, new Object[0]);
            case AppointPageKeyConstants.REVIEW_BILL:
                return ResManager.loadKDString("评议状态", "CadmFormService_1", TDC_CADM_BUSINESS, new Object[0]);
            case AppointPageKeyConstants.APPOINT_RELEASE:
                return ResManager.loadKDString("发布状态", "CadmFormService_2", TDC_CADM_BUSINESS, new Object[0]);
            case AppointPageKeyConstants.APPOINT_AUDIT:
                return ResManager.loadKDString("审查状态", "CadmFormService_3", TDC_CADM_BUSINESS, new Object[0]);
            case AppointPageKeyConstants.EXAMINE_BILL:
                return ResManager.loadKDString("考察状态", "CadmFormService_4", TDC_CADM_BUSINESS, new Object[0]);
            case AppointPageKeyConstants.CADM_APPOINT_ISSUE:
                return ResManager.loadKDString("签发状态", "CadmFormService_5", TDC_CADM_BUSINESS, new Object[0]);
            default:
                return "";
        }
    }

    /**
     * 活动单据状态名称
     *
     * @param actBill 活动单据（需含状态字段）
     * @return 状态名称，未知状态返回空串
     */
    public String getStatusName(DynamicObject actBill) {
        // The bill type is found from the entity name of the object, so the object passed in must
        // be of one of the six activity bill entities to get a name.
        String entityKey = actBill.getDataEntityType().getName();
        String statusField = STATUS_FIELD_MAP.get(entityKey);
        if (statusField == null) {
            return "";
        }
        // The same lookup as the bill head is reused; only statusname is read back, and an unknown
        // code gives "".
        Map<String, Object> statusInfo = new HashMap<>(4);
        putStatusInfo(statusInfo, entityKey, actBill.getString(statusField));
        String statusName = (String) statusInfo.get("statusname");
        return statusName == null ? "" : statusName;
    }

    /**
     * 创建动态面板容器
     *
     * @param key 面板标识
     * @return 面板
     */
    public FlexPanelAp createFlexPanelAp(String key) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(key);
        return flexPanelAp;
    }

    /**
     * 将协作单的评分分录转换为考察项，未评分的记为0分
     *
     * @param coopBill 协作单（含 entryentity.examitem、itemremark、score）
     * @return 考察项
     */
    public List<ExamItemBo> convertCoopBillToExamItemBos(DynamicObject coopBill) {
        // Each score row yields one item, in row order.
        DynamicObjectCollection entryRows = coopBill.getDynamicObjectCollection("entryentity");
        List<ExamItemBo> examItemBos = new ArrayList<>(entryRows.size());
        for (DynamicObject row : entryRows) {
            DynamicObject examItem = row.getDynamicObject("examitem");
            // A row with no exam item keeps its score and remark but has null id, name and
            // description.
            String examItemId = examItem == null ? null : examItem.getString("id");
            String examItemName = examItem == null ? null : examItem.getString("name");
            String description = examItem == null ? null : examItem.getString(ExamineConstants.DESCRIPTION);
            // An unscored row becomes BigDecimal.ZERO, so a row with no score gives an item
            // scoring 0.
            BigDecimal score = row.getBigDecimal(ExamineConstants.SCORE);
            examItemBos.add(new ExamItemBo(examItemId, examItemName, description, row.getString("itemremark"),
                    score == null ? BigDecimal.ZERO : score));
        }
        return examItemBos;
    }

    /**
     * 创建考察项标题，如“1.考察项名称”
     *
     * @param index      序号
     * @param examItemBo 考察项
     * @return 标题控件
     */
    public LabelAp createLabelAp(int index, ExamItemBo examItemBo) {
        LabelAp labelAp = new LabelAp();
        // Built from the item id, so each item gets its own key; a null id is concatenated as the
        // text "null".
        labelAp.setKey(ExamineConstants.LABEL_AP_PRE_KEY + examItemBo.getExamItemId());
        // With index 2 and name "Ability", the label text is "2.Ability".
        labelAp.setName(new LocaleString(index + "." + examItemBo.getExamItemName()));
        return labelAp;
    }

    /**
     * 创建考察项评分说明
     *
     * @param examItemBo 考察项
     * @return 说明控件
     */
    public LabelAp createRemarkLabelAp(ExamItemBo examItemBo) {
        LabelAp labelAp = new LabelAp();
        // The "remark" prefix keeps this key distinct from the title label key of the same item.
        labelAp.setKey("remark" + ExamineConstants.LABEL_AP_PRE_KEY + examItemBo.getExamItemId());
        labelAp.setName(new LocaleString(examItemBo.getItemRemark()));
        return labelAp;
    }

    /**
     * 创建考察项评分控件，标识为 rateap-考察项id
     *
     * @param examItemId 考察项id
     * @param lock       锁定的页面状态，如 ExamineConstants.RATE_AP_LOCK
     * @return 评分控件
     */
    public RateAp createRateAp(String examItemId, String lock) {
        RateAp rateAp = new RateAp();
        // The rate key uses its own prefix plus the item id, so rate controls and labels for one
        // item never share a key.
        rateAp.setKey(ExamineConstants.RATE_AP_PRE_KEY + examItemId);
        rateAp.setLock(lock);
        return rateAp;
    }

    /**
     * 按任免单绑定的甄选单填充甄选意见：取甄选单中当前人员行的意见，无甄选单时清空
     *
     * @param model 任免单数据模型
     */
    public void setBrewBillRelatedField(IDataModel model) {
        DynamicObject dataEntity = model.getDataEntity();
        // With no brew bill, brewComment stays null and the field is cleared below.
        DynamicObject brewBill = dataEntity.getDynamicObject("brewingbill");
        String brewComment = null;
        if (brewBill != null) {
            DynamicObject brewInfo = brewBillApplicationService.getBrewInfo(HRDyObjectPropUtil.getId(brewBill));
            if (brewInfo != null) {
                // The current person's id is matched against each brew row's person id.
                Long personId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("person"));
                // Only the first row for the person is used; if no row matches, the comment is
                // null.
                brewComment = brewInfo.getDynamicObjectCollection("entryentity").stream()
                        .filter(row -> personId.equals(HRDyObjectPropUtil.getId(row.getDynamicObject("person"))))
                        .findFirst()
                        .map(row -> row.getString(BrewBillConstants.BREW_COMMENT))
                        .orElse(null);
            }
        }
        // Set in every case, so a bill whose brew bill was removed or has no row for the person
        // ends with an empty comment.
        model.setValue(BrewBillConstants.BREW_COMMENT, brewComment);
    }

    /**
     * 嵌入甄选岗位匹配页面
     *
     * @param brewBillId     甄选单id
     * @param personId       人员id
     * @param employeeId     员工id
     * @param positionType   岗位类型
     * @param targetObjectId 拟任岗位/职位/标准岗位id
     * @param targetKey      容器标识
     * @param view           当前页面
     */
    public void showPositionMatchPage(long brewBillId, long personId, long employeeId, String positionType,
                                      long targetObjectId, String targetKey, IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(AppointPageKeyConstants.CADM_POSITIONMATCH);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setCustomParam(PositionMatchConstants.PARAM_BREWBILLID, brewBillId);
        showParameter.setCustomParam(PositionMatchConstants.PARAM_PERSON, personId);
        showParameter.setCustomParam(PositionMatchConstants.PARAM_EMPLOYEEID, employeeId);
        // The position type is passed as is, alongside the target id put below.
        showParameter.setCustomParam(BrewBillConstants.POSITION_TYPE, positionType);
        // The target id goes under the brew field of its position type, as in the brew-pass link.
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            showParameter.setCustomParam(BrewBillConstants.BREW_POSITION, targetObjectId);
        } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            showParameter.setCustomParam(BrewBillConstants.BREW_JOB, targetObjectId);
        } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
            showParameter.setCustomParam(BrewBillConstants.BREW_STANDARD_POSITION, targetObjectId);
        }
        view.showForm(showParameter);
    }

    /**
     * Called only from showBillHead with the entity name of the current bill; unknown keys give an
     * empty type name.
     */
    private String getBillTypeName(String entityKey) {
        switch (entityKey) {
            case AppointPageKeyConstants.PUBLICITY_BILL:
                return ResManager.loadKDString("公示", "CadmFormService_6", TDC_CADM_BUSINESS, new Object[0]);
            case AppointPageKeyConstants.REVIEW_BILL:
                return ResManager.loadKDString("评议记录", "CadmFormService_7", TDC_CADM_BUSINESS, new Object[0]);
            case AppointPageKeyConstants.APPOINT_RELEASE:
                return ResManager.loadKDString("发布", "CadmFormService_8", TDC_CADM_BUSINESS, new Object[0]);
            case AppointPageKeyConstants.APPOINT_AUDIT:
                return ResManager.loadKDString("资格审查", "CadmFormService_9", TDC_CADM_BUSINESS, new Object[0]);
            case AppointPageKeyConstants.EXAMINE_BILL:
                return ResManager.loadKDString("考察记录", "CadmFormService_10", TDC_CADM_BUSINESS, new Object[0]);
            case AppointPageKeyConstants.CADM_APPOINT_ISSUE:
                return ResManager.loadKDString("签发", "CadmFormService_11", TDC_CADM_BUSINESS, new Object[0]);
            default:
                return "";
        }
    }

    /**
     * Puts statusname and statustype of an activity bill's status code into params. An unknown
     * code puts nothing.
     */
    private void putStatusInfo(Map<String, Object> params, String entityKey, String status) {
        // Both stay null unless the entity key and the status code each match a known enum.
        String statusName = null;
        StatusTypeEnum statusType = null;
        // Each bill type has its own status enum and lookup method, but each case reads the same
        // two values, a name and a status type.
        switch (entityKey) {
            case AppointPageKeyConstants.PUBLICITY_BILL:
                PublicityStatusEnum pubStatus = PublicityStatusEnum.getEnumByPubStatus(status);
                if (pubStatus != null) {
                    statusName = pubStatus.getDesc();
                    statusType = pubStatus.getStatusType();
                }
                break;
            case AppointPageKeyConstants.REVIEW_BILL:
                ReviewStatusEnum reviewStatus = ReviewStatusEnum.getEnumByReviewStatus(status);
                if (reviewStatus != null) {
                    statusName = reviewStatus.getDesc();
                    statusType = reviewStatus.getStatusType();
                }
                break;
            case AppointPageKeyConstants.APPOINT_RELEASE:
                ReleaseStatusEnum releaseStatus = ReleaseStatusEnum.getEnumByVal(status);
                if (releaseStatus != null) {
                    statusName = releaseStatus.getName();
                    statusType = releaseStatus.getStatusType();
                }
                break;
            case AppointPageKeyConstants.APPOINT_AUDIT:
                AppointAuditStatusEnum auditStatus = AppointAuditStatusEnum.getEnumByVal(status);
                if (auditStatus != null) {
                    statusName = auditStatus.getName();
                    statusType = auditStatus.getStatusType();
                }
                break;
            case AppointPageKeyConstants.EXAMINE_BILL:
                ExamineStatusEnum examineStatus = ExamineStatusEnum.getEnumByVal(status);
                if (examineStatus != null) {
                    statusName = examineStatus.getName();
                    statusType = examineStatus.getStatusType();
                }
                break;
            case AppointPageKeyConstants.CADM_APPOINT_ISSUE:
                IssueStatusEnum issueStatus = IssueStatusEnum.getEnumByVal(status);
                if (issueStatus != null) {
                    statusName = issueStatus.getName();
                    statusType = issueStatus.getStatusType();
                }
                break;
            default:
                break;
        }
        // Both keys are put only when the code matched, so callers can test for statusname to know
        // whether the status was recognised.
        if (statusType != null) {
            params.put("statusname", statusName);
            params.put("statustype", statusType);
        }
    }
}
