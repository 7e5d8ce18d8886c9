/*
 * Fills a placeholder view with a title, subtitle and icon chosen by an EmptyViewType. The
 * constructor finds three children by fixed IDs inside the given view and applies the type at
 * once. setEmptyView can be called again on the same instance to switch types. Each case sets both
 * texts from resources and may also make the title bold or gray, set an icon, or hide the
 * subtitle.
 */
package com.pellenex.eld.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.util.DateUtils;

public class EmptyLayout {
    Context mContext;
    View mEmptyView;
    ImageView mImageIcon;
    TextView mTextViewTitle;
    TextView mTextViewSubtitle;

    public EmptyLayout(Context context, View emptyView, EmptyViewType emptyType) {
        mContext = context;
        mEmptyView = emptyView;
        // The view must contain children with these IDs. findViewById returns null otherwise, and
        // the later setText calls would then throw.
        mTextViewTitle = emptyView.findViewById(R.id.text1);
        mTextViewSubtitle = emptyView.findViewById(R.id.text2);
        mImageIcon = emptyView.findViewById(R.id.icon);
        setEmptyView(emptyType);
    }

    public void setEmptyView(EmptyViewType emptyType) {
        // Without a context the resource lookups below cannot run, so the call leaves every view
        // untouched.
        if (mContext == null) {
            return;
        }

        // The subtitle is made visible first because several cases hide it, and a later type on
        // the same layout would otherwise keep it hidden.
        mTextViewSubtitle.setVisibility(View.VISIBLE);
        // All 17 enum constants have a case. A null type makes the switch throw
        // NullPointerException.
        switch (emptyType) {
            // INVITATION reuses the no-connection title with a different message and the error
            // icon. WebViewFragment uses it for its offline state.
            case INVITATION:
                setEmptyText(R.string.empty_title_no_connection, R.string.message_no_connection);
                mTextViewTitle.setTypeface(null, Typeface.BOLD);
                mImageIcon.setImageResource(R.drawable.ic_alert_error);
                break;

            // Same title as INVITATION, but with its own subtitle and a gray title.
            case NO_INTERNET_CONNECTION:
                setEmptyText(R.string.empty_title_no_connection, R.string.empty_subtitle_no_connection);
                mTextViewTitle.setTypeface(null, Typeface.BOLD);
                mTextViewTitle.setTextColor(mContext.getResources().getColor(R.color.gray2));

                mImageIcon.setImageResource(R.drawable.ic_alert_error);
                break;

            case DRIVER_EDIT:
                // The edit cases and UNIDENTIFIED set no icon, so the icon from the layout or from
                // an earlier type stays visible.
                setEmptyText(R.string.empty_title_driver_edits, R.string.empty_subtitle_generic);
                mTextViewTitle.setTypeface(null, Typeface.BOLD);
                mTextViewTitle.setTextColor(mContext.getResources().getColor(R.color.gray2));
                break;

            case CARRIER_EDIT:
                setEmptyText(R.string.empty_title_carrier_edits, R.string.empty_subtitle_generic);
                mTextViewTitle.setTypeface(null, Typeface.BOLD);
                mTextViewTitle.setTextColor(mContext.getResources().getColor(R.color.gray2));
                break;

            case DOCUMENT:
                setEmptyText(R.string.empty_title_document, R.string.empty_subtitle_document);
                mTextViewTitle.setTypeface(null, Typeface.BOLD);
                mImageIcon.setImageResource(R.drawable.ic_document);
                break;

            case EVENT:
                setEmptyText(R.string.empty_title_event, R.string.empty_subtitle_generic);
                mTextViewTitle.setTypeface(null, Typeface.BOLD);
                mImageIcon.setImageResource(R.drawable.ic_placeholder_dvir);
                break;

            case WARNING:
                setEmptyText(R.string.empty_title_warning, R.string.empty_subtitle_generic);
                mTextViewTitle.setTypeface(null, Typeface.BOLD);
                mImageIcon.setImageResource(R.drawable.ic_placeholder_dvir);
                break;

            case UNIDENTIFIED:
                setEmptyText(R.string.empty_title_no_unidentified, R.string.empty_subtitle_generic);
                mTextViewTitle.setTypeface(null, Typeface.BOLD);
                mTextViewTitle.setTextColor(mContext.getResources().getColor(R.color.gray2));
                break;

            case DIAGNOSTIC:
                // One resource feeds both texts and the subtitle is then hidden, so only the title
                // shows. MALFUNCTION follows the same pattern.
                setEmptyText(R.string.empty_diagnostic, R.string.empty_diagnostic);
                mTextViewSubtitle.setVisibility(View.GONE);
                mImageIcon.setImageResource(R.drawable.ic_placeholder_dvir);
                break;

            case DVIR:
                // The title resource is a format string filled with today's date using the pattern
                // MMMM dd, which gives the full month name and a two-digit day.
                setEmptyText(mContext.getResources().getString(R.string.empty_title_dvir,
                        DateUtils.getCurrentDateAsString("MMMM dd")), "");
                // The subtitle is given an empty string and hidden, so only the dated title
                // remains.
                mTextViewSubtitle.setVisibility(View.GONE);
                mImageIcon.setImageResource(R.drawable.ic_placeholder_dvir);
                break;

            case MALFUNCTION:
                setEmptyText(R.string.empty_malfunction, R.string.empty_malfunction);
                mTextViewSubtitle.setVisibility(View.GONE);
                mImageIcon.setImageResource(R.drawable.ic_placeholder_dvir);
                break;

            case FUEL:
                setEmptyText(R.string.empty_title_fuel, R.string.empty_subtitle_fuel);
                mTextViewTitle.setTypeface(null, Typeface.BOLD);
                mImageIcon.setImageResource(R.drawable.ic_document);
                break;

            case GENERIC:
                // GENERIC sets only the text, leaving typeface, color and icon as the layout or a
                // previous type left them.
                setEmptyText(R.string.empty_title_generic, R.string.empty_subtitle_generic);
                break;

            case CARRIER:
                setEmptyText(R.string.empty_title_no_carrier, R.string.empty_message_no_carrier);
                mTextViewTitle.setTypeface(null, Typeface.BOLD);
                mImageIcon.setImageResource(R.drawable.ic_placeholder_dvir);
                break;

            case MESSAGES:
                setEmptyText(R.string.empty_title_message, R.string.empty_subtitle_message);
                mTextViewTitle.setTypeface(null, Typeface.BOLD);
                mImageIcon.setImageResource(R.drawable.ic_nav_message);
                break;

            case BLUETOOTH_SCAN:
                // BLUETOOTH_SCAN and GAUGES set the same texts, bold gray title and hidden
                // subtitle, and differ only in their icon.
                setEmptyText(R.string.message_no_devices_available, R.string.message_no_connection);
                mTextViewTitle.setTypeface(null, Typeface.BOLD);
                // Settings carry over when the same layout is reused, because no case resets the
                // color or typeface set by an earlier type.
                mTextViewTitle.setTextColor(mContext.getResources().getColor(R.color.gray2));
                mTextViewSubtitle.setVisibility(View.GONE);
                mImageIcon.setImageResource(R.drawable.ic_empty_gauges);
                break;

            case GAUGES:
                setEmptyText(R.string.message_no_devices_available, R.string.message_no_connection);
                mTextViewTitle.setTypeface(null, Typeface.BOLD);
                mTextViewTitle.setTextColor(mContext.getResources().getColor(R.color.gray2));
                mTextViewSubtitle.setVisibility(View.GONE);
                mImageIcon.setImageResource(R.drawable.ic_placeholder_dvir);
                break;
        }
    }

