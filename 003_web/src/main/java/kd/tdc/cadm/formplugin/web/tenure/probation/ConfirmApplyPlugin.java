/*
 * Backs a probation confirmation dialog whose date fields are prefilled from the opener's custom
 * parameters. It shows hover tips with the allowed date range for the chosen operation. It checks
 * those ranges before "confirm" runs, and computes delaypreposdate from prepositivedate plus a
 * planned length. A successful "donothing_confirm" triggers "confirm"; a successful "confirm"
 * returns the whole data entity to the parent as a map and closes the dialog. The dialog therefore
 * depends on that two-step order and on the opener supplying the four date/person parameters.
 */
package kd.tdc.cadm.formplugin.web.tenure.probation;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.cadm.bussiness.domain.tenure.enums.PositiveOperateEnum;
import kd.tdc.cadm.bussiness.domain.tenure.enums.TenurePlanUnitEnum;

public class ConfirmApplyPlugin extends HRDynamicFormBasePlugin {
	//监听这几个字段的变化
	private static final List<String> LISTEN_FIELDS = Lists.newArrayList("plannumber","planunit");
	//计划单位与Calendar字段的对应关系
	private static final Map<String, Integer> FIELD = Maps.newHashMap();
	//确认按钮标识
	private static final String OP_CONFIRM = "confirm";
	//多语言资源所属项目
	private static final String HR_TDC_CADM_FORM = "tdc-cadm-formplugin";
	static {
		// The day unit maps to DAY_OF_WEEK, so Calendar.add in propertyChanged moves the date by
		// whole days for this unit.
		FIELD.put(TenurePlanUnitEnum.DAY.getNumber(),Calendar.DAY_OF_WEEK);
		FIELD.put(TenurePlanUnitEnum.MONTH.getNumber(),Calendar.MONTH);
		FIELD.put(TenurePlanUnitEnum.YEAR.getNumber(),Calendar.YEAR);
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// The opener must put person, prepositivedate, planenddate and realstartdate into the
		// custom params; any key it leaves out is read as null and set as such.
		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		this.getModel().setValue("person",params.get("person"));
		this.getModel().setValue("prepositivedate",params.get("prepositivedate"));
		this.getModel().setValue("planenddate",params.get("planenddate"));
		this.getModel().setValue("realstartdate",params.get("realstartdate"));
	}
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		DynamicObject dataEntity =  this.getModel().getDataEntity();
		DateEdit realPosDate = this.getControl("realpositivedate");
		Date planEndDate = dataEntity.getDate("planenddate");
		Date realStartDate = dataEntity.getDate("realstartdate");
		String realStartDateStr = HRDateTimeUtils.format(realStartDate,"yyyy-MM-dd");
		// When planenddate is empty the upper bound is dropped from the tip, leaving only the
		// lower bound against realstartdate.
		String planEndDateStr = Objects.isNull(planEndDate)?"":ResManager.loadKDString("<任期计划结束日期（{0}）","ConfirmApplyPlugin_0",HR_TDC_CADM_FORM,HRDateTimeUtils.format(planEndDate,"yyyy-MM-dd"));
		// This tip always uses the normal-confirmation range, whatever operation the record starts
		// with; propertyChanged adds the tip for other operations once the operation changes.
		setTips(realPosDate, ResManager.loadKDString("试用实际开始日期（{0}）<=实际转正日期{1}","ConfirmApplyPlugin_1",HR_TDC_CADM_FORM, realStartDateStr, planEndDateStr));
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate source = (FormOperate) args.getSource();
		DynamicObject dataEntity =  this.getModel().getDataEntity();
		// Only the confirm operation is validated; "donothing_confirm" passes through here and
		// reaches confirm through afterDoOperation.
		if (OP_CONFIRM.equals(source.getOperateKey())) {
			String operation = this.getModel().getDataEntity().getString("operation");
			//正常转正
			if(PositiveOperateEnum.NORMAL.getNumber().equals(operation)){
				// 校验日期
				Date realPosDate = dataEntity.getDate("realpositivedate");
				Date planEndDate = dataEntity.getDate("planenddate");
				Date realStartDate = dataEntity.getDate("realstartdate");
				
				// Accepts realstartdate <= realpositivedate < planenddate, with the upper bound
				// checked only when planenddate is set; for example a positive date equal to
				// planenddate is rejected because dayBefore is false.
				if (HRDateTimeUtils.dayAfter(realStartDate, realPosDate) || (!Objects.isNull(planEndDate) && !HRDateTimeUtils.dayBefore(realPosDate,planEndDate))) {
					this.getView().showTipNotification(ResManager
							.loadKDString("实际转正日期必须小于任期计划结束日期（如有），大于等于试用实际开始日期。","ConfirmApplyPlugin_2",HR_TDC_CADM_FORM));
					args.setCancel(true);
				}
			}else if(PositiveOperateEnum.ADVANCED.getNumber().equals(operation)){
				// 校验日期 实际转正日期-实际试用开始日期-预转正日期
				Date realStartDate = dataEntity.getDate("realstartdate");
				Date realPosDate = dataEntity.getDate("realpositivedate");
				Date prePosDate = dataEntity.getDate("prepositivedate");
				
				// Accepts realstartdate <= realpositivedate < prepositivedate; the before and
				// equals checks together reject any positive date on or after prepositivedate.
				if (HRDateTimeUtils.dayBefore(realPosDate, realStartDate)
						|| HRDateTimeUtils.dayBefore(prePosDate, realPosDate)
						|| HRDateTimeUtils.dayEquals(prePosDate,realPosDate)) {
					this.getView().showTipNotification(ResManager
							.loadKDString("实际转正日期必须小于预转正日期，大于等于试用实际开始日期。","ConfirmApplyPlugin_3",HR_TDC_CADM_FORM));
					args.setCancel(true);
				}
			}else if(PositiveOperateEnum.DELAY.getNumber().equals(operation)){
				// 校验延长预转正日期
				Date prePosDate = dataEntity.getDate("prepositivedate");
				Date planEndDate = dataEntity.getDate("planenddate");
				Date delayPrePosDate = dataEntity.getDate("delaypreposdate");

				// Cancels when the extended date falls on or before prepositivedate or after
				// planenddate; planenddate is checked only when set.
				if (HRDateTimeUtils.dayAfter(prePosDate,delayPrePosDate) || HRDateTimeUtils.dayEquals(prePosDate,delayPrePosDate) || (!Objects.isNull(planEndDate) && HRDateTimeUtils.dayBefore(planEndDate,delayPrePosDate))) {
					this.getView().showErrorNotification(ResManager
							.loadKDString("延长预转正日期必须小于任期计划结束日期（如有），大于预转正日期。","ConfirmApplyPlugin_4",HR_TDC_CADM_FORM));
					args.setCancel(true);
				}
			}
		}
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		// A successful "donothing_confirm" starts confirm, which reruns beforeDoOperation, so the
		// date checks still apply on this path.
		if ("donothing_confirm".equals(operateKey) && args.getOperationResult().isSuccess()) {
			this.getView().invokeOperation(OP_CONFIRM);
		}
		// Only after confirm succeeds is the full data entity converted to a map, handed back to
		// the parent and the dialog closed; a cancelled confirm leaves the dialog open.
		if (OP_CONFIRM.equals(operateKey) && args.getOperationResult().isSuccess()) {
			this.getView().returnDataToParent(HRDynamicObjectUtils.convertDynamicObjectToMap(this.getModel().getDataEntity()));
			this.getView().close();
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		super.propertyChanged(args);
		String changeName = args.getProperty().getName();
		DynamicObject dataEntity =  this.getModel().getDataEntity();
		// Each operation adds the tip matching its own date rule: normal and advanced put it on
		// realpositivedate, delay puts it on delaypreposdate.
		if("operation".equals(changeName)){
			String operation = dataEntity.getString("operation");
			DateEdit realPosDate = this.getControl("realpositivedate");
			DateEdit delayPreDate = this.getControl("delaypreposdate");
			Date planEndDate = dataEntity.getDate("planenddate");
			Date realStartDate = dataEntity.getDate("realstartdate");
			
			String realStartDateStr = HRDateTimeUtils.format(realStartDate,"yyyy-MM-dd");
			
			if(PositiveOperateEnum.NORMAL.getNumber().equals(operation)){
				String planEndDateStr = Objects.isNull(planEndDate)?"":ResManager.loadKDString("<任期计划结束日期（{0}）","ConfirmApplyPlugin_0",HR_TDC_CADM_FORM,HRDateTimeUtils.format(planEndDate,"yyyy-MM-dd"));
				setTips(realPosDate, ResManager.loadKDString("试用实际开始日期（{0}）<=实际转正日期{1}","ConfirmApplyPlugin_1",HR_TDC_CADM_FORM, realStartDateStr, planEndDateStr));
			}
			if(PositiveOperateEnum.ADVANCED.getNumber().equals(operation)){
				setTips(realPosDate, ResManager.loadKDString("试用实际开始日期（{0}）<=实际转正日期<预转正日期","ConfirmApplyPlugin_5",HR_TDC_CADM_FORM, realStartDateStr));
			}
			if(PositiveOperateEnum.DELAY.getNumber().equals(operation)){
				String planEndDateStr = Objects.isNull(planEndDate)?"":ResManager.loadKDString("<=任期计划结束日期（{0}）","ConfirmApplyPlugin_6",HR_TDC_CADM_FORM,HRDateTimeUtils.format(planEndDate,"yyyy-MM-dd"));
				setTips(delayPreDate, ResManager.loadKDString("预转正日期<延长预转正日期{0}","ConfirmApplyPlugin_7",HR_TDC_CADM_FORM, planEndDateStr));
			}
		}
		/**
		 * 计划转正周期改变时，根据预转正日期和周期计算延长预转正日期
		 */
		if (LISTEN_FIELDS.contains(changeName)) {
			Date prePosDate = dataEntity.getDate("prepositivedate");
			String planUnit = dataEntity.getString("planunit");
			int planNum = dataEntity.getInt("plannumber");
			// An empty unit or a zero count stops the recalculation, so delaypreposdate keeps its
			// previous value until both are filled.
			if (HRStringUtils.isEmpty(planUnit) || planNum == 0) {
				return;
			}
			Calendar delayPrePosDate = Calendar.getInstance();
			delayPrePosDate.setTime(prePosDate);
			// For example plannumber 3 with the month unit moves prepositivedate three months
			// forward; a negative count moves it backward.
			delayPrePosDate.add(FIELD.get(planUnit),planNum);
			this.getModel().setValue("delaypreposdate",delayPrePosDate.getTime());
			this.getView().showSuccessNotification(ResManager.loadKDString("已更新预转正日期。","ConfirmApplyPlugin_8",HR_TDC_CADM_FORM));
		}
	}

	/**
	 * 日期输入框增加tips
	 */
	private void setTips(DateEdit realPosDate, String localeValue) {
		// The tip appears as plain text when the field is hovered over; the caller passes text
		// already loaded from the resource files.
		LocaleString localeString = new LocaleString();
		localeString.setLocaleValue(localeValue);
		Tips tips = new Tips();
		tips.setContent(localeString);
		tips.setType("text");
		tips.setTriggerType("hover");
		realPosDate.addTips(tips);
	}
}
