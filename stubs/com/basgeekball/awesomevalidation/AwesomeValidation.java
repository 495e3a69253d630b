// Stand-in for the awesome-validation library, which no registry here serves: the BASIC style,
// checking each field's text against its regex and setting the message as the field's error.
package com.basgeekball.awesomevalidation;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AwesomeValidation {
    private final List<Object[]> rules = new ArrayList<>();

    /**
     * Ignores the style and always works as BASIC, unlike the library, which picks its validator
     * from it.
     */
    public AwesomeValidation(ValidationStyle style) {
    }

    public void addValidation(EditText field, String regex, String message) {
        rules.add(new Object[]{field, Pattern.compile(regex), message});
    }

    // whether every field matches its regex; each that doesn't gets its message as the error
    public boolean validate() {
        boolean valid = true;
        for (Object[] rule : rules) {
            EditText field = (EditText) rule[0];
            boolean matches = ((Pattern) rule[1]).matcher(field.getText()).matches();
            field.setError(matches ? null : (String) rule[2]);
            valid &= matches;
        }
        return valid;
    }
}
