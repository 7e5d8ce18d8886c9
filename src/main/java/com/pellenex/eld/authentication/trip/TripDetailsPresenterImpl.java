/*
 * Connects the trip details screen to the interactor and validates the trip form. Counting
 * unidentified events goes out through the interactor and comes back through
 * onUnidentifiedLogsCountDone, which hides progress and forwards the count. saveEldRecordData
 * checks the power unit number and, when asked, the odometer, and reports each failure to the view
 * separately. A valid odometer is converted from miles to meters and pushed to the dongle helper.
 * Only when every check passes does it save an EventDataFields record for the current vehicle and
 * make it the current one.
 */
package com.pellenex.eld.authentication.trip;

import android.content.Context;

import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.bluetooth.dongle.DongleHelper;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.webservice.events.fields.EventDataFields;
import com.pellenex.eld.webservice.vehicle.Vehicle;

public class TripDetailsPresenterImpl implements TripDetailsPresenter, TripDetailsListener {

    /**
     * Upper limit for entered odometer miles. A value equal to it is accepted, and anything larger
     * triggers invalidOdometerGreaterThanLimit.
     */
    private static final int MAX_ODOMETER_MILES = 2660000;

    private TripDetailsView view;
    private TripDetailsInteractor interactor;
    private Context context;

    public TripDetailsPresenterImpl(Context context, TripDetailsView view) {
        this.view = view;
        interactor = new TripDetailsInteractorImpl();
        this.context = context;
    }

    @Override
    public void countUnidentifiedEvents(final long driverId, final String vehicleId) {
        // The dialog stays up until onUnidentifiedLogsCountDone hides it. The presenter passes
        // itself as the listener.
        view.showProgress(BaseView.ProgressType.PROGRESS_DIALOG);
        interactor.countUnidentifiedLogs(driverId, vehicleId, this);
    }

    @Override
    public void saveEldRecordData(final long driverId,
                                  final boolean showOdometer,
                                  String odometer,
                                  String powerUnitNumber,
                                  String shippingNumber,
                                  String[] associatedTrailer) {

        // Stays true only while every check passes. A failed check sets it to false but the later
        // checks still run, so the view can flag several fields in one pass.
        boolean miles_meters = true;

        // Valida el powerUnitNumber
        if (powerUnitNumber == null || powerUnitNumber.isEmpty()) {
            miles_meters = false;
            view.invalidPowerUnitNumber();
        }

        // Si se debe verificar el odometro
        if (showOdometer) {
            // Valida el odometro
            if (odometer == null || odometer.isEmpty()) {
                miles_meters = false;
                view.invalidOdometer();
            } else {
                // Valida el odometro que no sobrepase el maximo
                float odometerMiles;
                try {
                    odometerMiles = Float.parseFloat(odometer);
                } catch (NumberFormatException e) {
                    // Text that cannot be parsed becomes NaN, so the single NaN check below covers
                    // both unparseable input and a literal "NaN".
                    odometerMiles = Float.NaN;
                }
                if (Float.isNaN(odometerMiles)) {
                    miles_meters = false;
                    view.invalidOdometer();
                } else if (odometerMiles <= MAX_ODOMETER_MILES) {
                    //Convierte los millas a metros Y actualiza el odometro de eventos
                    long mil = (long) (odometerMiles * 1609.344F);
                    // Si la Version de Software del Dongle no es la mas antigua, divide el odometro entre 5
                    if (!TruckData.getInstance().isOldestSwVersion()) {
                        // Example: 100 miles gives (long)(100 * 1609.344) = 160934 meters, and on
                        // newer dongle software 160934 / 5 = 32186 because integer division drops
                        // the remainder. The odometer_updated preference is set only on this path.
                        mil /= 5L;
                        // Indica que se guardó un odometro nuevo
                        GeneralPrefManager.getDefault(context).getBoolean("odometer_updated").put(true).commit();
                    }
                    // This runs before the final error check, so a valid odometer is sent even
                    // when the power unit number was rejected.
                    DongleHelper.getInstance().setOdomoter(mil);
                } else {
                    miles_meters = false;
                    view.invalidOdometerGreaterThanLimit();
                }
            }
        }

        // Guarda los trailer Associados
        StringBuilder trailers = new StringBuilder();

        // associatedTrailer and each of its entries must be non-null, since length and isEmpty are
        // called on them.
        for (int i = 0; i < associatedTrailer.length; i++) {
            // Evita que se añada espacio al ultimo trailer
            if (!associatedTrailer[i].isEmpty()) {
                // Empty entries are skipped, and a space is added only before an entry that is not
                // the first one kept. For example, {"A", "", "B"} gives "A B".
                trailers.append(trailers.length() == 0 ? "" : " ").append(associatedTrailer[i]);
            }
        }

        // The trailer string is built on both paths but is stored only on success.
        if (!miles_meters) {
            view.onEldRecordDataError();
        } else {
            // Vehicle
            Vehicle vehicle = Vehicle.getCurrentVehicle();
            // Fields
            EventDataFields data = new EventDataFields();
            data.setDriverId(driverId);
            // Relies on a current vehicle having been set, as SelectVehicleActivity does on item
            // click. The saved vehicle id comes from that vehicle, not from the typed power unit
            // number.
            data.setVehicleId(vehicle.getId());
            data.setPowerUnitNumber(powerUnitNumber);
            data.setShippingNumber(shippingNumber);
            data.setTrailerNumber(trailers.toString());
            // Save event data
            data.save();
            // The saved record becomes the current event data before the view moves to the next
            // screen.
            EventDataFields.setCurrentEventDataFields(data);
            // Go to next screen
            view.onEldRecordDataSuccess();
        }
    }

    @Override
    public void onUnidentifiedLogsCountDone(final int count) {
        // Update ui callback
        view.hideProgress();
        // The progress dialog opened in countUnidentifiedEvents is hidden before the count is
        // passed to the view.
        view.onUnidentifiedLogsCountDone(count);
    }
}
