/*
 * Turns java.util.logging records into fixed-column text lines. A handler writes a banner from
 * getHead with the current date, the handler's class and its level, then a column header, then one
 * line per record from format, then the closing rule from getTail. The single static date
 * formatter is shared by all threads, so format locks on it while it is in use.
 */
package com.ibm.athene.util;

import com.ibm.icu.text.MessageFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter
{
    public static final String copyrightStatement =
            "Licensed Materials - Property of Example Corp.\n\n" +
                    "5724-N72 5655-WBS\n\n" +
                    "Copyright Example Corp. 2009, 2010 All Rights Reserved.\n\n" +
                    "US Government Users Restricted Rights - Use, duplication or\n" +
                    "disclosure restricted by GSA ADP Schedule Contract with\n" +
                    "Example Corp.";

    /**
     * SimpleDateFormat is not thread-safe, so format synchronizes on this shared instance. Only
     * the time of day is kept; the date itself appears in the head banner.
     */
    private static DateFormat athDateFormat = new SimpleDateFormat(
            "HH:mm:ss.SSS");

    @Override
    public String getHead(Handler h)
    {
        StringBuffer result = new StringBuffer();

        result.append("*** ").append(new Date().toString()).append(
                "**** [").append(h.getClass().getName()).append(
                "] ");
        result.append("*** level=[").append(h.getLevel().getName()).append(
                "] **").append("******\n");

        // These header labels name the columns in the order that format writes them.
        result.append("[HH:mm:ss.SSS] ");
        result.append("[-thread-] ");
        result.append("[Level] ").append(
                "[---------- Classname ---------] ");
        result.append("[Method name] ").append("******\n");

        return result.toString();
    }

    @Override
    public String getTail(Handler h)
    {
        return "********************************************************************\n";
    }

    @Override
    public String format(LogRecord record)
    {
        StringBuffer result = new StringBuffer();

        String time;
        synchronized (athDateFormat)
        {
            time = athDateFormat.format(new Date(record.getMillis()));
        }
        result.append("[").append(
                time).append(
                "] ");
        // The thread id is shown as eight uppercase hex digits; for example, id 26 becomes
        // 0000001A.
        result.append("[").append(
                String.format("%08X", record.getThreadID())).append("] ");

        // The widths are 7 for the level, 32 for the class and 12 for the method. Longer values
        // are not cut, so they push the later columns right. A null class or method name prints as
        // null.
        result.append(String.format("%-7s", record.getLevel().getName())).append(
                " ");
        result.append(String.format("%-32s",record.getSourceClassName())).append(" ");
        result.append(String.format("%-12s",record.getSourceMethodName())).append(" ");

        Object[] parms = record.getParameters();

        // With parameters, "{0}"-style placeholders are filled in by ICU MessageFormat. Without
        // them the message is written as is, braces included.
        if (parms != null)
        {
            result.append(MessageFormat.format(record.getMessage(),
                    record.getParameters()));
        }
        else
        {
            result.append(record.getMessage());
        }

        result.append("\n");

        return result.toString();
    }
}
