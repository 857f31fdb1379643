package ir.quaneria.menbar.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * The Jalali (Persian solar) calendar date of a Gregorian date.
 */
public class JalaliDate {

    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    public int year;
    /** Day of the month. */
    public int date;
    public String strMonth;

    public JalaliDate(Date gregorian) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(gregorian);
        int gy = calendar.get(Calendar.YEAR);
        int gm = calendar.get(Calendar.MONTH) + 1;
        int gd = calendar.get(Calendar.DAY_OF_MONTH);

        // Days since a fixed epoch, counting the Gregorian leap days up to this date.
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + gd + DAYS_BEFORE_MONTH[gm - 1];
        // Jalali years run in 33-year cycles of 12053 days with leap years 4 years apart.
        year = -1595 + 33 * (days / 12053);
        days %= 12053;
        year += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            year += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int month;
        // The first six months have 31 days, the next five 30, and Esfand 29 or 30.
        if (days < 186) {
            month = 1 + days / 31;
            date = 1 + days % 31;
        } else {
            month = 7 + (days - 186) / 30;
            date = 1 + (days - 186) % 30;
        }
        strMonth = MONTHS[month - 1];
    }
}
