/*
 * Displays patch transactions in a RecyclerView. Each transaction is wrapped in a LineItem and
 * bound to a DriverCarrierEditHolder, along with the hosting fragment's type. Rows live in a list
 * owned by the adapter, which setupItems rebuilds from the caller's list.
 */
package com.pellenex.eld.logs.edit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.webservice.events.patch.transaction.PatchTransaction;

import java.util.ArrayList;
import java.util.List;

public class DriverCarrierEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final Context mContext;
	private static final int TYPE_DEFAULT = 0;
	/**
	 * Tab index of the hosting fragment (driver edits or carrier edits); it is passed to every
	 * holder on bind.
	 */
	int mFragmentType;
	DriverCarrierEditHolder.OnEditItemClickListener mListener;

	/**
	 * The adapter's own copy of the rows. Changes to the caller's list appear only after another
	 * setupItems call.
	 */
	private final List<LineItem> mListItems;

	public DriverCarrierEditAdapter(Context context, List<PatchTransaction> listItems,
									DriverCarrierEditHolder.OnEditItemClickListener listener,
									int fragmentType) {
		mContext = context;
		mListener = listener;

		mListItems = new ArrayList<>();
		mFragmentType = fragmentType;

		setupItems(listItems, false);
	}

	/**
	 * Replaces every row from the given list. Passing notify as false is enough only before the
	 * adapter is attached, as in the constructor; after that the RecyclerView would not learn that
	 * the data changed.
	 */
	public void setupItems(List<PatchTransaction> listItems, boolean notify) {
		mListItems.clear();

		for (PatchTransaction item : listItems) {
			mListItems.add(new LineItem(item, false, 0, 0));
		}

		if (notify) {
			notifyDataSetChanged();
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case TYPE_DEFAULT:
				View rootView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_event_edit, parent, false);
				return new DriverCarrierEditHolder(mContext, rootView, mListener);

		}

		// View types other than TYPE_DEFAULT have no layout here and return null.
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		LineItem lineItem = mListItems.get(position);

		// Rows of any other type are left unbound.
		if (lineItem.type == TYPE_DEFAULT) {
			((DriverCarrierEditHolder) holder).bindItem(position, lineItem, mFragmentType);
		}
	}

	@Override
	public int getItemViewType(int position) {
		return mListItems.get(position).type;
	}

	@Override
	public int getItemCount() {
		return mListItems.size();
	}
}
