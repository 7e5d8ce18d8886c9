/*
 * Shows the settings menu as a RecyclerView list. The constructor fills mListItems once with
 * LineItem rows, and each row's type code sets its place in the list. getItemViewType and bindItem
 * both read that type, and bindItem turns it into a title string and an icon taken from mContext.
 * A tap on a row passes the row's type and object to the OnItemClickListener given to the
 * constructor, so the caller decides what each entry opens.
 */
package com.pellenex.eld.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.util.callbacks.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SettingsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row type codes. Each is stored as LineItem.type, returned as the view type, switched on in
     * bindItem and passed as the first argument of onItemClick.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_MY_PROFILE = 1;
    public static final int TYPE_HOS_RULES = 2;
    public static final int TYPE_STATUS = 3;
    public static final int TYPE_EULA = 4;
    public static final int TYPE_PRIVACY = 5;
    public static final int TYPE_SYSTEM_STATUS = 6;
    public static final int TYPE_ABOUT = 7;

    private final Context mContext;
    private final List<LineItem> mListItems;

    /**
     * May be null: the click handler checks it when a row is tapped, so rows then ignore taps.
     */
    OnItemClickListener mListener;

    public SettingsListAdapter(Context context, OnItemClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
        mListItems = new ArrayList<>();
        setupItems();
    }

    /**
     * Rows appear on screen in the order they are added here, so reordering these calls reorders
     * the menu. Only the fourth LineItem argument is read back later, as the type.
     */
    private void setupItems() {
        mListItems.add(new LineItem("", false, 0, TYPE_MY_PROFILE));
        mListItems.add(new LineItem("", false, 0, TYPE_EULA));
        mListItems.add(new LineItem("", false, 0, TYPE_PRIVACY));
        mListItems.add(new LineItem("", false, 0, TYPE_SYSTEM_STATUS));
        mListItems.add(new LineItem("", false, 0, TYPE_ABOUT));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_select_setting, viewGroup, false);
        return new HolderView(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LineItem item = mListItems.get(position);
        // The cast holds because onCreateViewHolder only ever returns a HolderView.
        final HolderView itemHolder = (HolderView) holder;
        itemHolder.bindItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        return mListItems.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }

    public class HolderView extends RecyclerView.ViewHolder {
        ImageView mImageViewIcon;
        TextView mTextViewTitle;
        View mLine;
        LinearLayout mLayout;

        public HolderView(View v) {
            super(v);
            mImageViewIcon = (ImageView) itemView.findViewById(R.id.icon);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.title);
            mLine = itemView.findViewById(R.id.line2);
            mLayout = (LinearLayout) itemView.findViewById(R.id.layout);
        }

        /**
         * Sets both the icon and the title on every bind and replaces the click listener, so a
         * recycled holder never keeps a previous row's content or action.
         */
        public void bindItem(int position) {

            final LineItem item = mListItems.get(position);

            Drawable icon;
            String title;

            // Example: a row with TYPE_MY_PROFILE (1) gets the my_profile string and the
            // ic_my_profile icon. TYPE_PRIVACY reuses the ic_use_terms drawable that TYPE_EULA
            // shows.
            switch (item.type) {
                case TYPE_MY_PROFILE:
                    title = mContext.getString(R.string.my_profile);
                    icon = mContext.getResources().getDrawable(R.drawable.ic_my_profile);
                    break;
                case TYPE_EULA:
                    title = mContext.getString(R.string.use_terms);
                    icon = mContext.getResources().getDrawable(R.drawable.ic_use_terms);
                    break;
                case TYPE_PRIVACY:
                    title = mContext.getString(R.string.privacy_police);
                    icon = mContext.getResources().getDrawable(R.drawable.ic_use_terms);
                    break;
                case TYPE_SYSTEM_STATUS:
                    title = mContext.getString(R.string.about_system_status);
                    icon = mContext.getResources().getDrawable(R.drawable.ic_system_status);
                    break;
                case TYPE_ABOUT:
                    title = mContext.getString(R.string.about);
                    icon = mContext.getResources().getDrawable(R.drawable.ic_about);
                    break;
                case TYPE_STATUS:
                    title = mContext.getString(R.string.status);
                    icon = mContext.getResources().getDrawable(R.drawable.ic_status);
                    break;
                case TYPE_HOS_RULES:
                    title = mContext.getString(R.string.hos_rules);
                    icon = mContext.getResources().getDrawable(R.drawable.ic_hos_rules);
                    break;

                // Unknown codes, including TYPE_DEFAULT, clear the row to an empty title and no
                // icon.
                default:
                    title = "";
                    icon = null;
            }

            mImageViewIcon.setImageDrawable(icon);
            mTextViewTitle.setText(title);

            // item is captured per bind, so the lambda reports the row it was bound to, while
            // mListener is read at tap time rather than at bind time.
            mLayout.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onItemClick(item.type, item.object);
                }
            });
        }
    }
}
