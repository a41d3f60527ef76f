// Stand-in for the Alreza decoder SDK (which can't be had): the status of a reported event.
package com.alreza.eventengine2;

public enum EventStatus {
    Triggered,
    TimedEvent
}
