/*
 * Adapts TextWatcher to a single validate callback. Only afterTextChanged does work, handing over
 * the watched view and its whole current text. All three callbacks are final, so subclasses
 * implement only validate.
 */
package com.valnotix.adr.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Validates a text view's text each time it changes.
 */
public abstract class TextValidator implements TextWatcher {

    private final TextView textView;

    public TextValidator(TextView textView) {
        this.textView = textView;
    }

    public abstract void validate(TextView textView, String text);

    @Override
    public final void afterTextChanged(Editable s) {
        // Reads the view's full text rather than using the Editable argument.
        validate(textView, textView.getText().toString());
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
