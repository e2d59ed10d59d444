/*
 * Checks and repairs comma-separated email recipients typed into an AutoCompleteTextView. Text is
 * split with the RFC 822 tokenizer. isValid accepts only a single address that matches a loose
 * pattern. fixText strips disallowed characters from each address and fills in the configured
 * domain when the host part is missing.
 */
package uk.co.rentarel.touchcalendar.android.autocomplete;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.widget.AutoCompleteTextView;

import java.util.regex.Pattern;

/**
 * Validates recipients in AutoCompleteTextView
 */
public class RecipientValidator implements AutoCompleteTextView.Validator {

    // Loose email address pattern
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
        "[^\\s@]+@[^\\s@]+\\.[a-zA-Z][a-zA-Z][a-zA-Z]*"
    );
    
    /**
     * Host used for addresses typed without one, or with an empty host.
     */
    private String domain;

    public RecipientValidator(String domain) {
        this.domain = domain;
    }

    /**
     * Keeps printable ASCII from '!' to '~' except RFC 822 special characters, so "jo hn<" becomes
     * "john".
     */
    private String stripInvalidChars(String s) {
        StringBuilder sb = new StringBuilder();
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c > ' ' && c <= '~' && c != '(' && c != ')' && c != '<' &&
                c != '>' && c != '@' && c != ',' && c != ';' && c != ':' &&
                c != '\\' && c != '\"' && c != '[' && c != ']') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Corrects each address in the input: invalid characters are stripped
     * out. If the domain name is completely missing then it will be set to
     * domain.
     */
    @Override
    public CharSequence fixText(CharSequence text) {
        if (TextUtils.getTrimmedLength(text) == 0) return "";

        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tokens.length; i++) {

            String address = tokens[i].getAddress();
            int index = address.indexOf('@');

            if (index < 0) {
                tokens[i].setAddress(stripInvalidChars(address) + "@" + domain);
            } else {
                String personal = stripInvalidChars(address.substring(0, index));
                String host = stripInvalidChars(address.substring(index + 1));

                tokens[i].setAddress(personal + "@" + (host.length() == 0 ? domain : host));
            }

            sb.append(tokens[i].toString());
            // Tokens are rejoined with ", ", and each token's toString keeps its name and comment.
            if (i + 1 < tokens.length) sb.append(", ");
        }

        return sb;
    }

    @Override
    public boolean isValid(CharSequence text) {
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
        return tokens.length == 1 && EMAIL_PATTERN.matcher(tokens[0].getAddress()).matches();
    }
}
