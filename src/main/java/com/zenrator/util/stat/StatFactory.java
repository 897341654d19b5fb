/*
 * Hands out statistics objects through static methods only. Two static flags decide whether a real
 * EpsStatImpl or TimerStatImpl is built or one of the shared do-nothing objects is returned.
 * disable and enable set or clear both flags and affect only objects created afterwards. If
 * constructing a real object throws, the exception is logged as critical and its flag is set, so
 * later requests of that kind get the do-nothing object until enable is called.
 */
package com.zenrator.util.stat;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.util.concurrent.TimeUnit;

public class StatFactory {
    
    /**
     * Passed as the first argument to Log.crit when construction fails.
     */
    public static final CvsInfo VERSION = new CvsInfo("$Id: StatFactory.java 23860 2011-03-11 01:21:32Z jdoe $");

    
    public CvsInfo version() {
        return VERSION;
    }

    /**
     * Returns null.
     */
    public String module() {
        return null;
    }

    
    /**
     * Once true, getEpsStat returns NOP_EPS. Set by disable or by a failed construction, cleared
     * only by enable.
     */
    private static boolean _epsFail = false;
    /**
     * Shared by getTimerStat and getMultithreadTimerStat, so one failure or disable switches both
     * to NOP_TIMER.
     */
    private static boolean _timerFail = false;
    /**
     * Upper bound for an EpsStat interval, 1073741823.
     */
    private static final int INTERVAL_LIMIT = 0x3FFFFFFF;

    /** Not instantiable */
    private StatFactory() {}

    /** Turns statistics off for new objects */
    public static final void disable() {
        _epsFail = true;
        _timerFail = true;
    }

    /** Turns statistics on for new objects */
    public static final void enable() {
        _epsFail = false;
        _timerFail = false;
    }

    /**
     * Creates a EpsStat object to measure a data flow rate.
     * @param measureInterval
     *            Number of posts between eps checkpoints.
     */
    public static final EpsStat getEpsStat(int measureInterval) {
        if (_epsFail) {
            return NOP_EPS;
        } else try {
            // Only larger values are lowered: Integer.MAX_VALUE becomes 1073741823, while zero or
            // negative values pass through unchanged.
            if (measureInterval > INTERVAL_LIMIT) measureInterval = INTERVAL_LIMIT;
            return new EpsStatImpl(measureInterval);
        } catch (Exception e) {
            Log.crit(VERSION, StatFactory.class, new Object[]{"EpsStat failed to load.", e});            
            // Later EpsStat requests skip construction and get NOP_EPS until enable is called.
            _epsFail = true;
            return NOP_EPS;
        }
    }

    /** Creates a timer object to measure data access. */
    public static final TimerStat getTimerStat() {
        if (_timerFail) {
            return NOP_TIMER;
        } else try {
            // true gives each thread its own SampleStatistics; Long.MAX_VALUE as the limit means
            // no measurement is dropped.
            return new TimerStatImpl(TimeUnit.NANOSECONDS, true, Long.MAX_VALUE);
        } catch (Exception e) {
            Log.crit(VERSION, StatFactory.class, new Object[]{"TimerStat failed to load.", e});            
            _timerFail = true;
            return NOP_TIMER;
        }
    }
    
    /** Creates a timer object to measure data access. */
    public static final TimerStat getMultithreadTimerStat() {
        if (_timerFail) {
            return NOP_TIMER;
        } else try {
            // false makes all threads record into one SampleStatistics, with updates synchronized
            // on it.
            return new TimerStatImpl(TimeUnit.NANOSECONDS, false, Long.MAX_VALUE);
        } catch (Exception e) {
            Log.crit(VERSION, StatFactory.class, new Object[]{"TimerStat failed to load.", e});            
            _timerFail = true;
            return NOP_TIMER;
        }
    }

    /**
     * Reports zero for every value and one dimension, never accepts a post and is its own
     * snapshot.
     */
    public static final VolumeTimeStat NOP_VOLUME = new VolumeTimeStat() {
        public String toString()  { return "Statistics Disabled"; }
        public int getDimensions(){ return 1; }
        public double getMax()    { return 0; }
        public double getMax(int i){ return 0; }
        public double getMean()   { return 0; }
        public double getMean(int i){ return 0; }
        public double getMin()    { return 0; }
        public double getMin(int i){ return 0; }
        public double getVariance(){ return 0; }
        public double getVariance(int i){ return 0; }
        public boolean post(double... data)     { return false; }
        public void reset()       { }
        public VolumeTimeStat snapshot(){ return this; }        
    };    
    
    /**
     * begin and end return 0 and every range test is false; it reports MILLISECONDS while all
     * values are 0.
     */
    public static final TimerStat NOP_TIMER = new TimerStat() {    

        public long begin(CvsVersionInterface caller, int loglevel){ return 0; }
        public long begin(){ return 0; }
        public long end(){ return 0; }
        public TimeUnit getTimeUnit(){ return TimeUnit.MILLISECONDS; }
        public double getMean(){ return 0; }
        public long getMax(){ return 0; }
        public long getMin(){ return 0; }
        public double getVariance(){ return 0; }
        public boolean inStddev(long val, double n){ return false; }
        public boolean underStddev(long val, double n){ return false; }
        public boolean inVariance(long val){ return false; }
        public boolean underVariance(long val){ return false; }
        public String toString()  { return "Statistics Disabled"; }
    };

    /**
     * post always returns false, so a caller that waits for a window to complete never sees one.
     */
    public static final EpsStat NOP_EPS = new EpsStat() {    
        public double getMax()    { return 0; }
        public double getMean()   { return 0; }
        public double getMin()    { return 0; }
        public double getVariance(){ return 0; }
        public boolean post()     { return false; }
        public boolean post(int count) { return false; }
        public void reset()       { }
        public void mark()        { }
        public String toString()  { return "Statistics Disabled"; }
        public EpsStat snapshot(){ return this; }
        public void start() { }
    };    

}
