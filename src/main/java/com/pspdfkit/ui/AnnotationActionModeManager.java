/*
 * Drives the contextual action bar shown while an existing annotation is selected in a
 * PSPDFFragment. register builds the manager and routes annotation selection into startActionMode,
 * which starts the action mode once and afterwards only refreshes its menu. The ActionModeConfig
 * then calls back into onActionModeCreated, onPrepareActionMode, onMenuItemClicked and
 * onDestroyActionMode. The selected annotation lives in currentlyActiveAnnotation, which every
 * menu callback reads, and actionModeActive records whether a mode is running. Menu items delete,
 * share, post an editor command, or open a color and thickness dialog whose callbacks change the
 * annotation at once and save it when the dialog closes.
 */
package com.pspdfkit.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.configuration.theming.AnnotationToolbarThemeConfiguration;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.AnnotationResources;
import com.pspdfkit.framework.ActionModeConfig;
import com.pspdfkit.framework.ActionModeHelper;
import com.pspdfkit.framework.ColorAndThicknessPicker;
import com.pspdfkit.framework.ColorPickerIcon;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.framework.PDFLog;
import com.pspdfkit.framework.ViewUtils;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This Class represents the logic of an Action Mode shown when an annotation is selected.
 */
class AnnotationActionModeManager implements ActionModeConfig.ActionModeListener, PSPDFAnnotationManager.OnAnnotationDeselectedListener, PSPDFAnnotationManager.OnAnnotationUpdatedListener {

    /**
     * Guards against starting or finishing the action mode more than once.
     */
    @NonNull
    private final AtomicBoolean actionModeActive = new AtomicBoolean(false);

    /**
     * Annotation the menu acts on. startActionMode sets it and onDestroyActionMode clears it, so
     * onMenuItemClicked expects it to be non-null while the menu is shown.
     */
    @Nullable
    private Annotation currentlyActiveAnnotation = null;

    private final PSPDFFragment fragment;

    @NonNull
    private final InternalDocument document;

    /**
     * Obtained for the fragment's activity in the constructor; it starts and finishes the action
     * mode described by actionModeHandler.
     */
    private final ActionModeHelper actionBarManager;

    @NonNull
    private final AnnotationProvider annotationProvider;

    @NonNull
    private final EventBus eventBus;

    /**
     * Holds the options menu and receives item visibility, enabled state and icon changes; this
     * manager is its listener, so menu lifecycle and clicks arrive at the ActionModeListener
     * methods below.
     */
    @NonNull
    private final ActionModeConfig actionModeHandler;

    /**
     * Supplies the tint color and the share and trash icon resources that prepareMenuIcons applies
     * to the menu items.
     */
    @NonNull
    AnnotationToolbarThemeConfiguration annotationThemeConfiguration;

    /**
     * Creates an instance of the annotation action mode manager.
     */
    AnnotationActionModeManager(@NonNull PSPDFFragment fragment, @NonNull AnnotationToolbarThemeConfiguration theme) {
        this.fragment = fragment;
        this.annotationThemeConfiguration = theme;
        final PSPDFDocument pspdfDocument = fragment.getDocument();
        // The fragment must already hold a document; without one, construction fails here before
        // the document-derived fields are set.
        if (pspdfDocument == null) {
            throw new IllegalStateException("document is null");
        }
        this.document = pspdfDocument.getInternal();
        this.annotationProvider = document.getAnnotationProvider();
        this.eventBus = fragment.getEventBus();
        actionModeHandler = new ActionModeConfig(R.menu.pspdf__menu_annotation_options, -1, this);
        actionBarManager = ActionModeHelper.getInstance(fragment.getActivity());
    }

    /**
     * Creates the manager and registers an annotation selected listener that starts the action mode.
     *
     * @param fragment                     the PSPDFFragment the action mode is shown for
     * @param annotationThemeConfiguration the theme used for the menu icons
     * @return the created instance
     */
    public static AnnotationActionModeManager register(@NonNull PSPDFFragment fragment, @NonNull AnnotationToolbarThemeConfiguration annotationThemeConfiguration) {
        final AnnotationActionModeManager manager = new AnnotationActionModeManager(fragment, annotationThemeConfiguration);
        // The anonymous listener captures the manager created above and keeps it reachable for as
        // long as the fragment holds the listener.
        fragment.registerAnnotationSelectedListener(new PSPDFAnnotationManager.OnAnnotationSelectedListener() {
            @Override
            public final void onAnnotationSelected(@NonNull final Annotation newlySelectedAnnotation, boolean annotationCreated) {
                // Newly created annotations don't start the action mode.
                if (!annotationCreated) {
                    manager.startActionMode(newlySelectedAnnotation);
                }
            }
        });
        return manager;
    }

