/*
 * Reply whose result object wraps a list of Event entities under the events key, reached through
 * result.getEvents(), which returns null when that key is absent.
 */
package com.norreza.data.responses;

import com.google.gson.annotations.Expose;
import com.norreza.data.entities.Event;

import java.io.Serializable;
import java.util.List;

public class EventSaveResponse extends BaseResponse {
    @Expose
    public JSonEventSave result;

    public class JSonEventSave implements Serializable {

        @Expose
        private List<Event> events;

        public List<Event> getEvents() {
            return events;
        }
    }
}
