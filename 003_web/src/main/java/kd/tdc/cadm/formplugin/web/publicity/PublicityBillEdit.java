/*
 * Edit-form plugin for a publicity bill that ties the bill's publicity status to the buttons,
 * fields and panels shown, fills in batch and document numbers, and drives the publish and
 * withdraw flows. preOpenForm first decides whether the form may open at all: the bill must exist,
 * must not be in the not-triggered status, and the current user must be one of its handlers.
 * beforeBindData and afterBindData then set buttons, info panels and code-rule numbers. Publishing
 * is an operation whose afterDoOperation compares today with the start and end dates, then either
 * saves the bill as awaiting effect or asks for confirmation. confirmCallBack runs the haspubperm
 * operation before saving the confirmed status, while withdraw passes through a shared service
 * before the operation and through closedCallBack for batch returns.
 */
package kd.tdc.cadm.formplugin.web.publicity;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.PublicityBillApplicationService;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.bussiness.util.CastUtils;
import kd.tdc.cadm.formplugin.web.formservice.AppointBatchWithdrawFormService;
import kd.tdc.cadm.formplugin.web.formservice.AppointPublicityWithdrawFormService;
import kd.tdc.cadm.formplugin.web.formservice.NominateCommonFormService;
import kd.tdc.cadm.formplugin.web.formservice.PrintFormService;

/**
 * <p>
 * 任免单公示单编辑页插件
 * </p>
 */
public class PublicityBillEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {
	/**
	 * Services are looked up once when the class loads and shared by every instance of this
	 * plugin.
	 */
	private static final PrintFormService PRINT_FORM_SERVICE = ServiceFactory.getService(PrintFormService.class);
	private static final AppointBatchWithdrawFormService withdrawService = ServiceFactory.getService(AppointBatchWithdrawFormService.class);
	private static final PublicityBillApplicationService publicityBillApplicationService = ServiceFactory.getService(PublicityBillApplicationService.class);
	private static final CadmFormService cadmFormService = ServiceFactory.getService(CadmFormService.class);
	private static final NominateCommonFormService NOMINATE_COMMON_FORM_SERVICE = ServiceFactory.getService(NominateCommonFormService.class);
	public static final AppointPublicityWithdrawFormService APPOINT_PUBLICITY_WITHDRAW_FORM_SERVICE = ServiceFactory.getService(AppointPublicityWithdrawFormService.class);
	/**
	 * Toolbar keys switched by btnShow, and switched directly after a successful withdraw.
	 */
	private static final String PUBLICITY = "publicity";
	private static final String UN_PUBLICITY = "unpublicity";
	/**
	 * Flex panel that receives the person info card in afterBindData.
	 */
	private static final String TARGET_FLEX_NAME = "perinfo";
	private static final String SAVE = "bar_save";
	private static final String SUBMIT = "bar_submit";
	/**
	 * Operation key run from confirmCallBack before any status is saved; afterDoOperation also
	 * treats its success like submit and reruns btnShow.
	 */
	private static final String HAS_PUB_PERM = "haspubperm";
	private static final String FLEX_NOMINATE = "flexnominate";

	/**
	 * 注册事件
	 */
	@Override
	public void registerListener(EventObject eve) {
		// The template field's F7 goes through beforeF7Select below, and the preview control's
		// clicks go through click.
		super.registerListener(eve);
		BasedataEdit pubFile = getView().getControl("pubfile");
		pubFile.addBeforeF7SelectListener(this);
		this.addClickListeners("filepreview");
	}

	@Override
	public void beforeBindData(EventObject eve) {
		super.beforeBindData(eve);
		//根据单据状态显隐按钮
		btnShow();
	}

