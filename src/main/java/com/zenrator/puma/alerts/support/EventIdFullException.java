package com.zenrator.puma.alerts.support;

/**
 * Throw this when the Event Id has overflowed the character limit
 */
public class EventIdFullException extends Exception {
    /**
     * Throw this if the event ID has overflowed.
     */
    public EventIdFullException() {
        // The message is fixed and carries no event ID.
        super("The event ID has overflowed");
    }
}
