/*
 * Feeds a ListView with license entries from two string-array resources, pairing title i with
 * description i. getView reuses the row view it is given or inflates view_licenses, then binds it
 * through a new ItemHolder.
 */
package com.pellenex.eld.settings.about;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellenex.eld.R;

public class LicensesAdapter extends BaseAdapter {

    private final Context mContext;

    String[] mListTitle;
    String[] mListDescription;

    public LicensesAdapter(Context context) {
        this.mContext = context;

        mListTitle = context.getResources().getStringArray(R.array.licenses_title);
        // The row count comes from the title array, so the description array must be at least as
        // long, or bindItem throws ArrayIndexOutOfBoundsException.
        mListDescription = context.getResources().getStringArray(R.array.licenses_description);
    }

    @Override
    public int getCount() {
        return mListTitle.length;
    }

    /**
     * No item object is exposed; the data lives only in the two arrays.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View view = v;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.view_licenses, parent, false);
        }
        // A new holder on each call repeats both findViewById lookups, and it keeps no state apart
        // from the two views.
        ItemHolder itemHolder = new ItemHolder(view);
        itemHolder.bindItem(position);
        return view;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView mTextViewTitle;
        public TextView mTextViewDescription;

        public ItemHolder(View itemView) {
            super(itemView);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.title);
            mTextViewDescription = (TextView) itemView.findViewById(R.id.description);
        }

        public void bindItem(int position) {
            mTextViewTitle.setText(mListTitle[position]);
            mTextViewDescription.setText(mListDescription[position]);
        }
    }
}
