package com.zenrator.core.database.sql2;

/** Defines dedicated alert queue to bytes buffers .   
 * 
 */
public class AlertQueueToBytesDefinition extends BuffBytesDefinition {
    /** Maximum number of items allowed in an alert queue .   
    */
    public int maxAlertQueueLength;
    /** Specifies the minimum delay between two different reads of the alert table . 
     *  ms units
     */
    public int throttleDelay;
    /** flag that will cause the bytes output thread not to start (existing queued messages) until the source is ready.  
     */
    public boolean postponeStartingIncomingQueue;

    @Override
    public AlertQueueToBytesDefinition clone()
    {
        // The three added fields are primitives, so the shallow copy made by the base clone
        // already gives this copy its own values.
        AlertQueueToBytesDefinition def = (AlertQueueToBytesDefinition)super.clone();

        return(def);
    }
    
    
}
