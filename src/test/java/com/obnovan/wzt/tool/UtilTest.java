/*
 * These tests check `Util`'s reply, input and phone checks, and its conversion of server
 * epoch-second strings into dates and expiry decisions, including empty and null input.
 */
package com.obnovan.wzt.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void replyAndInputChecks() {
        assertTrue(Util.jsonValidate("{\"msg\":\"1011\"}"));
        // An HTML error page is not accepted as JSON.
        assertFalse(Util.jsonValidate("<html>502</html>"));

        assertFalse(Util.isNotBlank(""));
        assertFalse(Util.isNotBlank("   "));
        assertTrue(Util.isNotBlank(" a "));

        assertTrue(Util.isNumeric("13800138000"));
        assertFalse(Util.isNumeric("12a"));
        assertFalse(Util.isNumeric(""));

        assertTrue(Util.verifyPhone("13800138000"));
        // An 11-digit number starting with 12 is refused, and so is a 10-digit one.
        assertFalse(Util.verifyPhone("12800138000"));
        assertFalse(Util.verifyPhone("1380013800"));
    }

    @Test
    public void epochSecondsFromTheServer() {
        // The expected text uses the same pattern in the default time zone, with seconds times
        // 1000 as milliseconds, so it holds in any zone.
        String expected = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(1500000000L * 1000L));
        assertEquals(expected, Util.timeStampForDate("1500000000"));
        assertEquals("", Util.timeStampForDate(null));

        long now = System.currentTimeMillis() / 1000L;
        // One hour ahead is not overdue, one hour back is, and null counts as overdue.
        assertTrue(Util.isNotOverdue(String.valueOf(now + 3600)));
        assertFalse(Util.isNotOverdue(String.valueOf(now - 3600)));
        assertFalse(Util.isNotOverdue(null));
    }
}
