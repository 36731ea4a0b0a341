/*
 * Keeps annotation properties in an int-keyed sparse array and records every key written through a
 * setter in an ordered, duplicate-free dirty list, also raising a dirty flag. Typed getters read
 * values back and reject a stored value of the wrong class. applyToAnnotation passes each dirty
 * key and its value to AnnotationValueComparator, refreshes key 9 from the annotation's bounding
 * box when any comparison returns true, and then empties the dirty list. Setters, getters and
 * dirty-state methods all synchronize on the properties array. equals and hashCode look only at
 * stored values, never at dirty state.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

import com.pspdfkit.datastructures.ImmutableDate;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.jni.Annotation;

import java.util.Date;

/**
 * Representative of a collection of annotation properties.
 */
public final class AnnotationPropertyDictionary implements Cloneable {

    /**
     * Annotation properties.
     */
    @NonNull
    private final SparseArrayCompat<Object> properties;

    /**
     * The dirty properties.
     */
    @NonNull
    private final UniqueLinkedList<Integer> dirtyKeys;

    /**
     * True if one of the values has changed.
     */
    private boolean dirty;

    /**
     * Initializes the annotation property dictionary.
     */
    public AnnotationPropertyDictionary() {
        // A new dictionary holds no properties and no dirty keys, so hasEntries and isDirty both
        // start false.
        properties = new SparseArrayCompat<>();
        dirtyKeys = new UniqueLinkedList<>();
        dirty = false;
    }

    /**
     * Create an annotation property dictionary.
     *
     * @param properties The backing sparse array.
     * @param dirtyKeys  The dirty keys.
     * @param dirty      Is the dictionary dirty?
     */
    private AnnotationPropertyDictionary(@NonNull final SparseArrayCompat<Object> properties, @NonNull final UniqueLinkedList<Integer> dirtyKeys, boolean dirty) {
        // Used only by clone, which passes in copies of the array and the key list so the two
        // dictionaries do not share containers.
        this.properties = properties;
        this.dirtyKeys = dirtyKeys;
        this.dirty = dirty;
    }

    /**
     * Set an integer property.
     */
    public final void setInteger(final int reason, @Nullable final Integer value) {
        // Each setter follows the same three steps under the lock: store the value, record the key
        // as dirty, raise the flag. A null value is stored as an entry, unlike in setObject.
        synchronized (properties) {
            properties.put(reason, value);
            dirtyKeys.add(reason);
            dirty = true;
        }
    }

    public final void setString(final int reason, @Nullable final String value) {
        synchronized (properties) {
            properties.put(reason, value);
            dirtyKeys.add(reason);
            dirty = true;
        }
    }

    public final void setRect(final RectF value) {
        synchronized (properties) {
            properties.put(9, value);
            dirtyKeys.add(9);
            dirty = true;
        }
    }

    public final void setDate(final int reason, @Nullable final Date date) {
        synchronized (properties) {
            // The caller's Date is wrapped rather than stored, so later changes to that Date do
            // not reach this dictionary.
            properties.put(reason, date == null ? null : new ImmutableDate(date));
            dirtyKeys.add(reason);
            dirty = true;
        }
    }

    public final void setBoolean(int reason, boolean value) {
        synchronized (properties) {
            properties.put(reason, value);
            dirtyKeys.add(reason);
            dirty = true;
        }
    }

    public final void setObject(int reason, @Nullable Object value) {
        synchronized (properties) {
            // A null value deletes the entry instead of storing null, but the key is still marked
            // dirty, so applyToAnnotation later reads null for it.
            if (null == value) {
                properties.remove(reason);
            } else {
                properties.put(reason, value);
            }

            dirtyKeys.add(reason);
            dirty = true;
        }
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        // The result of super.clone is discarded; the copy is built through the private
        // constructor and keeps the current dirty flag.
        super.clone();
        return new AnnotationPropertyDictionary(this.properties.clone(), (UniqueLinkedList<Integer>)this.dirtyKeys.clone(), this.dirty);
    }

    /**
     * Annotation property dictionary description.
     *
     * @return The local description including backing store values.
     */
    @Override
    public final String toString() {
        return "AnnotationPropertyDictionary{" + properties.toString() + "}";
    }

    //region Getters

