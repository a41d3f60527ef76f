// Stand-in for the Alreza decoder SDK (which can't be had): the event engine.
package com.alreza.eventengine2;

public interface IEventEngine2 {
    IPriority prioritySettingsFactory();

    void registerEventSequence(int id, String sequence, int window);

    void setPrioritySettings(IPriority priority);
}
