/*
 * Feeds a RecyclerView a fixed list of telemetry rows, one per view type, and redraws single rows
 * as truck data changes. The constructor builds the row list once from the type constants.
 * getItemViewType gives each row's type to onCreateViewHolder, which inflates the matching layout
 * and holder, and onBindViewHolder casts the holder back by that same type. Once the caller
 * subscribes through startTelemetry, each code from the shared TruckData instance goes to
 * onDataUpdated, which maps it to a row position and asks for that row to be redrawn.
 */
package com.pellenex.eld.home.telemetry;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.jalnotor.protocol.open.app.CanVar;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.home.telemetry.holder.FuelViewHolder;
import com.pellenex.eld.home.telemetry.holder.MalfunctionViewHolder;
import com.pellenex.eld.home.telemetry.holder.PressureViewHolder;
import com.pellenex.eld.home.telemetry.holder.SpeedometerViewHolder;
import com.pellenex.eld.home.telemetry.holder.TemperatureViewHolder;
import com.pellenex.eld.home.telemetry.holder.VinViewHolder;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.user.User;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TelemetryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids. Each also equals the row's position as built in setupItems, and the
     * hard-coded positions in onDataUpdated depend on that order: VIN 0, speedometer 1, fuel 2,
     * pressure 3, temperature 4, malfunction 5.
     */
    public static final int TYPE_VIN = 0;
    public static final int TYPE_SPEEDOMETER = 1;
    public static final int TYPE_FUEL = 2;
    public static final int TYPE_PRESSURE = 3;
    public static final int TYPE_TEMPERATURE = 4;
    public static final int TYPE_MALFUNCTION = 5;
    private final Context mContext;
    /**
     * Handed only to the malfunction holder. TelemetryFragment, which supplies it, treats a
     * TYPE_MALFUNCTION action carrying an Integer as a request to open the malfunction list.
     */
    OnItemClickListener mListener;
    /**
     * One LineItem per row. Only its type field is read in this class; the text, flag and number
     * are left as an empty string, false and 0.
     */
    private final List<LineItem> mListItems;
    /**
     * Shared singleton whose observable drives the row refreshes and whose data the holders
     * display.
     */
    TruckData mTruckData;

    public TelemetryAdapter(final Context context, OnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mListItems = new ArrayList<LineItem>();
        mTruckData = TruckData.getInstance();
        // The row list is filled here and nowhere else in this class, so its size stays fixed
        // after construction.
        setupItems();
    }

    /**
     * Work is subscribed on the io scheduler, but codes are delivered on the main thread because
     * notifyItemChanged must run on the UI thread. The caller owns the returned Disposable, and
     * the updates keep arriving until it is disposed.
     */
    public Disposable startTelemetry() {
        return mTruckData.truckDataObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(code -> onDataUpdated(code));
    }

    private void setupItems() {
        mListItems.add(new LineItem("", false, 0, TYPE_VIN));
        mListItems.add(new LineItem("", false, 0, TYPE_SPEEDOMETER));
        mListItems.add(new LineItem("", false, 0, TYPE_FUEL));
        mListItems.add(new LineItem("", false, 0, TYPE_PRESSURE));
        mListItems.add(new LineItem("", false, 0, TYPE_TEMPERATURE));
        // The malfunction row is added only when a primary user exists and is not a driver. With
        // no user, or with a driver, there are five rows, at positions 0 to 4.
        if (User.getPrimaryUser() != null && !User.getPrimaryUser().isDriver()) {
            mListItems.add(new LineItem("", false, 0, TYPE_MALFUNCTION));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        switch (viewType) {
            case TYPE_VIN:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_vin, parent, false);
                viewHolder = new VinViewHolder(mContext, v);
                break;
            case TYPE_SPEEDOMETER:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_speedometer, parent, false);
                viewHolder = new SpeedometerViewHolder(mContext, v);
                break;
            case TYPE_FUEL:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_fuel, parent, false);
                // The fuel holder receives this adapter, while the malfunction holder below
                // receives the click listener instead.
                viewHolder = new FuelViewHolder(mContext, v, this);
                break;
            case TYPE_PRESSURE:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_pressure, parent, false);
                viewHolder = new PressureViewHolder(mContext, v);
                break;
            case TYPE_TEMPERATURE:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_temperature, parent, false);
                viewHolder = new TemperatureViewHolder(mContext, v);
                break;
            case TYPE_MALFUNCTION:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_malfuncion_status, parent, false);
                viewHolder = new MalfunctionViewHolder(mContext, v, mListener);
                break;
            default:
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is read from the item list, the same source getItemViewType uses, so the holder
        // created for that type is the one cast here.
        switch (mListItems.get(position).type) {
            case TYPE_VIN:
                ((VinViewHolder) holder).bindItem(position);
                break;
            case TYPE_SPEEDOMETER:
                ((SpeedometerViewHolder) holder).bindItem(position);
                break;
            case TYPE_FUEL:
                ((FuelViewHolder) holder).bindItem(position);
                break;
            case TYPE_PRESSURE:
                ((PressureViewHolder) holder).bindItem(position);
                break;
            case TYPE_TEMPERATURE:
                ((TemperatureViewHolder) holder).bindItem(position);
                break;
            case TYPE_MALFUNCTION:
                ((MalfunctionViewHolder) holder).bindItem(position);
                break;
            default:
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

    /**
     * Refreshes the row that shows the value identified by the given data code
     *
     * @param code The code of the updated truck data
     */
    public void onDataUpdated(short code) {
        // For example, a CAN_VAR_INDEX_RPM code refreshes position 1, the speedometer row. Fuel
        // level belongs to that group as well, not to the fuel row at 2. Codes not listed here are
        // ignored, and no code refreshes the malfunction row.
        switch (code) {
            case CanVar.CAN_VAR_INDEX_VEHICLE_ID:
                notifyItemChanged(0);
                break;
            case CanVar.CAN_VAR_INDEX_SPEED:
            case CanVar.CAN_VAR_INDEX_RPM:
            case CanVar.CAN_VAR_INDEX_DISTANCE:
            case CanVar.CAN_VAR_INDEX_FUEL_LEVEL:
                notifyItemChanged(1);
                break;
            case CanVar.CAN_VAR_INDEX_INSTANT_FUEL_ECO:
            case CanVar.CAN_VAR_INDEX_FUEL_RATE:
                notifyItemChanged(2);
                break;
            case CanVar.CAN_VAR_INDEX_ENGINE_OIL_PRESSURE:
            case CanVar.CAN_VAR_INDEX_BOOST_PRESSURE:
                notifyItemChanged(3);
                break;
            case CanVar.CAN_VAR_INDEX_ENGINE_COOLANT_TEMP:
            case CanVar.CAN_VAR_INDEX_AMBIENT_AIR_TEMP:
                notifyItemChanged(4);
                break;
        }
    }

}
