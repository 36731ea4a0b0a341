/*
 * Builds the view for the document sharing dialog and turns its inputs into a SharingOptions
 * value. The constructor inflates the layout, loads theme colors, and sets up a document-name
 * field, a pages spinner with an interval text field, and an annotation-mode spinner. Text
 * watchers and spinner listeners recolor fields with the accent or error color and recompute
 * whether the positive button is enabled. That button is only touched after onBind supplies the
 * AlertDialog; before that, refreshPositiveButtonState does nothing. getSharingOptions reads the
 * selected annotation mode, the selected page item's ranges and the name text at the time it is
 * called.
 */
package com.pspdfkit.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.processor.PSPDFProcessorTask;
import com.pspdfkit.document.processor.PSPDFProcessorTask.AnnotationProcessingMode;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.framework.FileNames;
import com.pspdfkit.framework.SimpleTextWatcher;
import com.pspdfkit.framework.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *          Contains the UI elements for the document sharing dialog.
 */
class DocumentSharingDialogLayout extends FrameLayout {

    /**
     * Read in the constructor for the page values, and in init for the title and the initial
     * document name.
     */
    @NonNull
    private final DocumentSharingDialogConfiguration configuration;

    @NonNull
    private ArrayAdapter<PagesSpinnerItem> pagesSpinnerAdapter;

    @NonNull
    private ArrayAdapter<AnnotationSpinnerItem> annotationsSpinnerAdapter;

    @NonNull
    private View root;

    @NonNull
    private EditText documentNameEditText;

    @NonNull
    private EditText intervalEditText;

    @NonNull
    private Spinner pagesSpinner;

    @NonNull
    private Spinner annotationsSpinner;

    /**
     * The same instance is placed in the pages adapter, so when the interval watcher replaces its
     * pages, getSharingOptions sees the new ranges whenever the interval entry is selected.
     */
    @NonNull
    private PagesSpinnerItem intervalSpinnerItem;

    /**
     * Stays null until onBind runs, and refreshPositiveButtonState skips all work while it is
     * null.
     */
    @Nullable
    private AlertDialog dialog;

    @ColorInt
    private int colorPrimary;

    @ColorInt
    private int colorAccent;

    @ColorInt
    private int colorError;

    /**
     * Zero-based: the current-page label shows currentPage + 1, and the current-page item's range
     * starts at this value.
     */
    private final int currentPage;
    private final int documentPages;

    public DocumentSharingDialogLayout(@NonNull final Context context, @NonNull DocumentSharingDialogConfiguration configuration) {
        super(context);
        this.configuration = configuration;
        this.currentPage = configuration.getCurrentPage();
        this.documentPages = configuration.getDocumentPages();
        // Must run after currentPage and documentPages are set, because the spinner items are
        // built from them.
        init();
    }

    /**
     * Initializes all the UI elements of the dialog.
     */
    private void init() {
        // With attachToRoot true, inflate returns this layout itself, so later lookups through
        // root search the inflated children.
        root = LayoutInflater.from(getContext()).inflate(R.layout.pspdf__share_dialog, this, true);

        // Look up primary and accent colors of the theme.
        colorPrimary = ViewUtils.getThemeColorOrDefault(getContext(), R.attr.colorPrimary, R.color.pspdf__color);
        // Falls back to a library color when the theme does not define the attribute.
        colorAccent = ViewUtils.getThemeColorOrDefault(getContext(), R.attr.colorAccent, R.color.pspdf__color_dark);
        colorError = ContextCompat.getColor(getContext(), R.color.pspdf__color_error);

        final TextView dialogTitle =
                (TextView) root.findViewById(R.id.pspdf__share_dialog_title);
        dialogTitle.setText(configuration.getDialogTitle());
        dialogTitle.setBackgroundColor(colorPrimary);

        // These steps run after the colors are loaded because they tint views and capture the
        // colors in listeners.
        prepareDocumentNameEditText();
        preparePagesSpinner();
        prepareAnnotationsSpinner();
    }

