/*
 * Tracks running async requests in a copy-on-write list and gives each one a random UUID handle
 * when it is registered.
 */
package app.model;

import app.async.AsyncTaskBase;

import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PendingRequestQueue {
    private CopyOnWriteArrayList<AsyncTaskBase> pendingRequests;

    public PendingRequestQueue() {
        pendingRequests = new CopyOnWriteArrayList<>();
    }

    /**
     * Sets the handle on the task before adding it, so the task is already carrying its id when it
     * appears in the list.
     */
    public synchronized String register(AsyncTaskBase request) {
        String handle = UUID.randomUUID().toString();
        request.setRequestId(handle);
        pendingRequests.add(request);
        return handle;
    }

    public synchronized CopyOnWriteArrayList<AsyncTaskBase> getPendingRequests() {
        if (null == pendingRequests)
            pendingRequests = new CopyOnWriteArrayList<>();
        return this.pendingRequests;
    }
    /**
     * Iterates over a snapshot of the list. Checking stops at the first task whose state is not
     * 199, which makes the result true. An empty queue gives false.
     */
    public boolean hasPendingFor(Object handle){
        // stays true while every task checked so far reports state 199 for the handle
        boolean none = true;
        AsyncTaskBase t = null;
        Iterator<AsyncTaskBase> iterator = pendingRequests.iterator();
        while (iterator.hasNext()) {
            AsyncTaskBase x = iterator.next();
            if(none){
                t = x;
                none = t.getState(handle) == 199;
            }
        }
        return !none;
    }
}
