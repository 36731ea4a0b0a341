/*
 * Copies the millisecond time of another Date when constructed, and overrides each of Date's seven
 * setters to throw UnsupportedOperationException, so the held time cannot be changed through them.
 */
package com.pspdfkit.datastructures;

import android.support.annotation.NonNull;

import java.util.Date;

/** A date that cannot be changed once made, so it can be shared safely. */
public final class ImmutableDate extends Date {

    /**
     * Copies only getTime(), so later changes to the passed Date do not reach this object. A null
     * argument throws NullPointerException at that call.
     */
    public ImmutableDate(@NonNull Date date) {
        super(date.getTime());
    }

    /**
     * Code that receives this as a plain Date and calls setTime gets an exception rather than a
     * changed date.
     */
    @Override
    public void setTime(long time) {
        throw new UnsupportedOperationException("ImmutableDate cannot be changed.");
    }

    @Override
    @Deprecated
    public void setYear(int year) {
        throw new UnsupportedOperationException("ImmutableDate cannot be changed.");
    }

    @Override
    @Deprecated
    public void setMonth(int month) {
        throw new UnsupportedOperationException("ImmutableDate cannot be changed.");
    }

    @Override
    @Deprecated
    public void setDate(int date) {
        throw new UnsupportedOperationException("ImmutableDate cannot be changed.");
    }

    @Override
    @Deprecated
    public void setHours(int hours) {
        throw new UnsupportedOperationException("ImmutableDate cannot be changed.");
    }

    @Override
    @Deprecated
    public void setMinutes(int minutes) {
        throw new UnsupportedOperationException("ImmutableDate cannot be changed.");
    }

    @Override
    @Deprecated
    public void setSeconds(int seconds) {
        throw new UnsupportedOperationException("ImmutableDate cannot be changed.");
    }
}
