/*
 * Sets the display text of the proposed dismissal position column in a list to whichever of three
 * name fields in the row has a value.
 */
package kd.tdc.cadm.formplugin.web.formservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 拟免任岗列表列的显示值处理
 */
public class DismissPositionCommonService {

    /**
     * 拟免任岗列：按免任任职的岗位类型只保留岗位、职位、标准岗位其中之一（见
     * NominateCommonFormService.setLeaveOrRemovalInfo），因此显示三者中有值的那个名称；三者都为空时保留原显示值
     *
     * @param eve 列表数据包装事件
     * @param positionNameKey 拟免岗位名称字段
     * @param jobNameKey 拟免职位名称字段
     * @param stdPositionNameKey 拟免标准岗位名称字段
     */
    public void packageDismissPositionData(PackageDataEvent eve, String positionNameKey, String jobNameKey,
                                           String stdPositionNameKey) {
        DynamicObject rowData = eve.getRowData();
        // A null row leaves the cell's display value as it was.
        if (rowData == null) {
            return;
        }
        String positionName = rowData.getString(positionNameKey);
        String jobName = rowData.getString(jobNameKey);
        String stdPositionName = rowData.getString(stdPositionNameKey);
        // Checked in the order position, job, standard position: the first non-empty name wins, so
        // a position name hides the others even when they are set.
        if (HRStringUtils.isNotEmpty(positionName)) {
            eve.setFormatValue(positionName);
        } else if (HRStringUtils.isNotEmpty(jobName)) {
            eve.setFormatValue(jobName);
        } else if (HRStringUtils.isNotEmpty(stdPositionName)) {
            eve.setFormatValue(stdPositionName);
        }
    }
}
