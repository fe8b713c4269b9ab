/*
 * Defines storage for events that can hand out a snapshot of pending events filtered by type and
 * later delete exactly that snapshot. A snapshot bundles the highest event id it covers, the
 * events and the requested types. It is only built when all three are usable.
 */
package com.pelvivia.internal.client.ability;

import com.pelvivia.internal.event.IEvent;
import com.pelvivia.util.WlbCollectionUtils;

import java.util.List;

public interface IEventRecorder {

    void recordEvents(List<IEvent> events);

    EventsSnapshot getEventsSnapshot(int[] wantTypes);

    void removeEventsSnapshot(EventsSnapshot snapshot);

    class EventsSnapshot {
        private final long maxId;
        private final List<IEvent> events;
        private final int[] eventTypes;

        private EventsSnapshot(long maxId, List<IEvent> events, int[] eventTypes) {
            this.maxId = maxId;
            this.events = events;
            this.eventTypes = eventTypes;
        }

        /**
         * Returns null instead of a snapshot when maxId is zero or negative, eventTypes is null,
         * or WlbCollectionUtils.isNotValid rejects the list; for example, create(0, list, types)
         * gives null.
         */
        public static EventsSnapshot create(long maxId, List<IEvent> events, int[] eventTypes) {
            if (maxId <= 0 || WlbCollectionUtils.isNotValid(events) || null == eventTypes) {
                return null;
            }
            return new EventsSnapshot(maxId, events, eventTypes);
        }

        public int[] getEventTypes() {
            return eventTypes;
        }

        public List<IEvent> getEvents() {
            return events;
        }

        public long getMaxId() {
            return maxId;
        }

        /**
         * Repeats the checks made in create, so a snapshot built there stays valid unless the list
         * it holds is changed afterwards.
         */
        public boolean isValid() {
            return maxId > 0 && null != eventTypes && WlbCollectionUtils.isValid(events);
        }
    }
}
