package uk.co.rentarel.touchcalendar.android.autocomplete;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * This class filters keyboard input so that a space typed after a complete
 * email address gets a comma separator in front of it, separating the elements
 * of an AutoCompleteTextView field.
 */
public class EmailSeparatorFilter implements InputFilter {
    /**
     * Filter keyboard input to allow commas to function as separators
     * between addresses in an AutoCompleteTextView.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, 
                               Spanned dest, int dstart, int dend) {

        // only deal with single character source
        if (end - start != 1) {
            // Pastes, deletions and multi-character input pass through unchanged.
            return null;
        }

        // a space typed after an address containing '@' followed by '.'
        // gets a comma in front of it
        if (source.charAt(start) == ' ') {

            // Scans left from the insertion point, back to the previous comma or the start of
            // text.
            int scanBack = dstart;
            boolean foundComma = false;
            while (--scanBack >= 0) {
                char c = dest.charAt(scanBack);
                if (c == ',') {
                    // A comma reached first means no address is pending, so no separator is added.
                    foundComma = false;
                    break;
                } else if (c == '.') {
                    // Records a '.' after the '@' the scan may still reach.
                    foundComma = true;
                } else if (c == '@') {
                    if (foundComma) {
                        // If the separator is Spanned, return a Spanned so we don't lose the spans
                        if (source instanceof Spanned) {
                            SpannableStringBuilder s = new SpannableStringBuilder(",");
                            s.append(source);
                            return s;
                        } else {
                            return ", ";
                        }
                    }
                    break;
                }
            }
        }

        // pass through change unmodified
        return null;
    }
}
