/*
 * Lists only the examination cooperation bills on which the current user is one of the cooperation
 * handlers. Bills that have not started are left out, as are bills whose nominate bill is still
 * waiting for appointment. Rows are ordered by status and then newest first. The person number
 * column and the handler and dismiss-position cells are delegated to shared form services.
 */
package kd.tdc.cadm.formplugin.web.examine;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.formplugin.web.formservice.DismissPositionCommonService;
import kd.tdc.tdcs.bussiness.formservice.FormCommonService;

/**
 * 考察协作单列表插件
 *
 */
public class ExamineCoopBillList extends HRCoreBaseList {

    /**
     * 表单通用服务
     */
    private static final FormCommonService formCommonService = ServiceFactory.getService(FormCommonService.class);
    private final static CadmFormService cadmFormService = ServiceFactory.getService(CadmFormService.class);
    /**
     * 拟免/拟任/拟调岗位处理服务
     */
    private final static DismissPositionCommonService dismissPositionCommonService = ServiceFactory.getService(DismissPositionCommonService.class);

    /**
     * 拟免岗位
     */
    private static final String WILL_DISMISS_POSITION = "nominatebill.dposition.name";

    @Override
    public void setFilter(SetFilterEvent evt) {
        // 处理人是当前登录用户
        QFilter coopHandlerFilter = new QFilter("coophandler.fbasedataid", "in", RequestContext.get().getCurrUserId());

        // 未开始的不展示
        QFilter coopstatusFilter = new QFilter("coopstatus", "not in", ExamCoopStatusEnum.NOT_START.getNumber());
        // Excludes bills whose nominate bill still has the waiting-for-appointment status.
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", "!=", AppointStatusEnum.WAIT_APPOINT.getVal());
        evt.getQFilters().add(appointStatusQFilter);
        evt.getQFilters().add(coopHandlerFilter);
        evt.getQFilters().add(coopstatusFilter);
        // Sorts by coopstatus ascending, then by creation time with the newest first.
        evt.setOrderBy("coopstatus asc,createtime desc");
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // 人员编号列处理
        formCommonService.beforeCreateListColumns(args, "nominatebill.person.number");
    }

    @Override
    public void packageData(PackageDataEvent eve) {
        ColumnDesc source = (ColumnDesc) eve.getSource();
        String fieldKey = source.getFieldKey();
        // 处理人
        if ("coophandler.name".equals(fieldKey)) {
            // The handler cell is filled by the shared service from the "coophandler" field.
            cadmFormService.billListShowHandler(eve, "coophandler");
        }
        // 拟免岗位
        if (WILL_DISMISS_POSITION.equals(fieldKey)) {
            // The dismiss-position cell is built by the shared service from the position, job and
            // standard position fields of the nominate bill.
            dismissPositionCommonService.packageDismissPositionData(eve, WILL_DISMISS_POSITION, "nominatebill.djob.name", "nominatebill.dstandardposition.name");
        }

    }

}
