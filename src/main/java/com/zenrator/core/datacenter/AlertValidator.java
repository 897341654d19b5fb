package com.zenrator.core.datacenter;

import com.zenrator.puma.alerts.Alert;

/**
 * Interface for DataCenter alert validation. The purpose of this class is to provide a point
 * to intercept alerts at the application level before they enter the DataCenter.
 */
public interface AlertValidator
{
    /**
     * Handle an Alert in the most appropriate way for the application. For example,
     * validate the Alert. If appropriate, the application may fix the alert.
     * 
     * @param alert - Alert object.
     */
    public void validateAlert(Alert alert);
    
    /**
     * Check the Alert for validity. If the alert is invalid, the Alert will not be processed at all.
     * @param alert - The Alert object to be validated.
     * @return - true if the Alert should be processed, false if the Alert is invalid and should be rejected
     *      without being processed.
     */
    public boolean isAlertValid(Alert alert);
    
    /**
     * A shared default that does nothing to an alert and accepts every one.
     */
    public static AlertValidator NOP = new AlertValidator() {

        @Override
        public void validateAlert(Alert alert)
        {
            // For "No-Op"
        }

        @Override
        public boolean isAlertValid(Alert alert)
        {
            return true;
        }

    };
}
