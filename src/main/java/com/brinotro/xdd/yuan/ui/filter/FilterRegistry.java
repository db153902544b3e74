/*
 * Builds the fixed, ordered list of filter choices shown to the user, each pairing a label string,
 * a sample drawable and a filter. Index 0 carries a null filter for the unmodified picture, so
 * callers must check for null before calling applyFilter. Entries are created once per registry
 * instance and never change.
 */
package com.brinotro.xdd.yuan.ui.filter;

import android.content.res.Resources;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;

public final class FilterRegistry {
    private final Resources resources;
    private final FilterItem filters[];

    public FilterRegistry() {
        // Requires XddApp.appContext to be set before any registry is constructed, because labels
        // are resolved here.
        resources = XddApp.appContext.getResources();
        filters = new FilterItem[] {
	      new FilterItem(resources.getString(R.string.original_pic), R.drawable.original, null),
	      new FilterItem(resources.getString(R.string.venia_filter), R.drawable.venia_sample, new GrayscaleFilter()),
	      new FilterItem(resources.getString(R.string.amei_filter), R.drawable.amei_sample, new AmeiFilter()),
	      new FilterItem(resources.getString(R.string.country_filter), R.drawable.country_sample, new CountryFilter()),
	      new FilterItem(resources.getString(R.string.tella_filter), R.drawable.tella_sample, new TellaFilter()),
	      new FilterItem(resources.getString(R.string.post_filter), R.drawable.post_sample, new PostFilter()),
	      new FilterItem(resources.getString(R.string.moia_filter), R.drawable.moia_sample, new MoiaFilter()),
	      new FilterItem(resources.getString(R.string.blue_filter), R.drawable.blue_sample, new BlueFilter()),
	      new FilterItem(resources.getString(R.string.enhance_filter), R.drawable.enhance_sample, new EnhanceFilter()),
	      new FilterItem(resources.getString(R.string.old_pic_filter), R.drawable.oldpic_sample, new OldPicFilter()),
	      new FilterItem(resources.getString(R.string.pervasion_filter), R.drawable.pervasion_sample, new PervasionFilter())
        };
    }

    /**
     * Valid indexes run from 0 to getCount() - 1 (0 to 10 with these 11 entries); any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    public final FilterItem getFilter(int index) {
        return filters[index];
    }

    public final int getCount() {
        return filters.length;
    }
}
