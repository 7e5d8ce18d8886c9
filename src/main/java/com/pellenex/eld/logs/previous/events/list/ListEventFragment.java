/*
 * Shows the events of one day for the primary user. loadData queries the rows and a separate plot
 * list, feeds the rows to ListEventAdapter and the plot list to the HOS chart, then updates the
 * empty view and hides the progress wheel. Row taps come back through OnLogDayClickListener and
 * open the edit or transfer activity, or a comment-only dialog whose result goes through
 * ListEventPresenter; onEditSuccess then reloads the day. The add button starts a new-status
 * activity, and loadData runs on every onResume, so changes made in any started activity appear on
 * return.
 */
package com.pellenex.eld.logs.previous.events.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.pellenex.eld.R;
import com.pellenex.eld.base.BaseFragment;
import com.pellenex.eld.base.BaseView;
import com.pellenex.eld.logs.previous.events.list.addNewStatus.AddNewStatusActivity;
import com.pellenex.eld.logs.previous.events.list.editEvent.EditEventActivity;
import com.pellenex.eld.logs.previous.events.list.transfer.TransferEventActivity;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.widget.EmptyLayout;
import com.pellenex.eld.widget.hos.HOSChart;
import com.pellenex.eld.widget.hos.HOSData;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ListEventFragment extends BaseFragment implements ListEventAdapter.OnLogDayClickListener, ListEventView {
    /**
     * ARG_DATE is read in onCreateView and passed on to each started activity as "extra_date".
     */
    public static final String ARG_TYPE = "fragment_type";
    public static final String ARG_DATE = "fragment_date";
    public static final int REQUEST_ADD_EVENT = 119;
    public static final int REQUEST_EDIT_DAY = 911;
    @BindView(R.id.empty_layout)
    View mEmptyView;
    @BindView(R.id.progress_wheel)
    ProgressBar mProgress;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.fab)
    FloatingActionButton mFab;
    @BindView(R.id.hos_content)
    LinearLayout mLayoutHosContent;
    @BindView(R.id.hos_chart)
    HOSChart mHosChart;
    ListEventPresenter mPresenter;
    EmptyLayout mEmptyLayout;
    ListEventAdapter mHomeAdapter;
    /**
     * Row list, reused between loads and sorted in place by the adapter.
     */
    List<Event> mListItemsAdapter;
    /**
     * Plot list, used for the chart, its totals and the comment-only check in onEditEvent.
     */
    List<Event> mListItems;
    List<HOSData> mListHosData;
    String mCurrentDate = "";
    User mUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_day_logs, container, false);
        // The fragment must be created with arguments carrying ARG_DATE; without a Bundle this
        // call throws NullPointerException.
        mCurrentDate = getArguments().getString(ARG_DATE);
        // Binding must come before initUI, which uses the bound views.
        ButterKnife.bind(this, v);

        mUser = User.getPrimaryUser();

        // The presenter is created before initUI so it exists before any row can be tapped.
        mPresenter = new ListEventPresenterImpl(getActivity(), this);
        initUI();
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    public void loadData() {

        // Without a primary user nothing is loaded and the progress wheel made visible in initUI
        // stays shown.
        if (mUser == null) {
            return;
        }

        if (mListItemsAdapter == null)
            mListItemsAdapter = new ArrayList<>();
        mListItemsAdapter.clear();
        // The rows are filled before setHosData runs, because setupEmptyView at its end reads this
        // list to decide visibility.
        mListItemsAdapter.addAll(Event.fetchByDate(mCurrentDate, mUser.getDriverId()));

        mHomeAdapter.setupItems(mListItemsAdapter, true);

        mListItems = Event.fetchByDateForPlot(mCurrentDate, mUser.getDriverId());
        Timber.d("List for Plot: " + new Gson().toJson(mListItems));
        setHosData();

    }

    @Override
    public void initUI() {
        super.initUI();
        setupRecyclerView();
        setupFab();
        setupProgress();
        mSwipeRefresh.setEnabled(false);
    }

    private void setupFab() {
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddNewStatusActivity.class);
                intent.putExtra("extra_date", mCurrentDate);
                // Started through the activity, so the result goes to the activity's
                // onActivityResult, not this fragment's; the list refreshes through onResume
                // instead.
                getActivity().startActivityForResult(intent, REQUEST_EDIT_DAY);
            }
        });
    }

    private void setupProgress() {
        int color = getResources().getColor(R.color.primary);
        // Multiplying by black zeroes each colour channel and the primary colour is then added, so
        // the spinner is drawn in solid primary colour whatever its own colours are.
        mProgress.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, color));
        mProgress.setVisibility(View.VISIBLE);
    }


    /**
     * Returns early once the views are unbound; the empty layout shows only when the row list, not
     * the plot list, is empty.
     */
    public void setupEmptyView() {
        if (mEmptyView == null)
            return;

        mEmptyView.setVisibility(mListItemsAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        mEmptyLayout = new EmptyLayout(getActivity(), mEmptyView, EmptyLayout.EmptyViewType.EVENT);
    }


    public void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mHomeAdapter = new ListEventAdapter(getActivity(), this);
        mRecyclerView.setAdapter(mHomeAdapter);

        mSwipeRefresh.setEnabled(false);
    }


    /**
     * Ends every load: the chart gets the plot data and its totals on the right labels, then the
     * empty view is updated and the progress hidden.
     */
    private void setHosData() {
        mListHosData = Event.setupListHOSData(getActivity(), mListItems);
        Timber.d("List HosData " + new Gson().toJson(mListHosData));
        mHosChart.setHosData(mListHosData);
        mHosChart.setLabelsXRight(Event.calculateTotals(mListItems));
        setupEmptyView();
        hideProgress();
    }

    @Override
    public void hideProgress() {
        // Skips all work after the views are unbound.
        if (mProgress == null || mSwipeRefresh == null)
            return;

        mProgress.setVisibility(View.GONE);
        mSwipeRefresh.setRefreshing(false);

        onCustomLoadingFinish();
    }


    @Override
    public void onEditEvent(final Event event) {
        // Automatic driving events and events associated to SDS, checked against the plot list,
        // are not opened in the full editor; only their comment can be changed.
        if (event.isAutomaticDrivingEvent() || event.isAssociatedToSDS(mListItems)) {
            showDialogToEditComment(event, "", false);
        } else {
            openEditEventScreen(event);
        }

    }

    /**
     * Builds the comment-only edit dialog; the layout is shared, so the location and miles inputs
     * are hidden and the comment field is pre-filled with comment and shows an error when
     * haveErrorMessage is true.
     */
    private void showDialogToEditComment(final Event event, String comment, boolean haveErrorMessage) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the dialog supplies its own container.
        View view = inflater.inflate(R.layout.layout_comment_event, null, false);

        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        final EditText editTextNotes = (EditText) view.findViewById(R.id.comment);

        TextInputLayout inputNotes = view.findViewById(R.id.inputComment);
        TextInputLayout inputLocation = view.findViewById(R.id.inputLocation);
        TextInputLayout inputMiles = view.findViewById(R.id.inputMiles);

        subtitle.setText(R.string.message_type_event_notes);
        subtitle.setVisibility(View.VISIBLE);
        inputLocation.setVisibility(View.GONE);
        inputMiles.setVisibility(View.GONE);
        if (haveErrorMessage) {
            inputNotes.setError(getString(R.string.invalid_comment_length));
        }
        editTextNotes.setText(comment);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog
                .setTitle(R.string.edit_event)
                .setView(view)

                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        String updatedComment = editTextNotes.getText().toString();
                        // A non-empty comment must have at least 4 characters
                        boolean isNotesInvalid = (!editTextNotes.getText().toString().isEmpty() && editTextNotes.getText().toString().length() < 4);

                        // The dialog closes on the button anyway, so an invalid entry reopens a
                        // new one holding the text and the error; for example "abc" reopens, while
                        // "" or "abcd" is sent.
                        if (isNotesInvalid) {
                            showDialogToEditComment(event, updatedComment, isNotesInvalid);
                        } else {
                            addCommentToEvent(event, updatedComment);
                            dialog.dismiss();
                        }

                    }
                });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        // Back and outside taps are ignored, so only Send or Cancel closes the dialog.
        dialog.setCancelable(false);
        dialog.create().show();
    }

    private void addCommentToEvent(Event event, String updatedComment) {

        // The outcome comes back through onEditSuccess or onEditError.
        mPresenter.editEvent(event, updatedComment);
    }

    private void openEditEventScreen(Event event) {

        Intent intent = new Intent(getActivity(), EditEventActivity.class);
        intent.putExtra("extra_date", mCurrentDate);
        intent.putExtra("extra_event", event);
        getActivity().startActivityForResult(intent, REQUEST_EDIT_DAY);
    }

    @Override
    public void onTransferEvent(Event event) {
        Intent intent = new Intent(getActivity(), TransferEventActivity.class);
        intent.putExtra("extra_date", mCurrentDate);
        intent.putExtra("extra_event", event);
        getActivity().startActivityForResult(intent, REQUEST_EDIT_DAY);
    }

    @Override
    public void onEditSuccess() {

        // Reloads the day so the edited comment is shown before the success toast.
        loadData();
        toast(R.string.message_event_edition_success);
    }

    @Override
    public void onEditError(String message) {
        // An empty message falls back to the generic error text; the message must not be null.
        toast(message.isEmpty() ? getString(R.string.message_event_edition_error) : message);
    }

    @Override
    public void showProgress(BaseView.ProgressType progressType) {
        // The progress type is ignored; every request uses the same loading indicator.
        onCustomLoadingStart();
    }

    @Override
    public void invalidForm() {
    }

    @Override
    public void invalidNotes() {
    }

    @Override
    public void onAuthError() {

    }

    @Override
    public void onConnectionFailed() {

    }


}
