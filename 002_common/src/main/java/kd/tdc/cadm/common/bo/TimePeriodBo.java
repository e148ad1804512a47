/*
 * Mutable, serializable pair of begin and end dates with plain accessors. Either date stays null
 * until set, and no order between them is enforced.
 */
package kd.tdc.cadm.common.bo;

import java.io.Serializable;
import java.util.Date;

/**
 * Plain holder of one time period.
 */
public class TimePeriodBo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Date beginTime;

    private Date endTime;

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
