package com.pspdfkit.configuration.annotations;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains the configuration for annotation editing interactions.
 */
public abstract class AnnotationEditingConfiguration implements Parcelable {

    /**
     * @return True if and only if annotation editing should be enabled.
     */
    public abstract boolean isAnnotationEditingEnabled();

    /**
     * @return If editing is enabled, this list of <code>AnnotationType</code>s specifies, which annotations are allowed to be edited at all.
     */
    @NonNull
    public abstract List<AnnotationType> getEditableAnnotationTypes();


    /**
     * @return The default text that will be used for the creator field of annotations, or <code>null</code>.
     */
    @Nullable
    public abstract String getDefaultCreatorName();

    /**
     * @return The color to be used for the border of the selection.
     */
    @ColorInt
    public abstract int getSelectionBorderColor();

    /**
     * @return The color to be used to display the scale handles of an annotation.
     */
    @ColorInt
    public abstract int getSelectionScaleHandleColor();

    /**
     * @return The width in px to be used for the border of the selection.
     */
    public abstract int getSelectionBorderWidth();

    /**
     * @return The padding in px used to calculate the bounding box of the selection view around the annotation.
     */
    public abstract int getSelectionPadding();

    /**
     * @return True, when resizing of the selected annotation is enabled.
     */
    public abstract boolean getSelectionResizeEnabled();

    /**
     * Builder for the editing settings. The constructor reads the selection colors and sizes from
     * the theme. Everything else starts at a fixed default: editing on, resizing on, no editable
     * types and no creator name. Setter calls made after construction override the theme values.
     */
    public static class Builder {
        private boolean annotationEditingEnabled = true;
        @NonNull private List<AnnotationType> editableAnnotationTypes = new ArrayList<>();
        @Nullable private String defaultCreatorName = null;

        @ColorInt private int selectionBorderColor;
        @ColorInt private int selectionScaleHandleColor;
        private int selectionBorderWidth;
        private int selectionPadding;
        private boolean selectionResizeEnabled = true;

        /**
         * Each selection value comes from the theme's selection style, or from the library's own
         * resource when the style leaves that attribute unset.
         */
        public Builder(@NonNull Context context) {
            final Resources resources = context.getResources();
            // Attributes come from the style named by the pspdf__annotationSelectionStyle theme
            // attribute. There is no attribute set and no explicit fallback style.
            final TypedArray typedArray =
                    context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__AnnotationSelection, R.attr.pspdf__annotationSelectionStyle, 0);

            selectionBorderColor = typedArray.getColor(R.styleable.pspdf__AnnotationSelection_pspdf__borderColor,
                    ContextCompat.getColor(context, R.color.pspdf__annotation_selection_border));
            // getDimensionPixelSize rounds, and any non-zero size becomes at least one pixel. A
            // 0.4px border therefore becomes 1px instead of disappearing.
            selectionBorderWidth = typedArray.getDimensionPixelSize(R.styleable.pspdf__AnnotationSelection_pspdf__borderWidth,
                    resources.getDimensionPixelSize(R.dimen.pspdf__annotation_selection_border_width));
            selectionScaleHandleColor = typedArray.getColor(R.styleable.pspdf__AnnotationSelection_pspdf__scaleHandleColor,
                    ContextCompat.getColor(context, R.color.pspdf__annotation_selection_scalehandle));
            // Padding uses getDimensionPixelOffset, which truncates instead. For example, 2.7px
            // becomes 2px and 0.4px becomes 0.
            selectionPadding = typedArray.getDimensionPixelOffset(R.styleable.pspdf__AnnotationSelection_pspdf__padding,
                    resources.getDimensionPixelOffset(R.dimen.pspdf__annotation_selection_padding));
            // This must stay after the last read, because the TypedArray may not be used once it
            // is recycled.
            typedArray.recycle();
        }

        @NonNull
        public Builder disableAnnotationEditing() {
            this.annotationEditingEnabled = false;
            return this;
        }

        @NonNull
        public Builder enableAnnotationEditing() {
            this.annotationEditingEnabled = true;
            return this;
        }

        /**
         * Null resets the types to a new empty list, so build() never reaches the null check in
         * the configuration constructor. A non-null list is stored by reference. Later changes to
         * it therefore show up in every configuration built from it.
         */
        @NonNull
        public Builder editableAnnotationTypes(@Nullable List<AnnotationType> editableAnnotationTypes) {
            if (editableAnnotationTypes == null) {
                this.editableAnnotationTypes = new ArrayList<>();
            } else {
                this.editableAnnotationTypes = editableAnnotationTypes;
            }
            return this;
        }

        @NonNull
        public Builder defaultAnnotationCreator(@Nullable String defaultAnnotationCreator) {
            this.defaultCreatorName = defaultAnnotationCreator;
            return this;
        }

        /**
         * Sets the color to be used for the border of the selection view around the annotation.
         * Defaults to the value in the theme.
         *
         * @param selectionBorderColor The color to be used for the border.
         */
        @NonNull
        public Builder setSelectionBorderColor(@ColorInt int selectionBorderColor) {
            this.selectionBorderColor = selectionBorderColor;
            return this;
        }

        /**
         * Sets the width in pixels to be used for the border the selection view around the annotation.
         * @param selectionBorderWidth The width in pixels to be used for the border.
         */
        @NonNull
        public Builder setSelectionBorderWidth(int selectionBorderWidth) {
            this.selectionBorderWidth = selectionBorderWidth;
            return this;
        }

        /**
         * Sets the color to be used to draw the resize handles on the selection view.
         * @param selectionScaleHandleColor The color to be used for the handles.
         */
        @NonNull
        public Builder setSelectionScaleHandleColor(@ColorInt int selectionScaleHandleColor) {
            this.selectionScaleHandleColor = selectionScaleHandleColor;
            return this;
        }

        /**
         * Sets the padding of the selection view in pixels.
         *
         * @param selectionPadding The padding in px for the selection view.
         */
        @NonNull
        public Builder setSelectionPadding(@IntRange(from = 0) int selectionPadding) {
            // The annotation asks for a value of zero or more, but nothing here enforces it.
            this.selectionPadding = selectionPadding;
            return this;
        }

        /**
         * Configures whether resizing of annotations is allowed, when the selection is visible.
         *
         * @param enabled Set to true to allow resizing of annotation, false otherwise.
         */
        @NonNull
        public Builder setSelectionResizeEnabled(boolean enabled) {
            this.selectionResizeEnabled = enabled;
            return this;
        }

        /**
         * Each call creates a new configuration from the current values, so the builder can be
         * changed and reused afterwards. Configurations built from the same builder share one list
         * instance.
         */
        @NonNull
        public AnnotationEditingConfiguration build() {
            return new AutoParcel_AnnotationEditingConfiguration(annotationEditingEnabled, editableAnnotationTypes, defaultCreatorName,
                    selectionBorderColor, selectionScaleHandleColor, selectionBorderWidth, selectionPadding, selectionResizeEnabled);
        }
    }
}
