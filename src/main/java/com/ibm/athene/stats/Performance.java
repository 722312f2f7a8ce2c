/*
 * Times one query per thread, and does anything only while the logger is enabled at FINE.
 * startTimingQuery marks the start of a query on the calling thread's monitor. Each startTimer and
 * finishTimer pair then records the duration of one named step, as TranslatedQuery.execute does
 * around preparing and running SQL. finishTimingQuery logs the total and, at FINER, the step
 * breakdown, then drops the monitor so the next query on that thread starts fresh. Step timers
 * used outside a started query discard the monitor instead of recording.
 */
package com.ibm.athene.stats;

import com.ibm.athene.query.TranslatedQuery;
import com.ibm.athene.types.ResultMatrix;
import com.ibm.athene.types.Statement;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Performance {
    public static final String copyrightStatement = "Licensed Materials - Property of Example Corp.\n\n5724-N72 5655-WBS\n\nCopyright Example Corp. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.";
    
    private static final String CLASS_NAME = "com.ibm.athene.stats.Performance";
    private static Logger logger = Logger.getLogger(CLASS_NAME);
    /**
     * One monitor per thread keeps concurrent queries from mixing their timings; initialValue
     * builds a fresh monitor on the first get after a remove.
     */
    private static ThreadLocal<Performance> monitors = new ThreadLocal<Performance>() {
        @Override
        protected Performance initialValue() {
            return new Performance();
        }
    };

    public static void startTimingQuery() {
        if (logger.isLoggable(Level.FINE)) {
            Performance perf = monitors.get();
            perf.startInvocation();
        }
    }

    public static void finishTimingQuery(TranslatedQuery queryDetail, List<Statement> results) {
        if (logger.isLoggable(Level.FINE)) {
            Performance perf = monitors.get();
            perf.finishInvocation();
            // Removing ensures the next get returns a new monitor whose start is -1 and whose step
            // list is empty.
            monitors.remove();
        }
    }

    public static void finishTimingQuery(TranslatedQuery queryDetail, ResultMatrix results) {
        if (logger.isLoggable(Level.FINE)) {
            Performance perf = monitors.get();
            perf.finishInvocation();
            monitors.remove();
        }
    }
    
    public static void startTimer () {
        if (logger.isLoggable(Level.FINE)) {
            Performance perf = monitors.get();
            // If no query was started, get has just created or returned an idle monitor, and
            // removing it avoids keeping it on the thread.
            if (perf.isTimingInvocation()) perf.startTiming();
            else monitors.remove();
        }
    }

    public static void finishTimer (String elementDetail) {
        if (logger.isLoggable(Level.FINE)) {
            Performance perf = monitors.get();
            if (perf.isTimingInvocation()) {
                perf.finishTimerInternal(elementDetail);
            }
            else monitors.remove();
        }
    }

    /**
     * -1 marks a start that has not been taken; isTimingInvocation and finishTimerInternal test
     * for it.
     */
    private long _invocationStart = -1;
    private long _timerStart = -1;
    private List<String> _timedComponents = new ArrayList<String>();

    private Performance() {
    }

    
    private void startInvocation () {
        _invocationStart = System.nanoTime();
    }

    private void finishInvocation () {
        final String METHOD_NAME = "finishInvocation";
        StringBuilder sb = new StringBuilder();
        sb.append("QUERY executed in : ");
        sb.append(timeTaken(_invocationStart));
        sb.append("ms");
        if (logger.isLoggable(Level.FINER)) {
            sb.append("\n\tCOST BREAKDOWN:\n\t");
            boolean first = true;
            for (String timedComponent : _timedComponents) {
                if (!first) sb.append("\n\t");
                sb.append(timedComponent);
                first = false;
            }
        }

        // At FINEST only the two section headings are added to the message.
        if (logger.isLoggable(Level.FINEST)) {
        		sb.append("TripleQuery :\n============\n");
        		sb.append("SQL :\n=============\n");
        }
        logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, sb.toString());
    }

    
    private void startTiming () {
        _timerStart = System.nanoTime();
    }

    private double timeTaken(long startTime) {
        // Converts nanoseconds to milliseconds with two decimals by integer division first:
        // 12,345,678 ns / 10000 = 1234, then / 100.0 = 12.34 ms.
        return ((System.nanoTime() - startTime)/10000)/100.0;
    }

    private void finishTimerInternal (String elementDetail) {
        // A finish without a matching start records nothing, and resetting to -1 keeps a second
        // finish from adding a duplicate entry.
        if (_timerStart != -1) _timedComponents.add(elementDetail + " : " + timeTaken(_timerStart) + "ms");
        _timerStart = -1;
    }

    private boolean isTimingInvocation () {
        if (_invocationStart != -1) return true;
        return false;
    }

}
