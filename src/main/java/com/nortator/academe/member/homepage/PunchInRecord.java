/*
 * Holds one timestamp, which is zero until stampNow records the current time in whole seconds.
 */
package com.nortator.academe.member.homepage;

/**
 * The moment of a punch-in, stamped when the punch dialog opens.
 */
public class PunchInRecord {
    private long timestamp;

    public void stampNow() {
        timestamp = System.currentTimeMillis() / 1000L;
    }

    /** In unix seconds. */
    public long getTimestamp() {
        return timestamp;
    }
}
