/*
 * Builds and shows the rows of an inspection report form in a RecyclerView. setupItems rebuilds a
 * flat list of LineItem rows, each tagged with a view type, from the inspection, the sorted defect
 * catalogue and the adapter's section and trailer flags. onCreateViewHolder picks a layout and
 * holder by type, and onBindViewHolder hands each holder its row together with the shared
 * inspection object. Holders call back into the adapter for defect header toggles, adding or
 * removing trailers, signatures and submit. Each state-changing callback updates the flags or the
 * inspection, then rebuilds the whole list and calls notifyDataSetChanged, while validation
 * results, signature requests and cancel go to the OnDvirListener passed at construction.
 */
package com.pellenex.eld.dvir.register;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.dvir.DvirField;
import com.pellenex.eld.dvir.register.holder.AddTrailerHolder;
import com.pellenex.eld.dvir.register.holder.CheckDefectsHolder;
import com.pellenex.eld.dvir.register.holder.DefectHeaderObject;
import com.pellenex.eld.dvir.register.holder.DefectsHeaderHolder;
import com.pellenex.eld.dvir.register.holder.DefectsItemHolder;
import com.pellenex.eld.dvir.register.holder.DvirTypeHolder;
import com.pellenex.eld.dvir.register.holder.InputHolder;
import com.pellenex.eld.dvir.register.holder.LocationHolder;
import com.pellenex.eld.dvir.register.holder.SignatureHolder;
import com.pellenex.eld.dvir.register.holder.SubmitHolder;
import com.pellenex.eld.webservice.dvir.defects.Defect;
import com.pellenex.eld.webservice.dvir.register.BaseInspection;
import com.pellenex.eld.webservice.dvir.register.FinishInspection;
import com.pellenex.eld.webservice.dvir.register.FinishedInspection;
import com.pellenex.eld.webservice.dvir.register.NewInspection;
import com.pellenex.eld.webservice.dvir.register.NewItem;
import com.pellenex.eld.webservice.dvir.register.NewRemarkItem;
import com.pellenex.eld.webservice.dvir.register.ReviewInspection;
import com.pellenex.eld.webservice.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class RegisterDvirAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements  DefectsHeaderHolder.OnDefectSectionCheckedListener,
                    SubmitHolder.OnFinishDvirListener,
                    SignatureHolder.OnSignatureListener,
                    AddTrailerHolder.OnAddTrailerListener,
                    InputHolder.OnInputItemClickListener
{
    /**
     * View type codes stored in LineItem.type and returned by getItemViewType; both
     * onCreateViewHolder and onBindViewHolder switch on them, so each value must stay distinct.
     * Carrier, odometer, tractor, trailer names, remarks and mechanic name and remark rows all
     * share InputHolder and the same input layout.
     */
    public static final int TYPE_DVIR_TYPE = 0;
    public static final int TYPE_CARRIER = 1;
    public static final int TYPE_LOCATION = 2;
    public static final int TYPE_ODOMETER = 3;
    public static final int TYPE_TRACTOR = 4;
    public static final int TYPE_TRAILER_1 = 5;
    public static final int TYPE_TRAILER_2 = 6;
    public static final int TYPE_TRAILER_3 = 7;
    public static final int TYPE_DEFECT_HEADER = 8;
    public static final int TYPE_DEFECT_ITEM = 9;
    public static final int TYPE_DEFECT_ITEM_TRAILER_1 = 10;
    public static final int TYPE_DEFECT_ITEM_TRAILER_2 = 11;
    public static final int TYPE_DEFECT_ITEM_TRAILER_3 = 12;
    public static final int TYPE_REMARKS = 13;
    public static final int TYPE_NEW_REMARKS = 14;
    public static final int TYPE_CHECK_DEFECTS = 15;
    public static final int TYPE_MECHANIC_NAME = 16;
    public static final int TYPE_SIGNATURE = 17;
    public static final int TYPE_MECHANIC_SIGNATURE = 18;
    public static final int TYPE_SUBMIT = 19;
    public static final int TYPE_MECHANIC_REMARK = 20;
    public static final int TYPE_ADD_TRAILER = 21;

    /**
     * The inspection being edited. Its subclass (NewInspection, ReviewInspection, FinishInspection
     * or FinishedInspection) decides which rows and defect items setupItems produces, and every
     * holder that binds data receives this same object.
     */
    BaseInspection mInspection = null;
    /**
     * Per-section flags set from the defect header toggles. For a NewInspection they choose both
     * the header's checked state and whether the catalogue's defects are listed; onRemoveTrailer
     * resets a trailer's flag when its section disappears.
     */
    boolean mDefectTractorChecked = false;
    boolean mDefectTrailer1Checked = false;
    boolean mDefectTrailer2Checked = false;
    boolean mDefectTrailer3Checked = false;
    boolean mIsUnknownMechanic = false;
    /**
     * Count of trailers that have mapped items in the inspection, recomputed on each setupItems.
     * Added to mShowTrailersManual and capped at MAX_TRAILERS, it gives the number of trailer
     * sections shown.
     */
    int mShowTrailers = 0;
    int mShowTrailersManual = 0;// Trailers added or removed manually by the user
    /**
     * Upper bound on trailer sections; reaching it also hides the add-trailer row.
     */
    int MAX_TRAILERS = 3;
    /**
     * Handed to DvirTypeHolder on bind. setPreTrip neither rebuilds nor notifies, so a change
     * shows only once that row is rebound.
     */
    boolean isPreTrip = true;

    private final Context mContext;
    /**
     * Rows in display order; an index here is the adapter position. setupItems clears and refills
     * it, so positions shift after every rebuild.
     */
    private final List<LineItem> mListItems;
    List<Defect> mListDefect;
    User mUser;
    OnDvirListener mListener;

    /**
     * mInspection must be assigned before setupItems, which reads it throughout. The listener may
     * be null, because every forwarding method checks it first.
     */
    public RegisterDvirAdapter(Context context, BaseInspection inspection, boolean isUnknownMechanic, OnDvirListener clickListener) {
        this.mContext = context;
        this.mListener = clickListener;
        mListItems = new ArrayList<>();
        mListDefect = Defect.getList();
        mInspection = inspection;
        mIsUnknownMechanic = isUnknownMechanic;
        // The sorted catalogue order becomes the order of defect items within each section;
        // setupItems sorts again on every rebuild.
        Collections.sort(mListDefect);
        setupItems();
        mUser = User.getPrimaryUser();
    }

    public boolean isPreTrip() {
        return isPreTrip;
    }

    public void setPreTrip(boolean preTrip) {
        isPreTrip = preTrip;
    }

    /**
     * Fills mListItems in a fixed order: type, carrier, location, odometer, tractor, then the
     * tractor defect header and items, up to three trailer blocks (name row, header, items), an
     * add-trailer row for new inspections, existing remarks, the check-defects row, mechanic rows,
     * and finally new remarks, signature and submit. Callers must notify the RecyclerView
     * afterwards.
     */
    private void setupItems() {
        User user = User.getPrimaryUser();

        mListItems.clear();
        InputHolder.init();
        Collections.sort(mListDefect);

        mListItems.add(new LineItem("", false, 0, TYPE_DVIR_TYPE));
        mListItems.add(new LineItem("", false, 0, TYPE_CARRIER));
        mListItems.add(new LineItem("", false, 0, TYPE_LOCATION));
        mListItems.add(new LineItem("", false, 0, TYPE_ODOMETER));
        mListItems.add(new LineItem("", false, 0, TYPE_TRACTOR));

        // A new inspection lists the defects while its section is unchecked;
        // other inspections list only the defects already registered.
        List<LineItem> listItems = new ArrayList<>();
        // Outside a NewInspection, a tractor defect is kept only when the inspection holds an item
        // with its id. For example, a review whose items carry defect ids 4 and 9 lists exactly
        // those two, in catalogue order.
        for (Defect d : mListDefect) {
            if (d.isTractor()) {
                if (!(mInspection instanceof NewInspection) || mDefectTractorChecked) {
                    // All three type tests use the same lookup, so an inspection of any other
                    // non-new type gets no tractor defect items.
                    boolean registered = (mInspection instanceof ReviewInspection && mInspection.getItemById((int) d.getId()) != null)
                            || (mInspection instanceof FinishInspection && mInspection.getItemById((int) d.getId()) != null)
                            || (mInspection instanceof FinishedInspection && mInspection.getItemById((int) d.getId()) != null);
                    if (!registered) continue;
                }
                listItems.add(new LineItem(d, false, 0, TYPE_DEFECT_ITEM));
            }
        }
        // For a NewInspection the header mirrors the user's toggle. Otherwise the header shows
        // checked exactly when no defect was listed, so a review with no tractor items shows a
        // checked header and no item rows.
        boolean isChecked = true;
        if (mInspection instanceof NewInspection) {
            isChecked = mDefectTractorChecked;
        } else {
            isChecked = listItems.isEmpty();
        }
        // Section index 0 is the tractor and 1 to 3 are the trailers below, the same numbering
        // onRemoveTrailer passes to removeDefects and removeTrailer.
        DefectHeaderObject defectHeaderObjectTractor = new DefectHeaderObject(0, isChecked);
        mListItems.add(new LineItem(defectHeaderObjectTractor, false, 0, TYPE_DEFECT_HEADER));
        mListItems.addAll(listItems);

        List<String> listTrailerNames = mInspection.getTrailersNames();
        new HashMap<>();

        // Only mShowTrailersManual carries the user's changes across rebuilds; this part comes
        // from the inspection each time. Example: 1 mapped trailer plus 2 manual adds gives 3
        // sections; with 3 manual adds the sum is 4, capped to 3.
        mShowTrailers = mInspection.getMappedTrailersItems().entrySet().size();
        Timber.d("getMappedTrailersItems " + mShowTrailers);
        int totalShowTrailers  = mShowTrailers + mShowTrailersManual;
        if (totalShowTrailers>MAX_TRAILERS) totalShowTrailers=MAX_TRAILERS;
        Timber.d("OnRemoveTrailer mShowTrailersManual " + mShowTrailersManual + " / mShowTrailers " + mShowTrailers);

        // listItems is reused for every section, so it must be cleared before each block, or the
        // previous section's items would be added again.
        listItems.clear();
        if (totalShowTrailers > 0) {
            // The name comes from getTrailersNames by index, or is empty when there are fewer
            // names, as with a trailer just added by hand.
            mListItems.add(new LineItem((listTrailerNames.size() < 1) ? "" : listTrailerNames.get(0), false, 0, TYPE_TRAILER_1));
            for (Defect d : mListDefect) {
                if (!d.isTractor()) {
                    if (!(mInspection instanceof NewInspection) || mDefectTrailer1Checked) {
                        // Trailer defects are matched by trailer name and defect id, so items
                        // registered on one trailer never appear under another.
                        boolean registered = (mInspection instanceof ReviewInspection && mInspection.getItemByAssetAndId(listTrailerNames.get(0), d.getId()) != null)
                                || (mInspection instanceof FinishInspection && mInspection.getItemByAssetAndId(listTrailerNames.get(0), d.getId()) != null)
                                || (mInspection instanceof FinishedInspection && mInspection.getItemByAssetAndId(listTrailerNames.get(0), d.getId()) != null);
                        if (!registered) continue;
                    }
                    listItems.add(new LineItem(d, false, 0, TYPE_DEFECT_ITEM_TRAILER_1));
                }
            }
            Timber.d("mShowTrailers 0 listItemsAux " + listItems.size());
            if (mInspection instanceof NewInspection) {
                isChecked = mDefectTrailer1Checked;
            } else {
                isChecked = listItems.isEmpty();
            }

            // Header index 1 ties this block to mDefectTrailer1Checked through
            // onDefectSectionCheckedChanged.
            DefectHeaderObject defectHeaderObjectTrailer1 = new DefectHeaderObject(1, isChecked);
            mListItems.add(new LineItem(defectHeaderObjectTrailer1, false, 0, TYPE_DEFECT_HEADER));
            mListItems.addAll(listItems);
        }

        listItems.clear();
        if (totalShowTrailers > 1) {
            // Second trailer block, shown when at least two trailers count. It follows the first
            // block's pattern, using name index 1 and mDefectTrailer2Checked.
            mListItems.add(new LineItem((listTrailerNames.size() < 2) ? "" : listTrailerNames.get(1), false, 0, TYPE_TRAILER_2));
            for (Defect d : mListDefect) {
                if (!d.isTractor()) {
                    if (!(mInspection instanceof NewInspection) || mDefectTrailer2Checked) {
                        boolean registered = (mInspection instanceof ReviewInspection && mInspection.getItemByAssetAndId(listTrailerNames.get(1), d.getId()) != null)
                                || (mInspection instanceof FinishInspection && mInspection.getItemByAssetAndId(listTrailerNames.get(1), d.getId()) != null)
                                || (mInspection instanceof FinishedInspection && mInspection.getItemByAssetAndId(listTrailerNames.get(1), d.getId()) != null);
                        if (!registered) continue;
                    }
                    listItems.add(new LineItem(d, false, 0, TYPE_DEFECT_ITEM_TRAILER_2));
                }
            }
            Timber.d("mShowTrailers 1 listItemsAux " + listItems.size());
            if (mInspection instanceof NewInspection) {
                isChecked = mDefectTrailer2Checked;
            } else {
                isChecked = listItems.isEmpty();
            }
            DefectHeaderObject defectHeaderObjectTrailer2 = new DefectHeaderObject(2, isChecked);
            mListItems.add(new LineItem(defectHeaderObjectTrailer2, false, 0, TYPE_DEFECT_HEADER));
            mListItems.addAll(listItems);
        }

        listItems.clear();
        if (totalShowTrailers > 2) {
            // Third trailer block, shown only at the MAX_TRAILERS total. It uses name index 2 and
            // mDefectTrailer3Checked.
            mListItems.add(new LineItem((listTrailerNames.size() < 3) ? "" : listTrailerNames.get(2), false, 0, TYPE_TRAILER_3));
            for (Defect d : mListDefect) {
                if (!d.isTractor()) {
                    if (!(mInspection instanceof NewInspection) || mDefectTrailer3Checked) {
                        boolean registered = (mInspection instanceof ReviewInspection && mInspection.getItemByAssetAndId(listTrailerNames.get(2), d.getId()) != null)
                                || (mInspection instanceof FinishInspection && mInspection.getItemByAssetAndId(listTrailerNames.get(2), d.getId()) != null)
                                || (mInspection instanceof FinishedInspection && mInspection.getItemByAssetAndId(listTrailerNames.get(2), d.getId()) != null);
                        if (!registered) continue;
                    }
                    listItems.add(new LineItem(d, false, 0, TYPE_DEFECT_ITEM_TRAILER_3));
                }
            }
            Timber.d("mShowTrailers 2 listItemsAux " + listItems.size());
            if (mInspection instanceof NewInspection) {
                isChecked = mDefectTrailer3Checked;
            } else {
                isChecked = listItems.isEmpty();
            }
            DefectHeaderObject defectHeaderObjectTrailer3 = new DefectHeaderObject(3, isChecked);
            mListItems.add(new LineItem(defectHeaderObjectTrailer3, false, 0, TYPE_DEFECT_HEADER));
            mListItems.addAll(listItems);
        }

        if (mInspection instanceof NewInspection) {
            // Matches the clamp in onAddTrailer: once three sections show, no add row is offered.
            if (totalShowTrailers != MAX_TRAILERS) { //make sure there is still a possibility of new trailer to add
                mListItems.add(new LineItem(null, false, 0, TYPE_ADD_TRAILER));
            }
        }

        // NewRemarkItem entries are skipped here. The editable new-remarks row is added
        // separately, near the end of the list.
        for (NewItem newItem : mInspection.getListItemById(DvirField.DVIR_REMARKS.getId())) {
            if (!(newItem instanceof NewRemarkItem)) {
                mListItems.add(new LineItem(newItem, false, 0, TYPE_REMARKS));
            }
        }

        mListItems.add(new LineItem("", false, 0, TYPE_CHECK_DEFECTS));

        // Mechanic repair section
        if (mInspection instanceof ReviewInspection && user.isDriver()) {
            // Added only for a ReviewInspection when the primary user's isDriver() is true. The
            // mechanic signature row is bound without a user.
            mListItems.add(new LineItem("", false, 0, TYPE_MECHANIC_NAME));
            mListItems.add(new LineItem("", false, 0, TYPE_MECHANIC_REMARK));
            mListItems.add(new LineItem("", false, 0, TYPE_MECHANIC_SIGNATURE));
        }

        // A FinishedInspection gets no signature or submit row, so nothing in its list can trigger
        // onSubmit.
        if (!(mInspection instanceof FinishedInspection)) {
            if (!(mInspection instanceof ReviewInspection || mInspection instanceof FinishedInspection)) {
                // Of the inspections that reach this point, only those that are not reviews get
                // the new-remarks input.
                mListItems.add(new LineItem("", false, 0, TYPE_NEW_REMARKS));
            }
            mListItems.add(new LineItem("", false, 0, TYPE_SIGNATURE));
            mListItems.add(new LineItem("", false, 0, TYPE_SUBMIT));
        }
    }

    /**
     * The third constructor argument is the callback target. This adapter is passed only to
     * trailer name rows, defect headers, signatures, submit and add-trailer, and every other
     * holder gets null. The SignatureHolder flag is true only for the mechanic signature. An
     * unknown type yields null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        switch (viewType) {
            case TYPE_DVIR_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_type, parent, false);
                return new DvirTypeHolder(mContext, view, null);
            case TYPE_CARRIER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_input, parent, false);
                return new InputHolder(mContext, view, null);
            case TYPE_LOCATION:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_location, parent, false);
                return new LocationHolder(mContext, view, null);
            case TYPE_ODOMETER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_input, parent, false);
                return new InputHolder(mContext, view, null);
            case TYPE_TRACTOR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_input, parent, false);
                return new InputHolder(mContext, view, null);
            case TYPE_TRAILER_1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_input, parent, false);
                return new InputHolder(mContext, view, this);
            case TYPE_TRAILER_2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_input, parent, false);
                return new InputHolder(mContext, view, this);
            case TYPE_TRAILER_3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_input, parent, false);
                return new InputHolder(mContext, view, this);
            case TYPE_DEFECT_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_defect_header, parent, false);
                return new DefectsHeaderHolder(mContext, view, this);
            case TYPE_DEFECT_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_defect_item, parent, false);
                return new DefectsItemHolder(mContext, view, null);
            case TYPE_DEFECT_ITEM_TRAILER_1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_defect_item, parent, false);
                return new DefectsItemHolder(mContext, view, null);
            case TYPE_DEFECT_ITEM_TRAILER_2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_defect_item, parent, false);
                return new DefectsItemHolder(mContext, view, null);
            case TYPE_DEFECT_ITEM_TRAILER_3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_defect_item, parent, false);
                return new DefectsItemHolder(mContext, view, null);
            case TYPE_REMARKS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_input, parent, false);
                return new InputHolder(mContext, view, null);
            case TYPE_NEW_REMARKS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_input, parent, false);
                return new InputHolder(mContext, view, null);
            case TYPE_CHECK_DEFECTS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_check_defects, parent, false);
                return new CheckDefectsHolder(mContext, view);
            case TYPE_MECHANIC_NAME:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_input, parent, false);
                return new InputHolder(mContext, view, null);
            case TYPE_SIGNATURE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_signature, parent, false);
                return new SignatureHolder(mContext, view, false, this);
            case TYPE_MECHANIC_SIGNATURE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_signature, parent, false);
                return new SignatureHolder(mContext, view, true, this);
            case TYPE_SUBMIT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_submit, parent, false);
                return new SubmitHolder(mContext, view, this);
            case TYPE_MECHANIC_REMARK:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_input, parent, false);
                return new InputHolder(mContext, view, null);
            case TYPE_ADD_TRAILER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dvir_add_trailer, parent, false);
                return new AddTrailerHolder(mContext, view, this);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below hold because getItemViewType returns this same row type, and that type
        // chose the holder. The driver signature gets mUser and the mechanic signature null;
        // submit and add-trailer rows get no inspection.
        LineItem item = mListItems.get(position);
        switch (item.type) {
            case TYPE_DVIR_TYPE: {
                DvirTypeHolder dvirTypeHolder = (DvirTypeHolder) holder;
                dvirTypeHolder.bindItem(position, item, mInspection, isPreTrip);
            }
            break;
            case TYPE_CARRIER:
                ((InputHolder) holder).bindItem(position, item, mInspection);
                break;
            case TYPE_LOCATION:
                ((LocationHolder) holder).bindItem(position, item, mInspection);
                break;
            case TYPE_ODOMETER:
                ((InputHolder) holder).bindItem(position, item, mInspection);
                break;
            case TYPE_TRACTOR:
                ((InputHolder) holder).bindItem(position, item, mInspection);
                break;
            case TYPE_TRAILER_1:
                ((InputHolder) holder).bindItem(position, item, mInspection);
                break;
            case TYPE_TRAILER_2:
                ((InputHolder) holder).bindItem(position, item, mInspection);
                break;
            case TYPE_TRAILER_3:
                ((InputHolder) holder).bindItem(position, item, mInspection);
                break;
            case TYPE_DEFECT_HEADER:
                ((DefectsHeaderHolder) holder).bindItem(position, item, mInspection);
                break;
            case TYPE_DEFECT_ITEM:
                ((DefectsItemHolder) holder).bindItem(position, item, mInspection);
                break;
            case TYPE_DEFECT_ITEM_TRAILER_1:
                ((DefectsItemHolder) holder).bindItem(position, item, mInspection);
                break;
            case TYPE_DEFECT_ITEM_TRAILER_2:
                ((DefectsItemHolder) holder).bindItem(position, item, mInspection);
                break;
            case TYPE_DEFECT_ITEM_TRAILER_3:
                ((DefectsItemHolder) holder).bindItem(position, item, mInspection);
                break;
            case TYPE_REMARKS:
                ((InputHolder) holder).bindItem(position, item, mInspection);
                break;
            case TYPE_NEW_REMARKS:
                ((InputHolder) holder).bindItem(position, item, mInspection);
                break;
            case TYPE_CHECK_DEFECTS:
                ((CheckDefectsHolder) holder).bindItem(position, item, mInspection);
                break;
            case TYPE_MECHANIC_NAME:
                ((InputHolder) holder).bindItem(position, item, mInspection);
                break;
            case TYPE_SIGNATURE:
                ((SignatureHolder) holder).bindItem(position, item, mInspection, mUser);
                break;
            case TYPE_MECHANIC_SIGNATURE:
                ((SignatureHolder) holder).bindItem(position, item, mInspection, null);
                break;
            case TYPE_SUBMIT:
                ((SubmitHolder) holder).bindItem(position, item);
                break;
            case TYPE_MECHANIC_REMARK:
                ((InputHolder) holder).bindItem(position, item, mInspection);
                break;
            case TYPE_ADD_TRAILER:
                ((AddTrailerHolder) holder).bindItem(position, item);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Rows sharing a type may be handed each other's recycled holders, so each bindItem must
        // fully reset its views.
        return mListItems.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }

    /**
     * Called by a defect header holder. The section's flag is stored, and a checked section's
     * defects are cleared from the inspection before the list is rebuilt. Example: checking the
     * tractor header sets mDefectTractorChecked, removes the tractor defects and redraws the
     * header as checked.
     */
    @Override
    public void onDefectSectionCheckedChanged(int sectionTrailer, boolean checked) {
        Timber.d("Defects Section Item Position: " + getDefectSectionPosition(sectionTrailer) + " / " + sectionTrailer + " / " + checked);

        switch (sectionTrailer) {
            case DefectsHeaderHolder.TYPE_TRACTOR:
                mDefectTractorChecked = checked;
                break;

            case DefectsHeaderHolder.TYPE_TRAILER_1:
                mDefectTrailer1Checked = checked;
                break;

            case DefectsHeaderHolder.TYPE_TRAILER_2:
                mDefectTrailer2Checked = checked;
                break;

            case DefectsHeaderHolder.TYPE_TRAILER_3:
                mDefectTrailer3Checked = checked;
                break;
        }

        // Only checking clears data; unchecking leaves the inspection untouched and only relists
        // the catalogue.
        if(checked){
            mInspection.removeDefects(sectionTrailer);
        }

        setupItems();
        notifyDataSetChanged();
    }

    /**
     * Checks every item for the tractor or trailer number field. Each empty one gets its error
     * flag set and each filled one has it cleared, all in the same pass, so every empty field is
     * marked rather than just the first. No rows are rebound here.
     */
    @Override
    public void onSubmit() {
        boolean invalidField = false;

        for (int i = 0; i < mInspection.getListItems().size(); i++) {
            NewItem newItem = mInspection.getListItems().get(i);
            if (newItem.getFieldId() == DvirField.DVIR_TRACTOR_NUMBER.getId()) {
                if (newItem.getTextValue().isEmpty()) {
                    invalidField = true;
                    newItem.setFieldError(true);
                } else {
                    newItem.setFieldError(false);
                }
            } else if (newItem.getFieldId() == DvirField.DVIR_TRAILER_NUMBER.getId()) {
                if (newItem.getTextValue().isEmpty()) {
                    invalidField = true;
                    newItem.setFieldError(true);
                } else {
                    newItem.setFieldError(false);
                }
            }
        }

        // On failure only onInvalidFields is called, never onSubmit, so the host sees exactly one
        // outcome per press.
        if(invalidField){
            if (mListener != null) {
                mListener.onInvalidFields();
            }
            return;
        }

        if (mListener != null) {
            mListener.onSubmit();
        }
    }

    /**
     * The cancel and both signature callbacks only forward to the host listener, and do nothing
     * when it is null.
     */
    @Override
    public void onCancel() {
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    @Override
    public void onAddSignature() {
        if (mListener != null) {
            mListener.onAddSignature();
        }
    }

    @Override
    public void onAddMechanicSignature() {
        if (mListener != null) {
            mListener.onAddMechanicSignature();
        }
    }

    /**
     * Each press raises the manual count, clamped to MAX_TRAILERS. Example: with no mapped
     * trailers, the first press makes the total 1 and adds one trailer block with an empty name.
     */
    @Override
    public void onAddTrailer() {
        mShowTrailersManual++;
        if (mShowTrailersManual>MAX_TRAILERS) mShowTrailersManual=MAX_TRAILERS;

        setupItems();
        notifyDataSetChanged();
    }

    /**
     * Lowers the manual count, clamped at minus MAX_TRAILERS, then clears every trailer slot above
     * the new total by resetting its flag and removing its trailer and defects from the
     * inspection. Example: with 2 mapped trailers and a count of 0, the count becomes -1 and the
     * total 1, so slots 2 and 3 are cleared and slot 1 is kept.
     */
    @Override
    public void onRemoveTrailer(int position) {
        mShowTrailersManual--;
        if (mShowTrailersManual<-MAX_TRAILERS) mShowTrailersManual=-MAX_TRAILERS;
        if ((mShowTrailers+mShowTrailersManual)<1) {
            mDefectTrailer1Checked = false;
            mInspection.removeTrailer(1);
            mInspection.removeDefects(1);
        }
        if ((mShowTrailers+mShowTrailersManual)<2) {
            mDefectTrailer2Checked = false;
            mInspection.removeTrailer(2);
            mInspection.removeDefects(2);
        }
        if ((mShowTrailers+mShowTrailersManual)<3) {
            mDefectTrailer3Checked = false;
            mInspection.removeTrailer(3);
            mInspection.removeDefects(3);
        }

        Timber.d("OnRemoveTrailer mShowTrailersManual " + mShowTrailersManual + " / mShowTrailers " + mShowTrailers);

        setupItems();
        notifyDataSetChanged();
    }


    /**
     * Rebinds only the signature rows, without rebuilding the list, so the host can show a new
     * signature after handling onAddSignature or onAddMechanicSignature.
     */
    public void updateSignature(){
        for (int i = 0; i < mListItems.size(); i++) {
            if(mListItems.get(i).type == TYPE_SIGNATURE || mListItems.get(i).type == TYPE_MECHANIC_SIGNATURE){
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Linear scan that returns the index of the first row whose object is an Integer equal to the
     * argument, or -1 when no row matches. In this adapter it is called only to build a log
     * message.
     */
    public int getDefectSectionPosition(int sectionPosition) {
        int i = 0;
        for (LineItem lineItem : mListItems) {
            if ((lineItem.object instanceof Integer) && ((int)lineItem.object == sectionPosition)) {
                return i;
            }
            i++;
        }

        return -1;
    }

    public interface OnItemClickListener {
        void onAddSignature();

        void onAddMechanicSignature();
    }

    /**
     * Callbacks implemented by the screen that hosts the form. onInvalidFields replaces onSubmit
     * when a tractor or trailer number is empty.
     */
    public interface OnDvirListener {
        void onInvalidFields();

        void onSubmit();

        void onCancel();

        void onAddSignature();

        void onAddMechanicSignature();
    }
}
