/*
 * Inline editor for a free text annotation. The view matrix scales the annotation's page-space
 * text size into screen pixels for display. Each keystroke writes the text into the annotation and
 * notifies the listener. `activate` enables the field, focuses it, puts the cursor at the end and
 * shows the keyboard. `commit` disables it, hides the keyboard, and, if the text differs from the
 * contents captured in `setAnnotation`, writes back contents, text size converted back through the
 * matrix, and the current bounding box. Once a ready callback is set, the view stays disabled
 * until activated.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pspdfkit.annotations.FreeTextAnnotation;

import java.io.File;

@SuppressLint("ViewConstructor")
public final class FreeTextEditText extends EditText implements AnnotationView<FreeTextAnnotation> {
    private static final Typeface font;

    static {
        // Use DroidSans as a standard font.
        File fontPath = new File("/system/fonts/DroidSans.ttf");
        // When the font file is absent, the default sans-serif typeface is used instead.
        if (!fontPath.exists()) {
            fontPath = null;
        }
        font = fontPath == null ? Typeface.SANS_SERIF : Typeface.createFromFile(fontPath);
    }

    @NonNull
    private final Matrix matrix;
    @Nullable
    private FreeTextAnnotation annotation;
    @Nullable
    private ReadyCallback<FreeTextAnnotation> readyCallback;
    @Nullable
    private final EditTextListener selectionListener;
    /**
     * Captured in `setAnnotation` and compared in `commit`. Because the watcher already updates
     * the annotation's contents on each keystroke, this copy is the only record of the starting
     * text.
     */
    private String originalContents;

    public interface EditTextListener {
        void onContentChanged();
        void onSelectionChanged(int start, int end);
    }

    public FreeTextEditText(@NonNull Context context, @NonNull Matrix matrix, @Nullable EditTextListener listener) {
        super(context);

        this.matrix = matrix;
        this.selectionListener = listener;

        // Losing focus always hides the soft keyboard, even when `commit` was not called.
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    setKeyboardVisible(false);
                }
            }
        });

        // `setBackground` exists from API 16 on; older versions need the deprecated call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(null);
        } else {
            //noinspection deprecation
            this.setBackgroundDrawable(null);
        }

        // No padding and no font padding, so the text starts at the edge of the annotation's box.
        this.setPadding(0, 0, 0, 0);
        this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        this.setIncludeFontPadding(false);
        this.setSingleLine(false);
        this.setGravity(Gravity.TOP | Gravity.START);
        setTypeface(font);
        // Every inserted piece of text goes through `TextSanitizer` before it enters the field.
        setFilters(new InputFilter[] { new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return TextSanitizer.sanitize(source.toString());
            }
        }});
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (annotation != null) {
                    // Keeps the annotation's contents in step with the field while typing, before
                    // any commit.
                    annotation.setContents(s.toString());
                }
                if (selectionListener != null) {
                    selectionListener.onContentChanged();
                }
            }
        });
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        // Copies the size given by the parent into the layout params and measures exactly, so the
        // view occupies precisely the rectangle it is laid out in.
        final AnnotationLayout.LayoutParams params = (AnnotationLayout.LayoutParams)this.getLayoutParams();
        params.width = width;
        params.height = height;
        this.setLayoutParams(params);

        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        super.layout(l, t, r, b);
    }

    @Override
    public void setAnnotation(@NonNull FreeTextAnnotation annotation) {
        this.annotation = annotation;
        // Recorded before `setText`; the watcher then writes the same text back into the
        // annotation.
        originalContents = annotation.getContents();
        setText(originalContents);
        applyStyle();
        refresh();
    }

    @Override
    @NonNull
    public FreeTextAnnotation getAnnotation() {
        return annotation;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refresh() {
        if (annotation == null) {
            return;
        }

        applyStyle();
        if (readyCallback != null) {
            readyCallback.onReadyForDisplay(this);
        }
    }

    @Override
    public boolean activate() {
        setEnabled(true);
        requestFocus();
        // Puts the cursor after the last character so typing appends.
        setSelection(getText().length());
        setKeyboardVisible(true);
        return true;
    }

    @Override
    public void commit() {
        // The selection is reset before the field is disabled and loses focus.
        setSelection(0);
        setEnabled(false);
        clearFocus();
        setKeyboardVisible(false);

        if (annotation != null) {
            String text = getText().toString();

            // Text size and bounds are written only when the text changed. With original "Hi" and
            // field "Hi!", all three values are stored; if the field still reads "Hi", the
            // annotation is left as is.
            if (!originalContents.equals(text)) {
                AnnotationLayout.LayoutParams params = (AnnotationLayout.LayoutParams) getLayoutParams();
                annotation.setContents(text);
                // `getTextSize` is in screen pixels, so it is mapped back through the matrix, the
                // reverse of `applyStyle`.
                annotation.setTextSize(MatrixUtils.inverseScaleFloat(getTextSize(), matrix));
                annotation.setBoundingBox(params.bounds.getPageRect());
            }
        }
    }

    @Override
    public void setOnReadyForDisplayCallback(@Nullable ReadyCallback<FreeTextAnnotation> callback) {
        // A null callback is ignored and the previous one kept. A non-null one is notified at
        // once, and the view is disabled until `activate`.
        if (callback != null) {
            this.readyCallback = callback;
            this.readyCallback.onReadyForDisplay(this);
            setEnabled(false);
        }
    }

    private void applyStyle() {
        // Expects `annotation` to be set.
        setTextColor(annotation.getTextColor());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, MatrixUtils.scaleFloat(annotation.getTextSize(), matrix));
    }

    @Override
    public void setMatrix(@NonNull Matrix matrix) {
        // Values are copied into the matrix given at construction, which is changed in place.
        // Style is reapplied only when the values differ.
        if (!this.matrix.equals(matrix)) {
            this.matrix.set(matrix);
            applyStyle();
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selStart, selEnd);
        }
    }

    private void setKeyboardVisible(final boolean visible) {
        // Posted to the view's queue so the keyboard call runs after the current focus change has
        // been handled.
        this.post(new Runnable() {
            @Override
            public void run() {
                final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (visible) {
                    // Forced showing is used only when the helper prefers it and does not also
                    // suppress it; otherwise the request is implicit.
                    final boolean forceShowKeyboard = KeyboardHelper.prefersForcedKeyboard(getContext()) && !KeyboardHelper.suppressesForcedKeyboard(getContext());
                    imm.showSoftInput(FreeTextEditText.this, forceShowKeyboard ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
                } else {
                    // No hide flags, so a keyboard that was shown explicitly or forced is hidden too.
                    imm.hideSoftInputFromWindow(FreeTextEditText.this.getWindowToken(), 0);
                }
            }
        });
    }
}
