/*
 * Turns a pair of timestamps into short display strings: formatRelativeTime gives relative labels
 * for past times and day-labelled clock times for future ones, and formatDate gives day and month,
 * adding the year across years. Both methods return an empty string when either input is 0, pass
 * each input through TimeUtils.toMillis before comparing, and format with the default locale. Each
 * method first lets PatchProxy.proxy answer and brackets its body with AppMethodBeat.i and .o.
 */
package com.galbelix.commonbase.util;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 时间格式化工具类
 */
public class TimeFormatter {
    /**
     * Passed to every PatchProxy.proxy call in this class; this class never assigns it.
     */
    public static ChangeQuickRedirect patchRedirect;

    /**
     * 时间戳转换为相对时间展示，如50分钟前
     *
     * @param fromTime 要转换的时间戳
     * @param toTime   与该时间戳比较，算出相对时间
     */
    public static String formatRelativeTime(long fromTime, long toTime) {
        AppMethodBeat.i(18536);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Long(fromTime), new Long(toTime)}, null, patchRedirect, true, 6067, new Class[]{Long.TYPE, Long.TYPE}, String.class);
        if (proxyResult.isSupported) {
            String patched = (String) proxyResult.result;
            AppMethodBeat.o(18536);
            return patched;
        }
        // A 0 in either argument gives an empty string before any conversion.
        if (fromTime == 0 || toTime == 0) {
            AppMethodBeat.o(18536);
            return "";
        }

        fromTime = TimeUtils.toMillis(fromTime);
        toTime = TimeUtils.toMillis(toTime);
        // Division truncates toward zero: a gap of 59,999 ms gives 59 seconds, and a gap of 999 ms
        // in either direction gives 0.
        int seconds = (int) ((toTime - fromTime) / 1000);
        // 如果时间戳比较接近，避免变成0
        if (seconds == 0) {
            seconds = 1;
        }

        // 正常情况
        if (toTime >= fromTime) {
            // Examples: 59 s gives 刚刚, 3,599 s gives 59分钟前, and 7,200 s gives 2小时前.
            if (seconds < 60) {
                AppMethodBeat.o(18536);
                return "刚刚";
            }
            if (seconds < 3600) {
                String text = ((int) Math.max(1, Math.floor(seconds / 60.0))) + "分钟前";
                AppMethodBeat.o(18536);
                return text;
            }
            if (seconds < 24 * 60 * 60) {
                String text = ((int) Math.floor(seconds / 3600.0)) + "小时前";
                AppMethodBeat.o(18536);
                return text;
            }

            Calendar toNowTime = Calendar.getInstance();
            toNowTime.setTimeInMillis(toTime);
            Calendar fromNowTime = Calendar.getInstance();
            fromNowTime.setTimeInMillis(fromTime);
            // Reached only when 24 hours or more apart, and year and day-of-year are compared;
            // 23:00 to 23:30 the next day gives 昨天.
            if (toNowTime.get(Calendar.YEAR) == fromNowTime.get(Calendar.YEAR)
                    && Math.abs(toNowTime.get(Calendar.DAY_OF_YEAR) - fromNowTime.get(Calendar.DAY_OF_YEAR)) == 1) {
                AppMethodBeat.o(18536);
                return "昨天";
            }
            // Across New Year the year check above fails, so a 30-hour gap gives 1天前 rather than
            // 昨天; 172,800 s gives 2天前, and 864,000 s (ten days) or more gives the yyyy/MM/dd date
            // of fromTime.
            if (seconds < ((double) 10) * 24 * 60 * 60) {
                String text = ((int) Math.floor(seconds / (24 * 60 * 60.0))) + "天前";
                AppMethodBeat.o(18536);
                return text;
            }

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            // DateFormat.format(Object) accepts the boxed long as milliseconds.
            String text = formatter.format(fromTime);
            AppMethodBeat.o(18536);
            return text;
        }

        // 要转换的时间晚于比较时间
        Calendar toTimeCalendar = Calendar.getInstance();
        // The names are crossed here: toTimeCalendar holds fromTime, the later moment, and
        // fromTimeCalendar holds toTime.
        toTimeCalendar.setTimeInMillis(fromTime);
        Calendar fromTimeCalendar = Calendar.getInstance();
        fromTimeCalendar.setTimeInMillis(toTime);
        String format = "M-dd HH:mm";
        // Labels apply only within the same year and month; the last day of one month to the 1st
        // of the next keeps the M-dd HH:mm form instead of 明天.
        if (toTimeCalendar.get(Calendar.YEAR) == fromTimeCalendar.get(Calendar.YEAR) && toTimeCalendar.get(Calendar.MONTH) == fromTimeCalendar.get(Calendar.MONTH)) {
            int dayDiff = toTimeCalendar.get(Calendar.DAY_OF_YEAR) - fromTimeCalendar.get(Calendar.DAY_OF_YEAR);
            if (dayDiff == 0) {
                // Chinese characters are not pattern letters, so SimpleDateFormat copies them
                // literally, e.g. 今天14:05.
                format = "今天HH:mm";
            } else if (dayDiff == 1) {
                format = "明天HH:mm";
            }
        }

        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        String text = formatter.format(fromTime);
        AppMethodBeat.o(18536);
        return text;
    }

    /**
     * 时间戳转换为日期展示，与比较时间不在同一年时带上年份
     *
     * @param fromTime 要转换的时间戳
     * @param toTime   与该时间戳比较的时间戳
     */
    public static String formatDate(long fromTime, long toTime) {
        AppMethodBeat.i(18537);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Long(fromTime), new Long(toTime)}, null, patchRedirect, true, 6068, new Class[]{Long.TYPE, Long.TYPE}, String.class);
        if (proxyResult.isSupported) {
            String patched = (String) proxyResult.result;
            AppMethodBeat.o(18537);
            return patched;
        }
        // A 0 in either argument gives an empty string before any conversion.
        if (fromTime == 0 || toTime == 0) {
            AppMethodBeat.o(18537);
            return "";
        }

        fromTime = TimeUtils.toMillis(fromTime);
        toTime = TimeUtils.toMillis(toTime);
        int seconds = (int) ((toTime - fromTime) / 1000);
        // 如果时间戳比较接近，避免变成0
        if (seconds == 0) {
            seconds = 1;
        }

        // 正常情况
        if (toTime >= fromTime) {
            Calendar toNowTime = Calendar.getInstance();
            toNowTime.setTimeInMillis(toTime);
            Calendar fromNowTime = Calendar.getInstance();
            fromNowTime.setTimeInMillis(fromTime);
            // Day 5 of month 3 gives "05 03"; when toTime is in another year, the year is appended
            // after a space.
            String format = "dd MM";
            if (toNowTime.get(Calendar.YEAR) != fromNowTime.get(Calendar.YEAR)) {
                format = "dd MM yyyy";
            }

            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
            String text = formatter.format(fromTime);
            AppMethodBeat.o(18537);
            return text;
        }

        // 要转换的时间晚于比较时间
        SimpleDateFormat formatter = new SimpleDateFormat("dd MM", Locale.getDefault());
        String text = formatter.format(fromTime);
        AppMethodBeat.o(18537);
        return text;
    }
}
