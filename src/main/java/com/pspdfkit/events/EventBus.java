/*
 * All events pass through one serialized subject. post pushes onto it, and each other method
 * returns a view of the same stream. Those views are filtered by class, moved to the main thread,
 * or both.
 */
package com.pspdfkit.events;

import android.support.annotation.NonNull;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Carries events and commands between the parts of a viewer. Posting is allowed from any thread;
 * subscribers see what is posted after they subscribed.
 */
public final class EventBus {

    /**
     * Serializing makes concurrent post calls safe. A PublishSubject replays nothing, so late
     * subscribers miss earlier events.
     */
    private final Subject<Events.Event, Events.Event> events = new SerializedSubject<>(PublishSubject.<Events.Event>create());

    public void post(@NonNull Events.Event event) {
        events.onNext(event);
    }

    @NonNull
    public Observable<Events.Event> eventsMainThread() {
        return events.observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    public <T extends Events.Event> Observable<T> eventsWithType(@NonNull final Class<T> type) {
        // isInstance also lets subclasses of the type through, so the cast that follows cannot
        // fail.
        return events.filter(new Func1<Events.Event, Boolean>() {
            @Override
            public Boolean call(Events.Event event) {
                return type.isInstance(event);
            }
        }).cast(type);
    }

    @NonNull
    public <T extends Events.Event> Observable<T> eventsWithTypeMainThread(@NonNull Class<T> type) {
        // Filtering still happens on the posting thread; only delivery moves to the main thread.
        return eventsWithType(type).observeOn(AndroidSchedulers.mainThread());
    }
}
