/*
 * Strips every character that is not a letter or digit from text entering the field it is set on.
 */
package app.ui.holder;

import android.text.InputFilter;
import android.text.Spanned;

/** Keeps only the letters and digits of what is typed into a card code. */
public final class CardInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (Character.isLetterOrDigit(source.charAt(i))) {
                kept.append(source.charAt(i));
            }
        }
        // Returning null keeps the typed text unchanged, per the InputFilter contract. Typing
        // "AB-1" keeps "AB1", whose length 3 differs from 4, so "AB1" replaces it.
        return kept.length() == end - start ? null : kept;
    }
}
