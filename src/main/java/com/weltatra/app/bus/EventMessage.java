/*
 * Carries the result of one request over the event bus: which request it answers, whether it
 * succeeded, and a message. Only timeLeft can change after construction.
 */
package com.weltatra.app.bus;

public class EventMessage {

    private final EventType type;
    private final boolean success;
    /**
     * Results are carried here too: the tests read transaction lists and counts from it as JSON
     * text.
     */
    private final String errorMessage;
    /**
     * Milliseconds until the request may be tried again; -1 for a plain result.
     */
    private long timeLeft = -1;

    public EventMessage(EventType type, boolean success, String errorMessage) {
        this.type = type;
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public void setTimeLeft(long timeLeft) {
        this.timeLeft = timeLeft;
    }

    public EventType getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getTimeLeft() {
        return timeLeft;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
