/*
 * Serves as the text selection listener and drives a contextual action mode whose menu copies,
 * speaks, highlights, searches or shares the selected text. When a selection first appears,
 * onTextSelectionChange creates an ActionModeConfig and starts the action mode.
 * onPrepareActionMode shows or enables each item from configuration and document permissions.
 * onMenuItemClicked sends a click to the matching private action, most of which read the
 * fragment's current selection and then clear it. When the selection becomes null, speech stops
 * and the action mode is finished and dropped.
 */
package com.pspdfkit.listeners;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.events.Commands;
import com.pspdfkit.framework.AnnotationColorManager;
import com.pspdfkit.framework.AnnotationResources;
import com.pspdfkit.framework.ActionModeConfig;
import com.pspdfkit.framework.ActionModeHelper;
import com.pspdfkit.framework.AnnotationCreatorResolver;
import com.pspdfkit.framework.CompletionSubscriber;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.TextToSpeechController;
import com.pspdfkit.ui.AnnotationCreatorInputDialogFragment;
import com.pspdfkit.ui.PSPDFFragment;

/**
 * This is the default text selection handler, called for copy & paste, opening search, etc.
 */
public class DefaultTextSelectionListener implements ActionModeConfig.ActionModeListener, TextSelectionListener {

    /** True if a current search was started because of selected text. */
    private boolean searchingForSelectedText;

    /**
     * Created on first use by getAnnotationDefaultsProvider and then reused.
     */
    @Nullable
    private AnnotationCreatorResolver annotationDefaultsProvider;

    /** The current text selection, kept for highlighting. */
    private TextSelection textSelection;

    /**
     * Passed to each new ActionModeConfig as the menu icon color.
     */
    private final int iconColor;

    /**
     * Non-null only from the moment a selection first appears until it is cleared;
     * onPrepareActionMode does nothing while it is null.
     */
    @Nullable
    private ActionModeConfig actionModeHandler;

    @NonNull
    private final Activity activity;

    @NonNull
    private final PSPDFFragment fragment;

    /**
     * When null, the search item is always hidden in the action mode.
     */
    @Nullable
    private final PSPDFActivityConfiguration configuration;

    public DefaultTextSelectionListener(@NonNull Activity activity, @NonNull PSPDFFragment fragment, @ColorInt int selectedItemColor) {
        // Passes a null configuration, so action modes started through this constructor never show
        // search.
        this(activity, fragment, null, selectedItemColor);
    }

    public DefaultTextSelectionListener(@NonNull Activity activity, @NonNull PSPDFFragment fragment, @Nullable PSPDFActivityConfiguration configuration, @ColorInt int selectedItemColor) {
        this.iconColor = selectedItemColor;
        this.activity = activity;
        this.fragment = fragment;
        this.configuration = configuration;
    }