    private void prepareDocumentNameEditText() {
        documentNameEditText = (EditText) root.findViewById(R.id.pspdf__share_dialog_document_name);
        documentNameEditText.setText(configuration.getInitialDocumentName());
        documentNameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each edit shows the error tint while the name is invalid and the accent tint
                // otherwise.
                ViewUtils.setBackgroundTint(documentNameEditText, isDocumentNameValid() ? colorAccent : colorError);
                refreshPositiveButtonState();
            }
        });

        // We don't want to show keyboard automatically.
        documentNameEditText.clearFocus();
    }

    private void preparePagesSpinner() {
        pagesSpinner =
                (Spinner) root.findViewById(R.id.pspdf__share_dialog_pages_spinner);

        // Create all the items for the page selection spinner. We save the item to simplify
        // further access.
        intervalSpinnerItem = new PagesSpinnerItem(PagesSpinnerItem.TYPE_PAGES_INTERVAL,
                0, documentPages, new Range(0, documentPages));
        // The adapter order is current page, interval, then all pages. For example, with
        // currentPage 4 and documentPages 10, the first item holds Range(4, 1) and is labelled as
        // page 5, and the last holds Range(0, 10).
        pagesSpinnerAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, new PagesSpinnerItem[] {
                new PagesSpinnerItem(PagesSpinnerItem.TYPE_CURRENT_PAGE,
                        currentPage, documentPages, new Range(currentPage, 1)),
                intervalSpinnerItem,
                new PagesSpinnerItem(PagesSpinnerItem.TYPE_ALL_PAGES,
                        currentPage, documentPages, new Range(0, documentPages))});
        pagesSpinner.setAdapter(pagesSpinnerAdapter);

        intervalEditText = (EditText) root.findViewById(R.id.pspdf__share_dialog_pages_range);

        // Overwrite defaultColor to accent color to make sure elements match to the theme.
        ViewUtils.setBackgroundTint(intervalEditText, colorAccent);

        // The watcher is added after this setText, so this text is not parsed. The interval item
        // keeps Range(0, documentPages) until the user edits the field.
        intervalEditText.setText(String.format(Locale.getDefault(), "%d-%d", 1, documentPages));
        intervalEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The parsed list replaces the item's ranges. An empty result makes isValid false,
                // which sets the error tint and disables the positive button.
                intervalSpinnerItem.pages = SharingOptions.parsePageRange(s.toString(), documentPages);
                ViewUtils.setBackgroundTint(intervalEditText, intervalSpinnerItem.isValid() ? colorAccent : colorError);
                refreshPositiveButtonState();
            }
        });
        pagesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The button state depends on which entry is selected, because interval validity
                // only counts while the interval entry is chosen.
                refreshPositiveButtonState();
                if (isIntervalPickerVisible()) {
                    intervalEditText.setVisibility(VISIBLE);
                    intervalEditText.setEnabled(true);
                    intervalEditText.animate().alpha(1.f);
                } else {
                    // Disable interval picker when it's not visible to not being able to edit it
                    // via keyboard which might be visible at that time.
                    intervalEditText.setEnabled(false);
                    // The field is only faded and disabled; its visibility is not changed, so it
                    // keeps its place in the layout.
                    intervalEditText.animate().alpha(0.f);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    private void prepareAnnotationsSpinner() {
        annotationsSpinner =
                (Spinner) root.findViewById(R.id.pspdf__share_dialog_annotations_spinner);

        // Create all the annotation mode items that correspond to the user visible annotation processing modes.
        annotationsSpinnerAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, new AnnotationSpinnerItem[] {
                new AnnotationSpinnerItem(R.string.pspdf__annotation_editing_embed, R.string.pspdf__annotation_editing_embed_description, PSPDFProcessorTask.AnnotationProcessingMode.KEEP),
                new AnnotationSpinnerItem(R.string.pspdf__annotation_editing_flatten, R.string.pspdf__annotation_editing_flatten_description, PSPDFProcessorTask.AnnotationProcessingMode.FLATTEN),
                new AnnotationSpinnerItem(R.string.pspdf__annotation_editing_ignore, R.string.pspdf__annotation_editing_ignore_description, PSPDFProcessorTask.AnnotationProcessingMode.DELETE)});
        annotationsSpinner.setAdapter(annotationsSpinnerAdapter);

        final TextView annotationDescriptionView =
                (TextView) root.findViewById(R.id.pspdf__share_dialog_annotations_description);
        annotationsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The description under the spinner follows the selected annotation mode.
                annotationDescriptionView.setText(annotationsSpinnerAdapter.getItem(position).descriptionRes);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Binds the layout to the given dialog.
     * @param dialog The dialog that the layout is bound to.
     */
    public void onBind(@NonNull AlertDialog dialog) {
        this.dialog = dialog;
        // getButton only returns the button once the dialog has been created, so this must be
        // called after that. Binding sets the color but does not recompute the enabled state; that
        // happens on the next edit or selection.
        this.dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(colorAccent);
    }

    private boolean isDocumentNameValid() {
        if (!TextUtils.isEmpty(documentNameEditText.getText())) {
            String documentName = documentNameEditText.getText().toString();
            // A name is accepted only if it is non-empty and sanitizeFileName returns it
            // unchanged, so any name the sanitizer would alter disables the button.
            return !TextUtils.isEmpty(documentName) && FileNames.sanitizeFileName(documentName).equals(documentName);
        }
        return false;
    }

    /**
     * Makes sure the positive (OK) button of the dialog is enabled if the content of the dialog
     * is valid. This is called every time something changes to make sure the button is updated.
     */
    private void refreshPositiveButtonState() {
        // Enabled only when the name is valid and, if the interval entry is selected, the parsed
        // interval is non-empty.
        if (dialog != null) {
            dialog.getButton(Dialog.BUTTON_POSITIVE)
                    .setEnabled((!isIntervalPickerVisible() || intervalSpinnerItem.isValid()) && isDocumentNameValid());
        }
    }

    /**
     * Returns all the parameters for document sharing based on the value of the selectors in the
     * dialog.
     *
     * @return The sharing options selected in the dialog.
     */
    @NonNull
    public SharingOptions getSharingOptions() {
        // Uses the ranges of whichever page item is selected. For the interval item this is the
        // last parsed list, or the initial full range if the field was never edited.
        return new SharingOptions(
                getAnnotationProcessingMode(),
                pagesSpinnerAdapter.getItem(pagesSpinner.getSelectedItemPosition()).pages,
                documentNameEditText.getText().toString());
    }

    @NonNull
    private AnnotationProcessingMode getAnnotationProcessingMode() {
        // Reads the mode stored in the selected annotation item.
        return annotationsSpinnerAdapter.getItem(annotationsSpinner.getSelectedItemPosition()).processingMode;
    }

    private boolean isIntervalPickerVisible() {
        // Compares by item type, not by adapter position.
        return pagesSpinnerAdapter.getItem(pagesSpinner.getSelectedItemPosition()).type == PagesSpinnerItem.TYPE_PAGES_INTERVAL;
    }

    @NonNull
    @VisibleForTesting
    static String getAllPagesText(@NonNull Context context, @IntRange(from = 0) int totalPages) {
        // Joins the "all" string and the plural page-count string as "%s (%s)". totalPages both
        // picks the plural form and fills in the count.
        return String.format("%s (%s)", context.getString(R.string.pspdf__all),
                context.getResources().getQuantityString(R.plurals.pspdf__pages_number, totalPages, totalPages));
    }

    /**
     * Represents one item in the pages spinner.
     */
    class PagesSpinnerItem {
        /**
         * Item kinds used by toString for the label and by isIntervalPickerVisible for the
         * interval check.
         */
        static final int TYPE_CURRENT_PAGE = 0;
        static final int TYPE_PAGES_INTERVAL = 1;
        static final int TYPE_ALL_PAGES = 2;

        final int type;
        final int maxPages;
        final int currentPage;
        /**
         * Not final because the interval watcher replaces this list on every edit.
         */
        List<Range> pages;

        PagesSpinnerItem(int type, int currentPage, int maxPages, @Nullable Range pages) {
            this.type = type;
            this.maxPages = maxPages;
            this.currentPage = currentPage;
            // A null range leaves the list empty, which isValid reports as invalid.
            this.pages = new ArrayList<>();
            if (pages != null) {
                this.pages.add(pages);
            }
        }

        public boolean isValid() {
            return !pages.isEmpty();
        }

        /**
         * ArrayAdapter shows each item's toString as its row text, so this is the spinner label.
         */
        @Override
        public String toString() {
            final Context context = getContext();
            switch (type) {
                // Adds one to turn the zero-based page index into the number shown.
                case TYPE_CURRENT_PAGE: return context.getString(R.string.pspdf__current_page, currentPage + 1);
                case TYPE_PAGES_INTERVAL: return context.getString(R.string.pspdf__page_range);
                case TYPE_ALL_PAGES: return getAllPagesText(context, maxPages);
            }
            // An unknown type falls back to Object.toString.
            return super.toString();
        }
    }

    /**
     * Pairs a label and description string with the annotation processing mode that
     * getAnnotationProcessingMode returns for the selected row.
     */
    class AnnotationSpinnerItem {
        @StringRes int titleRes;
        @StringRes int descriptionRes;
        @NonNull AnnotationProcessingMode processingMode;

        public AnnotationSpinnerItem(@StringRes int titleRes, @StringRes int descriptionRes, @NonNull AnnotationProcessingMode processingMode) {
            this.titleRes = titleRes;
            this.descriptionRes = descriptionRes;
            this.processingMode = processingMode;
        }

        @Override
        public String toString() {
            // The spinner row text for this mode, resolved through the layout's context.
            return getContext().getString(titleRes);
        }
    }
}