    /**
     * Starts the action mode. Internally only one action mode is started.
     * <p>
     * If the action mode was already active the UI of the action mode is refreshed.
     *
     * @param selectedAnnotation the selected annotation
     * @return true if an action mode was really started (we didn't already have one active), false otherwise.
     */
    public boolean startActionMode(@NonNull Annotation selectedAnnotation) {
        // An annotation not found in the document by page and object number is ignored: the method
        // returns false and leaves the running mode and currentlyActiveAnnotation untouched.
        if (isAnnotationPartOfDocument(selectedAnnotation)) {
            boolean annotationWasSelected = false;
            // Stored before either branch runs, because both starting and refreshing the mode read
            // currentlyActiveAnnotation for menu state.
            currentlyActiveAnnotation = selectedAnnotation;
            // If there is no active Action Modus then show one.
            if (!actionModeActive.getAndSet(true)) {
                actionBarManager.startActionMode(actionModeHandler, false);
                annotationWasSelected = true;
            } else {
                // If we switch between annotations with existing action modes than just update the action mode accordingly.
                prepareMenuIcons(selectedAnnotation);
            }
            return annotationWasSelected;
        } else {
            return false;
        }
    }

    /**
     * Shows the Annotation style picker.
     *
     * @param pickerTitleRes the title of the picker.
     * @param settings       the settings for this picker.
     * @param closeListener  the callback that will be performed when the picker dialog is closed.
     * @param listener       the callback for picked colors and thickness values.
     */
    private void showAnnotationStylePicker(@StringRes int pickerTitleRes, ColorAndThicknessPicker.PickerOptions settings, OnPickerClosedListener closeListener, ColorAndThicknessPicker.PickerListener listener) {
        final FragmentActivity activity = fragment.getActivity();
        // With no attached activity no dialog appears and neither listener ever runs, so nothing
        // is saved.
        if (activity != null) {
            final ColorAndThicknessPicker colorAndThicknessPickerLayout = new ColorAndThicknessPicker(activity, settings, pickerTitleRes);
            colorAndThicknessPickerLayout.setPickerListener(listener);
            // Both the OK button and cancelling go to closeListener, so the annotation is saved
            // however the dialog closes; picked values are already applied through the listener,
            // not when OK is pressed.
            new AlertDialog.Builder(activity)
                    .setView(colorAndThicknessPickerLayout)
                    .setCancelable(true)
                    .setPositiveButton(R.string.pspdf__ok, closeListener)
                    .setOnCancelListener(closeListener)
                    .show();
        }
    }

