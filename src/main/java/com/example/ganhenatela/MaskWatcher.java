/*
 * Formats text as it is typed to fit a mask, where '#' stands for a typed character and every
 * other mask character is a separator to insert. buildCpf supplies the "###.###.###-##" mask.
 * beforeTextChanged records whether the edit removes characters, and afterTextChanged skips
 * formatting for removals so backspace can pass over separators.
 */
package com.example.ganhenatela;

import android.text.Editable;
import android.text.TextWatcher;

public class MaskWatcher implements TextWatcher {
    /**
     * Set while afterTextChanged edits the text, because append and insert call afterTextChanged
     * again and the nested call must return at once.
     */
    private boolean isRunning = false;
    private boolean isDeleting = false;
    private final String mask;

    public MaskWatcher(String mask) {
        this.mask = mask;
    }

    public static MaskWatcher buildCpf() {
        return new MaskWatcher("###.###.###-##");
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // True when more characters are replaced than added, which means a deletion.
        isDeleting = count > after;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (isRunning || isDeleting) {
            return;
        }

        isRunning = true;

        int editableLength = editable.length();

        // Text at or beyond the mask length is left as it is.
        if (editableLength < mask.length()) {
            // For example, typing "123" gives length 3, and mask[3] is '.', so "123." results.
            if (mask.charAt(editableLength) != '#') {
                editable.append(mask.charAt(editableLength));
            } else if (editableLength > 0 && mask.charAt(editableLength - 1) != '#') {
                editable.insert(editableLength - 1, mask, editableLength - 1, editableLength);
            }
        }

        isRunning = false;
    }
}
