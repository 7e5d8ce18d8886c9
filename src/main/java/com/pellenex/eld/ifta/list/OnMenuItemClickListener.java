/*
 * Reports a chosen row menu entry with the row position and record.
 */
package com.pellenex.eld.ifta.list;

public interface OnMenuItemClickListener {
    void onMenuItemClick(int pos, Object object);

}
