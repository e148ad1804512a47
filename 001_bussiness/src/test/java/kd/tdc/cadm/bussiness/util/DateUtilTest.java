package kd.tdc.cadm.bussiness.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilTest {

    private static Date march(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, day, hour, 0);
        return calendar.getTime();
    }

    /** Dates compare by calendar day (hours ignored, the same day is not after); a missing date counts as after. */
    @Test
    public void datesCompareByCalendarDay() {
        assertTrue(DateUtil.dayAfter(march(2, 1), march(1, 23)));
        assertFalse(DateUtil.dayAfter(march(1, 23), march(1, 1)));
        assertFalse(DateUtil.dayAfter(march(1, 1), march(2, 23)));
        assertTrue(DateUtil.dayAfter(null, march(1, 1)));
        assertTrue(DateUtil.ifEqualsOneDate(march(1, 0), march(1, 23)));
        assertFalse(DateUtil.ifEqualsOneDate(march(1, 23), march(2, 0)));
    }
}
