package de.fendeza.android.daysleft;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Weeks;

public class JodaUtils {
    public static final int SATURDAY = 6;
    public static final int SUNDAY = 7;
   
	/**
	 * Subtracts two days per full week, then each weekend day among the days left over, using ISO
	 * numbering where Monday is 1. Monday to the next Monday gives 7 - 2 = 5, Friday to Monday 1.
	 */
	public static int weekdaysBetween(DateTime startTime, DateTime endTime) {

        int days = Days.daysBetween(new DateMidnight(startTime), new DateMidnight(endTime)).getDays();      
        int weeksx2 = (Weeks.weeksBetween(new DateMidnight(startTime), new DateMidnight(endTime)).getWeeks()) * 2;
        days = days - weeksx2;
        
        for (DateMidnight day = new DateMidnight(startTime).plusWeeks(weeksx2 / 2);
                day.isBefore(new DateMidnight(endTime)); day = day.plusDays(1)) {
            if (day.getDayOfWeek() >= SATURDAY) {
                days--;
            }
        }
        return days;
    }
}
