package com.pspdfkit.framework;

import rx.Subscriber;

/**
 * A subscriber that needs to hear only some of the events: each callback does nothing unless it
 * is overridden.
 */
public abstract class CompletionSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T value) {
    }
}
