/*
 * Holds zero or one value inside an RxJava Observable that emits either that single value or
 * nothing, and every query reads it synchronously through toBlocking. Values enter through of,
 * which rejects null; ofNullable, which sends null to empty; or empty. filter and map run the
 * value through the observable and turn the outcome back into an Optional with
 * singleOrDefault(null) and ofNullable, so a null outcome becomes empty. The nested Objects class
 * supplies the null check that the methods taking functions use.
 */
package com.pspdfkit.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Contains an optional value.
 * This is a subset of the {@link java.util.Optional} API implemented in terms of the
 * {@link Observable} class.
 *
 * @param <T> Value type
 */
public class Optional<T> {

    /**
     * Either Observable.just(value) or Observable.empty(), fixed at construction; no scheduler is
     * involved, so every read runs on the calling thread.
     */
    private final Observable<T> observable;

    @NonNull
    public static <U> Optional<U> of(@Nullable U data) {
        if (data == null) {
            throw new NullPointerException();
        }
        return new Optional<>(Observable.just(data));
    }

    @NonNull
    public static <U> Optional<U> ofNullable(@Nullable U data) {
        return data == null ? empty() : of(data);
    }

    @NonNull
    public static <U> Optional<U> empty() {
        return new Optional<>(Observable.<U>empty());
    }

    private Optional(Observable<T> observable) {
        this.observable = observable;
    }

    public boolean isPresent() {
        // isEmpty emits one boolean, true when the source completes without emitting an item.
        return !observable.isEmpty().toBlocking().single();
    }

    public void ifPresent(@NonNull Action1<? super T> action) {
        if (isPresent()) {
            Objects.requireNonNull(action);
            observable.subscribe(action);
        }
    }

    public T get() {
        // On an empty instance the blocking single() throws instead of returning null, so check
        // isPresent first.
        return observable.toBlocking().single();
    }

    public T orElse(T other) {
        // defaultIfEmpty substitutes other only when nothing is emitted, and other may itself be
        // null.
        return observable.defaultIfEmpty(other).toBlocking().single();
    }

    public T orElseCall(@NonNull Func0<? extends T> other) {
        // other is called only on the empty path, unlike orElse, whose argument is already
        // evaluated before the call.
        return isPresent() ? get() :  other.call();
    }

    public <X extends Throwable> T orElseThrow(@NonNull Func0<? extends X> other) throws X {
        if (!isPresent()) {
            // If the supplier returns null, throwing it raises a NullPointerException instead.
            throw other.call();
        }
        return get();
    }

    @NonNull
    public Optional<T> filter(@NonNull final Func1<? super T, Boolean> predicate) {
        Objects.requireNonNull(predicate);
        // When the predicate returns false the filtered stream is empty, singleOrDefault yields
        // null, and ofNullable turns that into empty(); for example, a present 3 with predicate x
        // > 5 gives an empty result.
        return ofNullable(observable
                .filter(new Func1<T, Boolean>() {
                    @Override
                    public Boolean call(T t) {
                        return predicate.call(t);
                    }
                })
                .toBlocking().singleOrDefault(null));
    }

    @NonNull
    public <U> Optional<U> map(@NonNull final Func1<? super T, ? extends U> mapper) {
        Objects.requireNonNull(mapper);
        // A mapper that returns null also yields empty(), so mapping a present value to null gives
        // an empty Optional rather than a present null.
        return ofNullable(observable
                .map(new Func1<T, U>() {
                    @Override
                    public U call(T t) {
                        return mapper.call(t);
                    }
                })
                .toBlocking().singleOrDefault(null));
    }

    public <U> Optional<U> flatMap(@NonNull final Func1<? super T, Optional<U>> mapper) {
        Objects.requireNonNull(mapper);
        return observable
                .flatMap(new Func1<T, Observable<Optional<U>>>() {
                    @NonNull
                    @Override
                    public Observable<Optional<U>> call(T t) {
                        // The mapper's Optional is emitted as the single item rather than
                        // unwrapped, and a null from the mapper throws here; an empty source falls
                        // through to the Optional.empty() default.
                        return Observable.just(Objects.requireNonNull(mapper.call(t)));
                    }
                })
                .toBlocking().singleOrDefault(Optional.<U>empty());
    }

    /**
     * Provides similar functionality to the {@link java.util.Objects} class.
     */
    public static final class Objects {

        @Nullable
        public static <T> T requireNonNull(@Nullable T obj) {
            if (obj == null) {
                throw new NullPointerException();
            }

            return obj;
        }

    }

}