	/**
	 * Called on every bind and again after a successful submit or permission check. It hides the
	 * result panel first and reopens it only for awaiting-submission, completed, or terminated
	 * bills that have a result. Those same three states lock the date, template and instruction
	 * fields. The visibility of the four buttons comes from the enum's predicates for the current
	 * status.
	 */
	private void btnShow() {
		IFormView view = getView();
		String status = getModel().getDataEntity().getString("pubstatus");
		view.setVisible(false, "pubresultflex");
		if (PublicityStatusEnum.BE_SUBMIT.getPubStatus().equals(status)
				|| PublicityStatusEnum.COMPLETED.getPubStatus().equals(status)) {
			view.setVisible(true, "pubresultflex");
			view.setEnable(false, "pubstartdate", "pubenddate", "pubfile", "pubinstruction");
		}
		if (PublicityStatusEnum.TERMINATED.getPubStatus().equals(status)) {
			view.setEnable(false, "pubstartdate", "pubenddate", "pubfile", "pubinstruction");
			view.setVisible(!HRStringUtils.isEmpty(getModel().getDataEntity().getString("pubresult")), "pubresultflex");
		}
		//根据公示状态显隐公示、撤回、提交、保存按钮
		getView().setVisible(PublicityStatusEnum.canBePublicity(status), PUBLICITY);
		getView().setVisible(PublicityStatusEnum.canBeWithdraw(status), UN_PUBLICITY);
		getView().setVisible(PublicityStatusEnum.canSubmit(status), SUBMIT);
		getView().setVisible(PublicityStatusEnum.canSave(status), SAVE);
	}


	/**
	 * Fills the head, person card and appointment panels, hiding the two listed sub-panels. It
	 * then makes the result field mandatory in the three states where the result panel can appear.
	 */
	@Override
	public void afterBindData(EventObject eve) {
		super.afterBindData(eve);
		// 信息面板部分信息展示
		cadmFormService.showBillHead(getView(), "headbillinfo");
		cadmFormService.showPersonInfoCard(getView(), TARGET_FLEX_NAME);
		List<String> hideFlexList = Lists.newArrayList("recommendedsourceflex", "attachmentpanel");
		cadmFormService.showAppointInfoFlex(getView(), FLEX_NOMINATE, hideFlexList);
		IDataModel model = getModel();
		DynamicObject dataEntity = model.getDataEntity();
		String status = getModel().getDataEntity().getString("pubstatus");
		if (PublicityStatusEnum.BE_SUBMIT.getPubStatus().equals(status)
				|| PublicityStatusEnum.COMPLETED.getPubStatus().equals(status)
				|| PublicityStatusEnum.TERMINATED.getPubStatus().equals(status)) {
			ComboEdit control = getControl("pubresult");
			control.setMustInput(true);
		}
		// For awaiting or re-publicized bills, both numbers are read again from their code rules
		// on every bind, overwriting stored values. All other states only fill a number that is
		// still blank. The current request's org id is passed to the code rule.
		if (PublicityStatusEnum.BE_PUBLIC.getPubStatus().equals(status)
				|| PublicityStatusEnum.RE_PUBLICIZED.getPubStatus().equals(status)) {
			//待公示、重新公示的单据直接重新生成编码
			String batchNum = CodeRuleServiceHelper.readNumber("cadm_publicity", dataEntity,
					String.valueOf(RequestContext.get().getOrgId()));
			model.setValue("pubbatchnum", batchNum);
			String fileNum = CodeRuleServiceHelper.readNumber("cadm_publicitybasebill", dataEntity,
					String.valueOf(RequestContext.get().getOrgId()));
			model.setValue("pubfilenum", fileNum);
		} else {
			// 公示批次号赋值
			if (HRStringUtils.isEmpty(dataEntity.getString("pubbatchnum"))) {
				String batchNum = CodeRuleServiceHelper.readNumber("cadm_publicity", dataEntity,
						String.valueOf(RequestContext.get().getOrgId()));
				model.setValue("pubbatchnum", batchNum);
			}
			//公示文号赋值
			if (HRStringUtils.isEmpty(dataEntity.getString("pubfilenum"))) {
				String fileNum = CodeRuleServiceHelper.readNumber("cadm_publicitybasebill", dataEntity,
						String.valueOf(RequestContext.get().getOrgId()));
				model.setValue("pubfilenum", fileNum);
			}
		}
		//重置数据改变标识
		getModel().setDataChanged(false);
	}

