/*
 * Maps today's day of week from a default Calendar instance to a two-letter upper-case code,
 * returning "ER" when the value matches no weekday or an exception is thrown.
 */
package com.privivo.newgshock;

import java.util.Calendar;

public class Utility {
    public static String getDayOfWeek() {
        try {
            int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            if (day == Calendar.MONDAY) {return "MO";}
            if (day == Calendar.TUESDAY) {return "TU";}
            if (day == Calendar.WEDNESDAY) {return "WE";}
            if (day == Calendar.THURSDAY) {return "TH";}
            if (day == Calendar.FRIDAY) {return "FR";}
            if (day == Calendar.SATURDAY) {return "SA";}
            if (day == Calendar.SUNDAY) {return "SU";}
            // Reached only if DAY_OF_WEEK holds a value outside the seven weekday constants.
            return "ER";
        }
        catch(Exception e) {return "ER";}
    }
}
