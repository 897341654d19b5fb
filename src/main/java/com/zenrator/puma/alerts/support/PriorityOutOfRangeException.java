package com.zenrator.puma.alerts.support;

/**
 * Throw this exception when the message priority is set outside of the acceptable range.
 */
public class PriorityOutOfRangeException extends Exception {
    /**
     * Thrown if the priority is outside of the acceptable range.
     */
    public PriorityOutOfRangeException() {
        // Fixed message for callers that do not pass the bound.
        super("The priority is out of the acceptable range.");
    }

    /**
     * Throw if the priority of the event is outside of the bounds.
     * 
     * @param iBound
     *            The bound the priority is passing
     * @param iPriorityIn
     *            The priority
     * @param bGreaterThan
     *            If the priority is trying to be set above the range or below it
     */
    public PriorityOutOfRangeException(int iBound, int iPriorityIn, boolean bGreaterThan) {
        // For example, (10, 12, true) gives "The priority of 12 is greater than the bound of 10".
        super("The priority of " + Integer.toString(iPriorityIn) + " is "
              + (bGreaterThan ? "greater than " : "less than ") + "the bound of " + Integer.toString(iBound));
    }
}
