/*
 * Command value types for the viewer, each carrying only the data one request needs: a page to
 * show, an action to run, annotations to select or edit, text to search, or a bar visibility
 * change. Every command extends Command, which in turn extends Events.Event, so any code that
 * accepts an Event also accepts these commands. Only ShowPage defines equals, hashCode and
 * toString; the other types keep Object identity. ToggleSystemBars and
 * ToggleActionBarIconsVisibility describe their request with an int code taken from their own
 * constants.
 */
package com.pspdfkit.events;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.actions.Action;

import java.util.Collection;

public final class Commands {

    /**
     * The private constructor stops instantiation, so the class serves only as a container for its
     * nested types.
     */
    private Commands() {}

    /**
     * Base class for all commands.
     */
    public static abstract class Command extends Events.Event {
    }

    /**
     * Shows the given page.
     */
    public static class ShowPage extends Command {
        public final int page;
        public final boolean quickSnap;

        /**
         * This constructor leaves quickSnap false; use the two-argument form to set it.
         */
        public ShowPage(final int page) {
            this.page = page;
            this.quickSnap = false;
        }

        public ShowPage(final int page, boolean forceQuickSnap) {
            this.page = page;
            this.quickSnap = forceQuickSnap;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ShowPage showPage = (ShowPage) o;

            // Both fields take part in equality, so new ShowPage(3) equals new ShowPage(3, false)
            // but not new ShowPage(3, true).
            return page == showPage.page && quickSnap == showPage.quickSnap;

        }

        @Override
        public int hashCode() {
            // Combines the same two fields as equals, so equal instances hash alike; for example,
            // page 3 with quickSnap true gives 31 * 3 + 1 = 94.
            int result = page;
            result = 31 * result + (quickSnap ? 1 : 0);
            return result;
        }

        @NonNull
        @Override
        public String toString() {
            return "ShowPage{" +
                    "page=" + page +
                    ", quickSnap=" + quickSnap +
                    '}';
        }
    }

    /**
     * Executes the 'Action'.
     */
    public static class ExecuteAction extends Command {
        @NonNull public final Action action;

        public ExecuteAction(@NonNull final Action action) {
            this.action = action;
        }
    }


    /**
     * Shows, hides or toggles the system bars.
     */
    public static class ToggleSystemBars extends Command {
        /**
         * Codes for the action field. The constructor accepts any int and does not check it
         * against these three values.
         */
        public static final int TOGGLE = 0;
        public static final int SHOW = 1;
        public static final int HIDE = 2;

        /**
         * Unlike the fields of the other commands, this field is not final, so it can be changed
         * after the command is constructed.
         */
        public int action;

        public ToggleSystemBars(int action) {
            this.action = action;
        }
    }

    /**
     * Shows the annotation editor for an annotation.
     */
    public static class ShowAnnotationEditor extends Command {
        public final Annotation annotation;
        public final boolean deleteOnEmpty;
        public final boolean isReadOnly;

        /**
         * This constructor sets isReadOnly to false.
         */
        public ShowAnnotationEditor(final Annotation annotation, final boolean deleteOnEmpty) {
            this.annotation = annotation;
            this.deleteOnEmpty = deleteOnEmpty;
            this.isReadOnly = false;
        }

        public ShowAnnotationEditor(final Annotation annotation, final boolean deleteOnEmpty, final boolean isReadOnly) {
            this.annotation = annotation;
            this.deleteOnEmpty = deleteOnEmpty;
            this.isReadOnly = isReadOnly;
        }
    }

    /**
     * Selects an annotation.
     */
    public static class SelectAnnotation extends Command {
        @NonNull public final Annotation annotation;

        public SelectAnnotation(@NonNull final Annotation annotation) {
            this.annotation = annotation;
        }
    }

    /**
     * Selects a list of annotations.
     */
    public static class SelectAnnotations extends Command {
        @NonNull public final Collection<Annotation> annotations;

        /**
         * The collection reference is stored as given, so any later change to the caller's
         * collection shows through this field.
         */
        public SelectAnnotations(@NonNull final Collection<Annotation> annotations) {
            this.annotations = annotations;
        }
    }

    /**
     * Clears all selected annotations.
     */
    public static class ClearSelectedAnnotations extends Command {
    }

    /**
     * Searches the selectedText
     */
    public static class SearchSelectedText extends Command {
        public final String selectedText;

        public SearchSelectedText(@NonNull final String selectedText) {
            this.selectedText = selectedText;
        }
    }

    /**
     * Shows or hides the action bar icons.
     */
    public static class ToggleActionBarIconsVisibility extends Command {
        /**
         * The numbering differs from ToggleSystemBars, where 0 means TOGGLE and 1 means SHOW, so
         * codes from the two classes cannot be swapped.
         */
        public static final int SHOW = 0;
        public static final int HIDE = 1;

        public int action;

        public ToggleActionBarIconsVisibility(int action) {
            this.action = action;
        }
    }
}
