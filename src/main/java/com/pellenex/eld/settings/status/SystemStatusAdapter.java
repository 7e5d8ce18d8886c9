/*
 * Supplies four fixed status rows to a RecyclerView: Bluetooth, GPS, server link and vehicle. Each
 * row's view type is its list value, and bindItem picks the text builder for that type. The
 * builders read shared singletons and preferences at bind time, so a row shows fresh values only
 * when it is rebound. The two link flags are set from outside, and each setter rebinds every row.
 */
package com.pellenex.eld.settings.status;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.jalnotor.protocol.open.util.GpsData;

import com.pellenex.eld.R;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.home.telemetry.TruckData;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.city.City;
import com.pellenex.eld.webservice.dongle.EldBluetoothDevice;
import com.pellenex.eld.webservice.vehicle.CanProtocol;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class SystemStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row order on screen; each entry is one of the status constants below and also serves as the
     * view type.
     */
    List<Integer> mList = new ArrayList<>();
    OnItemClickListener mListener;
    private final Context mContext;

    public static final int BLUETOOTH_STATUS = 0;
    public static final int GPS_STATUS = 1;
    public static final int LINK_STATUS = 2;
    public static final int VEHICLE_STATUS = 3;

    /**
     * Both start false, so the link row reads not connected until a setter is called.
     */
    boolean mLinkConnected = false;
    boolean mServerStatus = false;

    public SystemStatusAdapter(Context context, OnItemClickListener listener) {
        mContext = context;
        mListener = listener;

        mList.add(BLUETOOTH_STATUS);
        mList.add(GPS_STATUS);
        mList.add(LINK_STATUS);
        mList.add(VEHICLE_STATUS);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type uses the same row layout; rows differ only in the text bindItem writes.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_about, parent, false);
        return new ItemView(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemView) holder).bindItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the row constant, e.g. position 2 yields LINK_STATUS (2).
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the title, subtitle and container views found once at creation; bindItem fills the
     * title and subtitle for the row type.
     */
    public class ItemView extends RecyclerView.ViewHolder {

        TextView mTextViewTitle;
        TextView mTextViewSubtitle;
        RelativeLayout mContainer;

        public ItemView(View itemView) {
            super(itemView);

            mTextViewTitle = (TextView) itemView.findViewById(R.id.title);
            mTextViewSubtitle = (TextView) itemView.findViewById(R.id.subtitle);
            mContainer = (RelativeLayout) itemView.findViewById(R.id.container);
        }

        public void bindItem(int position) {
            // A type with no matching case would leave the row texts unchanged; all four list
            // entries have a case.
            switch (mList.get(position)) {
                case LINK_STATUS:
                    setupLinkStatus();
                    break;
                case GPS_STATUS:
                    setupGpsStatus();
                    break;
                case BLUETOOTH_STATUS:
                    setupBluetoothStatus();
                    break;
                case VEHICLE_STATUS:
                    setupVehicleStatus();
                    break;
            }
        }

        public void setupBluetoothStatus() {
            String deviceName = "-";
            String macAddress = "-";
            boolean status = CommService.getInstance().isBtConnected();
            // Name and address are read only while connected; otherwise both stay "-".
            if (status) {
                deviceName = CommService.getInstance().getBluetoothDevice().getName();
                macAddress = CommService.getInstance().getBluetoothDevice().getAddress();
            }
            String textStatus = mContext.getString(status ? R.string.connected : R.string.not_connected);

            mTextViewTitle.setText(R.string.system_status_bt_status);
            mTextViewSubtitle.setText(mContext.getString(R.string.system_status_bt_status_, deviceName, macAddress, textStatus));
        }

        public void setupGpsStatus() {
            GpsData data = TruckData.getInstance().getGpsData();
            String lat = "-";
            String lng = "-";
            String satts = "-";
            String hdop = "-";
            String city = "-";

            // Runs only when GPS data exists; each reading is turned into text, and the city comes
            // from the location lookup on the same data.
            if (data != null) {
                lat = String.valueOf(data.getLatitude().toFloat());
                lng = String.valueOf(data.getLongitude().toFloat());
                satts = String.valueOf(data.getGpsCondition().getSattelites());
                hdop = String.valueOf(data.getGpsCondition().getHdop());
                city = City.getLocationDescription(mContext, data, true);
            }

            // Without GPS data the position is shown as a single "-"
            String position = data != null ? lat + ", " + lng : "-";

            mTextViewTitle.setText(R.string.system_status_gps);
            mTextViewSubtitle.setText(mContext.getString(R.string.system_status_gps_, position, satts, hdop, city));
        }

        public void setupLinkStatus() {
            // A missing preference reads as 0, which shows "-" instead of a date; e.g. 0 gives
            // "-", while any positive millis value is formatted as day/month/year with 12-hour
            // time.
            long lastSync = GeneralPrefManager.getDefault(mContext).getLong("key_last_sync").getOr(0L);
            String sync = lastSync > 0L ? DateUtils.millisToDateString(lastSync, "dd/MM/yyyy hh:mm a") : "-";
            // Server and link flags come from the setters rather than a live check, so they show
            // whatever the last request result set.
            String status = mContext.getString(mServerStatus ? R.string.connected : R.string.not_connected);
            String linked = mContext.getString(mLinkConnected ? R.string.connected : R.string.not_connected);

            mTextViewTitle.setText(R.string.system_status_link);
            mTextViewSubtitle.setText(mContext.getString(R.string.system_status_link_, status, sync, linked));
        }

        public void setupVehicleStatus() {
            CanProtocol resolvedProtocol = TruckData.getInstance().getResolvedProtocol();
            String protocol = mContext.getString(resolvedProtocol.resNameId);
            String vin = Vehicle.getCurrentVehicle().getVin();
            // isNoDongle true means no device, so the text is inverted: true shows not connected
            // and false shows connected.
            boolean status = EldBluetoothDevice.isNoDongle();
            String textStatus = mContext.getString(status ? R.string.not_connected : R.string.connected);

            mTextViewTitle.setText(R.string.system_status_vehicle);
            mTextViewSubtitle.setText(mContext.getString(R.string.system_status_vehicle_, protocol, vin, textStatus));
        }
    }

    public boolean isLinkConnected() {
        return mLinkConnected;
    }

    public void setLinkConnected(boolean mLinkConnected) {
        this.mLinkConnected = mLinkConnected;
        // Each setter calls notifyDataSetChanged, so setting both flags redraws all four rows
        // twice.
        notifyDataSetChanged();
    }

    public boolean isServerStatus() {
        return mServerStatus;
    }

    public void setServerStatus(boolean serverStatus) {
        this.mServerStatus = serverStatus;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
