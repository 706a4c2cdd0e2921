/*
 * Routes events to handlers registered per event type, each run on the executor given at
 * registration. Until a() is called, published events are only queued in b. a() turns queueing off
 * and replays the queued events, which are then dispatched like any later event. The lock ensures
 * each event is either queued before the drain or dispatched directly.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.z;
import com.google.firebase.a.a_2;
import com.google.firebase.a.b_2;
import com.google.firebase.a.c_2;
import com.google.firebase.a.d;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class n implements c_2, d {
    private final Executor c;
    /**
     * Keyed by the Class that event.a() returns; a handler registered twice for one type keeps
     * only its latest executor.
     */
    private final Map<Class<?>, ConcurrentHashMap<b_2<Object>, Executor>> a = new HashMap<>();
    // Holds events published before a() has run; null afterwards
    private Queue<a_2<?>> b = new ArrayDeque();

    n(Executor executor) {
        this.c = executor;
    }

    public void a(a_2<?> event) {
        z.a(event);
        synchronized (this) {
            // The check and the enqueue share a lock with a(), so an event arriving during the
            // drain is dispatched directly rather than left in a dropped queue.
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        // Dispatch happens outside the lock, and each handler runs on its own executor.
        for (Map.Entry entry : b(event)) {
            ((Executor) entry.getValue()).execute(() -> ((b_2) entry.getKey()).a(event));
        }
    }

    private synchronized Set<Map.Entry<b_2<Object>, Executor>> b(a_2<?> event) {
        Map<b_2<Object>, Executor> map = this.a.get(event.a());
        // Returns the live entry set of a ConcurrentHashMap, whose weakly consistent iteration
        // tolerates registrations made during dispatch.
        return map == null ? Collections.emptySet() : map.entrySet();
    }

    @Override
    public synchronized <T> void a(Class<T> type, Executor executor, b_2<? super T> handler) {
        z.a(type);
        z.a(handler);
        z.a(executor);
        // The per-type map is created on first registration.
        if (!this.a.containsKey(type)) {
            this.a.put(type, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) this.a.get(type)).put(handler, executor);
    }

    final void a() {
        Queue queue;
        synchronized (this) {
            if (this.b != null) {
                queue = this.b;
                // Nulling b under the lock ends queueing; a second call finds it null and replays
                // nothing.
                this.b = null;
            } else {
                queue = null;
            }
        }
        if (queue != null) {
            Iterator it = queue.iterator();
            while (it.hasNext()) {
                // Each queued event goes back through a(event), which now dispatches it directly
                // in arrival order.
                a((a_2) it.next());
            }
        }
    }
}