    /**
     * setText with an int looks up a string resource, so both arguments must be valid string IDs.
     */
    private void setEmptyText(int TitleResId, int SubtitleResId) {
        mTextViewTitle.setText(TitleResId);
        mTextViewSubtitle.setText(SubtitleResId);
    }

    /**
     * String overload, used by DVIR, whose title is built at runtime.
     */
    private void setEmptyText(String title, String subtitle) {
        mTextViewTitle.setText(title);
        mTextViewSubtitle.setText(subtitle);
    }

    /**
     * Takes color resource IDs, not color values, and resolves them through mContext.
     */
    private void setEmptyTextColor(int TitleTextColorResId, int SubtitleTextColorResId) {
        mTextViewTitle.setTextColor(mContext.getResources().getColor(TitleTextColorResId));
        mTextViewSubtitle.setTextColor(mContext.getResources().getColor(SubtitleTextColorResId));
    }

    /**
     * Constants are matched by name in setEmptyView's switch. A new constant without a case only
     * makes the subtitle visible and leaves everything else as the previous type set it.
     */
    public enum EmptyViewType {
        GENERIC, BLUETOOTH_SCAN, DVIR, DOCUMENT, FUEL, MESSAGES, EVENT,
        CARRIER, INVITATION, GAUGES, NO_INTERNET_CONNECTION, DRIVER_EDIT,
        CARRIER_EDIT, WARNING, UNIDENTIFIED, MALFUNCTION, DIAGNOSTIC
    }
}
