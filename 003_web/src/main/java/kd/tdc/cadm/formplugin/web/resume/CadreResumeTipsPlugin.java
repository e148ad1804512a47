/*
 * Shows a hint for one resume field and, on confirm, sends a value back to the parent resume form.
 * After binding, it reads the person from the parent view's model and passes the fieldKey custom
 * parameter, this view and that person's id to the common service's getNewData. Clicking btnok
 * reads page-cache entries and picks a Long id, a parsed Date or the cached text. It returns that
 * value to the parent in a one-entry map keyed by the same field key, then closes.
 */
package kd.tdc.cadm.formplugin.web.resume;

import com.google.common.collect.Maps;

import java.text.ParseException;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.formplugin.web.formservice.CadreResumeCommonService;

/**
 * @description 干部履历字段提示插件（cadm_resumetips）：展示人员档案当前值，确认后将当前值带回履历
 */
public class CadreResumeTipsPlugin extends HRDynamicFormBasePlugin {
    private static final Log LOG = LogFactory.getLog(CadreResumeTipsPlugin.class);
    private static final CadreResumeCommonService CADRE_RESUME_COMMON_SERVICE = ServiceFactory.getService(CadreResumeCommonService.class);

    /**
     * 使用人员档案当前值
     */
    private static final String USE_NEW_DATA = "btnok";

    /**
     * 提示所在的履历字段
     */
    private static final String FIELD_KEY = "fieldKey";

    @Override
    public void registerListener(EventObject eventObject) {
        this.addClickListeners(USE_NEW_DATA);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The parent view must hold a person value; its id tells the service whose current data to
        // look up.
        DynamicObject person = (DynamicObject) this.getView().getParentView().getModel().getValue("person");
        CADRE_RESUME_COMMON_SERVICE.getNewData(this.getView().getFormShowParameter().getCustomParam(FIELD_KEY), this.getView(), person.getLong("id"));
    }

    @Override
    public void click(EventObject event) {
        super.click(event);
        if (!USE_NEW_DATA.equals(((Control) event.getSource()).getKey())) {
            return;
        }
        IPageCache pageCache = this.getView().getPageCache();
        // 基础资料取id，日期取日期，其余取文本
        Object newData = pageCache.get("tips_newdata");
        // The id entry is checked before the date entry; when neither is cached, the tips_newdata
        // text is returned unchanged.
        if (null != pageCache.get("tips_basedataid")) {
            newData = Long.valueOf(pageCache.get("tips_basedataid"));
        } else if (null != pageCache.get("tips_date")) {
            try {
                // The cached date text must match the localized year-month-day pattern; on
                // ParseException the error is only logged and newData keeps the cached text.
                newData = HRDateTimeUtils.parseDate(pageCache.get("tips_date"), ResManager.loadKDString("yyyy年MM月dd日", "CadreResumeCommonService_34", "tdc-cadm-formplugin"));
            } catch (ParseException e) {
                LOG.error("parse tips date error ", e);
            }
        }
        Map<String, Object> returnData = Maps.newHashMap();
        returnData.put(this.getView().getFormShowParameter().getCustomParam(FIELD_KEY), newData);
        this.getView().returnDataToParent(returnData);
        this.getView().close();
    }
}
