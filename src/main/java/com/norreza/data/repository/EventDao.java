package com.norreza.data.repository;

import com.norreza.data.CouponStore;
import com.norreza.data.DatabaseHelper;
import com.norreza.data.entities.Event;

import java.util.List;

/**
 * Event access layer. The store stays in a field, but every method here goes through the dao.
 */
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

    public void delete(Event event) {
        dao.delete(event);
    }

    public void saveAll(List<Event> events) {
        dao.createOrUpdateAll(events);
    }

    public Event findById(String id) {
        return dao.getById(id);
    }

    public void addAll(List<Event> events) {
        dao.deleteAll(events);
    }

    /**
     * Matches on the column named "adId" by string, so renaming that Event field breaks this query
     * without a compile error.
     */
    public List<Event> findAllByAdId(String adId) {
        return dao.findByEq("adId", adId);
    }
}
