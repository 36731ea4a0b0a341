/*
 * Shows a dialog for reading and editing an annotation's text, colour and, for note annotations,
 * its icon. onCreateView builds the toolbar, the text field and a collapsible pickers panel of
 * icon rows and a colour scroller, then calls bindAnnotation, which copies the annotation's state
 * into those views. setAnnotation can arrive before or after the views exist; bindAnnotation does
 * nothing until both are present, and each edit writes straight back to the annotation object. The
 * pickers panel opens and closes through a height animation, and the animator field doubles as a
 * guard against overlapping animations.
 */
package com.pspdfkit.framework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.configuration.theming.AnnotationToolbarThemeConfiguration;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.sharing.DocumentSharingManager;

/** Custom dialog for note annotation editing. */
public final class NoteAnnotationEditor extends AnnotationDialog {

    /**
     * Used as the background whenever the annotation's colour is fully transparent.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = Color.rgb(230, 230, 230);

    /**
     * Order fixes each icon's place in the picker grid, six per row, and each name is compared
     * with the annotation's icon name to mark the selected icon.
     */
    @VisibleForTesting static final String[] ICON_NAMES = {"Comment", "RightPointer", "RightArrow",
                                                           "Check", "Circle", "Cross", "Insert",
                                                           "NewParagraph", "Note", "Paragraph",
                                                           "Help", "Star",
    };

    /**
     * The nine colours offered by the colour picker in the pickers panel.
     */
    @VisibleForTesting static final int[] PALETTE_COLORS =
        {Color.rgb(244, 67, 54), Color.rgb(139, 195, 74), Color.rgb(30, 90, 255),
            Color.rgb(252, 237, 140), Color.rgb(233, 30, 99), Color.rgb(224, 224, 224),
            Color.rgb(158, 158, 158), Color.rgb(66, 66, 66), Color.rgb(0, 0, 0)};

    private Annotation annotation;
    private ScrollView scrollView;
    private EditText contentsEditText;
    LinearLayout pickersLayout;
    private Toolbar toolbar;
    /**
     * Filled in onCreateView at the same index as ICON_NAMES, so updateIconSelection can pair each
     * name with its view.
     */
    private View[] iconViews = new View[ICON_NAMES.length];
    private ValueAnimator animator;
    /**
     * Set by bindAnnotation; the text watcher only toggles the share item while this is true.
     */
    private boolean canShareText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout rootView = (LinearLayout)inflater.inflate(R.layout.pspdf__note_annotation_editor, container);

        toolbar = (Toolbar)rootView.findViewById(R.id.pspdf__note_annotation_editor_toolbar);
        toolbar.inflateMenu(R.menu.pspdf__menu_note_annotation_editor);

