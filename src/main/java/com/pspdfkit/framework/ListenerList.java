package com.pspdfkit.framework;

import java.util.concurrent.CopyOnWriteArrayList;

/** Listeners that may be added or removed while they are being called. */
public final class ListenerList<T> extends CopyOnWriteArrayList<T> {
}
