/*
 * Possible results of an announcement dispatch, from sent to network failure.
 */
package com.welrozo.trainstationannouncements.announcement;

public enum DispatchOutcome {
    SENT,
    DISABLED,
    THROTTLED,
    CANCELLED,
    NETWORK_FAILED
}
