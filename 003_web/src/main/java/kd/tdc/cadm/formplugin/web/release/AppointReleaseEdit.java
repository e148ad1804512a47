/*
 * Drives a release-details dialog: beforeBindData fills the form from the opener's custom
 * parameters, and the release operation then either hands the values back to the parent and
 * closes, or waits for a confirmation. beforeDoOperation runs the two date checks. A page-cache
 * flag tells afterDoOperation whether to finish at once or leave that to confirmCallBack after the
 * user answers. The dialog also limits the print-template lookup and previews a PDF built from the
 * chosen template.
 */
package kd.tdc.cadm.formplugin.web.release;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.util.CastUtils;
import kd.tdc.cadm.bussiness.util.DateUtil;
import kd.tdc.cadm.formplugin.web.formservice.PrintFormService;

/**
 * @Description 任免通知
 **/
public class AppointReleaseEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

	/**
	 * One service instance is shared by every form instance, since it is a static field fetched
	 * when the class loads.
	 */
	private static final PrintFormService PRINT_FORM_SERVICE =ServiceFactory.getService(PrintFormService.class);
	//发布的按钮
	private static final String BAR_RELEASE ="release";
	//时间校验
	private static final String VALIDATE_DATE ="validateDate";
	//发布时间校验
	private static final String RELEASEDATE_VALIDATE ="dateValidate";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		//页面字段标识是：relsprinttpl
		BasedataEdit actvEntity = this.getView().getControl("relsprinttpl");
		// Registering here routes the template field's lookup through beforeF7Select below.
		actvEntity.addBeforeF7SelectListener(this);
		//发布模板字段标识是：hyperlinkap
		addClickListeners(new String[]{ "hyperlinkap" });
		//发布按钮标识是：btnrelease
		addClickListeners(new String[]{ "btnrelease" });
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// Each of these parameters is cast to String, so a value of another type would throw a
		// ClassCastException.
		String releaseBatchId = (String) this.getView().getFormShowParameter().getCustomParam("releaseBatchId");
		String releaseStatus = (String) this.getView().getFormShowParameter().getCustomParam("releasestatus");
		String fileId = (String) this.getView().getFormShowParameter().getCustomParam("fileId");
		Map<String,Object> paramsMap = CastUtils.castMap(this.getView().getFormShowParameter().getCustomParam(
				"paramsMap"),String.class);
		//发布批号字段标识：relsbatchnum
		this.getModel().setValue("relsbatchnum", releaseBatchId);
		//发布文号字段标识：relsfilenum
		this.getModel().setValue("relsfilenum", fileId);
		//发布状态字段标识：releasestatus
		this.getModel().setValue("releasestatus", releaseStatus);
		// The four fields are set only when the opener passed a non-empty map; otherwise they keep
		// the model's defaults.
		if (!CollectionUtils.isEmpty(paramsMap)) {
			//发布时间字段标识：releasetime
			this.getModel().setValue("releasetime", paramsMap.get("releasetime"));
			//签发人字段标识：signer
			this.getModel().setValue("signer",paramsMap.get("signer"));
			//签发日期字段标识：signdate
			this.getModel().setValue("signdate",paramsMap.get("signdate"));
			//签发模板字段标识：relsprinttpl
			this.getModel().setValue("relsprinttpl",paramsMap.get("relsprinttpl"));
		}
		// Clears the dirty flag so the values just set are not treated as unsaved user edits.
		this.getModel().setDataChanged(false);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// This method runs before every operation on the form, not only release, because the
		// operate key is not checked.
		Date releaseDate = (Date) this.getModel().getDataEntity().getDate("releasetime");
		Date signDate = (Date) this.getModel().getDataEntity().getDate("signdate");
		// The sign-date check goes first; when it fails, the sign date is cleared, the operation
		// is cancelled and the release-date check is skipped. A past release date does not cancel;
		// it only sets the flag.
		if (validateSignDate(releaseDate, signDate)){
			//签发日期字段标识：signdate
			this.getModel().setValue("signdate",null);
			args.setCancel(true);
		} else if (validateReleaseDate(releaseDate)) {
			this.getView().getPageCache().put(RELEASEDATE_VALIDATE,RELEASEDATE_VALIDATE);
		} else {
			// Removes a flag left by an earlier attempt, so a later valid release is completed in
			// afterDoOperation.
			this.getView().getPageCache().remove(RELEASEDATE_VALIDATE);
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		if (VALIDATE_DATE.equals(messageBoxClosedEvent.getCallBackId())) {
			// Any other answer leaves the dialog open and returns nothing.
			if ("Yes".equals(messageBoxClosedEvent.getResultValue())) {
				this.releaseCore();
				this.getView().close();
			}
		}
	}
	/**
	 * Copies the fields into a map keyed by field identifier, with the two reference fields passed
	 * as ids. The dirty flag is cleared before returning, so closing does not treat the form as
	 * changed.
	 */
	private void releaseCore(){
		Map<String, Object> map = new HashMap<>(16);
		//发布批号字段标识：relsbatchnum
		map.put("relsbatchnum",this.getModel().getValue("relsbatchnum"));
		//发布文号字段标识：relsfilenum
		map.put("relsfilenum",this.getModel().getValue("relsfilenum"));
		//发布时间字段标识：releasetime
		map.put("releasetime",this.getModel().getValue("releasetime"));
		//签发日期字段标识：signdate
		map.put("signdate",this.getModel().getValue("signdate"));
		//签发人字段标识：signer
		map.put("signer.id",this.getModel().getDataEntity().getLong("signer.id"));
		//签发模板字段标识：relsprinttpl
		map.put("relsprinttpl.id",
				this.getModel().getDataEntity().getString("relsprinttpl.id"));
		this.getModel().setDataChanged(false);
		this.getView().returnDataToParent(map);
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		// All three conditions must hold. For example, with a release date of yesterday the flag
		// is set, so this block is skipped and confirmCallBack finishes the release on Yes.
		if (args.getOperationResult().isSuccess() &&
				args.getOperateKey().equals(BAR_RELEASE) &&
				StringUtils.isEmpty(this.getView().getPageCache().get(RELEASEDATE_VALIDATE))) {
			this.releaseCore();
			this.getView().close();
		}
	}

	/**
	 * @Description 签发日期与发布日期校验
	 */
	private boolean validateSignDate(Date releaseDate,Date signDate){
		// Returning true makes beforeDoOperation cancel the operation after this error
		// notification is shown.
		if (DateUtil.dayAfter(signDate, releaseDate)) {
			this.getView().showErrorNotification(ResManager.loadKDString("\u7b7e\u53d1\u65e5\u671f\u5927\u4e8e\u53d1\u5e03\u65e5\u671f\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9", "AppointReleaseEdit_6",
					"tdc-cadm-formplugin",new Object[0]));
			return true;
		}
		return false;
	}
	/**
	 * @Description 发布日期与当前日期校验
	 */
	private boolean validateReleaseDate(Date releaseDate) {
		//当前日期
		Date currDate = HRDateTimeUtils.truncateDate(new Date());
		// Both dates are truncated to the day, so a release later today is not "before" now. For
		// example, 09:00 today against 15:00 now compares equal, and no prompt is shown.
		releaseDate = HRDateTimeUtils.truncateDate(releaseDate);
		if (releaseDate.before(currDate)) {
			ConfirmCallBackListener confirmCallBackListener =
					new ConfirmCallBackListener("validateDate",this);
			this.getView().showConfirm(ResManager.loadKDString("\u53d1\u5e03\u65f6\u95f4\u5c0f\u4e8e\u5f53\u524d\u65e5\u671f\uff0c\u8bf7\u8c28\u614e\u9009\u62e9", "AppointReleaseEdit_2",
							"tdc-cadm-formplugin",new Object[0]),
					MessageBoxOptions.OKCancel,confirmCallBackListener);
			return true;
		}
		return false;
	}

	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		String fieldKey = beforeF7SelectEvent.getProperty().getName();
		// Only the template lookup is narrowed, to enabled templates whose form number is
		// cadm_appointissue.
		if (HRStringUtils.equals("relsprinttpl", fieldKey)) {
			QFilter entityQFilter = new QFilter("formid.number", "=",
					"cadm_appointissue");
			QFilter isEnable = new QFilter("enable","=","1");
			beforeF7SelectEvent.addCustomQFilter(entityQFilter);
			beforeF7SelectEvent.addCustomQFilter(isEnable);
		}
	}
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control sControl = (Control) evt.getSource();
		String fileldName = sControl.getKey();
		DynamicObject dataEntity = this.getModel().getDataEntity();
		if ("hyperlinkap".equals(fileldName)) {
			//本页面主键
			List<Object> selectList = CastUtils.castList(this.getView().getFormShowParameter().getCustomParam(
					"releasePkvalueList"), Object.class);
			//签发模板
			String formId =dataEntity.getString("relsprinttpl.number");
			// These two checks are complementary: a missing template gives a tip, and a chosen one
			// gives a preview.
			if (HRStringUtils.isEmpty(formId)){
				this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u9009\u62e9\"\u7b7e\u53d1\u6a21\u677f\"","AppointReleaseEdit_0",
						"tdc-cadm-formplugin",new Object[0]));
			}
			if (!HRStringUtils.isEmpty(formId)) {
				//按签发模板生成PDF并预览
				String pdfURL = PRINT_FORM_SERVICE.buildPdfURL(this.getView().getPageId(),"cadm_appointrelease",
						PRINT_FORM_SERVICE.createPdfExtParam(dataEntity,selectList,
								"cadm_appointrelease"),dataEntity.getString("relsprinttpl.id"));
				PRINT_FORM_SERVICE.previewFile(this.getView(), pdfURL);
			}
		}
	}

}
