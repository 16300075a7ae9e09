/*
 * The two scopes an announcement event type can be tagged with.
 */
package com.welrozo.trainstationannouncements.event;

public enum AnnouncementEventScope {
    STATION,
    GLOBAL
}
