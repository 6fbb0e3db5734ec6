/*
 * Contract for a closeable store of events grouped by TransportContext. It persists events, loads
 * batches, deletes events, records failures, and tracks pending state and the last event id per
 * context.
 */
package persistence;

import java.io.Closeable;

import transport.Event;
import transport.TransportContext;

public interface EventStore extends Closeable {
    Iterable loadTransportContexts();

    boolean hasPendingEvents(TransportContext transportcontext);

    long getLastEventId(TransportContext transportcontext);

    void recordFailures(Iterable iterable);

    void deleteEvents(Iterable eventDeliveries);

    Iterable loadBatch(TransportContext transportcontext);

    void recordLastEventId(TransportContext transportcontext, long eventId);

    int getEventCount();

    PersistedEvent persist(TransportContext transportcontext, Event event);
}
