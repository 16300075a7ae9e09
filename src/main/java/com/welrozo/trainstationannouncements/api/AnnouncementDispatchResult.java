/*
 * Public result of an API dispatch, mirroring the internal dispatch outcome. It adds NO_LEVEL,
 * which from never returns.
 */
package com.welrozo.trainstationannouncements.api;

import com.welrozo.trainstationannouncements.announcement.DispatchOutcome;

public enum AnnouncementDispatchResult {

    SENT,

    DISABLED,

    THROTTLED,

    CANCELLED,

    NETWORK_FAILED,

    NO_LEVEL;

    public static AnnouncementDispatchResult from(DispatchOutcome outcome) {
        // A null outcome is reported as DISABLED.
        if (outcome == null) {
            return DISABLED;
        }
        return switch (outcome) {
            case SENT -> SENT;
            case DISABLED -> DISABLED;
            case THROTTLED -> THROTTLED;
            case CANCELLED -> CANCELLED;
            case NETWORK_FAILED -> NETWORK_FAILED;
        };
    }
}
