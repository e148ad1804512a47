package kd.tdc.cadm.bussiness.util;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.cadm.common.bo.TimePeriodBo;

/**
 * Compares dates by calendar day, merges or intersects lists of time periods, and turns merged
 * periods into a year count. Day comparisons go through toDate, which formats a date as yyyy-MM-dd
 * and parses it back, dropping the time of day. getTimePeriodsUnion returns a TreeMap of start to
 * end dates, the shape that getTotalYear takes as input.
 */
public class DateUtil {

    private static final Log LOG = LogFactory.getLog(DateUtil.class);

    private static final String YYYY_MM_DD = "yyyy-MM-dd";


    /**
     * 判断2个日期是否在同一天
     *
     * @param dateOne
     * @param dateTwo
     * @return true or false
     */
    public static boolean ifEqualsOneDate(Date dateOne, Date dateTwo) {
        // Both dates are cut to their day before the millisecond values are compared, so 09:00 and
        // 18:00 on the same day give true.
        dateOne = toDate(dateOne);
        dateTwo = toDate(dateTwo);
        return dateOne.getTime() == dateTwo.getTime();
    }

    /**
     * 判断两个日期大小
     *
     * @param before
     * @param after
     * @return
     */
    public static boolean dayAfter(Date before, Date after) {
        if (null == before || null == after) {
            // A missing date on either side counts as after, so callers get true rather than an
            // exception.
            return true;
        }
        // after is strict on the day-truncated dates, so two times on the same day return false.
        return toDate(before).after(toDate(after));
    }

    /**
     * 获取最大或最小日期
     *
     * @param maxOrMin
     * @param dates
     * @return
     */
    private static Date getExtremumDate(Boolean maxOrMin, Date... dates) {
        // Null dates are skipped; if every argument is null the result is null, else the latest
        // (maxOrMin true) or earliest date.
        List<Date> dates1 = Lists.newArrayList();
        for (Date date : dates) {
            if (date != null) {
                dates1.add(date);
            }
        }
        if (dates1.size() == 0) {
            return null;
        }
        if (maxOrMin) {
            return Collections.max(dates1);
        }
        return Collections.min(dates1);
    }

    /**
     * 日期区间取并集
     * @param mixedOrUnion 是否取交集  true：交集 false：并集
     * @param periods 时间段
     * @return
     */
    public static Map<Date, Date> getTimePeriodsUnion(Boolean mixedOrUnion, List<TimePeriodBo> periods) {
        //时间段排序
        periods.sort(Comparator.comparing(TimePeriodBo::getBeginTime));
        //存储时间段
        Map<Date, Date> dateMap = new TreeMap<>();
        for (TimePeriodBo period : periods) {
            Date startTime = period.getBeginTime();
            Date endTime = period.getEndTime();
            // The first period seeds the map, is then compared with itself below, overlaps, and is
            // re-added unchanged through tempMap.
            if (dateMap.size() == 0) {
                dateMap.put(startTime, endTime);
            }
            //暂时存储处理的数据 以此循环删掉参与处理的数据
            Map<Date, Date> tempMap = new TreeMap<>();
            Iterator<Map.Entry<Date, Date>> iterator = dateMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Date, Date> entry = iterator.next();
                Date start = entry.getKey();
                Date end = entry.getValue();
                // Both tests use strict comparisons, so periods that only touch, or have zero
                // length, count as not overlapping.
                boolean mixed1 = startTime.compareTo(end) < 0 && endTime.compareTo(start) > 0;
                boolean mixed2 = start.compareTo(endTime) < 0 && end.compareTo(startTime) > 0;
                //1.无交集 无需处理
                if (!mixed1 && !mixed2) {
                    // A period with no overlap is added only when the last stored entry has been
                    // checked.
                    if (!iterator.hasNext()) {
                        tempMap.put(startTime, endTime);
                    }
                    continue;
                }
                //2.有交集
                iterator.remove();
                // Example in union mode: stored Jan 1–Mar 1 and new Feb 1–Apr 1 overlap, giving
                // earliest start Jan 1 and latest end Apr 1. In intersection mode the same pair
                // gives Feb 1–Mar 1.
                if (mixedOrUnion) {
                    tempMap.put(getExtremumDate(true, startTime, start), getExtremumDate(false, endTime, end));
                } else {
                    tempMap.put(getExtremumDate(false, startTime, start), getExtremumDate(true, endTime, end));
                }
            }
            // Results are collected in tempMap and copied in only after iteration, so dateMap is
            // not changed while its iterator runs. Entries with an equal start replace each other
            // because the map is keyed by start.
            dateMap.putAll(tempMap);
        }
        return dateMap;
    }

    /**
     * 计算所有时间段的总年数
     *
     * @param timePeriodsUnion
     * @return
     */
    public static BigDecimal getTotalYear(Map<Date, Date> timePeriodsUnion) {
        AtomicLong days = new AtomicLong(0);
        timePeriodsUnion.forEach((beginTime, endTime) -> {
            Instant instant = beginTime.toInstant();
            ZoneId zoneId = ZoneId.systemDefault();
            Instant endInstant = endTime.toInstant();
            ZoneId endZoneId = ZoneId.systemDefault();
            LocalDateTime startLocalDate = instant.atZone(zoneId).toLocalDateTime();
            LocalDateTime endLocalDate = endInstant.atZone(endZoneId).toLocalDateTime();
            // Each period adds whole days, since Duration.toDays truncates, measured between local
            // date-times in the system default zone.
            days.addAndGet(getDateRange(startLocalDate, endLocalDate));
        });
        BigDecimal bigDecimal = new BigDecimal(days.get());
        // The day total is divided by 365 to one decimal, rounding half up: 548 days gives 1.5.
        return bigDecimal.divide(new BigDecimal(365), 1, RoundingMode.HALF_UP);
    }

    /**
     * 计算每个时间段的天数
     *
     * @param startLocalDate
     * @param endLocalDate
     * @return
     */
    private static Long getDateRange(LocalDateTime startLocalDate, LocalDateTime endLocalDate) {
        Duration between = Duration.between( startLocalDate, endLocalDate );
        return between.toDays();
    }

    /**
     * 转换为date
     *
     * @param date
     * @return
     */
    private static Date toDate(Date date) {
        String format = HRDateTimeUtils.format(date, YYYY_MM_DD);
        try {
            date = HRDateTimeUtils.parseDate(format, YYYY_MM_DD);
        } catch (ParseException e) {
            LOG.error(" toDate simpleDateFormat error ", e);
            // A parse failure is logged and rethrown unchecked, so callers need no ParseException
            // handling.
            throw new RuntimeException(e);
        }

        return date;
    }

    /**
     * 是否是当天
     *
     * @param time
     * @return
     */
    public static boolean  isToday( Date time) {
        // Both dates are formatted in the JVM default time zone, so the answer depends on that
        // zone.
        SimpleDateFormat    sdf = new SimpleDateFormat("yyyy-MM-dd");
        String param = sdf.format(time);
        String  now  = sdf.format(new Date());
        if(param.equals(now)){
            return true;
        }
        return false;
    }

}
