/*
 * Maps annotations and their types to drawable icons, edit-menu title strings, default colors and
 * display labels, and saves an edited annotation before telling an annotation manager about it.
 * Note icons come from a fixed table of icon names built once when the class loads, and unknown
 * names fall back to the "Note" entry. saveAnnotation is a fragment-based way into saveAndNotify.
 * saveAndNotify notifies the manager on the main thread: right away for notes, and for every other
 * type only after saving the annotation's page on an io scheduler. All members are static, and the
 * only shared state is the icon table, which cannot change after class initialization.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.ui.PSPDFAnnotationManager;
import com.pspdfkit.ui.PSPDFFragment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Provides resources for annotations.
 *
 */
public final class AnnotationResources {
    /**
     * Filled once in the static block and wrapped unmodifiable, so no code can add, remove or
     * replace entries later.
     */
    private static final Map<String, Integer> iconResources;
    static {
        // Lists the icon names a note can carry with their drawables; if a name appeared twice,
        // the map would keep only the later id.
        final CollectionUtils.Pair<String, Integer>[] pairs = new CollectionUtils.Pair[]{
                CollectionUtils.Pair.of("Comment", R.drawable.pspdf__note_icon_comment),
                CollectionUtils.Pair.of("RightPointer", R.drawable.pspdf__note_icon_right_pointer),
                CollectionUtils.Pair.of("RightArrow", R.drawable.pspdf__note_icon_right_arrow),
                CollectionUtils.Pair.of("Check", R.drawable.pspdf__note_icon_check),
                CollectionUtils.Pair.of("Circle", R.drawable.pspdf__note_icon_circle),
                CollectionUtils.Pair.of("Cross", R.drawable.pspdf__note_icon_cross),
                CollectionUtils.Pair.of("Insert", R.drawable.pspdf__note_icon_insert),
                CollectionUtils.Pair.of("NewParagraph", R.drawable.pspdf__note_icon_new_paragraph),
                CollectionUtils.Pair.of("Note", R.drawable.pspdf__note_icon_note),
                CollectionUtils.Pair.of("Paragraph", R.drawable.pspdf__note_icon_paragraph),
                CollectionUtils.Pair.of("Help", R.drawable.pspdf__note_icon_help),
                CollectionUtils.Pair.of("Star", R.drawable.pspdf__note_icon_star)
        };
        // Sized to the pair count so filling it needs no resize.
        final Map<String, Integer> map = new HashMap<String, Integer>(pairs.length);

        for (CollectionUtils.Pair<String, Integer> pair : pairs) {
            map.put(pair.key, pair.value);
        }
        iconResources = Collections.unmodifiableMap(map);
    }

    /**
     * Case-sensitive lookup of a note icon name. Example: "Star" gives the star drawable, while
     * "star", "Key" or "" all give the "Note" drawable.
     */
    public static int getIconResId(@NonNull String iconName) {
        @SuppressWarnings("ConstantConditions")
        final Integer value = iconResources.get(iconName);
        if (value == null) {
            // The fallback unboxes the "Note" entry, so that entry must stay in the table.
            return iconResources.get("Note"); // assume the "Note" icon for unknown names.
        }
        return value;
    }

