/*
 * Binds one text-input row of the DVIR registration form and writes what the user types into the
 * inspection. By the row's adapter type, bindItem chooses the hint, length limit, allowed
 * characters, input type, starting text and error flag, and for trailer rows of a NewInspection it
 * creates the trailer item up front. It then attaches a TextWatcher built by insertWatcher and
 * shared through the static mMapWatcher, keyed by row type, whose onTextChanged looks up or
 * creates the matching NewItem and stores the typed text. The delete button reports the row type
 * to OnInputItemClickListener, and init() discards all shared watchers.
 */
package com.pellenex.eld.dvir.register.holder;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.dvir.DvirField;
import com.pellenex.eld.dvir.register.RegisterDvirAdapter;
import com.pellenex.eld.webservice.dvir.register.BaseInspection;
import com.pellenex.eld.webservice.dvir.register.NewInspection;
import com.pellenex.eld.webservice.dvir.register.NewItem;
import com.pellenex.eld.webservice.dvir.register.NewRemarkItem;
import com.pellenex.eld.webservice.dvir.register.NewTrailer1Item;
import com.pellenex.eld.webservice.dvir.register.NewTrailer2Item;
import com.pellenex.eld.webservice.dvir.register.NewTrailer3Item;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class InputHolder extends RecyclerView.ViewHolder{
    Context mContext;
    View mContainer;
    OnInputItemClickListener mListener;

    BaseInspection mInspection;
    /**
     * Set only by the three remark row types; other types leave the previous value in place.
     */
    NewItem mInspectionItem;
    TextInputLayout mInput;
    EditText mEditText;
    ImageView mImageDelete;
    /**
     * Watcher this holder attached on its last bind, detached on the next one so a recycled
     * EditText does not feed two rows.
     */
    private TextWatcher mWatcher;

    /**
     * One watcher per row type, shared by every holder that binds that type. Each captures the
     * line item and inspection of the bind that created it and keeps writing there until init()
     * replaces it, or, for TYPE_REMARKS, until the next bind does.
     */
    public static Map<Integer, TextWatcher> mMapWatcher = new HashMap<>();

    public InputHolder(Context context, View view, OnInputItemClickListener mListener) {
        super(view);
        this.mContext = context;
        this.mContainer = view;
        this.mListener = mListener;

        mInput = itemView.findViewById(R.id.input);
        mEditText = itemView.findViewById(R.id.edittext);
        mImageDelete = itemView.findViewById(R.id.delete);
    }

    public void bindItem(int position, final LineItem item, final BaseInspection newInspection){
        this.mInspection = newInspection;
        String hint = "";
        String text = "";
        // Defaults used when a case does not override them: 60 characters of plain text, no error
        // shown.
        int maxLength = 60;
        int inputType = InputType.TYPE_CLASS_TEXT;
        boolean isValid = false;
        // validError is set only for tractor and trailer rows, the only rows where isValid can
        // become true, so the -1 default never reaches getString.
        int validError = -1;

        // General character set; tractor, trailer, mechanic-name and remark rows swap in their own
        // sets.
        String validChars = mContext.getString(R.string.valid_chars);

        switch (item.type){
            case RegisterDvirAdapter.TYPE_CARRIER: // carrier
                hint = mContext.getString(R.string.dvir_carrier_name);
                NewItem carrier = newInspection.getItemById(DvirField.DVIR_CARRIER_NAME.getId());
                if(carrier != null) {
                    text = carrier.getTextValue();
                }
                break;
            case RegisterDvirAdapter.TYPE_ODOMETER: // odometer
                hint = mContext.getString(R.string.dvir_odometer_);
                // Odometer input is numeric and capped at 7 digits, so the largest value is
                // 9999999.
                maxLength = 7;
                inputType = InputType.TYPE_CLASS_NUMBER;
                NewItem odometer = newInspection.getItemById(DvirField.DVIR_TRACTOR_ODOMETER.getId());
                if(odometer != null) {
                    text = odometer.getTextValue();
                }
                break;
            case RegisterDvirAdapter.TYPE_TRACTOR: // tractor
                validChars = mContext.getString(R.string.valid_chars_4);
                hint = mContext.getString(R.string.dvir_tractor);
                maxLength = 10;

                NewItem tractor = newInspection.getItemById(DvirField.DVIR_TRACTOR_NUMBER.getId());
                if(tractor != null) {
                    text = tractor.getTextValue();
                    // isValid holds the item's field-error flag, so a true value turns on the
                    // invalid_tractor message below.
                    isValid = tractor.isFieldError();
                }
                validError = R.string.invalid_tractor;
                break;
            case RegisterDvirAdapter.TYPE_TRAILER_1: // trailer 1
                validChars = mContext.getString(R.string.valid_chars_4);
                maxLength = 10;
                hint = mContext.getString(R.string.dvir_trailer_1);
                // For a NewInspection the trailer item is created now, seeded from the row's
                // String object for both asset id and text, so the trailer is in the inspection
                // even if the user never types; other inspections only show that string.
                if(newInspection instanceof NewInspection) {
                    NewItem item1 = newInspection.getNewTrailerItem(0);
                    if (item1 == null) {
                        item1 = new NewTrailer1Item();
                        item1.setFieldId(DvirField.DVIR_TRAILER_NUMBER.getId());
                        item1.setTruck(false);
                        item1.setAssetId(((String)item.object));
                        item1.setTextValue(((String)item.object));
                        newInspection.addItem(item1);
                    }
                    text = item1.getTextValue();
                    isValid = item1.isFieldError();
                } else {
                    text = (String) item.object;
                }
                validError = R.string.invalid_trailer;
                break;
            case RegisterDvirAdapter.TYPE_TRAILER_2: // trailer 2
                validChars = mContext.getString(R.string.valid_chars_4);
                maxLength = 10;
                hint = mContext.getString(R.string.dvir_trailer_2);
                if(newInspection instanceof NewInspection) {
                    // Same as trailer 1, using trailer index 1 and a NewTrailer2Item.
                    NewItem item1 = newInspection.getNewTrailerItem(1);
                    if (item1 == null) {
                        item1 = new NewTrailer2Item();
                        item1.setFieldId(DvirField.DVIR_TRAILER_NUMBER.getId());
                        item1.setTruck(false);
                        item1.setAssetId(((String)item.object));
                        item1.setTextValue(((String)item.object));
                        newInspection.addItem(item1);
                    }
                    text = item1.getTextValue();
                    isValid = item1.isFieldError();
                } else {
                    text = (String) item.object;
                }
                validError = R.string.invalid_trailer;
                break;
            case RegisterDvirAdapter.TYPE_TRAILER_3: // trailer 3
                validChars = mContext.getString(R.string.valid_chars_4);
                maxLength = 10;
                hint = mContext.getString(R.string.dvir_trailer_3);
                if(newInspection instanceof NewInspection) {
                    // Same as trailer 1, using trailer index 2 and a NewTrailer3Item.
                    NewItem item1 = newInspection.getNewTrailerItem(2);
                    if (item1 == null) {
                        item1 = new NewTrailer3Item();
                        item1.setFieldId(DvirField.DVIR_TRAILER_NUMBER.getId());
                        item1.setTruck(false);
                        item1.setAssetId(((String)item.object));
                        item1.setTextValue(((String)item.object));
                        newInspection.addItem(item1);
                    }
                    text = item1.getTextValue();
                    isValid = item1.isFieldError();
                } else {
                    text = (String) item.object;
                }
                validError = R.string.invalid_trailer;
                break;
            case RegisterDvirAdapter.TYPE_MECHANIC_NAME: // mechanic name
                validChars = mContext.getString(R.string.valid_chars_with_space);
                hint = mContext.getString(R.string.dvir_mechanic_name);
                // Mechanic name has no error state and stays editable for any inspection type (see
                // isEnabled).
                NewItem mechanic = newInspection.getItemById(DvirField.DVIR_UNKNOWN_MECHANIC_NAME.getId());
                if(mechanic != null) {
                    text = mechanic.getTextValue();
                }
                break;
            case RegisterDvirAdapter.TYPE_NEW_REMARKS: // remarks
                validChars = mContext.getString(R.string.valid_chars_3);
                hint = mContext.getString(R.string.dvir_remarks);
                // New remarks and mechanic remarks both read getNewRemark(), so the two rows show
                // and edit the same item.
                mInspectionItem = newInspection.getNewRemark();
                if(mInspectionItem != null) {
                    text = mInspectionItem.getTextValue();
                }
                break;

            case RegisterDvirAdapter.TYPE_MECHANIC_REMARK: // mechanic remarks
                validChars = mContext.getString(R.string.valid_chars_3);
                hint = mContext.getString(R.string.dvir_mechanic_remark);
                mInspectionItem = newInspection.getNewRemark();
                if(mInspectionItem != null) {
                    text = mInspectionItem.getTextValue();
                }
                break;

            case RegisterDvirAdapter.TYPE_REMARKS: // remarks carried by the line item
                validChars = mContext.getString(R.string.valid_chars_3);
                hint = mContext.getString(R.string.dvir_remarks);
                // TYPE_REMARKS edits the item carried by the line item instead of looking one up in the
                // inspection.
                mInspectionItem = (NewItem) item.object;
                if(mInspectionItem != null) {
                    text = mInspectionItem.getTextValue();
                }
                break;

            default:
                maxLength = 10;
                break;
        }

        // The filters run in array order, each on the previous one's output: length cap, then
        // character check, then upper-casing.
        InputFilter filterLength = new InputFilter.LengthFilter(maxLength);

        final String finalValidChars = validChars;
        InputFilter filterText = new InputFilter() {

            // Returns null to accept the change as typed, or the input with every disallowed
            // character dropped. A character passes when its upper-case form is in the set, so
            // lower-case letters pass if their capitals are listed; e.g. if '#' is not in the set,
            // pasting "a#1" yields "a1", which the caps filter then makes "A1".
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Timber.d("filter text: " + source.toString() + " / " + dest.toString());

                StringBuilder builder = new StringBuilder(end - start);

                boolean keepOriginal = true;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (finalValidChars.contains(String.valueOf(c).toUpperCase())) {
                        builder.append(c);
                    }
                    else
                        keepOriginal = false;
                }

                if (keepOriginal)
                    return null;
                else {
                    // Spans from the source are copied onto the filtered text so styled input
                    // keeps its spans.
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(builder);
                        TextUtils.copySpansFrom((Spanned) source, start, builder.length(), null, sp, 0);
                        return sp;
                    } else {
                        return builder;
                    }
                }
            }
        };

        InputFilter caps = new InputFilter.AllCaps();

        // Clears any error left from the row this recycled holder showed before.
        mInput.setError(null);
        mInput.setErrorEnabled(false);
        mEditText.setFilters(new InputFilter[] { filterLength, filterText, caps });
        mEditText.setInputType(inputType);
        mEditText.setAllCaps(true);

        // Shown only when the stored item has its field-error flag set; validError then names the
        // tractor or trailer message.
        if(isValid) {
            mInput.setErrorEnabled(true);
            mInput.setError(mContext.getString(validError));
        }

        // A recycled holder first drops the watcher it last attached, whatever its type.
        if(mWatcher != null) {
            mEditText.removeTextChangedListener(mWatcher);
        }
        // Each TYPE_REMARKS row carries its own item, so it always gets a watcher of its own.
        if(item.type == RegisterDvirAdapter.TYPE_REMARKS) {
            mMapWatcher.remove(item.type);
        }
        // Removing before adding keeps the shared watcher from being attached to this EditText
        // twice.
        if(mMapWatcher.containsKey(item.type)) {
            mEditText.removeTextChangedListener(mMapWatcher.get(item.type));
            mEditText.addTextChangedListener(mMapWatcher.get(item.type));
        } else {
            // The first bind of this type, or the first after init(), builds the watcher around
            // this bind's line item and inspection.
            mMapWatcher.put(item.type, insertWatcher(item, newInspection, mContext));
            mEditText.addTextChangedListener(mMapWatcher.get(item.type));
        }
        // Remembered so the next bind of this holder can detach it.
        mWatcher = mMapWatcher.get(item.type);

        // Only the three remark rows allow multiple lines.
        mEditText.setSingleLine(item.type != RegisterDvirAdapter.TYPE_REMARKS
                && item.type != RegisterDvirAdapter.TYPE_NEW_REMARKS
                && item.type != RegisterDvirAdapter.TYPE_MECHANIC_REMARK );
        // setText runs after the filters and watcher are in place, so the starting text is
        // filtered and passes through onTextChanged, which writes it back and creates the item if
        // the inspection lacks it.
        mEditText.setText(text);
        mInput.setHint(hint);

        // Every row is editable for a NewInspection; for any other inspection only mechanic name,
        // new remarks and mechanic remark can be edited.
        boolean isEnabled = newInspection instanceof NewInspection
                || item.type == RegisterDvirAdapter.TYPE_NEW_REMARKS
                || item.type == RegisterDvirAdapter.TYPE_MECHANIC_NAME
                || item.type == RegisterDvirAdapter.TYPE_MECHANIC_REMARK ;
        mEditText.setEnabled(isEnabled);
        mInput.setEnabled(isEnabled);

        mEditText.setOnEditorActionListener(null);
        mEditText.setOnEditorActionListener(editorActionListener);

        // The delete button is shown only on editable trailer rows, TYPE_TRAILER_1 to TYPE_TRAILER_3.
        mImageDelete.setVisibility(isEnabled &&
                (item.type == RegisterDvirAdapter.TYPE_TRAILER_1
                || item.type == RegisterDvirAdapter.TYPE_TRAILER_2
                || item.type == RegisterDvirAdapter.TYPE_TRAILER_3) ? View.VISIBLE : View.GONE);
        mImageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    // Passes the row type, e.g. TYPE_TRAILER_2, so the listener can tell which
                    // trailer to remove.
                    mListener.onRemoveTrailer(item.type);
                }
            }
        });

        mInput.invalidate();
    }

    /**
     * Returning true reports IME_ACTION_DONE as handled, so the editor's default handling of Done
     * is skipped; other actions return false and keep their default handling.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                return true;
            }

            return false;
        }
    };

    /**
     * Builds a watcher bound to one line item and inspection; only onTextChanged acts. On each
     * change it finds the item for the row type, creates it and adds it to the inspection when
     * missing, then sets its text value to the whole current text.
     */
    public static TextWatcher insertWatcher(final LineItem item, final BaseInspection inspection, final Context context) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Read before the switch so the items created for carrier, odometer and mechanic
                // name take the tractor number as asset id; that id is set only when the item is
                // created and does not follow later tractor edits.
                NewItem tractor = inspection.getItemById(DvirField.DVIR_TRACTOR_NUMBER.getId());
                NewItem it = null;
                switch (item.type){
                    case RegisterDvirAdapter.TYPE_CARRIER: // carrier
                        it = inspection.getItemById(DvirField.DVIR_CARRIER_NAME.getId());
                        if(it == null) {
                            it = new NewItem();
                            it.setFieldId(DvirField.DVIR_CARRIER_NAME.getId());
                            it.setTruck(true);
                            if(tractor != null) {
                                it.setAssetId(tractor.getTextValue());
                            }
                            inspection.addItem(it);
                        }
                        break;
                    case RegisterDvirAdapter.TYPE_ODOMETER: // odometer
                        it = inspection.getItemById(DvirField.DVIR_TRACTOR_ODOMETER.getId());
                        if(it == null) {
                            it = new NewItem();
                            it.setFieldId(DvirField.DVIR_TRACTOR_ODOMETER.getId());
                            it.setTruck(true);
                            if(tractor != null) {
                                it.setAssetId(tractor.getTextValue());
                            }
                            inspection.addItem(it);
                        }
                        break;
                    case RegisterDvirAdapter.TYPE_TRACTOR: // tractor
                        it = inspection.getItemById(DvirField.DVIR_TRACTOR_NUMBER.getId());
                        if(it == null) {
                            it = new NewItem();
                            it.setFieldId(DvirField.DVIR_TRACTOR_NUMBER.getId());
                            it.setTruck(true);
                            if(tractor != null) {
                                it.setAssetId(tractor.getTextValue());
                            }
                            inspection.addItem(it);
                        }
                        // For the tractor, the asset id follows the typed text on every change, as
                        // does the text value.
                        it.setAssetId(s.toString());
                        break;
                    case RegisterDvirAdapter.TYPE_TRAILER_1: // trailer 1
                        // Trailer items take their asset id from the typed text; getNewTrailerItem
                        // index 0, 1 and 2 selects trailer 1, 2 and 3.
                        NewItem tr1 = inspection.getNewTrailerItem(0);
                        if(tr1 == null) {
                            tr1 = new NewTrailer1Item();
                            tr1.setFieldId(DvirField.DVIR_TRAILER_NUMBER.getId());
                            tr1.setTruck(false);
                            inspection.addItem(tr1);
                        }
                        tr1.setAssetId(s.toString());
                        it = tr1;
                        break;
                    case RegisterDvirAdapter.TYPE_TRAILER_2: // trailer 2
                        NewItem tr2 = inspection.getNewTrailerItem(1);
                        if(tr2 == null) {
                            tr2 = new NewTrailer2Item();
                            tr2.setFieldId(DvirField.DVIR_TRAILER_NUMBER.getId());
                            tr2.setTruck(false);
                            inspection.addItem(tr2);
                        }
                        tr2.setAssetId(s.toString());
                        it = tr2;
                        break;
                    case RegisterDvirAdapter.TYPE_TRAILER_3: // trailer 3
                        NewItem tr3 = inspection.getNewTrailerItem(2);
                        if(tr3 == null) {
                            tr3 = new NewTrailer3Item();
                            tr3.setFieldId(DvirField.DVIR_TRAILER_NUMBER.getId());
                            tr3.setTruck(false);
                            inspection.addItem(tr3);
                        }
                        tr3.setAssetId(s.toString());
                        it = tr3;
                        break;
                    case RegisterDvirAdapter.TYPE_MECHANIC_NAME: // mechanic name
                        it = inspection.getItemById(DvirField.DVIR_UNKNOWN_MECHANIC_NAME.getId());
                        if(it == null) {
                            it = new NewItem();
                            it.setFieldId(DvirField.DVIR_UNKNOWN_MECHANIC_NAME.getId());
                            it.setTruck(true);
                            if(tractor != null) {
                                it.setAssetId(tractor.getTextValue());
                            }
                            inspection.addItem(it);
                        }
                        break;

                    // Both remark row types get or create the same remark item with the
                    // DVIR_REMARKS field id.
                    case RegisterDvirAdapter.TYPE_NEW_REMARKS: // remarks
                        it = inspection.getNewRemark();
                        if(it == null) {
                            it = new NewRemarkItem();
                            it.setFieldId(DvirField.DVIR_REMARKS.getId());
                            it.setTruck(true);
                            inspection.addItem(it);
                        }
                        break;
                    case RegisterDvirAdapter.TYPE_REMARKS: // remarks carried by the line item
                        // May be null, in which case nothing is written.
                        it = (NewItem) item.object;
                        break;
                    case RegisterDvirAdapter.TYPE_MECHANIC_REMARK: // mechanic remarks
                        it = inspection.getNewRemark();
                        if(it == null) {
                            it = new NewRemarkItem();
                            it.setFieldId(DvirField.DVIR_REMARKS.getId());
                            it.setTruck(true);
                            inspection.addItem(it);
                        }
                        break;
                }

                Timber.d("#> " + item.type + " /  / " + this);
                // Row types not listed in the switch leave it null, so their text is not stored.
                if(it != null) {
                    Timber.d("Setting value text: " + s.toString());
                    it.setTextValue(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //do nothing
            }
        };
    }

    public interface OnInputItemClickListener {
        void onRemoveTrailer(int item);
    }

    /**
     * Discards every shared watcher, so the next bind of each row type builds a fresh one around
     * its current inspection; holders keep the watcher they attached until they are rebound.
     */
    public static void init(){
        mMapWatcher = null;
        mMapWatcher = new HashMap<>();
    }
}
