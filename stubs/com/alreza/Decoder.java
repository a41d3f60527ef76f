/*
 * Stand-in for the Alreza decoder SDK's Decoder, which can't be had. It rebuilds no licensing: the
 * token is kept as given and never checked. Its microphone is pickUp: a run or a test calls it to
 * play a code that the microphone picks up.
 */
package com.alreza;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.alreza.eventengine2.EventStatus;
import com.alreza.eventengine2.IEventEngine2;
import com.alreza.eventengine2.IEventEngine2Event;
import com.alreza.eventengine2.IEventEngine2Listener;
import com.alreza.eventengine2.IPriority;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Decoder {
    private static final Decoder instance = new Decoder();

    private Context applicationContext;
    private DecoderListener listener;
    private String token;
    private boolean decoding;
    private final List<Engine> engines = new ArrayList<>();

    public static Decoder getInstance() {
        return instance;
    }

    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** A new registration replaces the old listener. */
    public void registerListener(DecoderListener listener) {
        this.listener = listener;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** Connects a new engine that reports to the listener, and returns it. */
    public Object connectEngineListener(IEventEngine2Listener listener, Class<?> engineType) {
        Engine engine = new Engine(listener);
        engines.add(engine);
        return engine;
    }

    public void disconnectFromEngine(IEventEngine2Listener listener, Object engine) {
        engines.remove(engine);
    }

    /** Opens the microphone, which needs RECORD_AUDIO. */
    public void startDecoding() {
        decoding = applicationContext.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        if (decoding) {
            listener.onDecoderStartedListening();
        } else {
            listener.onDecoderFailed("no access to the microphone: " + Manifest.permission.RECORD_AUDIO + " is not granted", new Date());
        }
    }

    public void stopDecoding() {
        decoding = false;
        listener.onDecoderIdle();
    }

    /**
     * The microphone picks up a code. While decoding, each connected engine reports it when a
     * sequence is registered under its id, and drops it otherwise.
     */
    public void pickUp(int id, String event, EventStatus status) {
        if (decoding) {
            for (Engine engine : engines) {
                engine.report(id, event, status);
            }
        }
    }

    private static class Engine implements IEventEngine2 {
        private final IEventEngine2Listener listener;
        private final Map<Integer, String> sequences = new HashMap<>();
        private IPriority prioritySettings;

        Engine(IEventEngine2Listener listener) {
            this.listener = listener;
        }

        @Override
        public IPriority prioritySettingsFactory() {
            return new Priority();
        }

        @Override
        public void registerEventSequence(int id, String sequence, int window) {
            sequences.put(id, sequence);
        }

        @Override
        public void setPrioritySettings(IPriority priority) {
            prioritySettings = priority;
        }

        void report(int id, String event, EventStatus status) {
            if (sequences.containsKey(id)) {
                listener.onEventEngineEvent(new Event(id, event, status));
            }
        }
    }

    private static class Priority implements IPriority {
        private final List<int[]> entries = new ArrayList<>();

        @Override
        public void add(int id, int level, int duration) {
            entries.add(new int[] {id, level, duration});
        }
    }

    private static class Event implements IEventEngine2Event {
        private final int id;
        private final String event;
        private final EventStatus status;

        Event(int id, String event, EventStatus status) {
            this.id = id;
            this.event = event;
            this.status = status;
        }

        @Override
        public String getEvent() {
            return event;
        }

        @Override
        public EventStatus getEventStatus() {
            return status;
        }

        @Override
        public int getId() {
            return id;
        }
    }
}
