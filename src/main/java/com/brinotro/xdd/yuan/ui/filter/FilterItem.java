package com.brinotro.xdd.yuan.ui.filter;

/**
 * One entry of FilterRegistry: the filter's name, the resource id of its sample picture, and the
 * filter itself, which is null for the original picture.
 */
public final class FilterItem {
    private final String name;
    private final int sampleId;
    private final ImageFilter filter;

    public FilterItem(String name, int sampleId, ImageFilter filter) {
        this.name = name;
        this.sampleId = sampleId;
        this.filter = filter;
    }

    public final String getName() {
        return name;
    }

    public final int getSampleId() {
        return sampleId;
    }

    public final ImageFilter getFilter() {
        return filter;
    }
}
