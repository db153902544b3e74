/*
 * Hides the activity's search result layout; PlaceSearchTextWatcher posts it after the search text
 * is cleared.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class PlaceSearchHideRunnable implements Runnable {
    final PlaceSearchTextWatcher owner;

    PlaceSearchHideRunnable(PlaceSearchTextWatcher owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.activity.searchResultLayout.setVisibility(8);
    }
}
