// Stand-in for the Alreza decoder SDK (which can't be had): an event that the engine reports.
package com.alreza.eventengine2;

public interface IEventEngine2Event {
    String getEvent();

    EventStatus getEventStatus();

    int getId();
}
