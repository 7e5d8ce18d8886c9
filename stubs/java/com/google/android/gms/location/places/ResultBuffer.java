// Part of the Places stand-in (the Places SDK is not served): a finished query's status and the
// items it found, in the served DataBuffer shape.
package com.google.android.gms.location.places;

import android.os.Bundle;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;

import java.util.Iterator;
import java.util.List;

abstract class ResultBuffer<T> implements DataBuffer<T>, Result {

    private final Status status;
    private final List<T> items;
    private boolean closed;

    ResultBuffer(Status status, List<T> items) {
        this.status = status;
        this.items = items;
    }

    @Override public Status getStatus() { return status; }
    @Override public int getCount() { return items.size(); }
    @Override public T get(int position) { return items.get(position); }
    @Override public Bundle getMetadata() { return null; }
    @Override public void close() { release(); }
    @Override public boolean isClosed() { return closed; }
    @Override public Iterator<T> iterator() { return items.iterator(); }
    @Override public Iterator<T> singleRefIterator() { return iterator(); }
    @Override public void release() { closed = true; }
}
