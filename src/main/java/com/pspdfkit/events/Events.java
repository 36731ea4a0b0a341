/*
 * Event types that report viewer state: the base Event class, a page change, a zoom change with
 * its document and page, and a text selection. OnPageChanged supports value equality and a
 * readable toString. OnTextSelected extends Commands.Command rather than Event directly, so it is
 * also a Command.
 */
package com.pspdfkit.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.document.PSPDFDocument;

public final class Events {

    private Events() {}

    /**
     * Base class for all events.
     */
    public static abstract class Event {}

    public static class OnPageChanged extends Event {
        public final int pageNumber;

        public OnPageChanged(final int pageNumber) {
            this.pageNumber = pageNumber;
        }

        @NonNull
        @Override
        public String toString() {
            return "OnPageChanged{" +
                    "pageNumber=" + pageNumber +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            OnPageChanged that = (OnPageChanged) o;
            // Equality rests only on pageNumber, and hashCode returns that same number, so both
            // stay consistent.
            return pageNumber == that.pageNumber;

        }

        @Override
        public int hashCode() {
            return pageNumber;
        }
    }

    public static class OnZoomScaleFactorChanged extends Event {
        public final PSPDFDocument document;
        public final float zoomScaleFactor;
        public final int page;

        /**
         * The page comes before the scale factor in the parameters, while the fields list
         * zoomScaleFactor before page; pass arguments by this parameter order.
         */
        public OnZoomScaleFactorChanged(PSPDFDocument document, int page, float scaleFactor) {
            this.document = document;
            this.zoomScaleFactor = scaleFactor;
            this.page = page;
        }
    }

    /**
     * Because it extends Commands.Command, an instanceof Command check is also true for this
     * event.
     */
    public static class OnTextSelected extends Commands.Command {
        @Nullable
        public final TextSelection selection;

        /**
         * The selection may be null, so readers of the field must check it before use.
         */
        public OnTextSelected(@Nullable TextSelection selection) {
            this.selection = selection;
        }
    }
}