    @Override
    public boolean onMenuItemClicked(int itemId) {
        // Ids not matched below return false, so unknown items are left for other handling.
        boolean handled = false;
        if (itemId == R.id.pspdf__menu_copy) {
            copyTextToClipboard();
            handled = true;
        } else if (itemId == R.id.pspdf__menu_speak) {
            speakText();
            handled = true;
        } else if (itemId == R.id.pspdf__menu_highlight) {
            // Ask for the user name when highlight is clicked for
            // the first time.
            String userName = getAnnotationDefaultsProvider().getCreatorName();
            // No creator name yet leads to a prompt, and highlighting happens only after the name
            // is set; aborting the dialog creates no highlight, yet the click is still reported as
            // handled.
            if (userName == null) {
                // The cast means this path requires the activity passed to the constructor to be a
                // FragmentActivity, otherwise a ClassCastException is thrown.
                AnnotationCreatorInputDialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), null, new AnnotationCreatorInputDialogFragment.OnAnnotationCreatorSetListener() {
                    @Override public void onAnnotationCreatorSet(final String annotationCreator) {
                        highlightSelectedText();
                    }
                    @Override public void onAbort() {
                        // Nothing to do.
                    }
                });
            } else {
                highlightSelectedText();
            }
            handled = true;
        } else if (itemId == R.id.pspdf__menu_search) {
            searchSelectedText();
            handled = true;
        } else if (itemId == R.id.pspdf__menu_share) {
            shareSelectedText();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onActionModeCreated() {

    }

    @Override
    public void onPrepareActionMode() {
        if (actionModeHandler != null) {
            // The document can be absent, so only the visibility rules below are applied and no
            // item's enabled state is changed.
            final PSPDFDocument document = fragment.getDocument(); // Can be null.

            // Visibility comes from configuration and feature availability, while the enabled
            // states below come from document permissions; an item can therefore be shown but
            // disabled.
            actionModeHandler.setItemVisible(R.id.pspdf__menu_search, configuration != null && configuration.isSearchEnabled());
            actionModeHandler.setItemVisible(R.id.pspdf__menu_highlight, GlobalState.getCache().isAnnotationTypeAvailable(activity, fragment.getConfiguration(), AnnotationType.HIGHLIGHT));
            actionModeHandler.setItemVisible(R.id.pspdf__menu_share, fragment.getConfiguration().isTextSharingEnabled());
            if (document != null) {
                actionModeHandler.setItemEnabled(R.id.pspdf__menu_highlight, document.hasPermission(DocumentPermission.ANNOTATIONS_AND_FORMS));
                actionModeHandler.setItemEnabled(R.id.pspdf__menu_copy, document.hasPermission(DocumentPermission.EXTRACT));
                actionModeHandler.setItemEnabled(R.id.pspdf__menu_share, document.hasPermission(DocumentPermission.EXTRACT));
                // Speaking needs only one of the two extraction permissions, while copying and
                // sharing need full extract permission.
                actionModeHandler.setItemEnabled(R.id.pspdf__menu_speak, document.hasPermission(DocumentPermission.EXTRACT) ||
                        document.hasPermission(DocumentPermission.EXTRACT_ACCESSIBILITY));
            }
        }
    }

    @Override
    public void onDestroyActionMode() {
        // Calling clearTextSelection will cause a call to onTextSelectionChange.
        fragment.clearTextSelection();
    }

    @Override
    public boolean onTextSelectionChange(@Nullable TextSelection newTextSelection, @Nullable TextSelection currentTextSelection) {
        // Stored for highlightSelectedText, which uses this copy instead of querying the fragment.
        this.textSelection = newTextSelection;

        if (newTextSelection != null) {
            // If we get a new text selection and there currently is no text selection
            // we should show the action mode.
            if (currentTextSelection == null) {
                // A new selection session starts here, so a flag left from an earlier search must
                // not affect how this action mode is finished.
                searchingForSelectedText = false;

                // Show context menu for text interaction.
                actionModeHandler = new ActionModeConfig(R.menu.pspdf__menu_text_selection, iconColor, this);
                // A fresh ActionModeConfig is made per session because the old one is set to null
                // when the selection is cleared.
                ActionModeHelper.getInstance(activity).startActionMode(actionModeHandler, true);
            }
        } else {
            // Clean up if new text selection is not set.
            TextToSpeechController.stopSpeaking();

            // Finish the action mode if there is one.
            if (actionModeHandler != null) {
                // The second argument is false only when the selection was cleared to start a
                // search, so that case is finished differently from an ordinary dismissal.
                ActionModeHelper.getInstance(activity).finishActionMode(actionModeHandler, !searchingForSelectedText);
                actionModeHandler = null;
            }
        }

        // Always returns true, so the default action is never vetoed.
        return true;
    }

    /**
     * Copy the selected text to the clipboard.
     */
    private void copyTextToClipboard() {
        // Reads the fragment's live selection rather than the stored textSelection field.
        if (fragment.getTextSelection() != null) {
            final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            final ClipData clip = ClipData.newPlainText("", fragment.getTextSelection().text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(fragment.getContext(), R.string.pspdf__text_copied_to_clipboard, Toast.LENGTH_SHORT).show();
            // Clearing the selection after copying ends the interaction, as for highlight and
            // search.
            fragment.clearTextSelection();
        }
    }

    /**
     * Start speaking the text that is currently selected.
     */
    private void speakText() {
        if (fragment.getTextSelection() != null) {
            final Context context = activity;
            final String text = fragment.getTextSelection().text;
            // Any speech already in progress is stopped first, so only one utterance plays at a
            // time.
            TextToSpeechController.stopSpeaking();
            if (text != null) {
                // The task is stored in a static field, where stopSpeaking can reach it later,
                // including when the selection is cleared.
                TextToSpeechController.speechTask = new TextToSpeechController.SpeechTask(context, text);
            }
        }
    }

    /**
     * Highlight selected text.
     */
    private void highlightSelectedText() {
        final PSPDFDocument document = fragment.getDocument();
        if (document == null || textSelection == null) { // Can be null. -> Nothing to highlight.
            return;
        }

        // Save highlight annotation.
        final HighlightAnnotation annotation = new HighlightAnnotation(textSelection.page, textSelection.textBlocks);
        AnnotationCreatorResolver defaultsProvider = getAnnotationDefaultsProvider();
        // The creator is set only if the new annotation has none and a name is known, so a missing
        // name leaves the annotation without a creator.
        if (annotation.getCreator() == null) {
            String creatorName = defaultsProvider.getCreatorName();
            if (creatorName != null) {
                annotation.setCreator(creatorName);
            }
        }
        // Uses the remembered highlight color if one exists, with the resource default for
        // highlights as fallback.
        annotation.setColor(AnnotationColorManager.getInstance(fragment.getContext()).getAnnotationColor(AnnotationType.HIGHLIGHT, AnnotationResources.getDefaultAnnotationColor(fragment.getContext(), AnnotationType.HIGHLIGHT)));

        // The add runs asynchronously, and saveAnnotation runs only after it completes; a failed
        // add never reaches it.
        document.getAnnotationProvider().addAnnotationToPageAsync(annotation).subscribe(new CompletionSubscriber<Object>() {
            @Override public void onCompleted() {
                AnnotationResources.saveAnnotation(fragment, annotation);
            }
        });

        // Clears the selection at once without waiting for the asynchronous add to finish.
        fragment.clearTextSelection();
    }

    /**
     * Search for the selected Text
     */
    private void searchSelectedText() {
        if (fragment.getTextSelection() != null) {
            final String selection = fragment.getTextSelection().text;
            // Empty or null text starts no search and leaves the selection and action mode as they
            // are.
            if (!TextUtils.isEmpty(selection)) {
                // Set before clearing the selection, so if clearing reports back through
                // onTextSelectionChange, finishActionMode already sees the flag.
                searchingForSelectedText = true;
                fragment.clearTextSelection();
                fragment.getEventBus().post(new Commands.SearchSelectedText(selection));
            }
        }
    }

    /**
     * Share the selected written text.
     */
    private void shareSelectedText() {
        if (fragment.getTextSelection() != null) {
            // Sharing, unlike copying and searching, leaves the selection in place.
            if (!TextUtils.isEmpty(fragment.getTextSelection().text)) {
                DocumentSharingManager.shareText(fragment.getContext(), fragment.getTextSelection().text);
            }
        }
    }

    /**
     * Built from the fragment's annotation editing configuration, or from a default-built
     * configuration when that is null. It is built only on the first call and cached afterwards,
     * so later configuration changes are not picked up.
     */
    public AnnotationCreatorResolver getAnnotationDefaultsProvider() {
        if (annotationDefaultsProvider == null) {
            AnnotationEditingConfiguration config = fragment.getConfiguration().getAnnotationEditingConfiguration();
            if (config == null) {
                config = new AnnotationEditingConfiguration.Builder(fragment.getContext()).build();
            }
            annotationDefaultsProvider = new AnnotationCreatorResolver(config);
        }
        return annotationDefaultsProvider;
    }
}
