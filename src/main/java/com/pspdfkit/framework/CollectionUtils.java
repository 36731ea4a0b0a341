package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;

import java.util.ArrayList;
import java.util.List;

public final class CollectionUtils {

    /**
     * Immutable key-value holder; instances are only created through of().
     */
    public static final class Pair<K,V> {
        public final K key;
        public final V value;
        private Pair(K key, V value) {
            this.key = key;
            this.value = value;
        }

        public static <K,V> Pair<K,V> of(K key, V value) {
            return new Pair<K,V>(key, value);
        }
    }

    /**
     * Returns the first element from given list, or null if list is null or empty.
     *
     * @param list List of elements.
     * @param <T> type of elements in the list
     * @return the first element of the list, or null if list is null or empty.
     */
    @Nullable
    public static <T> T firstOrNull(@Nullable List<T> list) {
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Get an element at given index or null if list is null or too short.
     *
     * @param list List of elements.
     * @param index Element index.
     * @param <T> type of elements in the list
     * @return the requested element of the list, or null.
     */
    @Nullable
    public static <T> T getOrNull(@Nullable List<T> list, @IntRange(from = 0) int index) {
        // The index must be non-negative. Only the upper bound is checked, so a negative index
        // still reaches list.get and throws.
        if (list != null && list.size() > index) {
            //noinspection ConstantConditions
            return list.get(index);
        }
        return null;
    }

    /**
     * Converts any {@link java.util.List} to {@link java.util.ArrayList}.
     *
     * @param list List of elements.
     * @param <T> type of elements in the list
     * @return {@code null} if {@code list} is {@code null}. If {@code list} is already an instance
     * of ArrayList, then exactly that instance is returned. Otherwise a clone is returned.
     */
    @Nullable
    public static <T> ArrayList<T> toArrayList(@Nullable List<T> list) {
        if (list == null) {
            return null;
        }
        if (list instanceof ArrayList) {
            // Returns the caller's own instance, not a copy, so changes to the result show up in
            // the original list.
            return (ArrayList) list;
        }
        return new ArrayList<T>(list);
    }

    @Nullable
    public static <T> ArrayList<T> wrapInList(@Nullable T nullableElement) {
        // A null element gives a null list, not an empty one.
        ArrayList<T> list = null;
        if (nullableElement != null) {
            list = new ArrayList<T>(1);
            list.add(nullableElement);
        }
        return list;
    }

    /**
     * Built on first use from that caller's context, then shared by all later calls whatever
     * context they pass.
     */
    private static AnnotationEditingConfiguration cachedDefaultConfiguration;

    /**
     * Gets the annotation editing configuration from the {@code configuration} or
     * returns a default one.
     *
     * @param context A context to use in constructing a default {@code AnnotationEditingConfiguration}
     * @param configuration Configuration object that might contain {@code AnnotationEditingConfiguration}
     * @return Either the configuration for annotation editing found in {@code configuration} or
     * a default {@code AnnotationEditingConfiguration}.
     *
     * @see PSPDFConfiguration
     * @see AnnotationEditingConfiguration
     */
    @NonNull
    public static AnnotationEditingConfiguration getAnnotationEditingConfig(@NonNull Context context, @NonNull PSPDFConfiguration configuration) {
        AnnotationEditingConfiguration editingConfiguration = configuration.getAnnotationEditingConfiguration();
        if (editingConfiguration == null) {
            if (cachedDefaultConfiguration == null) {
                cachedDefaultConfiguration = new AnnotationEditingConfiguration.Builder(context).build();
            }
            editingConfiguration = cachedDefaultConfiguration;
        }
        return editingConfiguration;
    }


    /**
     * Compares an item together with its index in a list.
     */
    public interface ItemComparator<T> {
        /**
         * @param item The item about to be compared.
         * @param itemIndex The index of the item in the list.
         * @return The comparison result.
         */
        int compare(@NonNull T item, int itemIndex);
    }

}
