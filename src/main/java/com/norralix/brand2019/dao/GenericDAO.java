package com.norralix.brand2019.dao;

import com.norralix.brand2019.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Each implementation reads, writes and clears one whole table.
 */
public interface GenericDAO<T> {
    ArrayList<T> select(EventDatabase database);
    boolean insert(T entidade, EventDatabase database);
    boolean delete(EventDatabase database);

    /** Clears the table, then stores the items in their order. */
    default void replaceAll(ArrayList<T> items, EventDatabase database) {
        delete(database);
        for (T item : items) insert(item, database);
    }
}
