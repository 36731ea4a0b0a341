package com.pspdfkit.listeners;

import android.support.annotation.Nullable;

import com.pspdfkit.datastructures.TextSelection;

/**
 * The handler will be called when the user changes the text selection.
 * This allows to change what actions are performed when the user selects text.
 *
 */
public interface TextSelectionListener {

    /**
     * Called whenever the text selection in a document changes.
     *
     * @param newSelection          The new selection, or {@code null} if the selection was cleared.
     * @param previousSelection     The previous selection. If this was not set before
     *                              (when the user initially selects the text),
     *                              previousSelection will be {@code null}.
     * @return               {@code true} to allow the default action to be performed,
     *                              {@code false}, if you want to do something custom or cancel the actions.
     */
    boolean onTextSelectionChange(@Nullable TextSelection newSelection, @Nullable TextSelection previousSelection);

}
