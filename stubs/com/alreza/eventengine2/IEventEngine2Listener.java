// Stand-in for the Alreza decoder SDK (which can't be had): told of each event that the engine reports.
package com.alreza.eventengine2;

public interface IEventEngine2Listener {
    void onEventEngineEvent(IEventEngine2Event engineEvent);
}
