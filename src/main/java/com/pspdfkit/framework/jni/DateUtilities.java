package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.apache.pdfbox.util.DateConverter;

import java.util.Calendar;
import java.util.Date;

/** PDF date strings ("D:YYYYMMDDHHmmSSOHH'mm'") to dates and back. */
public final class DateUtilities {

    private DateUtilities() {
    }

    /** Null when the text is not a PDF date. */
    @Nullable
    public static Date stringToPdfDate(@NonNull String pdfDate) {
        Calendar calendar = DateConverter.toCalendar(pdfDate);
        return calendar == null ? null : calendar.getTime();
    }

    @NonNull
    public static String pdfDateToString(@NonNull Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return DateConverter.toString(calendar);
    }
}
