// Stand-in for the Alreza decoder SDK (which can't be had): the event engine's priority settings.
package com.alreza.eventengine2;

public interface IPriority {
    void add(int id, int level, int duration);
}
