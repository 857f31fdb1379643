/*
 * Checks the Gregorian-to-Jalali conversion on year and month boundaries, including the last day
 * of the leap year 1395 (30 Esfand) and of the common year 1397 (29 Esfand).
 */
package ir.quaneria.menbar.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;

public class JalaliDateTest {

    /**
     * Formats a converted date as day, month name and year, in that order.
     */
    private static String jalali(String gregorian) throws Exception {
        JalaliDate date = new JalaliDate(new SimpleDateFormat("yyyy-MM-dd").parse(gregorian));
        return date.date + " " + date.strMonth + " " + date.year;
    }

    @Test
    public void gregorianDatesBecomeJalaliAcrossMonthsAndLeapYears() throws Exception {
        assertEquals("1 فروردین 1395", jalali("2016-03-20"));
        assertEquals("31 شهریور 1395", jalali("2016-09-21"));
        assertEquals("1 مهر 1395", jalali("2016-09-22"));
        assertEquals("30 اسفند 1395", jalali("2017-03-20"));
        assertEquals("1 فروردین 1396", jalali("2017-03-21"));
        assertEquals("29 اسفند 1397", jalali("2019-03-20"));
        assertEquals("11 دی 1402", jalali("2024-01-01"));
    }
}
