package com.zenrator.core.database.sql2;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** 
 *  Objects of the class should be referenced by
 * calling static methods called getXxx() which will return a 0 rather than throwing
 * a null exception if the rate information is
 * set to null if the reference is cleared etc
 * This prevents unnecessary checking for null and
 * thus the code is much cleaner.
 * 
 * updateRateInfo() and
 * resetSmoothedRate() should continue to be called directly on the object
 *
 */
public class RateInformation {
    
	//The following instance variables need NOT be accessed via the access semaphore
	//because a precise amount of information is not required
	
    private volatile long countInLastSecond;//count seen in the last whole second
    /**
     * Volatile so getters read recent values without taking the semaphore.
     */
    private volatile long countInCurrentSecond;//count seen so far in the current second
    private volatile long lastWholeSecondSeen;//from System.nanoTime() in seconds
    
    //The following instance variables are updated while holding the access semaphore
    private volatile long longTermStartSecond;//second where the long term count started
    private volatile long longTermCount;//like countInCurrentSecond but over many seconds
    private volatile int longTermRate;//rate over the seconds since the last resetting
    private volatile boolean needToResetSmoothedRate;
    private volatile long totalCount;
    private static final long NANO_TO_SECONDS_DIVISOR = 1000000000L;
    private ScheduledExecutorService execInternalUpdate;

    /**
     * This constructor starts up a thread that periodically updates
     * the rates, so if nothing is added, the rates will be considered to be 0
     * @throws Exception
     */
    public RateInformation() throws Exception{
    	
    	final InternalUpdateRates internalUpdateRates = new InternalUpdateRates();
    	execInternalUpdate = Executors.newSingleThreadScheduledExecutor();
    	// Ticks every 2 seconds so the rates fall toward 0 when no counts arrive.
    	execInternalUpdate.scheduleAtFixedRate( internalUpdateRates, 2000L, 2000L, TimeUnit.MILLISECONDS );
    
        //Initialize last whole second in this object to the second before now
        lastWholeSecondSeen = (System.nanoTime() / NANO_TO_SECONDS_DIVISOR) - 1L;
        
        //Initialize long term beginning objects
        longTermStartSecond = lastWholeSecondSeen;
        longTermCount = 0L; 
    }
  
    public void updateRateInfo()
    {
    	updateRateInfo(1);
    }
    
    /**
     * will try to acquire semaphore until it gets it
     * if interrupted even though it isn't acquired
     * no exception raised
     * @param count
     */
    public void updateRateInfo(int count)
    {
    	try {
			// acquire blocks; if interrupted, the count is dropped without an exception.
			accessSem.acquire();//this is the only place this should be called
			try{
				rateInfoCountUpdate(count);
			} finally {
				accessSem.release();
			}
		} catch (InterruptedException ie) {
			//please see no exception raised if interrupted
		}
    }
    
    /**
     * has to have sem acquire
     * @param count
     */
    private void rateInfoCountUpdate(int count)
    {   	
    	totalCount += count;  
       
        // Whole seconds from nanoTime, a monotonic clock, so wall-clock changes do not shift the
        // buckets.
        long currentSecond = System.nanoTime() / NANO_TO_SECONDS_DIVISOR;
        
        //Check if we are in the current second
        if (currentSecond <= lastWholeSecondSeen)
        {
        	//In the same second that has been seen, so just add on to the current count
        	countInCurrentSecond += count;
        }
        else
        {
            //Updating our last seen count into the long term count
            //so this function will always use the long term count when switching into a new second
        	//unless needToResetSmoothedRate flag is set
            if ( ! needToResetSmoothedRate )
            {//the desired case, carry over previous seconds counts into the long term count
                longTermCount += countInCurrentSecond;
            }
            else
            {//reset smoothed rate has been requested, so reinitialize the long term values
            	//to be in the current second
            	longTermCount = countInCurrentSecond;
            	// The smoothed rate restarts from the last second seen, so the count carried over
            	// matches its span.
            	longTermStartSecond = lastWholeSecondSeen;
            	needToResetSmoothedRate = false;
            }
            
            //Update last count in second record
            //accomplish the update differently depending on whether just entering next second or not
            long diff = currentSecond - lastWholeSecondSeen; 
            if (diff == 1)
            {
            	//ended the previous second successfully
            	countInLastSecond = countInCurrentSecond;
            }
            else
            {//not seen for multiple seconds, so assign an averaged value
            	// Long division happens before rounding, so round adds nothing; for example 7
            	// counts over a gap of 3 seconds gives 2.
            	countInLastSecond = Math.round( countInCurrentSecond / diff );
            }
            
            //Update the long term rate for this moment
            long elapsedSeconds = currentSecond - longTermStartSecond + 1;
            if ( elapsedSeconds > 0 )//prevent divison by zero
            	longTermRate = Math.round( longTermCount / (currentSecond - longTermStartSecond + 1) ); 	
            
            //Change the values of the tracking variables for this new second
            countInCurrentSecond = count;
            lastWholeSecondSeen = currentSecond;           
        }
    }
      
