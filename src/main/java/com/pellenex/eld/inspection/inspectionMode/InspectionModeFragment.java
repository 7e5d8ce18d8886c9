/*
 * Shows the inspection list for one day: the day comes from the "day_millis" argument, the driver
 * is the primary user, and events come from Event.fetchByDate. onCreateView binds the views with
 * ButterKnife, reads the arguments, and builds the adapter with an empty list. onResume refetches
 * the day's events and passes them to the adapter, so the data refreshes each time the screen
 * comes back. Row clicks on the button row ask for confirmation before ending the inspection. A
 * jump control, shown only when the shared unidentified map has entries for the day, scrolls to
 * the unidentified section.
 */
package com.pellenex.eld.inspection.inspectionMode;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseActivity;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.util.callbacks.OnItemClickListener;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.widget.LinearLayoutManagerWithSmoothScroller;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

public class InspectionModeFragment extends Fragment implements OnItemClickListener, View.OnClickListener {

    public static final String TAG = "InspectionModeFragment";

    public static final String ARG_TYPE = "fragment_type";

    /**
     * Assigned by ButterKnife.bind in onCreateView through the generated binding class; null
     * before that and after unbinding.
     */
    RecyclerView mRecyclerView;
    LinearLayout mLayoutJump;

    InspectionModeAdapter mAdapter;
    private View viewRoot;
    private List<Event> mListEvent;

    private User user;
    private Calendar calendar;
    /**
     * Read from the arguments; Bundle.getLong gives 0 when "day_millis" is missing.
     */
    private long mDate = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_inspection_mode, container, false);
        // Binding must come before initUI, which uses both bound views, and initData must run
        // before initUI because the adapter needs mDate and the user's driver id.
        ButterKnife.bind(this, viewRoot);
        initData();
        initUI();
        return viewRoot;
    }

    private void initData() {
        mDate = getArguments().getLong("day_millis");

        String parsedDate = DateUtils.millisToDateString(mDate, "yyyy-MM-dd'T'HH:mm:ss");
        Timber.d("initData() mDate: " + parsedDate);
        user = User.getPrimaryUser();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Reuses one list instance and clears and refills it each time; the adapter reverses it in
     * place, so it has to be refilled from the fetch before every setupItems call.
     */
    private void loadData() {
        if (mListEvent == null) {
            mListEvent = new ArrayList<>();
        }

        mListEvent.clear();
        mListEvent.addAll(getListEvent());
        mAdapter.setupItems(mListEvent);
    }

    private void initUI() {
        setupRecyclerView();
        // The map key here comes from Event.calendarToEventDate applied to mDate.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(mDate);
        String dateFormatted = Event.calendarToEventDate(date);
        boolean hasUnidentified;

        // A key with an empty list counts as no unidentified events, which keeps the jump control
        // hidden.
        if(InspectionModeActivity.mMapUnidentified.containsKey(dateFormatted)
                && !InspectionModeActivity.mMapUnidentified.get(dateFormatted).isEmpty())
            hasUnidentified = true;
        else hasUnidentified = false;

        mLayoutJump.setVisibility(hasUnidentified ? View.VISIBLE : View.GONE);
        mLayoutJump.setOnClickListener(this);
    }

    /**
     * The adapter is created once, with the still-empty list; later loads go through setupItems
     * instead of a new adapter. The row count changes with the events, hence
     * setHasFixedSize(false).
     */
    public void setupRecyclerView() {

        LinearLayoutManagerWithSmoothScroller mLayoutManager = new LinearLayoutManagerWithSmoothScroller(getActivity());
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(mLayoutManager);
        if (mListEvent == null) {
            mListEvent = new ArrayList<>();
        }
        mAdapter = new InspectionModeAdapter(getContext(), mListEvent, user.getDriverId(), mDate, this);
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Only LineItem tags are handled, and among those only the button row type does anything.
     */
    @Override
    public void onItemClick(int position, Object tag) {

        if (!(tag instanceof LineItem))
            return;

        LineItem item = (LineItem) tag;

        switch (item.type) {
            case InspectionModeAdapter.TYPE_BUTTON:
                onFinishInspection();
                break;
        }

    }

    /**
     * The host must be a BaseActivity. The first listener finishes the activity after the user
     * confirms; the second only closes the dialog.
     */
    public void onFinishInspection() {

        ((BaseActivity) getActivity()).showDialogWithCallback(getString(R.string.end_inspection_title),
                getString(R.string.end_inspection_message), getString(R.string.button_yes),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseActivity)getActivity()).finish();
                        ((BaseActivity)getActivity()).dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseActivity)getActivity()).dismissDialog();
                    }
                });
    }

    /**
     * Uses the primary user's driver id and the day in mDate; it also overwrites the calendar
     * field as a side effect.
     */
    private List<Event> getListEvent() {
        long driverId = user.getDriverId();
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mDate);
        return Event.fetchByDate(Event.calendarToEventDate(calendar), driverId, true, false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_jump:
                jumpToUnidentified();
                break;
        }
    }

    /**
     * Scrolls smoothly to the section header row and does nothing when the adapter reports -1.
     */
    private void jumpToUnidentified(){
        int unidentifiedSection = mAdapter.getUnidentifiedSectionPosition();
        if(unidentifiedSection != -1){
            mRecyclerView.smoothScrollToPosition(unidentifiedSection);
        }
    }
}
