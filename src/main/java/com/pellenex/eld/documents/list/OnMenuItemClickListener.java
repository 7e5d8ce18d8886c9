/*
 * Callback for a menu item click, giving its position and an untyped object.
 */
package com.pellenex.eld.documents.list;

public interface OnMenuItemClickListener {
    public void onMenuItemClick(int position, Object obj);
}
