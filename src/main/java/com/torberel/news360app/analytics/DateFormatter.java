/*
 * Formats dates as ISO 8601 date-time strings with milliseconds, using a single SimpleDateFormat
 * held by each instance, so a time-zone change affects only that instance.
 */
package com.torberel.news360app.analytics;

import com.torberel.news360app.tools.DateTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class DateFormatter {

    /*
     *  ISO 8601 date-time format with milliseconds
     */
    private SimpleDateFormat iso8601DateTimeFormat = DateTools.copyISO8601DateTimeMillisecFormat();


    public String formatCurrentTime() {
        return formatDate(getCurrentTime());
    }

    public String formatDate(Date date) {
        return iso8601DateTimeFormat.format(date);
    }

    /**
     * The current time comes from this overridable method, so formatCurrentTime can be given a
     * fixed clock.
     */
    protected Date getCurrentTime() {
        return new Date();
    }

    protected void setTimeZone(TimeZone timeZone) {
        iso8601DateTimeFormat.setTimeZone(timeZone);
    }

}
