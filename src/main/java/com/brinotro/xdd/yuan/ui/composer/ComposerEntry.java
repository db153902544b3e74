/*
 * Plain holder for one menu entry: the id reported on selection, its icon resource and its label.
 */
package com.brinotro.xdd.yuan.ui.composer;

final class ComposerEntry {
    public int entryId;
    public int iconResId;
    public CharSequence label;

    public ComposerEntry(int entryId, int iconResId, CharSequence label) {
        this.entryId = entryId;
        this.iconResId = iconResId;
        this.label = label;
    }
}
