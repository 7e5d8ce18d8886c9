/*
 * Shows two status rows, diagnostic and malfunction, each with a tinted radio button and a text.
 * Both are read from the latest stored events on every bind. A status of "0" means no error: that
 * picks the no-error text and is passed as the flag for the tint. A tap on either row is reported
 * to the listener with the adapter position and 0 for diagnostic or 1 for malfunction.
 */
package com.pellenex.eld.home.telemetry.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.malfunction.Malfunction;

public class MalfunctionViewHolder extends RecyclerView.ViewHolder {
    Context mContext;
    LinearLayout mLayoutContainer, mLayoutDiagnostic, mLayoutMalfunction;
    AppCompatRadioButton mRadioDiagnostic, mRadioMalfunction;
    TextView mTextDiagnostic, mTextMalfunction;
    TruckData mTruckData = TruckData.getInstance();
    /**
     * Receives the row taps. It is set once here, but the click handlers that call it are rebuilt
     * in each bindItem.
     */
    OnItemClickListener mListener;

    public MalfunctionViewHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView);
        mContext = context;
        mLayoutContainer = (LinearLayout) itemView.findViewById(R.id.layout_container);
        mLayoutDiagnostic = (LinearLayout) itemView.findViewById(R.id.layout_diagnostic);
        mLayoutMalfunction = (LinearLayout) itemView.findViewById(R.id.layout_malfunction);
        mRadioDiagnostic = (AppCompatRadioButton) itemView.findViewById(R.id.status_diagnostic);
        mRadioMalfunction = (AppCompatRadioButton) itemView.findViewById(R.id.status_malfunction);
        mTextDiagnostic = (TextView) itemView.findViewById(R.id.diagnostic);
        mTextMalfunction = (TextView) itemView.findViewById(R.id.malfunction);
        mListener = listener;
        mLayoutContainer.setBackgroundColor(mContext.getResources().getColor(R.color.background_default));
    }

    public void bindItem(final int position) {
        // If no last login is stored, the diagnostic lookup runs with an empty username.
        String defaultValue = "";
        GeneralPrefManager pref = GeneralPrefManager.getDefault(mContext);
        String username = pref.getString("key_last_login").getOr(defaultValue);
        String malfStatus = Event.fetchLastMalfunctionIndicatorStatus();
        String diagnosticStatus = Event.fetchLastDiagnosticIndicatorStatus(username);

        // The second argument is true only for status "0". The third argument is false for the
        // diagnostic row and true for the malfunction row.
        ColorStateList mStateListRedDiagnostic = Malfunction.getColorStateList(mContext, diagnosticStatus.equals("0"),false);

        ColorStateList mStateListRedMalfunction = Malfunction.getColorStateList(mContext, malfStatus.equals("0"),true);

        mRadioDiagnostic.setSupportButtonTintList(mStateListRedDiagnostic);
        mRadioMalfunction.setSupportButtonTintList(mStateListRedMalfunction);

        mTextDiagnostic.setText(diagnosticStatus.equals("0") ? R.string.no_error_found : R.string.error_detail);
        mTextMalfunction.setText(malfStatus.equals("0") ? R.string.no_error_found : R.string.error_detail);

        // The handlers are reassigned on every bind so each one captures the position this holder
        // is currently bound to.
        mLayoutDiagnostic.setOnClickListener(view -> mListener.onItemClick(position, 0));

        mLayoutMalfunction.setOnClickListener(view -> mListener.onItemClick(position, 1));
    }
}
