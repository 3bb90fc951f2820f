package com.norreza.data.responses;

import com.google.gson.a.a_2;
import com.norreza.data.entities.Event;

import java.io.Serializable;
import java.util.List;

/**
 * Holds the events that come back after a save, wrapped one level deep in result.
 */
public class EventSaveResponse extends BaseResponse {
    @a_2
    public JSonEventSave result;

    public class JSonEventSave implements Serializable {

        @a_2
        private List<Event> events;

        /**
         * May return null when no events list was set.
         */
        public List<Event> getEvents() {
            return events;
        }
    }
}
