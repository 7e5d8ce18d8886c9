package com.pellenex.eld.base;

/**
 * One row of a sectioned list: the row's data, whether it is a section header, the adapter
 * position of its section's first row, and the adapter view type.
 */
public class LineItem {
    public Object object;
    public boolean isHeader;
    public int sectionFirstPosition;
    public int type;

    public LineItem(Object object, boolean isHeader, int sectionFirstPosition, int type) {
        this.object = object;
        this.isHeader = isHeader;
        this.sectionFirstPosition = sectionFirstPosition;
        this.type = type;
    }
}