	/**
	 * Only the preview control is handled. A bill without a chosen template gets a tip and no
	 * preview.
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control sControl = (Control) evt.getSource();
		String fieldName = sControl.getKey();
		if ("filepreview".equals(fieldName)) {
			DynamicObject pubFileDy = getModel().getDataEntity().getDynamicObject("pubfile");
			if (pubFileDy == null || HRStringUtils.isEmpty(pubFileDy.getString("id"))) {
				getView().showTipNotification(ResManager.loadKDString("请先选择公示模板。", "PublicityBillEdit_1",
						"tdc-cadm-formplugin", new Object[0]));
				return;
			}
			DynamicObject dataEntity = getModel().getDataEntity();
			// Every bill sharing this batch number is printed together. When the query finds none,
			// the print selection falls back to this bill's own pk.
			DynamicObject[] pubBills = publicityBillApplicationService.getByPubBatchNum("id", dataEntity.getString("pubbatchnum"));
			List<Object> selectList = Lists.newArrayList();
			if (HRArrayUtils.isEmpty(pubBills)) {
				selectList.add(dataEntity.getPkValue());
			} else {
				// Example: a batch number shared by three bills puts their three ids into the
				// print selection.
				selectList.addAll(Arrays.stream(pubBills).map(pubBill -> (Object) pubBill.getLong("id")).collect(Collectors.toList()));
			}
			String pinFormId = dataEntity.getString("pubfile.number");
			// With an empty template number, nothing is shown and no message is given. Otherwise a
			// PDF URL is built from the page id, the selection and the template id, and then
			// previewed.
			if (!HRStringUtils.isEmpty(pinFormId)) {
				String pdfURL = PRINT_FORM_SERVICE.buildPdfURL(getView().getPageId(), "cadm_publicity",
						PRINT_FORM_SERVICE.createPdfExtParam(dataEntity, selectList, "cadm_publicity"),
						dataEntity.getString("pubfile.id"));
				PRINT_FORM_SERVICE.previewFile(getView(), pdfURL);
			}
		}
	}


	/**
	 * 过滤公示模板
	 *
	 * @param beforeF7SelectEvent the before f 7 select event
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		// Only the caption is set here; the shared common F7 handler does the template filtering
		// itself.
		beforeF7SelectEvent.getFormShowParameter().setCaption(ResManager.loadKDString("公示模板", "PublicityBillEdit_12", "tdc-cadm-formplugin",
				new Object[0]));
		NOMINATE_COMMON_FORM_SERVICE.commonF7Select(beforeF7SelectEvent);
	}

	/**
	 * 确认回调
	 *
	 * @param messageBoxClosedEvent 关闭事件
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		// The two callback ids come from the confirms raised in afterDoOperation, and both act
		// only on a Yes answer. A null or failed result from the permission operation stops the
		// flow without saving.
		super.confirmCallBack(messageBoxClosedEvent);
		IDataModel model = getModel();
		DynamicObject dataEntity = model.getDataEntity(true);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		if ("inPublicity".equals(callBackId)
				&& "Yes".equals(messageBoxClosedEvent.getResultValue())) {
			//校验单据是否有公示权限
			OperationResult hasPubPerm = this.getView().invokeOperation(HAS_PUB_PERM);
			if (hasPubPerm == null || !hasPubPerm.isSuccess()) {
				return;
			}
			buildAndSavePublicityInfo(dataEntity, PublicityStatusEnum.IN_PUBLIC.getPubStatus());
			//公示开始后设为浏览态
			getView().setStatus(OperationStatus.VIEW);
		}
		if ("completed".equals(callBackId)
				&& "Yes".equals(messageBoxClosedEvent.getResultValue())) {
			//校验单据是否有公示权限
			OperationResult hasPubPerm = this.getView().invokeOperation(HAS_PUB_PERM);
			if (hasPubPerm == null || !hasPubPerm.isSuccess()) {
				return;
			}
			buildAndSavePublicityInfo(dataEntity, PublicityStatusEnum.BE_SUBMIT.getPubStatus());
		}
	}

	/**
	 * 根据状态更新单据并刷新到对应页面
	 *
	 * @param dataEntity 单据实体
	 * @param pubStatus  公示状态
	 */
	private void buildAndSavePublicityInfo(DynamicObject dataEntity, String pubStatus) {
		//保存单据
		publicityBillApplicationService.updatePublicityBillByStatus(dataEntity, pubStatus);
		//提示成功并刷新页面
		IFormView view = this.getView();
		view.showSuccessNotification(ResManager.loadKDString("公示成功。", "PublicityBillEdit_7",
				"tdc-cadm-formplugin", new Object[0]));
		view.invokeOperation("refresh");
		view.sendFormAction(view);
	}

