/*
 * Shows oil pressure and boost pressure, each as a rounded number, a unit label and a gauge.
 * bindItem picks the unit system, then reads each pressure from the shared TruckData singleton. In
 * imperial mode the value is converted from kPa to psi, then scaled to a percentage of a fixed
 * full scale that feeds the gauge. Nothing is kept between binds apart from the cached user, prefs
 * and last unit choice.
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

import pl.pawelkleczkowski.customgauge.CustomGauge;

public class PressureViewHolder extends RecyclerView.ViewHolder {
    Context mContext;
    TruckData mTruckData;

    RelativeLayout mContainer;
    TextView mOilUnit, mBoostUnit;
    TextView mOilPressure, mBoostPressure;
    CustomGauge mOilGauge, mBoostGauge;
    boolean mIsImperialUnit;
    HosRule mHosRules;
    GeneralPrefManager mPrefs;
    User mUser;

    /**
     * Full-scale values for the gauges. 145 psi and 73 psi are the rounded psi equivalents of 1000
     * and 500 kPa, so a given pressure fills the gauge the same way in both unit systems.
     */
    final int MAX_OIL_PRESSURE_KPA = 1000;
    final int MAX_OIL_PRESSURE_PSI = 145;

    final int MAX_BOOST_PRESSURE_KPA = 500;
    final int MAX_BOOST_PRESSURE_PSI = 73;

    public PressureViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mTruckData = TruckData.getInstance();
        mPrefs = GeneralPrefManager.getDefault(context);
        mUser = User.getPrimaryUser();
        mContainer = (RelativeLayout) itemView.findViewById(R.id.container);
        mBoostGauge = (CustomGauge) itemView.findViewById(R.id.boost_pressure_gauge);
        mOilGauge = (CustomGauge) itemView.findViewById(R.id.air_pressure_gauge);
        mOilPressure = (TextView) itemView.findViewById(R.id.oil_pressure_value);
        mBoostPressure = (TextView) itemView.findViewById(R.id.boost_pressure_value);
        mBoostUnit = (TextView) itemView.findViewById(R.id.kpa_boost);
        mOilUnit = (TextView) itemView.findViewById(R.id.kpa_air);
    }

    /**
     * mHosRules is loaded before isImperialUnit because that method reads it for drivers. Oil is
     * bound before boost, and the two are independent.
     */
    public void bindItem(int i) {
        mHosRules = mPrefs.getHosRule();
        mIsImperialUnit = isImperialUnit();
        setupOilPressure();
        setupBoostPressure();
    }

    private void setupBoostPressure() {
        float resolvedBoostPressure = mTruckData.getResolvedBoostPressure();
        float boostPressureMax;
        if (mIsImperialUnit) {
            // convert from kpa to psi
            resolvedBoostPressure = UnitHelper.kpa2psi(resolvedBoostPressure);
            boostPressureMax = MAX_BOOST_PRESSURE_PSI;
        } else {
            boostPressureMax = MAX_BOOST_PRESSURE_KPA;
        }
        // Example: 300 kPa / 500 * 100 = 60, so the gauge gets 60. Readings above full scale are
        // capped to 100, and only the upper bound is capped.
        float percentage = (resolvedBoostPressure / boostPressureMax) * 100f;
        if (percentage > 100f)
            percentage = 100f;

        // The gauge takes a whole-number percentage, so 59.6 becomes 60. The text shows the
        // rounded pressure itself, not the percentage.
        mBoostGauge.setValue(Math.round(percentage));
        mBoostPressure.setText(String.valueOf(Math.round(resolvedBoostPressure)));
        mBoostUnit.setText(mIsImperialUnit ? R.string.psi : R.string.kpa);
    }

    private void setupOilPressure() {
        float oilPressure = mTruckData.getResolvedOilPressure();
        float oilPressureMax;
        if (mIsImperialUnit) {
            // convert from kpa to psi
            oilPressure = UnitHelper.kpa2psi(oilPressure);
            oilPressureMax = MAX_OIL_PRESSURE_PSI;
        } else {
            oilPressureMax = MAX_OIL_PRESSURE_KPA;
        }
        // Example: 72.5 psi / 145 * 100 = 50. The oil value goes to the gauge and text fields
        // looked up in the constructor.
        float percentage = (oilPressure / oilPressureMax) * 100f;
        if (percentage > 100f)
            percentage = 100f;

        mOilGauge.setValue(Math.round(percentage));
        mOilPressure.setText(String.valueOf(Math.round(oilPressure)));
        mOilUnit.setText(mIsImperialUnit ? R.string.psi : R.string.kpa);
    }

    private int getMaxBoostPressure() {
        return isImperialUnit() ? MAX_BOOST_PRESSURE_PSI : MAX_BOOST_PRESSURE_KPA;
    }

    /**
     * Non-drivers always get imperial units. For drivers the stored HOS rule decides, so mHosRules
     * must already be set.
     */
    private boolean isImperialUnit() {
        return !mUser.isDriver() || mHosRules.isImperialUnit();
    }
}
