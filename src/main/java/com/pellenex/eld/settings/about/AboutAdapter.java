/*
 * Lists device and app details on the About screen. The constructor builds mList, a sequence of
 * ABOUT_* row codes, only once. getItemViewType and bindItem map an adapter position to its code,
 * and bindItem fills a title and a subtitle from string resources or from TruckData. The
 * device-version and PIN rows appear only when EldBluetoothDevice.isNoDongle() is false at
 * construction time.
 */
package com.pellenex.eld.settings.about;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public class AboutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row codes stored in mList. They are not positions, since the list can skip codes 2 and 3.
     */
    public static final int ABOUT_MODEL = 0;
    public static final int ABOUT_APP_VERSION = 1;
    public static final int ABOUT_DEVICE_VERSION = 2;
    public static final int ABOUT_PIN = 3;
    public static final int ABOUT_FCC_ID = 4;
    public static final int ABOUT_IC = 5;

    private final Context mContext;
    List<Integer> mList;

    OnItemClickListener mListener;

    /**
     * Implemented by AboutActivity; the adapter keeps the listener in mListener.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public AboutAdapter(Context context, OnItemClickListener listener) {
        mList = new ArrayList<>();
        this.mContext = context;
        this.mListener = listener;

        mList.add(ABOUT_MODEL);
        mList.add(ABOUT_APP_VERSION);
        // Checked only once, here: the list has four rows without a dongle and six with one.
        // Example: with no dongle, position 2 holds ABOUT_FCC_ID; with a dongle it holds
        // ABOUT_DEVICE_VERSION. A later change in dongle state shows up only in a new adapter.
        if (!EldBluetoothDevice.isNoDongle()) {
            mList.add(ABOUT_DEVICE_VERSION);
            mList.add(ABOUT_PIN);
        }
        mList.add(ABOUT_FCC_ID);
        mList.add(ABOUT_IC);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_about, viewGroup, false);
        return new ItemView(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemView itemHolder = (ItemView) holder;
        itemHolder.bindItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ItemView extends RecyclerView.ViewHolder {
        TextView mTextViewTitle;
        TextView mTextViewSubtitle;

        RelativeLayout mContainer;

        public ItemView(View v) {
            super(v);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.title);
            mTextViewSubtitle = (TextView) itemView.findViewById(R.id.subtitle);
            mContainer = (RelativeLayout) itemView.findViewById(R.id.container);
        }

        public void bindItem(final int position) {
            // The adapter position is mapped to a row code here, which the switch uses.
            int type = mList.get(position);

            // Reset on every bind so a recycled holder always shows its subtitle.
            mTextViewSubtitle.setVisibility(View.VISIBLE);

            // A code missing from this switch would leave the holder's old title and subtitle in
            // place; the constructor only adds codes that are handled here.
            switch (type) {
                case ABOUT_MODEL:
                    mTextViewTitle.setText(R.string.about_model);
                    mTextViewSubtitle.setText(R.string.model);
                    break;
                case ABOUT_APP_VERSION:
                    mTextViewTitle.setText(R.string.about_app_version);
                    mTextViewSubtitle.setText("1.2.2 (218)");
                    break;
                case ABOUT_DEVICE_VERSION:
                    mTextViewTitle.setText(R.string.about_device_version);
                    // Read from TruckData each time the row is bound, so a row scrolled back into
                    // view shows the current value.
                    mTextViewSubtitle.setText(TruckData.getInstance().getDongleFirmwareVersion());
                    break;
                case ABOUT_PIN:
                    mTextViewTitle.setText(R.string.about_pin);
                    // String.valueOf gives setText a string to display, rather than a number that
                    // setText(int) would treat as a string resource id.
                    mTextViewSubtitle.setText(String.valueOf(TruckData.getInstance().getPin()));
                    break;
                case ABOUT_FCC_ID:
                    mTextViewTitle.setText(R.string.about_fcc_id);
                    mTextViewSubtitle.setText(R.string.fcc_id);
                    break;
                case ABOUT_IC:
                    mTextViewTitle.setText(R.string.about_ic);
                    mTextViewSubtitle.setText(R.string.ic);
                    break;
            }
        }
    }
}
