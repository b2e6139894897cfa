/*
 * Date helpers in the device's default time zone: Calendar finds local midnight, and a day is
 * taken as the 24-hour span from that point. Alongside them are a seconds-to-milliseconds
 * heuristic and two formatters that split a duration into hours, minutes and seconds.
 */
package com.xiaomi.bn.utils.coreutils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static ChangeQuickRedirect changeQuickRedirect;

    private static final SimpleDateFormat dateFormat
        = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static boolean isToday(long time) {
        PatchProxyResult result = PatchProxy.proxy(new Object[] {time},
                                                   null, changeQuickRedirect,
                                                   true, 9309,
                                                   new Class[] {long.class},
                                                   boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        long todayStart = todayStartMillis();
        // Half-open range: a time exactly at todayStart counts, and one exactly 86,400,000 ms
        // later does not.
        long todayEnd = todayStart + 24 * 60 * 60 * 1000L;
        return time >= todayStart && time < todayEnd;
    }

    public static long todayStartMillis() {
        PatchProxyResult result = PatchProxy.proxy(new Object[] {},
                                                   null, changeQuickRedirect,
                                                   true, 9310,
                                                   new Class[] {},
                                                   long.class);
        if (result.isSupported) {
            return (Long) result.result;
        }
        // Calendar.getInstance starts at the current instant, and zeroing the four fields gives
        // today's local midnight. The order of the set calls does not matter, because the time is
        // recomputed in getTimeInMillis.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static boolean isSameDay(long time1, long time2) {
        PatchProxyResult result = PatchProxy.proxy(new Object[] {time1, time2},
                                                   null, changeQuickRedirect,
                                                   true, 9311,
                                                   new Class[] {long.class, long.class},
                                                   boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Shortcut for equal instants; otherwise time2 must fall within the 24-hour span that
        // starts at time1's local midnight.
        if (time1 == time2) {
            return true;
        }
        long dayStart1 = getDayStart(time1);
        long dayEnd1 = dayStart1 + 24 * 60 * 60 * 1000L;
        return time2 >= dayStart1 && time2 < dayEnd1;
    }

    public static long getDayStart(long time) {
        PatchProxyResult result = PatchProxy.proxy(new Object[] {time},
                                                   null, changeQuickRedirect,
                                                   true, 9312,
                                                   new Class[] {long.class},
                                                   long.class);
        if (result.isSupported) {
            return (Long) result.result;
        }
        Calendar calendar = Calendar.getInstance();
        // Same zeroing as todayStartMillis, but applied to the day that contains time.
        calendar.setTime(new Date(time));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    /**
     * transform a second precision timestamp to millis precision one
     */
    public static long toMillis(long timestamp) {
        PatchProxyResult result = PatchProxy.proxy(new Object[] {timestamp},
                                                   null, changeQuickRedirect,
                                                   true, 9314,
                                                   new Class[] {long.class},
                                                   long.class);
        if (result.isSupported) {
            return (Long) result.result;
        }
        // Example: 1700000000 is not above 10^10, so it becomes 1700000000000; 1700000000000 is
        // returned unchanged, as are negative values, and 0 stays 0.
        if (isMillisTimestamp(timestamp)) {
            return timestamp;
        }
        return timestamp * 1000L;
    }

    /**
     * Exactly 10^10 is still read as seconds.
     */
    public static boolean isMillisTimestamp(long timestamp) {
        // values above 10^10 or below zero are taken as milliseconds already
        return timestamp > 10000000000L || timestamp < 0;
    }

    /**
     * 格式化为00:00 或 00:00:00
     *
     * @param duration 持续时间
     * @param includeHour 是否包含小时
     */
    public static String formatDuration(long duration, boolean includeHour) {
        // includeHour is passed to the hook as a Byte of 1 or 0.
        PatchProxyResult result = PatchProxy.proxy(new Object[] {duration, new Byte(includeHour ? (byte) 1 : (byte) 0)},
                                                   null, changeQuickRedirect,
                                                   true, 9319,
                                                   new Class[] {long.class, boolean.class},
                                                   String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Milliseconds are truncated to whole seconds. Example: 3725000 ms gives s = 3725, ss = 5
        // and mm = 62, then hh = 1 and mm = 2, so "01:02:05"; 125000 ms gives "02:05" unless
        // includeHour is set.
        long s = duration / 1000;
        long ss = s % 60;
        long mm = s / 60;
        long hh = 0;
        // Hours are not wrapped at 24: 90000 seconds gives 25 hours.
        if (mm >= 60) {
            hh = mm / 60;
            mm = mm % 60;
        }

        if (includeHour || hh > 0) {
            return String.format("%02d:%02d:%02d", hh, mm, ss);
        }
        return String.format("%02d:%02d", mm, ss);
    }

    /**
     * Delegates to formatClock with no hook of its own; the argument is in seconds, not
     * milliseconds.
     */
    public static String toVideoDuration(long second) {
        return formatClock(second);
    }

    public static String formatClock(long second) {
        PatchProxyResult result = PatchProxy.proxy(new Object[] {second},
                                                   null, changeQuickRedirect,
                                                   true, 9323,
                                                   new Class[] {long.class},
                                                   String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Same split as formatDuration but starting from seconds, and hours appear only when
        // nonzero: 59 gives "00:59", and 3600 gives "01:00:00".
        long s = second;
        long ss = s % 60;
        long mm = s / 60;
        long hh = 0;
        if (mm >= 60) {
            hh = mm / 60;
            mm = mm % 60;
        }

        if (hh > 0) {
            return String.format("%02d:%02d:%02d", hh, mm, ss);
        }
        return String.format("%02d:%02d", mm, ss);
    }
}