    /**
     * Returns the annotation icon resource reference, or null if this annotation has no icon.
     *
     * @param annotation The annotation to fetch resources for.
     */
    @Nullable
    public static Integer getAnnotationIconRes(Annotation annotation) {
        // Stays null for any type without a case below, which is how callers learn that the
        // annotation has no icon.
        Integer resId = null;
        switch (annotation.getType()) {
            case NOTE:
                // Only notes pick an icon per annotation; the cast relies on every NOTE-typed
                // annotation being a NoteAnnotation.
                resId = getIconResId(((NoteAnnotation) annotation).getIconName());
                break;
            case HIGHLIGHT:
                resId = R.drawable.pspdf__ic_highlight;
                break;
            case STRIKEOUT:
                resId = R.drawable.pspdf__ic_strikeout;
                break;
            case UNDERLINE:
                resId = R.drawable.pspdf__ic_underline;
                break;
            case FREETEXT:
                resId = R.drawable.pspdf__ic_freetext;
                break;
            case SQUIGGLY:
                resId = R.drawable.pspdf__ic_squiggly;
                break;
            case INK:
                resId = R.drawable.pspdf__ic_stylus;
                break;
            case LINK:
                resId = R.drawable.pspdf__ic_link;
                break;
            case CIRCLE:
                resId = R.drawable.pspdf__ic_circle;
                break;
            case LINE:
                resId = R.drawable.pspdf__ic_line;
                break;
            case STAMP:
                resId = R.drawable.pspdf__ic_stamp;
                break;
            case CARET:
                resId = R.drawable.pspdf__ic_caret;
                break;
            // RICHMEDIA falls through to share the SCREEN drawable.
            case RICHMEDIA:
            case SCREEN:
                resId = R.drawable.pspdf__ic_richmedia;
                break;
            case WIDGET:
                resId = R.drawable.pspdf__ic_widget;
                break;
            case FILE:
                resId = R.drawable.pspdf__ic_file;
                break;
            case SQUARE:
                resId = R.drawable.pspdf__ic_square;
                break;
            case SOUND:
                resId = R.drawable.pspdf__ic_sound;
                break;
            case POLYGON:
                resId = R.drawable.pspdf__ic_polygon;
                break;
            case POLYLINE:
                resId = R.drawable.pspdf__ic_polyline;
                break;
            default:
                break;
        }
        return resId;
    }

    /** Gets the string resource for an edit menu title. */
    @StringRes
    public static int getEditMenuTitleRes(@NonNull AnnotationType type) {
        // Only highlight, strikeout, underline, free text, squiggly and ink get their own title;
        // any other type, such as NOTE or LINK, gets the generic annotations string.
        switch (type) {
            case HIGHLIGHT:
                return R.string.pspdf__edit_menu_highlight;
            case STRIKEOUT:
                return R.string.pspdf__edit_menu_strikeout;
            case UNDERLINE:
                return R.string.pspdf__edit_menu_underline;
            case FREETEXT:
                return R.string.pspdf__edit_menu_freetext;
            case SQUIGGLY:
                return R.string.pspdf__edit_menu_squiggly;
            case INK:
                return R.string.pspdf__edit_menu_ink;
            default:
                return R.string.pspdf__annotations;
        }
    }