    public long getLastPerSecondRate()
    {
        return countInLastSecond;
    }
    
    public long getLastPerSecondSmoothedRate()
    {
    	return longTermRate;
    }
    
    public long getTotalCount()
    {
        return totalCount;
    }
    
    /**
     * Whenever this is called, the internal count used for updating the smoothed rate will be reset
     * at the next updateRateInfo call
     */
    public void resetSmoothedRate()
    {
    	//just set the flag to be fixed and handled at the correct time
    	needToResetSmoothedRate = true;
    	
    }
    
    
    /* These static functions are needed because they return a rate (0) if the underlying object
     * is null, this prevent the need for all the null checking that would be there otherwise
     */
    
    public static long getLastPerSecondRate(RateInformation info)
    {
    	long result = 0;
    	if (info != null) result = info.getLastPerSecondRate();

    	return result;
    }
    
    public static long getLastPerSecondSmoothedRate(RateInformation info)
    {
    	long result = 0;
    	if (info != null) result = info.getLastPerSecondSmoothedRate();

    	return result;
    }
    
    public static long getTotalCount(RateInformation info)
    {
    	long result = 0;
    	if (info != null) result = info.getTotalCount();

    	return result;
    }

    /**
     * Does nothing (fails to reset) if the object is null
     * @param info
     */
    public static void resetSmoothedRate(RateInformation info)
    {
    	if (info != null) info.resetSmoothedRate();
    }
    
    
    //use only to protect access to the less timely data (those that would take processing to protect from crossing and invalid state)
    //holding it is only okay for very short periods of time
    private final Semaphore accessSem = new Semaphore(1);
    
    /**
     * This runnable is used to periodically update the average rates
     * if they haven't been recently.
     *
     */
    private class InternalUpdateRates implements Runnable
    {

		/**
		 * Compares without the lock; a stale read only delays or repeats a harmless zero-count
		 * update.
		 */
		public void run() {
			//only acquire the access semaphore if the last update was not in the current second
			if ( lastWholeSecondSeen < (System.nanoTime() / NANO_TO_SECONDS_DIVISOR) )
			{
				// tryAcquire avoids blocking the timer thread while a caller holds the semaphore.
				if ( accessSem.tryAcquire() )
				{//if the lock wasn't acquired, then an update is currently running
					//so just don't do anything at all in this case
					try {
						rateInfoCountUpdate(0);//moves the rates on to the current second
					} finally
					{
						accessSem.release();
					}
				}
			}
		} 
   
    }
    
    /**
     * One of these needs to be called in order to
     * free up the timed execution resoures
     * @throws InterruptedException 
     */
    public void shutdown() throws InterruptedException
    {
    	if (execInternalUpdate != null)
    	{
    		// Without this the scheduler thread keeps running and the object is never released.
    		execInternalUpdate.shutdownNow();//don't keep running if this is shutdown
    		execInternalUpdate.awaitTermination(100, TimeUnit.MILLISECONDS);
    	}
    }
    
}
