/*
 * Passes each edit of a KAutoCompleteEmailEdit to that widget's static showSuggestions and
 * refreshes its drop-down; only onTextChanged does any work.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;

final class AutoCompleteTextWatcher implements TextWatcher {
    final KAutoCompleteEmailEdit editText;

    AutoCompleteTextWatcher(KAutoCompleteEmailEdit autoCompleteEmailEdit) {
        this.editText = autoCompleteEmailEdit;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clears the highlighted suggestion on every edit, before showSuggestions gets the new text.
        this.editText.clearListSelection();
        String input = s.toString();
        KAutoCompleteEmailEdit.showSuggestions(this.editText, input);
        // showDropDown runs only when the popup is already open, so an edit never opens a closed
        // list here.
        if (this.editText.isPopupShowing()) {
            this.editText.showDropDown();
        }
    }
}
