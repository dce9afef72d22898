// Replacement for the DateUtils B4X library (own code, written from the host's callers).
package b4j.example;

import anywheresoftware.b4a.BA;

import java.util.Calendar;

/** DateUtils module: PeriodBetween. */
public class dateutils {

    /** A period split into calendar years and months, then days, hours, minutes and seconds. */
    public static class _period {
        public boolean IsInitialized;
        public int Years;
        public int Months;
        public int Days;
        public int Hours;
        public int Minutes;
        public int Seconds;

        public void Initialize() {
            IsInitialized = true;
            Years = 0;
            Months = 0;
            Days = 0;
            Hours = 0;
            Minutes = 0;
            Seconds = 0;
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }
    }

    public static String _process_globals() throws Exception {
        return "";
    }

    /** The period from start to end (ticks); all fields are negative when end is before start. */
    public static _period _periodbetween(long start, long end) {
        _period p = new _period();
        p.Initialize();
        int sign = 1;
        if (end < start) {
            long t = start;
            start = end;
            end = t;
            sign = -1;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        int years = 0;
        while (true) {
            Calendar n = (Calendar) c.clone();
            n.add(Calendar.YEAR, 1);
            if (n.getTimeInMillis() > end) {
                break;
            }
            c = n;
            years++;
        }
        int months = 0;
        while (true) {
            Calendar n = (Calendar) c.clone();
            n.add(Calendar.MONTH, 1);
            if (n.getTimeInMillis() > end) {
                break;
            }
            c = n;
            months++;
        }
        int days = 0;
        while (true) {
            Calendar n = (Calendar) c.clone();
            n.add(Calendar.DAY_OF_MONTH, 1);
            if (n.getTimeInMillis() > end) {
                break;
            }
            c = n;
            days++;
        }
        long rest = (end - c.getTimeInMillis()) / 1000L;
        p.Years = sign * years;
        p.Months = sign * months;
        p.Days = sign * days;
        p.Hours = sign * (int) (rest / 3600);
        p.Minutes = sign * (int) (rest % 3600 / 60);
        p.Seconds = sign * (int) (rest % 60);
        return p;
    }
}
