/*
 * A lazily made singleton wraps one PublishSubject; post pushes a session phase to every consumer
 * subscribed at that moment, and a PublishSubject replays nothing to later subscribers.
 */
package com.instabug.library.core.eventbus;

import com.instabug.library.model.SessionEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

/** Tells the SDK's parts when the host's session starts and finishes. */
public final class SessionStateEventBus {
    private static SessionStateEventBus instance;
    private final PublishSubject<SessionEvent.Phase> subject = PublishSubject.create();

    public static synchronized SessionStateEventBus getInstance() {
        if (instance == null) {
            instance = new SessionStateEventBus();
        }
        return instance;
    }

    /**
     * Dispose the returned Disposable to stop receiving phases.
     */
    public Disposable subscribe(Consumer<Object> consumer) {
        return subject.subscribe(consumer);
    }

    public void post(SessionEvent.Phase phase) {
        subject.onNext(phase);
    }
}
