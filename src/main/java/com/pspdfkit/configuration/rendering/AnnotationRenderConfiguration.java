package com.pspdfkit.configuration.rendering;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How annotations are drawn on rendered pages. The core draws them as the document defines them,
 * so there is nothing to choose yet.
 */
public final class AnnotationRenderConfiguration implements Parcelable {

    public static final Creator<AnnotationRenderConfiguration> CREATOR = new Creator<AnnotationRenderConfiguration>() {
        @Override
        public AnnotationRenderConfiguration createFromParcel(Parcel in) {
            return new AnnotationRenderConfiguration();
        }

        @Override
        public AnnotationRenderConfiguration[] newArray(int size) {
            return new AnnotationRenderConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
