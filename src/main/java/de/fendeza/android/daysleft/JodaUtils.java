package de.fendeza.android.daysleft;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Weeks;

public class JodaUtils {
    public static final int SATURDAY = 6;
    public static final int SUNDAY = 7;
   
	/**
	 * Subtracts two days per full week, then one or two more for a weekend start, using ISO
	 * numbering where Monday is 1. Monday to the next Monday gives 7 - 2 = 5.
	 */
	public static int weekdaysBetween(DateTime startTime, DateTime endTime) {

        int days = Days.daysBetween(new DateMidnight(startTime), new DateMidnight(endTime)).getDays();      
        int weeksx2 = (Weeks.weeksBetween(new DateMidnight(startTime), new DateMidnight(endTime)).getWeeks()) * 2;
        days = days - weeksx2;
        
        switch (startTime.getDayOfWeek()) {
            case SATURDAY:
                days -= 2;
                break;
            case SUNDAY:
                days--;
        }
        return days;
    }
}
