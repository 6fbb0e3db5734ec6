/*
 * Immutable value holding a stored event with its id and transport context. Equality and hashing
 * cover all three fields, and any PersistedEvent with the same values compares equal.
 */
package persistence;

import transport.Event;
import transport.TransportContext;

final class PersistedEventData extends PersistedEvent {
    private final long eventId;
    private final TransportContext transportContext;
    private final Event event;

    PersistedEventData(long id, TransportContext transportContext, Event event) {
        this.eventId = id;
        // Both references are checked here, so the getters, equals and hashCode never see null.
        if (transportContext == null) {
            throw new NullPointerException("Null transportContext");
        } else {
            this.transportContext = transportContext;
            if (event == null) {
                throw new NullPointerException("Null event");
            }
            this.event = event;
        }
    }

    @Override
    public Event getEvent() {
        return this.event;
    }

    @Override
    public long getId() {
        return this.eventId;
    }

    @Override
    public TransportContext getTransportContext() {
        return this.transportContext;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PersistedEvent)) {
            return false;
        }
        PersistedEvent persistedEvent = (PersistedEvent) obj;
        if (this.eventId != persistedEvent.getId() || !this.transportContext.equals(persistedEvent.getTransportContext()) || !this.event.equals(persistedEvent.getEvent())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        long id = this.eventId;
        // The 64-bit id is folded into an int before mixing. For example, id 4294967297, whose
        // high and low words are both 1, folds to 0. Each step then multiplies by 1000003 and XORs
        // in the next field's hash.
        return ((((((int) (id ^ (id >>> 32))) ^ 1000003) * 1000003) ^ this.transportContext.hashCode()) * 1000003) ^ this.event.hashCode();
    }

    @Override
    public String toString() {
        // Prints under the name PersistedEvent, not the class's own name.
        return "PersistedEvent{id=" + this.eventId + ", transportContext=" + this.transportContext + ", event=" + this.event + "}";
    }
}
