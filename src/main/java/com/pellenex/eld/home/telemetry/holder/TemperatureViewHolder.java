/*
 * Shows the ambient air and engine coolant temperatures from the shared TruckData in one row.
 * bindItem reloads the HOS rule from preferences. It converts both Celsius readings to Fahrenheit
 * when isImperialUnit holds, then rounds each to a whole degree and adds the matching unit suffix.
 */
package com.pellenex.eld.home.telemetry.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.webservice.UnitHelper;
import com.pellenex.eld.webservice.user.HosRule;
import com.pellenex.eld.webservice.user.User;

public class TemperatureViewHolder extends RecyclerView.ViewHolder {
    Context mContext;
    TruckData mTruckData;
    User mUser;
    HosRule mHosRules;
    GeneralPrefManager mPrefs;

    RelativeLayout mContainer;
    TextView mTextAir;
    TextView mTextEngine;

    public TemperatureViewHolder(final Context context, final View view) {
        super(view);
        this.mContext = context;
        this.mTruckData = TruckData.getInstance();
        this.mUser = User.getPrimaryUser();
        this.mPrefs = GeneralPrefManager.getDefault(context);

        mContainer = (RelativeLayout) itemView.findViewById(R.id.container);
        mTextAir = (TextView) itemView.findViewById(R.id.air_temperature_value);
        mTextEngine = (TextView) itemView.findViewById(R.id.engine_temperature_value);
    }

    public void bindItem(final int position) {
        // Must be set before isImperialUnit runs, because that method reads it for drivers.
        mHosRules = mPrefs.getHosRule();

        boolean isFahrenheit = isImperialUnit();

        float temperatureAir = mTruckData.getResolvedAmbientAirTemperature();
        float temperatureEngine = mTruckData.getResolvedEngineCoolantTemperature();

        String unit = "\u00baC";
        // Both readings arrive in Celsius, and the conversion is applied to the raw float before
        // any rounding.
        if(isFahrenheit) {
            temperatureAir = (float) UnitHelper.celsius2fahrenheit(temperatureAir);
            temperatureEngine = (float) UnitHelper.celsius2fahrenheit(temperatureEngine);

            unit = "\u00baF";
        }

        // Rounding happens after conversion, so 21.6 in Celsius shows as 22 followed by the
        // Celsius suffix.
        mTextAir.setText(String.valueOf(Math.round(temperatureAir)) + unit);
        mTextEngine.setText(String.valueOf(Math.round(temperatureEngine)) + unit);
    }

    private boolean isImperialUnit() {
        // Same rule as the speedometer row: non-drivers always see Fahrenheit, and drivers follow
        // the cached HOS rule.
        return !mUser.isDriver() || mHosRules.isImperialUnit();
    }
}
