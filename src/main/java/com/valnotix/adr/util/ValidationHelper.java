/*
 * Adds minimum length checks to text fields. AddMinimumLengthValidation attaches a TextValidator
 * that runs the check again as the text changes, and ValidateMinimumLength runs the same check
 * once on the field's current text.
 */
package com.valnotix.adr.util;

import android.widget.EditText;
import android.widget.TextView;

public class ValidationHelper {

    public static void AddMinimumLengthValidation(final EditText editText, final String fieldName , final int minimumLength){
        editText.addTextChangedListener(new TextValidator(editText) {
            @Override public void validate(TextView textView, String text) {
                validateMinLength(textView, text, minimumLength, fieldName);
            }
        });
    }

    /**
     * Sets an error only when the text is too short; with a minimum of 6, "abc" shows "Name must
     * be at least 6 characters long" if the field name is "Name", and the method returns false.
     */
    private static boolean validateMinLength(TextView textView, String text, int minimumLength, String fieldName){
        boolean result = false;
        if (text.length() < minimumLength){
            textView.setError(String.format("%s must be at least %d characters long", fieldName, minimumLength));
        } else {
            result = true;
        }
        return result;
    }

    public static boolean ValidateMinimumLength(EditText editText, String fieldName, int minimumLength){
        String text = String.valueOf(editText.getText());
        return validateMinLength(editText,text, minimumLength, fieldName);
    }
}
