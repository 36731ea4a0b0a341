package com.pspdfkit.framework;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * If an added element is already in the list, it is moved to the last position
 * instead of being added at the end of the list.
 */
public final class UniqueLinkedList<E> extends LinkedList<E> implements Serializable, Cloneable {
	@Override
	public final boolean add(final E e) {
		// Removes the first equal element, then appends. A duplicate moves to the end, and the
		// call always returns true.
		super.remove(e);
		return super.add(e);
	}
}
