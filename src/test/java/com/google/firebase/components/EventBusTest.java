/*
 * Publishes String events on an n bus before and after calling bus.a() and records what each
 * handler receives. One String handler runs inline, the other hands its task to a list that the
 * test runs by hand. An Integer handler must receive nothing.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;

import com.google.firebase.a.a_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class EventBusTest {

    @Test
    public void eventsQueuedBeforeEnablingReachEveryHandlerOfTheirTypeThroughItsExecutorThenDirectly() {
        n bus = new n(Runnable::run);
        List<Runnable> deferred = new ArrayList<>();
        List<String> received = new ArrayList<>();
        bus.a(String.class, deferred::add, event -> received.add("deferred " + event.b()));
        bus.a(String.class, Runnable::run, event -> received.add("direct " + event.b()));
        bus.a(Integer.class, Runnable::run, event -> received.add("number " + event.b()));

        // The test expects nothing to be delivered until bus.a() is called, so this event is held.
        bus.a(new a_2<>(String.class, "queued"));
        assertEquals(Collections.emptyList(), received);

        bus.a();
        // Only the inline handler has run; the deferred handler's delivery waits in the list until
        // the test runs it.
        assertEquals(Collections.singletonList("direct queued"), received);
        deferred.remove(0).run();
        assertEquals(Arrays.asList("direct queued", "deferred queued"), received);

        bus.a(new a_2<>(String.class, "later"));
        bus.a();
        deferred.remove(0).run();
        assertEquals(Arrays.asList("direct queued", "deferred queued", "direct later", "deferred later"), received);
        // The deferred handler gets one task per event: after two events, the two removals leave
        // the list empty.
        assertEquals(Collections.emptyList(), deferred);
    }
}