	/**
	 * 校验公示开始日期和公示结束日期
	 *
	 * @param args 属性值_变化参数
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		// This check only warns and keeps both values; the blocking check runs when publishing in
		// afterDoOperation. It fires only when both dates are set. A start of the 10th with an end
		// of the 9th raises the tip, while equal days pass.
		String name = args.getProperty().getName();
		IDataModel model = getModel();
		//修改时，判断选择的公示开始日期和公示结束日期是否合规,结束日期不能小于开始日期
		if (HRStringUtils.equals("pubstartdate", name) || HRStringUtils.equals("pubenddate", name)) {
			Date startDate = (Date) model.getValue("pubstartdate");
			Date endDate = (Date) model.getValue("pubenddate");
			if (startDate != null && endDate != null) {
				if (HRDateTimeUtils.dayAfter(startDate, endDate)) {
					getView().showTipNotification(ResManager.loadKDString("公示结束日期小于公示开始日期，请重新选择", "PublicityBillEdit_2",
							"tdc-cadm-formplugin", new Object[0]));
				}
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		String operateKey = formOperate.getOperateKey();

		// The args and this plugin are handed to the shared withdraw service before the operation
		// runs.
		if ("withdraw".equals(operateKey)) {
			//撤回前处理
			APPOINT_PUBLICITY_WITHDRAW_FORM_SERVICE.beforeWithdrawOperationWithSingle(args, this);
		}
	}

	/**
	 * 根据操作进行填充数据
	 *
	 * @param args 操作完成事件
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		// For submit, withdraw and haspubperm, a null operation result counts as a failure.
		super.afterDoOperation(args);
		IFormView view = this.getView();
		IDataModel model = getModel();
		DynamicObject dataEntity = model.getDataEntity();
		String operateKey = args.getOperateKey();
		if ("submit".equals(operateKey) || "withdraw".equals(operateKey) || "haspubperm".equals(operateKey)) {
			OperationResult operationResult = args.getOperationResult();
			boolean isSuccess = Optional
					.ofNullable(operationResult)
					.map(OperationResult::isSuccess)
					.orElse(false);
			if (isSuccess) {
				cadmFormService.showBillHead(this.getView(), "headbillinfo");
				// A withdraw sets the buttons and the edit status directly instead of calling
				// btnShow.
				if ("withdraw".equals(operateKey)) {
					//撤回后显示保存、公示、关闭按钮，隐藏撤回按钮
					this.getView().setVisible(true, SAVE, PUBLICITY, "bar_close");
					this.getView().setVisible(false, UN_PUBLICITY);
					//撤回后设为编辑状态
					this.getView().setStatus(OperationStatus.EDIT);
				} else {
					//其他只需显隐
					btnShow();
				}
			}
		}
		// The dates come from the data entity, and today is truncated to midnight so the
		// comparisons are by whole day. Example with today as the 5th: a start on the 8th saves
		// the bill as awaiting effect with no prompt. A start on the 3rd with an end on the 10th,
		// or a start on the 5th itself, asks to go in-publicity. A start on the 1st with an end on
		// the 4th asks to finish as completed.
		if ("donothing_publicity".equals(operateKey) && args.getOperationResult().isSuccess()) {
			Date startDate = dataEntity.getDate("pubstartdate");
			Date endDate = dataEntity.getDate("pubenddate");
			Date today = HRDateTimeUtils.truncateDate(new Date());
			if (HRDateTimeUtils.dayBefore(endDate, startDate)) {
				view.showErrorNotification(ResManager.loadKDString("公示结束日期小于公示开始日期，请重新选择。", "PublicityBillEdit_4",
						"tdc-cadm-formplugin", new Object[0]));
				return;
			}
			//公示状态为待生效
			if (HRDateTimeUtils.dayBefore(today, startDate)) {
				buildAndSavePublicityInfo(dataEntity, PublicityStatusEnum.BE_EFFECTIVE.getPubStatus());
				getView().setStatus(OperationStatus.VIEW);
				return;
			}
			//当前日期未超过结束日期则确认进入公示中，否则确认直接结束公示
			if (!HRDateTimeUtils.dayAfter(today, endDate)) {
				ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("inPublicity");
				view.showConfirm(ResManager.loadKDString("公示开始日期小于等于当前日期，请慎重选择!", "PublicityBillEdit_5",
						"tdc-cadm-formplugin", new Object[0]), MessageBoxOptions.OKCancel, confirmCallBackListener);
			} else {
				ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("completed");
				view.showConfirm(ResManager.loadKDString("公示结束日期小于当前日期，将不会触发公示，请确认是否继续！", "PublicityBillEdit_6",
						"tdc-cadm-formplugin", new Object[0]), MessageBoxOptions.OKCancel, confirmCallBackListener);
			}
		}
		if ("withdraw".equals(operateKey) && args.getOperationResult().isSuccess()) {
			// Runs after the button changes above, reloading the withdrawn bill from storage.
			getView().invokeOperation("refresh");
		}

	}

	/**
	 * 单个批量撤回
	 *
	 * @param closedCallBackEvent 关闭回调事件
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// Return data is cast to a string-keyed map. Closing the child form without data, or under
		// another action id, does nothing here.
		Map<String, Object> returnMap = CastUtils.castMap(closedCallBackEvent.getReturnData(), String.class);
		String actionId = closedCallBackEvent.getActionId();
		if ("withdraw_all".equals(actionId) && !CollectionUtils.isEmpty(returnMap)) {
			//批量撤回确认回调
			withdrawService.withdrawAllCloseCallBack(returnMap, this);
		}
	}

	/**
	 * 打开前校验单据状态和处理人，并设置标题
	 *
	 * @param eve the eve
	 */
	@Override
	public void preOpenForm(PreOpenFormEventArgs eve) {
		super.preOpenForm(eve);
		BillShowParameter billShowParameter = (BillShowParameter) eve.getSource();
		// A formPkId custom parameter overrides the pk to open. It is parsed with Long.valueOf, so
		// a non-numeric value throws NumberFormatException.
		String pkId = (String) billShowParameter.getCustomParam("formPkId");

		if (HRStringUtils.isNotEmpty(pkId)) {
			billShowParameter.setPkId(Long.valueOf(pkId));
		}
		DynamicObject[] pubBills = publicityBillApplicationService.queryOriginalById("pubstatus,handler.fbasedataid_id,person.name", billShowParameter.getPkId());
		// Opening is cancelled when the query returns no row for this pk. Status and person name
		// are read from the first row only, while handler ids are gathered from every row, so a
		// bill with several handlers passes the check below for any of them.
		if (HRArrayUtils.isEmpty(pubBills)) {
			eve.setCancelMessage(ResManager.loadKDString("当前单据状态发生变化，您的访问链接已失效。", "PublicityBillEdit_0",
					"tdc-cadm-formplugin", new Object[0]));
			eve.setCancel(true);
			return;
		}
		DynamicObject pubBill = pubBills[0];
		String pubStatus = pubBill.getString("pubstatus");
		//单据状态为不触发
		if (PublicityStatusEnum.NOT_TRIGGER.getPubStatus().equals(pubStatus)) {
			eve.setCancelMessage(ResManager.loadKDString("当前单据状态发生变化，您的访问链接已失效。", "PublicityBillEdit_0",
					"tdc-cadm-formplugin", new Object[0]));
			eve.setCancel(true);
			return;
		}
		// The user check compares the current user id against the handler ids gathered from all
		// returned rows.
		List<Long> collect = Arrays.stream(pubBills).map(p -> p.getLong("handler.fbasedataid_id")).collect(Collectors.toList());
		//不是当前单据的处理人
		if (!collect.contains(RequestContext.get().getCurrUserId())) {
			eve.setCancelMessage(ResManager.loadKDString("您不是当前单据的处理人，无法访问该单据。", "PublicityBillEdit_9",
					"tdc-cadm-formplugin", new Object[0]));
			eve.setCancel(true);
			return;
		}
		// View-type statuses open read-only; any other status keeps the open status chosen by the
		// caller.
		if (PublicityStatusEnum.isViewStatus(pubStatus)) {
			billShowParameter.setStatus(OperationStatus.VIEW);
		}
		//公示姓名-加标题
		String personName = pubBill.getString("person.name");
		// The person's name fills the {0} placeholder of the localized caption.
		String caption = ResManager.loadKDString("公示-{0}", "PublicityBillEdit_10", "tdc-cadm-formplugin", personName);
		billShowParameter.setCaption(caption);

	}
}
