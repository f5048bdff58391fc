package com.sysaren.linkme.lib.bisbus;

import com.sysaren.linkme.lib.bisbus.entity.BusEvent;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Stand-in for the host's event bus library (lib.bisbus): one process-wide Rx bus of
 * {@link BusEvent}s; subscribers get the events sent after they subscribed.
 */
public interface ILibBisBusContract {

    void send(BusEvent event);

    boolean hasObservers();

    Observable<BusEvent> toObservable();

    class Factory {
        private static final ILibBisBusContract INSTANCE = new Bus();

        public static ILibBisBusContract getSingleInstance() {
            return INSTANCE;
        }

        /** The bus: a serialized PublishSubject, so any thread may send. */
        private static final class Bus implements ILibBisBusContract {
            private final Subject<BusEvent, BusEvent> subject =
                    new SerializedSubject<>(PublishSubject.<BusEvent>create());

            @Override
            public void send(BusEvent event) {
                subject.onNext(event);
            }

            @Override
            public boolean hasObservers() {
                return subject.hasObservers();
            }

            @Override
            public Observable<BusEvent> toObservable() {
                return subject;
            }
        }
    }
}
