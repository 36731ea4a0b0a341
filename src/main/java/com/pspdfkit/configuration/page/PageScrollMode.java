package com.pspdfkit.configuration.page;

/** One page at a time, or all pages as one continuous strip. */
public enum PageScrollMode {
    PER_PAGE,
    CONTINUOUS
}
