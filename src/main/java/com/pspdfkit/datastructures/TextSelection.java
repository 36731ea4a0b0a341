package com.pspdfkit.datastructures;

import android.support.annotation.NonNull;

import java.util.List;

/** Text the user selected on a page, with the blocks it is made of. */
public final class TextSelection {
    @NonNull public final String text;
    public final int page;
    @NonNull public final List<PSPDFTextBlock> textBlocks;

    public TextSelection(@NonNull String text, int page, @NonNull List<PSPDFTextBlock> textBlocks) {
        this.text = text;
        this.page = page;
        this.textBlocks = textBlocks;
    }
}