        // Tints the existing navigation icon white to match the tinted menu icons.
        toolbar.setNavigationIcon(ViewUtils.tintDrawable(toolbar.getNavigationIcon(), Color.WHITE));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.pspdf__note_annotation_editor_toolbar_edit) {
                    // A non-null animator means the panel is still expanding or collapsing, so the
                    // tap is swallowed to avoid starting a second animation on the same height.
                    if (animator != null) {
                        return true;
                    }
                    final boolean showing = pickersLayout.getVisibility() == View.VISIBLE;
                    if (showing) {
                        hidePickers();
                    } else if (pickersLayout.getVisibility() != View.VISIBLE) {
                        // We'll have to show the pickers.

                        // Clear focus (hide soft keyboard if found visible).
                        Context context = getContext();
                        Dialog dialog = (Dialog)getDialog();
                        if (context != null && dialog != null && dialog.getCurrentFocus() != null) {
                            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
                        }
                        // Taking focus away from the text field keeps its focus listener from
                        // immediately collapsing the panel that is about to open.
                        contentsEditText.clearFocus();

                        // Perform an expanding animation once the pickers have been measured.
                        pickersLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        pickersLayout.setVisibility(View.VISIBLE);
                        // Heights are only known after layout, so the panel is measured at
                        // WRAP_CONTENT and its height is read just before the first draw;
                        // returning false skips that frame, so the panel is not drawn at full
                        // height before animating from 0.
                        pickersLayout.getViewTreeObserver().addOnPreDrawListener(
                                   new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                pickersLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                                animatePickers(pickersLayout, View.VISIBLE, 0, pickersLayout.getHeight());
                                return false;
                            }
                        });
                    }
                } else if (itemId == R.id.pspdf__note_annotation_editor_toolbar_delete) {
                    // Flags the annotation for deletion and then dismisses; the flag is declared
                    // outside this class.
                    shouldDeleteAnnotation = true;
                    dismiss();
                } else if (itemId == R.id.pspdf__note_annotation_editor_toolbar_share) {
                    // Shares whatever text is in the field at the moment of the tap.
                    DocumentSharingManager.shareText(getContext(), contentsEditText.getText().toString());
                }
                return true;
            }
        });

        Menu menu = toolbar.getMenu();
        AnnotationToolbarThemeConfiguration configuration = null;
        // With a PDF configuration, icons come from its toolbar theme, or from a default theme
        // built here; without one, the menu's own icons are simply tinted white.
        if (pdfConfiguration != null) {
            configuration = pdfConfiguration.getAnnotationToolbarThemeConfiguration();
            if (configuration == null) {
                configuration = new AnnotationToolbarThemeConfiguration.Builder(getContext()).build();
            }
        }
        if (configuration != null) {
            menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_edit)
                .setIcon(ViewUtils.getTintedDrawable(getContext(), R.drawable.pspdf__ic_edit, Color.WHITE));
            menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_share)
                .setIcon(ViewUtils.getTintedDrawable(getContext(), configuration.getShareIcon(), Color.WHITE));
            menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_delete)
                .setIcon(ViewUtils.getTintedDrawable(getContext(), configuration.getTrashIcon(), Color.WHITE));
        } else {
            for (int i = 0; i < menu.size(); ++i) {
                MenuItem item = menu.getItem(i);
                item.setIcon(ViewUtils.tintDrawable(item.getIcon(), Color.WHITE));
            }
        }

        scrollView = (ScrollView)rootView.findViewById(R.id.pspdf__note_annotation_editor_contents_scrollview);
        contentsEditText = (EditText)rootView.findViewById(R.id.pspdf__note_annotation_editor_contents);
        // Focusing the text field collapses the pickers panel, so the keyboard and panel are not
        // both open.
        contentsEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // Check that we have a focus and hide the picker.
                if (hasFocus) {
                    hidePickers();
                }
            }
        });
        contentsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if (canShareText) {
                    updateShareItem(!TextUtils.isEmpty(s));
                }
                if (annotation != null) {
                    // Each keystroke is written straight to the annotation, so it always holds the
                    // current text.
                    annotation.setContents(contentsEditText.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {}
        });

        // Setup color picker.
        pickersLayout = (LinearLayout)rootView.findViewById(R.id.pspdf__note_annotation_editor_pickers);
        // Restores the expanded panel after recreation; the flag is saved in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getBoolean("NoteAnnotationEditor_pickerShown", false)) {
            pickersLayout.setVisibility(View.VISIBLE);
        }

        // Added before the icon rows, which are later inserted at the front, so the colour
        // scroller ends up last in the panel.
        ColorPickerView colorView = new ColorPickerView(getContext(), PALETTE_COLORS, true);
        ColorPickerScroller colorScroller = new ColorPickerScroller(getContext(), colorView);
        pickersLayout.addView(colorScroller);

        // If a user selects a background color, then we change background of the toolbar and icon picker.
        colorView.setOnColorPickedListener(new ColorPickerView.OnColorPickedListener() {
                @Override
                public void onColorPicked(final int color) {
                    annotation.setColor(color);

                    // The colour is read back from the annotation after setting it, and the
                    // toolbar, panel and text colours are all derived from it.
                    final int backgroundColor = annotation.getColor();
                    final int pickerBackgroundColor = ColorUtils.getPickerBackgroundColor(backgroundColor);
                    final int toolbarColor = ColorUtils.getToolbarColor(backgroundColor);
                    final int textColor = ColorUtils.getTextColor(getContext(), backgroundColor);

                    // Update text content colors.
                    contentsEditText.setTextColor(textColor);

                    // Cross fade the background.
                    ViewUtils.crossFadeBackground(scrollView, new ColorDrawable(backgroundColor));
                    ViewUtils.crossFadeBackground(pickersLayout, new ColorDrawable(pickerBackgroundColor));
                    ViewUtils.crossFadeBackground(toolbar, new ColorDrawable(toolbarColor));
                }
            }
        );

        // Add icon pickers.
        for (int i = 0; i < (int)Math.ceil(ICON_NAMES.length / 6.0f); ++i) {
            // ceil(12 / 6.0) gives 2 rows; row 0 holds icons 0 to 5 and row 1 holds icons 6 to 11,
            // each row inserted at index i so rows stay above the colour scroller.
            final LinearLayout listItem = (LinearLayout)inflater.inflate(
                R.layout.pspdf__note_annotation_editor_picker_row, pickersLayout, false);
            pickersLayout.addView(listItem, i);

            for (int j = i * 6; j < Math.min(ICON_NAMES.length, (i + 1) * 6); ++j) {
                final String iconName = ICON_NAMES[j];
                final int resId = AnnotationResources.getIconResId(iconName);

                final ImageView icon = (ImageView)inflater.inflate(R.layout.pspdf__note_annotation_editor_icon_item,
                    listItem, false);
                // The tag holds the icon's drawable resource id.
                icon.setTag(resId);
                listItem.addView(icon);
                iconViews[j] = icon;

                icon.setImageResource(resId);
                // Clicking an icon stores its name on the annotation as a NoteAnnotation, then
                // refreshes the selection marks.
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        ((NoteAnnotation)annotation).setIconName(iconName);
                        updateIconSelection();
                    }
                });
            }
        }

        // Binds here as well, because setAnnotation may have run before the views existed, when
        // bindAnnotation returned early.
        bindAnnotation();

        return rootView;
    }

    private void updateShareItem(final boolean enabled) {
        final MenuItem shareItem = toolbar.getMenu().findItem(R.id.pspdf__note_annotation_editor_toolbar_share);
        final Drawable icon = shareItem.getIcon();
        // A disabled share item is drawn dimmed at alpha 100 instead of fully opaque 255; the icon
        // is set again so the alpha change is applied.
        icon.setAlpha(enabled ? 255 : 100);
        shareItem.setEnabled(enabled);
        shareItem.setIcon(icon);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the dialog opens the EditText should gain focus, so that the user is taken to the
        // edit mode immediately. But only do this if the picker isn't shown.
        if (pickersLayout.getVisibility() != View.VISIBLE) {
            // Posting delays focusing until the view is attached and laid out; focus and the
            // keyboard only appear when the annotation has no text yet, with the cursor placed at
            // the end.
            contentsEditText.post(new Runnable() {
                @Override
                public void run() {
                    if (annotation != null && (annotation.getContents() == null || annotation.getContents().isEmpty())) {
                        contentsEditText.requestFocus();
                        contentsEditText.setSelection(contentsEditText.getText().length(), contentsEditText.getText().length());
                        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(contentsEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling, for example with back or an outside tap, also runs the dismiss handling.
        onDismiss(dialog);
    }

    @Override
    protected void setAnnotation(@NonNull Annotation annotation) {
        // Rebinding only for a different annotation keeps the text field from being reset, which
        // would trigger the text watcher again.
        if (this.annotation == null || !this.annotation.equals(annotation)) {
            this.annotation = annotation;
            bindAnnotation();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("NoteAnnotationEditor_pickerShown", pickersLayout.getVisibility() == View.VISIBLE);
    }

    private void bindAnnotation() {
        // Returns without change until both an annotation and the views exist; onCreateView's own
        // call covers the case where the annotation arrived first.
        if (annotation == null || contentsEditText == null) {
            return;
        }

        // A transparent annotation is shown on the default grey so that the text and toolbar
        // colours derived from it stay visible.
        int color = annotation.getColor() != Color.TRANSPARENT ? annotation.getColor() : DEFAULT_BACKGROUND_COLOR;

        contentsEditText.setText(annotation.getContents());
        contentsEditText.setTextColor(ColorUtils.getTextColor(getContext(), color));
        scrollView.setBackgroundColor(color);

        // Title and toolbar color.
        toolbar.setTitle(annotation.getSubject());
        toolbar.setBackgroundColor(ColorUtils.getToolbarColor(color));

        boolean readOnly = false;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Read-only comes only from the fragment arguments and defaults to editable.
            readOnly = arguments.getBoolean("NoteAnnotationEditor_readOnly", false);
        }

        // Bind icons to the picker.
        if (!readOnly && (annotation instanceof NoteAnnotation)) {
            // Update the picker layout.
            pickersLayout.setBackgroundColor(ColorUtils.getPickerBackgroundColor(color));
            // Annotations that are not notes are handled like read-only ones: edit and delete are
            // hidden and the text field is disabled.
            updateIconSelection();
        } else {
            // Hide menu items that can't be used.
            toolbar.getMenu().findItem(R.id.pspdf__note_annotation_editor_toolbar_edit).setVisible(false);
            toolbar.getMenu().findItem(R.id.pspdf__note_annotation_editor_toolbar_delete).setVisible(false);
            contentsEditText.setEnabled(false);
        }
        final MenuItem shareItem = toolbar.getMenu().findItem(R.id.pspdf__note_annotation_editor_toolbar_share);
        if (pdfConfiguration != null && pdfConfiguration.isTextSharingEnabled()) {
            // Sharing needs text sharing enabled in the configuration, a document and its EXTRACT
            // permission; the item starts disabled while the text is empty.
            canShareText = document != null && document.permissions.clone().contains(DocumentPermission.EXTRACT);
            updateShareItem(canShareText && !TextUtils.isEmpty(contentsEditText.getText()));
        } else {
            canShareText = false;
            shareItem.setVisible(false);
        }
    }

    private void updateIconSelection() {
        final String selectedIcon = ((NoteAnnotation)annotation).getIconName();
        for (int i = 0; i < ICON_NAMES.length; ++i) {
            // Marks only the view whose name matches the annotation's icon; with no match, no icon
            // appears selected.
            iconViews[i].setSelected(ICON_NAMES[i].equals(selectedIcon));
        }
    }

    private void hidePickers() {
        if (pickersLayout.getVisibility() == View.VISIBLE) {
            // Collapses from the current height to 0, and the panel is set to GONE only when the
            // animation ends.
            animatePickers(pickersLayout, View.GONE, pickersLayout.getHeight(), 0);
        }
    }

    private void animatePickers(@NonNull final View picker, final int newVisibility, final int... values) {
        animator = ValueAnimator.ofInt(values);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // Each frame writes the animated height into the layout params and requests a
                // layout so the new height takes effect.
                picker.getLayoutParams().height = (Integer)animation.getAnimatedValue();
                picker.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                picker.setVisibility(newVisibility);
                // Clearing the animator lifts the guard in the edit-item handler, allowing the
                // next toggle.
                animator = null;
            }
        });
        animator.start();
    }
}