    private void showColorPickerForInkAnnotation(final InkAnnotation annotation) {
        final FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            ColorAndThicknessPicker.PickerOptions settings = new ColorAndThicknessPicker.PickerOptions();
            settings.hasColorPicker = true;
            // The picker opens preset with the annotation's current color and line width.
            settings.color = annotation.getColor();

            settings.hasThicknessPicker = true;
            // Line width is a float and is truncated for the integer picker; for example, 2.7
            // becomes 2.
            settings.thickness = (int) annotation.getLineWidth();
            settings.label = activity.getString(R.string.pspdf__picker_thickness);

            showAnnotationStylePicker(R.string.pspdf__edit_menu_ink, settings, new OnPickerClosedListener() {
                @Override
                public void onPickerClosed(DialogInterface dialog) {
                    // Bounds are taken before and after saving so that the page editor receives
                    // both the old and the new box; fresh RectF copies keep the old value fixed
                    // even if the annotation reuses its box object.
                    RectF oldRect = new RectF(annotation.getBoundingBox());
                    saveAnnotation(annotation);
                    RectF newRect = new RectF(annotation.getBoundingBox());
                    fragment.getPageEditorForPage(annotation.getPageNumber()).applyBoundsDelta(oldRect, newRect);
                }
            }, new ColorAndThicknessPicker.PickerListener() {
                @Override
                public void onColorPicked(@NonNull final ColorAndThicknessPicker pickerLayout, @ColorInt final int color) {
                    annotation.setColor(color);
                    // Refreshes the picker item's icon so it shows the new color while the dialog
                    // is still open.
                    prepareMenuIcons(annotation);
                }

                @Override
                public void onThicknessPicked(@NonNull final ColorAndThicknessPicker pickerLayout, final int thickness) {
                    // The new width is applied to the annotation immediately but only persisted
                    // when the dialog closes.
                    annotation.setLineWidth(thickness);
                }
            });
        }
    }

    private void showColorPickerForFreeTextAnnotation(final FreeTextAnnotation annotation) {
        ColorAndThicknessPicker.PickerOptions settings = new ColorAndThicknessPicker.PickerOptions();
        settings.hasColorPicker = true;
        // Fall back to opaque black when no color is set.
        settings.color = (annotation.getTextColor() == 0) ? Color.BLACK : annotation.getTextColor();

        settings.hasThicknessPicker = true;
        // The size picker is given a lower bound of 10, while the ink picker keeps the default
        // minimum.
        settings.minimumThickness = 10;
        // Text size is truncated to an int the same way as the ink line width.
        settings.thickness = (int) annotation.getTextSize();
        settings.label = fragment.getActivity().getString(R.string.pspdf__size);

        showAnnotationStylePicker(R.string.pspdf__edit_menu_freetext, settings, new OnPickerClosedListener() {
            @Override
            public void onPickerClosed(DialogInterface dialog) {
                saveAnnotation(annotation);
            }
        }, new ColorAndThicknessPicker.PickerListener() {
            @Override
            public void onColorPicked(@NonNull final ColorAndThicknessPicker pickerLayout, @ColorInt final int color) {
                annotation.setTextColor(color);
                prepareMenuIcons(annotation);
            }

            @Override
            public void onThicknessPicked(@NonNull final ColorAndThicknessPicker pickerLayout, final int size) {
                annotation.setTextSize(size);
            }
        });
    }

    private void showColorPickerForTextMarkupAnnotation(final TextMarkupAnnotation annotation) {
        ColorAndThicknessPicker.PickerOptions settings = new ColorAndThicknessPicker.PickerOptions();
        settings.hasColorPicker = true;
        // Markup annotations use the picker's alternate color set and show no thickness preset.
        settings.useAlternateColors = true;
        settings.color = annotation.getColor();

        @StringRes int menuTitleResource;
        // The dialog title follows the markup subtype; for example, an UNDERLINE annotation gets
        // the underline title.
        switch (annotation.getType()) {
            case HIGHLIGHT:
                menuTitleResource = R.string.pspdf__edit_menu_highlight;
                break;
            case SQUIGGLY:
                menuTitleResource = R.string.pspdf__edit_menu_squiggly;
                break;
            case UNDERLINE:
                menuTitleResource = R.string.pspdf__edit_menu_underline;
                break;
            case STRIKEOUT:
                menuTitleResource = R.string.pspdf__edit_menu_strikeout;
                break;
            default:
                // Any other type is logged with a throwable, for its stack trace, and falls back
                // to the highlight title so that the picker still opens.
                PDFLog.logErrorWithThrowable(2, "AnnotationActionModeHandler", new IllegalStateException(), "Unknown markup annotation type. Defaulting to highlight.", new Object[0]);
                menuTitleResource = R.string.pspdf__edit_menu_highlight;
                break;
        }

        showAnnotationStylePicker(menuTitleResource, settings, new OnPickerClosedListener() {
            @Override
            public void onPickerClosed(DialogInterface dialog) {
                saveAnnotation(annotation);
            }
        }, new ColorAndThicknessPicker.PickerListener() {
            @Override
            public void onColorPicked(@NonNull final ColorAndThicknessPicker pickerLayout, @ColorInt final int color) {
                annotation.setColor(color);
                prepareMenuIcons(annotation);
            }

            // Only color is edited for markup annotations, so thickness values are ignored here.
            @Override
            public void onThicknessPicked(@NonNull final ColorAndThicknessPicker pickerLayout, final int thickness) {

            }
        });
    }

    @Override
    public void onPrepareActionMode() {
        // The action mode may ask for preparation when no annotation is held, for example after
        // teardown; the menu is then left as it is.
        if (currentlyActiveAnnotation != null) {
            prepareMenuIcons(currentlyActiveAnnotation);
        }
    }

    /**
     * Updates visibility, state and icons of the menu items for the given annotation.
     */
    private void prepareMenuIcons(@NonNull Annotation annotation) {
        // We should have an activity when the action menu is active.
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        // The edit item, which posts the annotation editor command, is offered only for NOTE
        // annotations.
        actionModeHandler.setItemVisible(R.id.pspdf__menu_annotation_options_edit, annotation.getType() == AnnotationType.NOTE);

        // These six types are exactly the ones onMenuItemClicked has a picker for. The icon shows
        // the current color: text color for FREETEXT and annotation color for the rest.
        if (EnumSet.of(AnnotationType.INK, AnnotationType.FREETEXT, AnnotationType.HIGHLIGHT, AnnotationType.UNDERLINE,
                AnnotationType.SQUIGGLY, AnnotationType.STRIKEOUT).contains(annotation.getType())) {
            actionModeHandler.setItemVisible(R.id.pspdf__menu_annotation_options_picker, true);

            ColorPickerIcon colorIcon = new ColorPickerIcon(
                    activity,
                    annotationThemeConfiguration.getIconsColor(),
                    annotation.getType() == AnnotationType.FREETEXT ? (((FreeTextAnnotation) annotation).getTextColor()) : annotation.getColor());

            actionModeHandler.setItemIcon(R.id.pspdf__menu_annotation_options_picker, colorIcon);
        } else {
            actionModeHandler.setItemVisible(R.id.pspdf__menu_annotation_options_picker, false);
        }

        // Share is visible only when the configuration enables text sharing and the type is NOTE
        // or FREETEXT.
        actionModeHandler.setItemVisible(R.id.pspdf__menu_annotation_options_share, fragment.getConfiguration().isTextSharingEnabled() && (annotation.getType() == AnnotationType.NOTE || annotation.getType() == AnnotationType.FREETEXT));
        final Drawable shareIcon = ViewUtils.getTintedDrawable(activity, annotationThemeConfiguration.getShareIcon(), annotationThemeConfiguration.getIconsColor());
        actionModeHandler.setItemIcon(R.id.pspdf__menu_annotation_options_share, shareIcon);
        if (fragment.getDocument() != null) {
            // Share is enabled only with the EXTRACT permission and non-empty contents. This check
            // reads currentlyActiveAnnotation rather than the annotation parameter.
            boolean isShareButtonEnabled = fragment.getDocument().hasPermission(DocumentPermission.EXTRACT) && currentlyActiveAnnotation != null
                    && !TextUtils.isEmpty(currentlyActiveAnnotation.getContents());
            actionModeHandler.setItemEnabled(R.id.pspdf__menu_annotation_options_share, isShareButtonEnabled);
        }

        // Icons are re-tinted with the theme color on every preparation, including refreshes from
        // startActionMode and onAnnotationUpdated.
        final Drawable removeIcon = ViewUtils.getTintedDrawable(activity, annotationThemeConfiguration.getTrashIcon(), annotationThemeConfiguration.getIconsColor());
        actionModeHandler.setItemIcon(R.id.pspdf__menu_annotation_options_delete, removeIcon);

        final Drawable editIcon = ViewUtils.getTintedDrawable(activity, R.drawable.pspdf__ic_edit, annotationThemeConfiguration.getIconsColor());
        actionModeHandler.setItemIcon(R.id.pspdf__menu_annotation_options_edit, editIcon);

    }

    private boolean isAnnotationPartOfDocument(@NonNull final Annotation annotation) {
        // A null lookup result means the page holds no annotation with this object number.
        return document.findAnnotation(annotation.getPageNumber(), annotation.getObjectNumber()) != null;
    }

    @Override
    public boolean onMenuItemClicked(final int checkedItemId) {
        // Every item handler below dereferences the annotation, so a missing one is reported as a
        // broken internal state instead of failing later.
        if (currentlyActiveAnnotation == null) {
            throw new IllegalStateException("Internal state is inconsistent! currentlyActiveAnnotation should not be null at this point.");
        }
        if (checkedItemId == R.id.pspdf__menu_annotation_options_delete) {
            deleteAnnotation(currentlyActiveAnnotation);
            // After deletion the mode is torn down directly: it is finished, the listeners are
            // unregistered and a ClearSelectedAnnotations command is posted.
            onDestroyActionMode();
            return true;
        } else if (checkedItemId == R.id.pspdf__menu_annotation_options_edit) {
            // Open note editing dialog.
            eventBus.post(new Commands.ShowAnnotationEditor(currentlyActiveAnnotation, false));
            return true;
        } else if (checkedItemId == R.id.pspdf__menu_annotation_options_picker) {
            // Types without a case fall out of the switch and reach the final return false.
            switch (currentlyActiveAnnotation.getType()) {
                case HIGHLIGHT:
                case SQUIGGLY:
                case UNDERLINE:
                case STRIKEOUT:
                    showColorPickerForTextMarkupAnnotation((TextMarkupAnnotation) currentlyActiveAnnotation);
                    return true;
                case INK:
                    showColorPickerForInkAnnotation((InkAnnotation) currentlyActiveAnnotation);
                    return true;
                case FREETEXT:
                    showColorPickerForFreeTextAnnotation((FreeTextAnnotation) currentlyActiveAnnotation);
                    return true;
            }

        } else if (checkedItemId == R.id.pspdf__menu_annotation_options_share) {
            // After starting the share, the method still falls through to return false.
            DocumentSharingManager.shareText(fragment.getContext(), currentlyActiveAnnotation.getContents());
        }

        // false tells the action mode the click was not handled here.
        return false;
    }

    /**
     * Saves the specified annotation to the currently presented document.
     *
     * @param annotation An annotation to save.
     */
    private void saveAnnotation(@NonNull Annotation annotation) {
        // We should have an activity when the action menu is active.
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        // prepareForSave runs before the annotation is passed to AnnotationResources for saving.
        annotation.prepareForSave();
        AnnotationResources.saveAnnotation(fragment, annotation);
    }

    /**
     * Deletes the specified annotation from the currently presented document.
     *
     * @param annotation An annotation to delete.
     */
    private void deleteAnnotation(Annotation annotation) {
        // We should have an activity when the action menu is active.
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // After removal from the page, the same save call used for edits is made with the removed
        // annotation.
        annotationProvider.removeAnnotationFromPage(annotation);
        AnnotationResources.saveAnnotation(fragment, annotation);
    }

    @Override
    public void onDestroyActionMode() {
        // getAndSet(false) lets only the first call tear down, so a delete click followed by the
        // action mode's own destroy callback does not unregister or clear the selection twice.
        if (actionModeActive.getAndSet(false)) {
            actionBarManager.finishActionMode(actionModeHandler, false);
            currentlyActiveAnnotation = null;
            // These undo the registrations made in onActionModeCreated, so the listeners are
            // active only while a mode exists.
            fragment.unregisterAnnotationDeselectedListener(this);
            fragment.unregisterAnnotationUpdatedListener(this);
            // Finally when the state is consistent we can clear the selection.
            eventBus.post(new Commands.ClearSelectedAnnotations());
        }
    }

    @Override
    public void onActionModeCreated() {
        // The deselection and update listeners are added only once the mode exists; they are
        // removed in onDestroyActionMode.
        fragment.registerAnnotationDeselectedListener(this);
        fragment.registerAnnotationUpdatedListener(this);
    }

    @Override
    public void onAnnotationDeselected(@NonNull final Annotation annotation, boolean reselected) {
        // Only a real deselection finishes the mode. When reselected is true, the mode stays open
        // for the next selection to refresh through startActionMode.
        if (!reselected) {
            actionBarManager.finishActionMode(actionModeHandler, false);
        }
    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        if (currentlyActiveAnnotation != null) {
            // Updates are matched by object number alone; a match refreshes the menu so icon
            // colors and share state follow outside edits.
            if (currentlyActiveAnnotation.getObjectNumber() == annotation.getObjectNumber()) {
                prepareMenuIcons(currentlyActiveAnnotation);
            }
        }
    }

    /**
     * Joins the dialog's cancel and button-click callbacks into one onPickerClosed call, followed
     * by dismissal. The private constructor limits instances to this class.
     */
    abstract class OnPickerClosedListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

        private OnPickerClosedListener() {
        }

        public abstract void onPickerClosed(DialogInterface dialog);

        @Override
        public void onCancel(final DialogInterface dialog) {
            // The subclass callback runs first, so saving happens before the dialog is dismissed.
            onPickerClosed(dialog);
            dialog.dismiss();
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            onPickerClosed(dialog);
            dialog.dismiss();
        }
    }
}
