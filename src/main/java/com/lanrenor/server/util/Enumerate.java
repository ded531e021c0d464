package com.lanrenor.server.util;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * This is a helper class for creating enumeration classes from Java Collections
 * API objects
 * 
 * This class is immutable
 */
class Enumerate<T> implements Enumeration<T> {
    /**
     * Keeps the given iterator itself rather than a copy, so advancing this enumeration also
     * advances anyone else holding that iterator.
     */
    public Enumerate(Collection<T> aCollection) {
        this(aCollection.iterator());
    }

    public Enumerate(Iterator<T> iter) {
        mIterator = iter;
    }

    public Enumerate(Map<?, T> aMap) {
        this(aMap.values().iterator());
    }

    private Iterator<T> mIterator = null;

    public boolean hasMoreElements() {
        return mIterator.hasNext();
    }

    public T nextElement() throws NoSuchElementException {
        return mIterator.next();
    }
}
