/*
 * Shows live truck telemetry in one list row: odometer, a fuel bar, an RPM bar, a speedometer dial
 * with the numeric speed, and the gear. The constructor looks up the views and styles both bars
 * once. bindItem then reloads the HOS rule from preferences and fills each widget from the shared
 * TruckData instance. Every unit choice goes through isImperialUnit, which reads the rule that
 * bindItem caches, so the setup methods must run only after that assignment.
 */
package com.pellenex.eld.home.telemetry.holder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.natasa.progressviews.LineProgressBar;
import com.natasa.progressviews.utils.ProgressLineOrientation;
import com.pellenex.eld.R;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.webservice.UnitHelper;
import com.pellenex.eld.webservice.user.HosRule;
import com.pellenex.eld.webservice.user.User;

import pl.pawelkleczkowski.customgauge.CustomGauge;

public class SpeedometerViewHolder extends RecyclerView.ViewHolder {
    Context mContext;
    TruckData mTruckData;

    GeneralPrefManager mPrefs;

    User mUser;
    HosRule mHosRules;

    RelativeLayout mContainer;
    CustomGauge mSpeedometer;
    RelativeLayout mLayoutGear;

    TextView mOdometer;
    TextView mSpeed;
    TextView mGear;
    TextView mRpm;

    TextView mMph;
    LineProgressBar mFuelLevelBar;

    TextView mCurrentLevel;
    LineProgressBar mRpmBar;

    /**
     * Scale maxima: the RPM bar is full at 3000, and the dial's full range is 251 km/h or 155 mph,
     * picked by getMaxSpeed to match the display unit.
     */
    final int MAX_RPM = 3000;
    final int MAX_SPEED_KM = 251;
    final int MAX_SPEED_MILES = 155;

    public SpeedometerViewHolder(final Context context, final View view) {
        super(view);

        this.mContext = context;
        this.mTruckData = TruckData.getInstance();

        mPrefs = GeneralPrefManager.getDefault(context);
        mUser = User.getPrimaryUser();

        mContainer = (RelativeLayout) itemView.findViewById(R.id.container);
        mLayoutGear = (RelativeLayout) itemView.findViewById(R.id.layout_gear);
        mSpeedometer = (CustomGauge) itemView.findViewById(R.id.speedometer);
        mFuelLevelBar = (LineProgressBar) itemView.findViewById(R.id.fuel_level_bar);
        mRpmBar = (LineProgressBar) itemView.findViewById(R.id.rpm_bar);
        mCurrentLevel = (TextView) itemView.findViewById(R.id.current_percent);
        mOdometer = (TextView) itemView.findViewById(R.id.odometer);
        mSpeed = (TextView) itemView.findViewById(R.id.speed);
        mRpm = (TextView) itemView.findViewById(R.id.rpm);
        mGear = (TextView) itemView.findViewById(R.id.gear);
        mMph = (TextView) itemView.findViewById(R.id.mph);

        initLineProgressBar();
    }

    private void initLineProgressBar() {
        mFuelLevelBar.setLineOrientation(ProgressLineOrientation.VERTICAL);
        // The fuel colours run red to green and the RPM colours run green to red, the reverse
        // order.
        mFuelLevelBar.setLinearGradientProgress(true, new int[]{Color.RED, Color.YELLOW, Color.GREEN});

        mRpmBar.setLineOrientation(ProgressLineOrientation.HORIZONTAL);
        mRpmBar.setLinearGradientProgress(true, new int[]{Color.GREEN, Color.YELLOW, Color.RED});
    }

    public void bindItem(final int position) {
        // Re-read on every bind so that a rule changed in preferences takes effect on the next
        // refresh. It must come before the setup calls, because each of them consults it through
        // isImperialUnit.
        mHosRules = mPrefs.getHosRule();

        setupOdometer();
        setupFuelLevel();
        setupRpm();
        setupSpeed();
        setupGear();
    }

    private void setupOdometer() {
        boolean isMiles = isImperialUnit();
        Long distanceKms = mTruckData.getResolvedTotalDistance();
        // A missing total distance shows as zero instead of failing in the conversion or unboxing
        // below.
        if (distanceKms == null) {
            distanceKms = 0L;
        }
        // The miles conversion is cut to a whole number by the long cast.
        Long distance = isMiles ? (long) UnitHelper.kmsToMiles(distanceKms) : distanceKms;
        String distanceText = UnitHelper.getDecimalFormat(mHosRules, "#,###,###,###.##").format(distance);

        int stringId = isMiles ? R.string.odometer_mi_ : R.string.odometer_km_;
        mOdometer.setText(mContext.getString(stringId, distanceText));
    }

    private void setupFuelLevel() {
        int fuelLevel = mTruckData.getResolvedFuelLevel();
        String fuelText = String.valueOf(fuelLevel) + "%";

        // The resolved level is used directly as both bar progress and text, so a level of 42
        // gives a bar at 42 and the text "42%".
        mFuelLevelBar.setProgress(fuelLevel);
        mCurrentLevel.setText(fuelText);
    }

    private void setupRpm() {
        int rpm = mTruckData.getResolvedRpm();
        // For example, 1500 rpm gives 50. 4500 rpm gives 150, which is clamped to 100 so the bar
        // stays full, while the text still shows the raw 4500.
        float rpmPct = ((float) rpm / MAX_RPM) * 100;
        if (rpmPct > 100) {
            rpmPct = 100;
        }

        mRpmBar.setProgress(rpmPct);
        mRpm.setText(String.valueOf(rpm));
    }

    private void setupGear() {
        if(mTruckData.isResolvedGearDataAvailable()) {
            mGear.setText(mTruckData.getResolvedGear());
            mLayoutGear.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the gear block takes no space when there is no gear
            // data.
            mLayoutGear.setVisibility(View.GONE);
        }
    }


    private void setupSpeed() {
        boolean isMiles = isImperialUnit();
        float speedInKm = mTruckData.getResolvedSpeed();
        if(isMiles) {
            speedInKm = (float) UnitHelper.kmsToMiles(speedInKm);
        }

        // The dial value is the speed as a percentage of the unit's maximum. For example, 125.5
        // km/h / 251 = 50, so setValue(50), and the text shows the rounded speed 126.
        float speedometerValue = ((float) speedInKm / getMaxSpeed()) * 100;

        mSpeedometer.setValue(Math.round(speedometerValue));
        mSpeed.setText(String.valueOf(Math.round(speedInKm)));

        int mphUnitsResId = isMiles ? R.string.mph : R.string.kmh;
        // Sets the mph or km/h label to match the conversion above, whatever the field name
        // suggests.
        mMph.setText(mphUnitsResId);
    }

    private int getMaxSpeed() {
        return isImperialUnit() ? MAX_SPEED_MILES : MAX_SPEED_KM;
    }

    private boolean isImperialUnit() {
        // Non-drivers always get imperial units. Only for drivers does the cached HOS rule decide,
        // and short-circuiting means mHosRules is read only in that case.
        return !mUser.isDriver() || mHosRules.isImperialUnit();
    }
}
