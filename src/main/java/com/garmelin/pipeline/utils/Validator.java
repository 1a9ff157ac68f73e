/*
 * Validates form fields in place. Each check reads the EditText's current text. On failure it sets
 * an error message on the field, adds a Watcher that clears the error on the next edit, and
 * returns false. Each failed call adds one more Watcher, so repeated failures leave several on the
 * field.
 */
package com.garmelin.pipeline.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.widget.EditText;

import java.util.regex.Pattern;

public final class Validator {

    public static boolean isValidEmail(EditText editText) {
        boolean isValid;
        // The whole text must match, untrimmed, so a trailing space fails.
        if (Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches()) isValid = true;
        else {
            editText.setError("Please enter a valid email id.");
            editText.addTextChangedListener(new Watcher(editText));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Returns true when the field holds non-whitespace text, and false when it is empty or blank:
     * "  " fails, " a " passes.
     */
    public static boolean isEmpty(EditText editText) {
        boolean isValid;
        if (editText.getText().toString().trim().length() > 0) isValid = true;
        else {
            editText.setError("Field cannot be empty.");
            editText.addTextChangedListener(new Watcher(editText));
            isValid = false;
        }
        return isValid;
    }
    /**
     * Same test as isEmpty: any non-blank text passes, with no length or character rule.
     */
    public static boolean isValidPassword(EditText editText) {
        boolean isValid;
        if (editText.getText().toString().trim().length() > 0) isValid = true;
        else {
            editText.setError("Please enter a valid password.");
            editText.addTextChangedListener(new Watcher(editText));
            isValid = false;
        }
        return isValid;
    }

    public static boolean isValidName(EditText editText) {
        boolean isValid;
        // Allows letters, digits, underscore, whitespace, dot and hyphen, at least one: "Ab Cd-Ef"
        // passes, while "O'Ab" and "" fail. The pattern is compiled on each call.
        String regex = "^[\\w\\s\\.\\-]+$";
        Pattern pattern = Pattern.compile(regex);
        if (pattern.matcher(editText.getText().toString()).matches()) {
            isValid = true;
        } else {
            editText.setError("Please enter a valid name.");
            editText.addTextChangedListener(new Watcher(editText));
            isValid = false;
        }
        return isValid;
    }

    public static boolean isValidCompanyName(EditText editText) {
        boolean isValid;
        // Same pattern as isValidName; only the error text differs.
        String regex = "^[\\w\\s\\.\\-]+$";
        Pattern pattern = Pattern.compile(regex);
        if (pattern.matcher(editText.getText().toString()).matches()) {
            isValid = true;
        } else {
            editText.setError("Please enter a valid company name.");
            editText.addTextChangedListener(new Watcher(editText));
            isValid = false;
        }
        return isValid;
    }

    public static boolean isValidUserName(EditText editText) {
        boolean isValid;
        // Like the name pattern but without whitespace, and the underscore is already in \w:
        // "ab.c_1-d" passes, "ab c" fails.
        String regex = "^[\\w\\._\\-]+$";
        Pattern pattern = Pattern.compile(regex);
        if (pattern.matcher(editText.getText().toString()).matches()) {
            isValid = true;
        } else {
            editText.setError("Please enter a valid username.");
            editText.addTextChangedListener(new Watcher(editText));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Clears the error on any text change; the other callbacks do nothing.
     */
    private static class Watcher implements TextWatcher {

        private EditText editText;

        public Watcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            editText.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
