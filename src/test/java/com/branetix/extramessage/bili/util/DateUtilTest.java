/*
 * Pins the chat time line's wording for a time today, yesterday and one year earlier, and checks
 * that strToTimestamp parses what formatLongToTimeStr writes.
 */
package com.branetix.extramessage.bili.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class DateUtilTest {
    private static String line(Calendar at) {
        return DateUtil.getDescriptionTimeFromTimestamp(at.getTimeInMillis());
    }

    @Test
    public void chatTimeLineNamesTodayYesterdayAndOtherYearsAndParsesItsOwnFormat() {
        // Zeroing the seconds and milliseconds keeps the round trip exact, since the formatted
        // text is parsed back to the same instant.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 5);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        long today = at.getTimeInMillis();
        assertEquals("09:05", line(at));
        assertEquals(today, DateUtil.strToTimestamp(DateUtil.formatLongToTimeStr(today)));
        assertEquals(0, DateUtil.strToTimestamp("not a date"));
        at.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals("昨天 09:05", line(at));
        at.add(Calendar.YEAR, -1);
        assertEquals(at.get(Calendar.YEAR) + "年" + (at.get(Calendar.MONTH) + 1) + "月" + at.get(Calendar.DAY_OF_MONTH) + "日 09:05", line(at));
    }
}
