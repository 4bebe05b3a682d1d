/*
 * Carries one analytics event as plain public fields, and type tells the consumer which of the
 * fields are filled.
 */
package com.dallevex.biuu.view;

/**
 * An analytics event the game screen hands to the report agent: type 0 with two key/value pairs,
 * type 1 with the event id only.
 */
public class ReportEvent {
    public String[] eventId;
    public String key1, value1, key2, value2;
    public int type;

    public ReportEvent(String[] eventId, String key1, String value1, String key2, String value2) {
        this.eventId = eventId;
        this.key1 = key1;
        this.value1 = value1;
        this.key2 = key2;
        this.value2 = value2;
        this.type = 0;
    }

    public ReportEvent(String[] eventId, int type) {
        this.eventId = eventId;
        // The key and value fields stay null here, so readers should branch on type before using
        // them.
        this.type = type;
    }
}
