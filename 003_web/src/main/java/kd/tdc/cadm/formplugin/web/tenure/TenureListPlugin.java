/*
 * On the first filter-panel setup, clears the default value of the common filter on "org.name". A
 * "first" flag in the page cache, set to "false" once that column is handled, makes later setups
 * skip the work. If no such column exists the flag is never set, so the scan repeats on each
 * setup.
 */
package kd.tdc.cadm.formplugin.web.tenure;

import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description 任职信息列表
 *
 */
public class TenureListPlugin extends HRDataBaseList {
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        String isFirst = this.getPageCache().get("first");
        if (isFirst != null && HRStringUtils.equals(isFirst, "false")) {
            return;
        }
        List<FilterColumn> columnList = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : columnList) {
            String fieldName = filterColumn.getFieldName();
            // Only the first matching column is changed, and the method stops right after setting
            // the flag.
            if (HRStringUtils.equals(fieldName, "org.name")) {
                filterColumn.setDefaultValue("");
                this.getPageCache().put("first", "false");
                return;
            }
        }
    }

}
