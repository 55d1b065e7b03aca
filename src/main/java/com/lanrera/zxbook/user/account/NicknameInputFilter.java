package com.lanrera.zxbook.user.account;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only letters (Chinese too), digits and '_' into a nickname; anything else typed or pasted
 * is dropped.
 */
public class NicknameInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_') {
                kept.append(c);
            }
        }
        return kept.length() == end - start ? null : kept;
    }
}