    /** Returns the default annotation color for given annotation type. */
    @ColorInt
    public static int getDefaultAnnotationColor(@NonNull Context context, @NonNull AnnotationType type) {
        // Colors are read through ContextCompat from the given context's resources; types without
        // a case leave the switch and reach the fallback below.
        switch (type) {
            case HIGHLIGHT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
            case STRIKEOUT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_strikeout);
            case UNDERLINE:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_underline);
            case FREETEXT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_freetext);
            case SQUIGGLY:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_squiggle);
            case INK:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_ink);
        }
        // Types other than the six above, for example NOTE or SQUARE, get the highlight default
        // color.
        return ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
    }

    /**
     * Returns a user friendly label for given annotation.
     *
     * @param context A context to refer to strings.
     * @param annotation Annotation to get label for.
     *
     * @return Annotation label.
     */
    @NonNull
    public static String getAnnotationLabel(@NonNull Context context, Annotation annotation) {
        String label;
        // Picks a localized type name per type. Notes and free text prefer their contents, and
        // links prefer their name, each falling back to the type name only when that value is
        // null. Example: a note with contents "Fix" is labelled "Fix", with null contents the note
        // type string; empty but non-null contents are returned as the empty string.
        switch (annotation.getType()) {
            case NOTE:
                label = annotation.getContents() != null ? annotation.getContents() : context.getString(R.string.pspdf__annotation_type_note);
                break;
            case HIGHLIGHT:
                label = context.getString(R.string.pspdf__annotation_type_highlight);
                break;
            case STRIKEOUT:
                label = context.getString(R.string.pspdf__annotation_type_strikeout);
                break;
            case UNDERLINE:
                label = context.getString(R.string.pspdf__annotation_type_underline);
                break;
            case FREETEXT:
                label = annotation.getContents() != null ? annotation.getContents() : context.getString(R.string.pspdf__annotation_type_freetext);
                break;
            case SQUIGGLY:
                label = context.getString(R.string.pspdf__annotation_type_squiggly);
                break;
            case INK:
                label = context.getString(R.string.pspdf__annotation_type_ink);
                break;
            case LINK:
                label = annotation.getName() != null ? annotation.getName() : context.getString(R.string.pspdf__annotation_type_link);
                break;
            case CIRCLE:
                label = context.getString(R.string.pspdf__annotation_type_circle);
                break;
            case LINE:
                label = context.getString(R.string.pspdf__annotation_type_line);
                break;
            case STAMP:
                label = context.getString(R.string.pspdf__annotation_type_stamp);
                break;
            case RICHMEDIA:
                label = context.getString(R.string.pspdf__annotation_type_rich_media);
                break;
            case SCREEN:
                label = context.getString(R.string.pspdf__annotation_type_screen);
                break;
            case SQUARE:
                label = context.getString(R.string.pspdf__annotation_type_square);
                break;
            case SOUND:
                label = context.getString(R.string.pspdf__annotation_type_sound);
                break;
            case POLYGON:
                label = context.getString(R.string.pspdf__annotation_type_polygon);
                break;
            case POLYLINE:
                label = context.getString(R.string.pspdf__annotation_type_polyline);
                break;
            default:
                // Types without a case, such as CARET, WIDGET or FILE, use the annotation name or
                // an empty string, so the @NonNull result holds.
                label = annotation.getName() != null ? annotation.getName() : "";
                break;
        }
        return label;
    }

    /**
     * Notifies the annotation manager that the annotation was updated. For annotations other than notes,
     * the annotations of its page are saved first on the io thread pool.
     */
    public static void saveAndNotify(@NonNull Context context, @NonNull final InternalDocument document, @NonNull final PSPDFAnnotationManager annotationManager, @NonNull final Annotation annotation) {
        // Notes skip the save step: the empty Observable completes at once, and observeOn moves
        // that completion, and so the notification, onto the main thread.
        if (annotation.getType() == AnnotationType.NOTE) {
            Observable.<Void>empty()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletionSubscriber<Void>() {
                        @Override
                        public void onCompleted() {
                            annotationManager.notifyAnnotationUpdated(annotation);
                        }
                    });
        } else {
            // Other types save all annotations on the annotation's page first. subscribeOn runs
            // that save on a scheduler from the io pool, and observeOn brings the completion back
            // to the main thread, so the manager hears of the update only once the save has
            // completed.
            GlobalState.getManager(context).saveAnnotations(document, annotation.getPageNumber())
                    .subscribeOn(GlobalState.getConfig().ioExecutor.getScheduler(10))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletionSubscriber<Void>() {
                        @Override
                        public void onCompleted() {
                            annotationManager.notifyAnnotationUpdated(annotation);
                        }
                    });
        }
    }

    /**
     * A convenience method saving an annotation based on the {@link PSPDFFragment}'s state.
     * Does nothing if the fragment has no document.
     */
    public static void saveAnnotation(@NonNull PSPDFFragment fragment, @NonNull Annotation annotation) {
        // The fragment's document is checked before use, and the fragment itself is passed as the
        // annotation manager that gets notified.
        if (fragment.getDocument() != null) {
            saveAndNotify(fragment.getContext(), fragment.getDocument().getInternal(), fragment, annotation);
        }
    }

    /**
     * Returns whether the annotation type belongs to the Text Markup types.
     *
     * @param type Which annotation type to check.
     * @return True for highlight, underline, squiggly and strikeout types.
     * False for other annotation types.
     */
    public static boolean isTextMarkupType(@NonNull AnnotationType type) {
        // FREETEXT and INK have their own colors and titles above but do not count as text markup
        // here.
        return type == AnnotationType.HIGHLIGHT || type == AnnotationType.UNDERLINE || type == AnnotationType.SQUIGGLY
                || type == AnnotationType.STRIKEOUT;
    }
}
