package com.brinotro.xdd.yuan.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.brinotro.xdd.yuan.XddApp;

/**
 * Starts a place search on each text change, or clears results and the place name when the text is
 * blank.
 */
final class PlaceSearchTextWatcher implements TextWatcher {
    final PublishPlaceActivity activity;

    PlaceSearchTextWatcher(PublishPlaceActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String searchText = "";
        if (s != null) {
            searchText = s.toString().trim();
        }
        // Text is trimmed first, so "  park " searches for "park" and whitespace-only input counts
        // as empty.
        if (searchText.length() > 0) {
            this.activity.placeName = searchText;
            this.activity.searchPlaces(searchText);
            return;
        }
        this.activity.clearSearchResults();
        this.activity.placeName = "";
        // Hiding the result layout is posted to XddApp.mainHandler rather than done inline.
        XddApp.mainHandler.post(new PlaceSearchHideRunnable(this));
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
