/*
 * Event persistence over one DAO from a CouponStore built in the constructor. Single and list
 * saves and deletes delegate directly, and lookups go by id or by adId.
 */
package com.norreza.data.repository;

import com.norreza.data.CouponStore;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.Event;

import java.util.List;

public class EventDao {
    private com.norreza.data.dao.EventDao dao;
    private CouponStore store;
    public EventDao(DatabaseHelper dbHelper) {
        store      = new CouponStore(dbHelper);
        dao        = store.getCountryDao();
    }

    public void save(Event event) {
        dao.createOrUpdate(event);
    }
    public List<Event> getAll() {
        return dao.findAll();
    }

    public void deleteEvent(Event event) {
        dao.delete(event);
    }

    public void saveEvents(List<Event> events) {
        dao.createOrUpdateAll(events);
    }

    public Event findById(String id) {
        return dao.getById(id);
    }

    public void deleteEvents(List<Event> events) {
        dao.deleteAll(events);
    }

    /**
     * The first saved event of the given ad, or null when none is saved.
     */
    public Event getEventByAdId(String adId) {
        // A null result and an empty result both map to null. When several events share the ad id,
        // the one returned is whichever the DAO lists first.
        List<Event> events = findByAdId(adId);
        return events == null || events.isEmpty() ? null : events.get(0);
    }

    public List<Event> findByAdId(String adId) {
        // The literal adId names the Event field to match and is not checked at compile time, so
        // renaming that field means changing this string too.
        return dao.findByEq("adId", adId);
    }
}
