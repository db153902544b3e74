/*
 * Receives the selected entry's id, or -1 for a click outside the grid.
 */
package com.brinotro.xdd.yuan.ui.composer;

public interface OnComposerItemListener {

    void onItemSelected(int entryId);
}
