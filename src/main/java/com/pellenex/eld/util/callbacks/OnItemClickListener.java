package com.pellenex.eld.util.callbacks;

/**
 * Row tap callback of the list adapters: the position (or row type) and the row's data.
 */
public interface OnItemClickListener {
    void onItemClick(int position, Object object);
}