    /**
     * Retrieve the typed annotation property.
     *
     * @param reason The property key.
     */
    @Nullable
    public final <T> T getTyped(final int reason, @NonNull final Class<T> reasonClass) {
        // Both an unset key and a stored null return null. A present value of another class
        // throws: after setInteger(k, 5), getFloat(k) throws IllegalArgumentException rather than
        // returning 5.0.
        synchronized (properties) {
            // Return if not set.
            final Object value = properties.get(reason);

            if (value == null) {
                return null;
            }
            if (!reasonClass.isInstance(value)) {
                throw new IllegalArgumentException("Property with key "+reason+" is not a "+reasonClass.getName());
            }
            return reasonClass.cast(value);
        }
    }

    @Nullable public final String getString(final int reason) {
        return (String)getTyped(reason, String.class);
    }

    public final float getFloat(final int reason) {
        // An unset or null entry yields 0.
        final Float value = (Float)getTyped(reason, Float.class);
        return value == null ? 0 : value;
    }

    public final int getInt(final int reason, final int defaultValue) {
        // The default is used only for a missing or null entry. A non-Integer value still throws.
        final Integer value = (Integer)getTyped(reason, Integer.class);
        return value != null ? value : defaultValue;
    }

    @Nullable
    public final Date getDate(final int reason) {
        return (Date)getTyped(reason, Date.class);
    }

    public final boolean getBoolean(final int reason) {
        final Boolean value = getTyped(reason, Boolean.class);
        return value == null ? false : value;
    }

    /**
     * Clear the dirty state without removing the properties.
     */
    public final void clear() {
        // Properties stay in place. Only the dirty list and flag are reset.
        synchronized (properties) {
            dirtyKeys.clear();
            dirty = false;
        }
    }

    /**
     * Checks if there are dirty properties pending.
     */
    public final boolean hasEntries() {
        synchronized (properties) {
            // Reads the dirty list rather than the flag. After applyToAnnotation empties the list,
            // this returns false while isDirty can still return true.
            return dirtyKeys.size() > 0;
        }
    }

    public final boolean isDirty() {
        synchronized (properties) {
            return dirty;
        }
    }

    /**
     * Apply all properties to the annotation.
     *
     * @param annotation The annotation to use.
     */
    public final void applyToAnnotation(@NonNull final Annotation annotation) {
        // The license check runs only when dirty keys exist. With nothing pending, no exception is
        // thrown and only the list clear happens.
        synchronized (properties) {
            // Do not allow annotation modifications without a license that allows annotation editing.
            if (dirtyKeys.size() > 0 && !GlobalState.getCache().isAnnotationEditingAllowed()) {
                throw new PSPDFInvalidLicenseException("Your license does not allow annotation editing.");
            }

            boolean updated = false;
            // Iterates in the order keys were first marked dirty.
            for (final int reason : dirtyKeys) {
                final Object property = properties.get(reason);

                // Remember whether any dirty property reported a change.
                final boolean isEqual = AnnotationValueComparator.isEqual(annotation, reason, property);
                // The flag stays true once any comparator call returns true. Every key is still
                // visited.
                updated = isEqual || updated;
            }

            if (updated) {
                // Overwrites the value that setRect stores under key 9. The dirty list is not
                // touched here.
                properties.put(9, annotation.getBoundingBoxInPage());
            }

            // Only the key list is cleared; the dirty flag stays as it was until clear() is
            // called.
            dirtyKeys.clear();
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AnnotationPropertyDictionary compared = (AnnotationPropertyDictionary)o;

        // Equal size plus every key present in the other with an equal value means the key sets
        // match.
        if (properties.size() == compared.properties.size()) {
            for (int i = 0; i < properties.size(); i++) {
                final int key = properties.keyAt(i);
                if (compared.properties.indexOfKey(key) < 0) {
                    return false;
                }
                // Reference-equal values, including two nulls, skip the check. Otherwise a null
                // here against a non-null value fails, and a non-null value is compared with
                // equals.
                if (properties.get(key) != compared.properties.get(key)) {
                    if (null == properties.get(key) && null != compared.properties.get(key) ||
                        !properties.get(key).equals(compared.properties.get(key))) {
                        return false;
                    }
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // The sparse array keeps keys in ascending order, so equal dictionaries fold the same
        // sequence and get the same hash.
        int result = 0;
        final int PRIME = 37;
        for (int i = 0; i < properties.size(); i++) {
            // Each entry folds in its key and then its value hash. A single entry {9: null} gives
            // 0*37+9 = 9, then 9*37+0 = 333.
            result = result * PRIME + properties.keyAt(i);
            result = result * PRIME + (properties.valueAt(i) == null ? 0 : properties.valueAt(i).hashCode());
        }

        return result;
    }
}
