package com.zenrator.puma.core;

import com.zenrator.puma.alerts.Alert;

import java.util.EventListener;

/**
 * Provides a minimal interface for something to have Alerts pushed to it
 */
public interface AlertListener 
    extends EventListener
{

    /**
     * Uses this method to put an alert into your listener
     * 
     * @param alert The alert to process
     */
    public void postAlert(Alert alert);
    
}
