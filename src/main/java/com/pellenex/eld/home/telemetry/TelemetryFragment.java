/*
 * Shows the telemetry list and keeps the dongle's telemetry interval in step with whether this
 * fragment's menu is visible. onCreateView binds the views, then builds the adapter and the
 * empty-state view. onResume subscribes to protocol status, vehicle data requests, HOS rule
 * changes and the adapter's telemetry stream, and hands each Disposable to the base class.
 * Protocol status events re-check the empty view, HOS rule changes redraw every row, and a
 * malfunction row click opens the malfunction list. Most lifecycle callbacks only write a log
 * entry through logAction.
 */
package com.pellenex.eld.home.telemetry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseFragment;
import com.pellenex.eld.bluetooth.classic.CommService;
import com.pellenex.eld.bluetooth.dongle.DongleHelper;
import com.pellenex.eld.home.EldObservables;
import com.pellenex.eld.malfunction.list.ListMalfunctionActivity;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.LogUtils;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.widget.EmptyLayout;

import io.reactivex.disposables.Disposable;

import timber.log.Timber;

/**
 * Fragment to display telemetry data
 */
public class TelemetryFragment extends BaseFragment implements OnItemClickListener {

    /**
     * Set by the generated binding class. It is shown over the list until Bluetooth is connected
     * and the protocol is valid.
     */
    RelativeLayout mEmptyView;

    RecyclerView mRecyclerView;

    /**
     * Created in setupRecyclerView during onCreateView, so it exists before onResume subscribes to
     * its telemetry.
     */
    TelemetryAdapter mTelemetryAdapter;

    EldObservables eldObservables;

    EmptyLayout mEmptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_gauges, container, false);
        // Binding must come before initUI, which reads mRecyclerView and mEmptyView.
        ButterKnife.bind(this, view);
        logAction("TelemetryFragment onCreateView()");
        initUI();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        logAction("TelemetryFragment onStart()");
        Timber.d("lifecycle: onStart() isMenuVisible: " + isMenuVisible());
    }

    @Override
    public void onResume() {
        super.onResume();
        logAction("TelemetryFragment onResume()");
        Timber.d("lifecycle: onResume() isMenuVisible: " + isMenuVisible());
        // Subscriptions are made in onResume, so they start each time the fragment returns to the
        // foreground.
        subscribeObservables();
        // Passes the smaller interval value when this fragment's menu is visible and the larger
        // one otherwise. setMenuVisibility makes the same choice.
        DongleHelper.getInstance().changeTelemetryInterval(isMenuVisible() ? 911L : 5000L);
    }

    @Override
    public void onPause() {
        super.onPause();
        logAction("TelemetryFragment onPause()");
        Timber.d("lifecycle: onPause() isMenuVisible: " + isMenuVisible());
    }

    @Override
    public void onStop() {
        super.onStop();
        logAction("TelemetryFragment onStop()");
        Timber.d("lifecycle: onStop() isMenuVisible: " + isMenuVisible());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        logAction("TelemetryFragment onDetach()");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        logAction("TelemetryFragment onLowMemory()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logAction("TelemetryFragment onDestroyView()");
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        Timber.d("lifecycle: setMenuVisibility() " + menuVisible);
        logAction("TelemetryFragment setMenuVisibility() " + menuVisible);
        // Same choice as in onResume, applied whenever the host changes this fragment's menu
        // visibility, which can happen before or after onResume.
        DongleHelper.getInstance().changeTelemetryInterval(menuVisible ? 911L : 5000L);
    }

    private void subscribeObservables() {
        eldObservables = EldObservables.getInstance();

        // All three Disposables go to the base class subscribe method. DongleHelper supplies the
        // vehicle data and engine gauge request stream.
        subscribe(subscribeProtocolStatusUpdate(),
                DongleHelper.getInstance().subscribeRequestVehicleDataAndEngineGauges(),
                subscribeHosRuleUpdated());

        // The adapter is null only when the view has not been created, and then there is no
        // telemetry stream to start.
        if (mTelemetryAdapter != null) {
            subscribe(mTelemetryAdapter.startTelemetry());
        }
    }

    private Disposable subscribeProtocolStatusUpdate() {
        // The emitted value is ignored, because setupEmptyView reads the connection and protocol
        // state itself.
        return eldObservables.protocolStatusObservable.subscribe(protocolValid -> setupEmptyView());
    }

    private Disposable subscribeHosRuleUpdated() {
        // Any rule change redraws every row, including the malfunction row, which onDataUpdated
        // never refreshes.
        return eldObservables.hosRulesUpdateObservable.subscribe(hosRule -> mTelemetryAdapter.notifyDataSetChanged());
    }

    @Override
    public void initUI() {
        setupRecyclerView();
        setupEmptyView();
    }

    private void setupEmptyView() {
        // Returns early when the views are not bound or the fragment has no activity, since this
        // method also runs from protocol status events.
        if (mEmptyView == null || getActivity() == null) {
            return;
        }
        // The empty view is hidden only when Bluetooth is connected and TruckData reports a valid
        // protocol. If either check fails, it is shown. A new EmptyLayout is built on every call.
        mEmptyView.setVisibility(CommService.getInstance().isBtConnected()
                && TruckData.getInstance().isValidProtocol() ? View.GONE : View.VISIBLE);
        mEmptyLayout = new EmptyLayout(getActivity(), mEmptyView, EmptyLayout.EmptyViewType.GAUGES);
    }

    public void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mTelemetryAdapter = new TelemetryAdapter(getActivity(), this);
        mRecyclerView.setAdapter(mTelemetryAdapter);

        // With nested scrolling off, this list does not coordinate its scrolling with an enclosing
        // scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);

    }

    @Override
    public void onItemClick(int actionCode, Object data) {
        // Only malfunction clicks are handled, and their data must be an Integer, which is unboxed
        // here.
        if (actionCode == TelemetryAdapter.TYPE_MALFUNCTION) {
            int size = (Integer) data;
            openMalfunctions(size);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logAction("TelemetryFragment onDestroy()");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        logAction("TelemetryFragment onAttach()");
    }

    private void logAction(String action) {
        // The log name joins today's date in yyyyMMdd form with "_request_dongle_data", so the
        // name changes each day.
        LogUtils.appendLog("eld", DateUtils.getCurrentDateAsString("yyyyMMdd") + "_request_dongle_data", action);
    }

    private void openMalfunctions(int size) {
        Intent intent = new Intent(getActivity(), ListMalfunctionActivity.class);
        // The click's Integer is forwarded under the extra key "type".
        intent.putExtra("type", size);
        getActivity().startActivity(intent);
    }
}
