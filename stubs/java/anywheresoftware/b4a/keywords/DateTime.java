// Replacement for the B4J runtime's DateTime keywords (own code, written from the host's callers).
package anywheresoftware.b4a.keywords;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Date and time helpers; ticks are milliseconds since the epoch, fields in the default time zone. */
public class DateTime {
    public static final long TicksPerSecond = 1000L;
    public static final long TicksPerMinute = 60L * TicksPerSecond;
    public static final long TicksPerHour = 60L * TicksPerMinute;
    public static final long TicksPerDay = 24L * TicksPerHour;

    private static String dateFormat = "MM/dd/yyyy";
    private static String timeFormat = "HH:mm:ss";

    public static long getNow() {
        return System.currentTimeMillis();
    }

    public static synchronized String getDateFormat() {
        return dateFormat;
    }

    public static synchronized void setDateFormat(String pattern) {
        dateFormat = pattern;
    }

    public static synchronized String getTimeFormat() {
        return timeFormat;
    }

    public static synchronized void setTimeFormat(String pattern) {
        timeFormat = pattern;
    }

    public static String Date(long ticks) {
        return new SimpleDateFormat(getDateFormat()).format(new Date(ticks));
    }

    public static String Time(long ticks) {
        return new SimpleDateFormat(getTimeFormat()).format(new Date(ticks));
    }

    public static long DateParse(String date) throws ParseException {
        return new SimpleDateFormat(getDateFormat()).parse(date).getTime();
    }

    public static long TimeParse(String time) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat(getTimeFormat());
        Calendar t = Calendar.getInstance();
        t.setTime(f.parse(time));
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, t.get(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, t.get(Calendar.MILLISECOND));
        return c.getTimeInMillis();
    }

    private static Calendar cal(long ticks) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ticks);
        return c;
    }

    public static int GetYear(long ticks) {
        return cal(ticks).get(Calendar.YEAR);
    }

    /** 1..12 */
    public static int GetMonth(long ticks) {
        return cal(ticks).get(Calendar.MONTH) + 1;
    }

    public static int GetDayOfMonth(long ticks) {
        return cal(ticks).get(Calendar.DAY_OF_MONTH);
    }

    /** 1 = Sunday .. 7 = Saturday */
    public static int GetDayOfWeek(long ticks) {
        return cal(ticks).get(Calendar.DAY_OF_WEEK);
    }

    public static int GetDayOfYear(long ticks) {
        return cal(ticks).get(Calendar.DAY_OF_YEAR);
    }

    public static int GetHour(long ticks) {
        return cal(ticks).get(Calendar.HOUR_OF_DAY);
    }

    public static int GetMinute(long ticks) {
        return cal(ticks).get(Calendar.MINUTE);
    }

    public static int GetSecond(long ticks) {
        return cal(ticks).get(Calendar.SECOND);
    }

    public static long Add(long ticks, int years, int months, int days) {
        Calendar c = cal(ticks);
        c.add(Calendar.YEAR, years);
        c.add(Calendar.MONTH, months);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    /** Offset of the default time zone at the given time, in hours. */
    public static double GetTimeZoneOffsetAt(long ticks) {
        return TimeZone.getDefault().getOffset(ticks) / (double) TicksPerHour;
    }

    public static double getTimeZoneOffset() {
        return GetTimeZoneOffsetAt(getNow());
    }
}
