/*
 * Holds one restaurant's details and turns them into two derived forms. isOpenedTime decides
 * whether the store is open at a given moment: it picks that weekday's hours string and uses
 * parceOpenHour to turn it into opening and closing instants on the same calendar day.
 * getContentValues flattens the fields into database columns, using parceOpenMinutes to add each
 * day's opening and closing minutes since midnight. Both paths expect each hours string to be
 * either "24hrs" or two times joined by '-', and neither changes any field.
 */
package com.rennobex.mc.restaurant;

import android.content.ContentValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RestaurantItem {
    private long id;
    private long store_id;
    private String name;
    private String street;
    private String town;
    private int county_id;

    private String phone;
    /**
     * Each day's hours are either "24hrs" or "HH:mm-HH:mm", and the closing time may be earlier
     * than the opening time when the store closes after midnight; both parsers below rely on this
     * form.
     */
    private String hours_Monday;
    private String hours_Tuesday;
    private String hours_Wednesday;
    private String hours_Thursday;
    private String hours_Friday;
    private String hours_Saturday;
    private String hours_Sunday;
    private double latitude;
    private double longitude;
    /**
     * These feature flags are written to the database as 1 only when they equal "Y" and as 0 for
     * any other non-null value.
     */
    private String Wifi;
    private String Cashless;
    private String Drivethru;
    private String McCafe;
    private String babychanging;
    private String accessibility;
    private String playplace;
    private String restCard;
    private String created;
    private String modified;


    public String getCard() {
        return restCard;
    }

    public long getId() {
        return id;
    }

    public long getStoreId() {
        return store_id;
    }

    public String getStorename() {
        return name;
    }

    public String getAddress() {
        return street;
    }

    public String getTown() {
        return town;
    }
    public int getCountyId() {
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

    public double getLatitude() {
        return latitude;
    }
    public double getLongitude() {
        return longitude;
    }

    public String getCreated() {
        return created;
    }

    public String getModified() {
        return modified;
    }

    /**
     * Takes a Calendar.DAY_OF_WEEK value from SUNDAY to SATURDAY, and any other number throws
     * IllegalArgumentException. A null hours field for the chosen day throws NullPointerException
     * at the "24hrs" check.
     */
    public boolean isOpenedTime(int dayOfWeek, long currentTime) {
        String hoursString;
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                hoursString = hours_Monday;
                break;
            case Calendar.TUESDAY:
                hoursString = hours_Tuesday;
                break;
            case Calendar.WEDNESDAY:
                hoursString = hours_Wednesday;
                break;
            case Calendar.THURSDAY:
                hoursString = hours_Thursday;
                break;
            case Calendar.FRIDAY:
                hoursString = hours_Friday;
                break;
            case Calendar.SATURDAY:
                hoursString = hours_Saturday;
                break;
            case Calendar.SUNDAY:
                hoursString = hours_Sunday;
                break;
            default:
                throw new IllegalArgumentException("Wrong day of week " + dayOfWeek);
        }

        // A "24hrs" day is open at every instant, so no parsing is done and the result stays true.
        boolean ret = true;
        if (!hoursString.equals("24hrs")) {
            // Both bounds fall on the same date as currentTime, so the comparisons below work on
            // full instants; the bounds' seconds and milliseconds are zero.
            Date[] openArray = parceOpenHour(hoursString, currentTime);
            Date data = new Date(currentTime);
            // Both ends are inclusive. With "07:00-23:00", both 07:00:00.000 and 23:00:00.000
            // count as open, but 23:00:00.001 does not. Hours that close after midnight
            // ("07:00-01:00") are closed only between the closing and the opening time.
            if (openArray[1].before(openArray[0])) {
                // Overnight trace with "07:00-01:00": at 02:30 the time is after 01:00 and before
                // 07:00, so the result is false; at 23:30 it is after both bounds, so the store
                // counts as open.
                ret = !(data.after(openArray[1]) && data.before(openArray[0]));
            } else {
                ret = (data.after(openArray[0]) || data.equals(openArray[0]))
                        && (data.before(openArray[1]) || data.equals(openArray[1]));
            }
        }
        return ret;
    }

    /**
     * For each time, only its hour and minute are kept and laid onto currentTime's date. For
     * example, "07:00-23:00" with any instant on a given day gives that day's 07:00:00.000 and
     * 23:00:00.000. The parser and both calendars use the default time zone, so the hour read back
     * matches the one in the string.
     */
    private Date[] parceOpenHour(String hoursString, long currentTime) {
        Date[] ret = new Date[2];
        // A string without '-' fills only the first slot and leaves the second one null.
        String[] splitStrings = hoursString.split("-");
        for (int i = 0; i < splitStrings.length; i++) {
            SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
            Date date = new Date();
            try {
                // If a part cannot be parsed, the stack trace is printed and date keeps the
                // current wall-clock time, whose hour and minute then become that bound.
                date = parser.parse(splitStrings[i]);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTimeInMillis(date.getTime());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTime);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, dateCalendar.get(Calendar.MINUTE));
            calendar.set(Calendar.HOUR_OF_DAY, dateCalendar.get(Calendar.HOUR_OF_DAY));
            ret[i] = new Date(calendar.getTimeInMillis());
        }
        return ret;
    }

    /**
     * Converts an hours string into {open, close} as minutes since midnight for storage. "24hrs"
     * gives {0, 1440}, "07:00-23:00" gives {420, 1380}, and the overnight "07:00-01:00" gives
     * {420, 60}, so close stays below open.
     */
    private int[] parceOpenMinutes(String hoursString) {
        int[] ret;
        if (hoursString.equals("24hrs")) {
            ret = new int[] {
                    0, 24 * 60
            };
        } else {
            ret = new int[2];
            String[] splitStrings = hoursString.split("-");
            for (int i = 0; i < splitStrings.length; i++) {
                SimpleDateFormat parser = new SimpleDateFormat("HHmm");
                Date date = new Date();
                // Non-digits are stripped so that "07:00" becomes "0700" and matches the HHmm
                // pattern.
                String hours = splitStrings[i].replaceAll("\\D+", "");
                try {
                    date = parser.parse(hours);
                } catch (ParseException e) {
                    // As in parceOpenHour, a failed parse falls back to the current time's hour
                    // and minute.
                    e.printStackTrace();
                }
                Calendar dateCalendar = Calendar.getInstance();
                dateCalendar.setTimeInMillis(date.getTime());
                // Example: "2330" gives 23 * 60 + 30 = 1410.
                int minutes = dateCalendar.get(Calendar.HOUR_OF_DAY) * 60;
                minutes += dateCalendar.get(Calendar.MINUTE);
                ret[i] = minutes;
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        String s = "(" + "id=" + id + "," + "created=" + created + "," + "modified=" + modified;
        return s;
    }

    /**
     * Builds one row of column values. Each day gets its raw hours string next to the minute pair
     * from parceOpenMinutes. A null hours string or a null feature flag throws
     * NullPointerException here, because each one is compared with equals.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // The id is stored under "item_id", not "id".
        values.put("item_id", id);
        values.put("store_id", store_id);
        values.put("name", name);
        values.put("street", street);
        values.put("town", town);
        values.put("county_id", county_id);
        values.put("phone", phone);
        values.put("latitude", latitude);
        values.put("longitude", longitude);

        values.put("mon_hour", hours_Monday);
        int[] minutes = parceOpenMinutes(hours_Monday);
        values.put("mon_open_minute", minutes[0]);
        values.put("mon_close_minute", minutes[1]);

        values.put("tue_hour", hours_Tuesday);
        minutes = parceOpenMinutes(hours_Tuesday);
        values.put("tue_open_minute", minutes[0]);
        values.put("tue_close_minute", minutes[1]);

        values.put("wed_hour", hours_Wednesday);
        minutes = parceOpenMinutes(hours_Wednesday);
        values.put("wed_open_minute", minutes[0]);
        values.put("wed_close_minute", minutes[1]);

        values.put("thu_hour", hours_Thursday);
        minutes = parceOpenMinutes(hours_Thursday);
        values.put("thu_open_minute", minutes[0]);
        values.put("thu_close_minute", minutes[1]);

        values.put("fri_hour", hours_Friday);
        minutes = parceOpenMinutes(hours_Friday);
        values.put("fri_open_minute", minutes[0]);
        values.put("fri_close_minute", minutes[1]);

        values.put("sat_hour", hours_Saturday);
        minutes = parceOpenMinutes(hours_Saturday);
        values.put("sat_open_minute", minutes[0]);
        values.put("sat_close_minute", minutes[1]);

        values.put("sun_hour", hours_Sunday);
        minutes = parceOpenMinutes(hours_Sunday);
        values.put("sun_open_minute", minutes[0]);
        values.put("sun_close_minute", minutes[1]);

        // The check is exact and case-sensitive: "y", "N" or an empty string all store 0.
        values.put("wifi", Wifi.equals("Y") ? 1 : 0);
        values.put("cashless", Cashless.equals("Y") ? 1 : 0);
        values.put("drive_thru", Drivethru.equals("Y") ? 1 : 0);
        values.put("baby_Changing", babychanging.equals("Y") ? 1 : 0);
        values.put("accessibility", accessibility.equals("Y") ? 1 : 0);
        values.put("play_place", playplace.equals("Y") ? 1 : 0);

        return values;
    }

}
