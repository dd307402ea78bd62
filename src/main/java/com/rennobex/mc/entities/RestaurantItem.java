/*
 * Holds one restaurant's address, contact, per-day opening hours, facility values, coordinates and
 * stamps as text, and answers whether it is open at a given moment. isOpenedTime picks the day's
 * hours string from a Calendar day constant and treats the exact text 24hrs as open all day. Any
 * other text goes to parceOpenHour, which turns an HH:mm-HH:mm range into two Dates on the same
 * calendar day as the queried instant. A range that ends before it starts is treated as running
 * past midnight.
 */
package com.rennobex.mc.entities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RestaurantItem {
    private String id;
    private String store_id;
    private String name;
    private String street;
    private String town;
    private String county_id;
    private String phone;
    /**
     * One string per weekday; isOpenedTime reads the one matching its day argument, and a null
     * value here makes that method throw NullPointerException.
     */
    private String hours_Monday;
    private String hours_Tuesday;
    private String hours_Wednesday;
    private String hours_Thursday;
    private String hours_Friday;
    private String hours_Saturday;
    private String hours_Sunday;
    private String Cashless;
    private String Drivethru;
    private String McCafe;
    private String Wifi;
    private String babychanging;
    private String accessibility;
    private String playplace;
    private String latitude;
    private String longitude;
    private String restCard;
    private String created;
    private String modified;


    public String getCard() {
        return restCard;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStoreNo() {
        return store_id;
    }

    /**
     * Returns the same name field as getName.
     */
    public String getStorename() {
        return name;
    }

    public String getAddress() {
        return street;
    }

    public String getTown() {
        return town;
    }

    public String getCountyId() {
        return county_id;
    }

    public String getWifi() {
        return Wifi;
    }

    public String getPhone() {
        return phone;
    }

    public String getHoursMon() {
        return hours_Monday;
    }

    public String getHoursTue() {
        return hours_Tuesday;
    }

    public String getHoursWen() {
        return hours_Wednesday;
    }

    public String getHoursThu() {
        return hours_Thursday;
    }

    public String getHoursFri() {
        return hours_Friday;
    }

    public String getHoursSat() {
        return hours_Saturday;
    }

    public String getHoursSun() {
        return hours_Sunday;
    }

    public String getCashless() {
        return Cashless;
    }

    public String getDriveThru() {
        return Drivethru;
    }

    public String getMcCafe() {
        return McCafe;
    }

    public String getBabyChan() {
        return babychanging;
    }

    public String getAccessibility() {
        return accessibility;
    }


    public String getPlayPlace() {
        return playplace;
    }


    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getCreated() {
        return created;
    }

    public String getModified() {
        return modified;
    }


    /**
     * day must be a Calendar day constant, SUNDAY (1) to SATURDAY (7); any other value throws
     * IllegalArgumentException. time is epoch milliseconds, used both as the instant tested and to
     * choose the date the bounds are placed on.
     */
    public boolean isOpenedTime(int day, long time) {
        String workOpenings = "";
        switch (day) {
        case Calendar.SUNDAY: {
            workOpenings = hours_Sunday;
            break;
        }
        case Calendar.MONDAY: {
            workOpenings = hours_Monday;
            break;
        }
        case Calendar.TUESDAY: {
            workOpenings = hours_Tuesday;
            break;
        }
        case Calendar.WEDNESDAY: {
            workOpenings = hours_Wednesday;
            break;
        }
        case Calendar.THURSDAY: {
            workOpenings = hours_Thursday;
            break;
        }
        case Calendar.FRIDAY: {
            workOpenings = hours_Friday;
            break;
        }
        case Calendar.SATURDAY: {
            workOpenings = hours_Saturday;
            break;
        }
        default: {
            throw new IllegalArgumentException("Wrong day of week " + day);
        }
        }

        boolean isOpen = true;
        // The comparison is exact and case-sensitive, so only the text 24hrs skips parsing; for
        // example 24HRS reaches the parser, fails at the letter H and counts as closed.
        if (!workOpenings.equals("24hrs")) {
            Date times[] = parceOpenHour(workOpenings, time);

            Date currentDate = new Date(time);
            // Both bounds are inclusive, and they have zero seconds. Example: with "07:00-22:00",
            // 22:00:00.000 counts as open and 22:00:00.001 counts as closed. Hours that close
            // after midnight ("07:00-02:00") are closed only between the closing and opening time.
            if (times[1] == null) {
                // no closing time ("closed", a single time or a part that does not parse)
                isOpen = false;
            } else if (times[1].before(times[0])) {
                // Example: hours 07:00-02:00 and a query at 01:30 on that day: 01:30 is not after
                // 02:00, so the result is open. At 03:00 it is after 02:00 and before 07:00, so it
                // is closed.
                isOpen = !(currentDate.after(times[1]) && currentDate.before(times[0]));
            } else if ((currentDate.after(times[0]) || currentDate.equals(times[0]))
                    && (currentDate.before(times[1]) || currentDate
                            .equals(times[1]))) {
                isOpen = true;
            } else {
                isOpen = false;
            }
        }

        return isOpen;

    }

    /**
     * Returns {open, close} placed on the day of time in the default time zone. It expects exactly
     * two parts separated by one hyphen; a part that does not parse gives {null, null}.
     */
    private Date[] parceOpenHour(String workOpenings, long time) {
        // A part that fails to parse returns a fresh empty array and drops any part already
        // parsed, so 07:00-late gives {null, null}, not {07:00, null}.
        Date[] ret = new Date[2];
        String[] parts = workOpenings.split("-");
        for (int i = 0; i < parts.length; i++) {
            // The parsed Date falls on the first day of the epoch in the default time zone; only
            // its hour and minute are used, read back through a Calendar in that same zone.
            SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
            Date date = new Date();
            try {
                date = parser.parse(parts[i]);
            } catch (ParseException e) {
                e.printStackTrace();
                return new Date[2];
            }
            Calendar calendarHour = Calendar.getInstance();
            calendarHour.setTimeInMillis(date.getTime());

            // cal starts from time, so each bound lands on the queried day; a query at 15:20 with
            // 07:00-22:00 gives bounds at 07:00 and 22:00 of that same day.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            // keep the given day, take hour and minute from the parsed opening time
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, calendarHour.get(Calendar.MINUTE));
            cal.set(Calendar.HOUR_OF_DAY, calendarHour.get(Calendar.HOUR_OF_DAY));
            ret[i] = new Date(cal.getTimeInMillis());
        }
        return ret;
    }

    /**
     * Lists only id and the two stamps; name and hours are not included, and a null field prints
     * as null.
     */
    @Override
    public String toString() {
        String str = "(id=" + id+",";
        str += "created=" + created+",";
        str += "modified=" + modified;

        return str;
    }

}
