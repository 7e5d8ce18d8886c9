/*
 * Shows the current vehicle's VIN in a list row through the vin_ format string, and falls back to
 * "-" when no current vehicle is set.
 */
package com.pellenex.eld.home.telemetry.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.webservice.vehicle.Vehicle;

public class VinViewHolder extends RecyclerView.ViewHolder {
    Context mContext;
    TextView mTextViewVin;

    public VinViewHolder(final Context context, final View view) {
        super(view);
        this.mContext = context;

        mTextViewVin = (TextView) itemView.findViewById(R.id.vin);
    }

    public void bindItem(final int position) {
        String vin = "-";
        // Looked up again on every bind, so the row follows a vehicle change whenever it is
        // rebound.
        if (Vehicle.getCurrentVehicle() != null) {
            vin = Vehicle.getCurrentVehicle().getVin();
        }

        mTextViewVin.setText(mContext.getString(R.string.vin_, vin));
    }
}
