/*
 * Binds the inspection-location row of the register list. It shows the location text stored in the
 * bound inspection and pushes each edit back into that inspection through a text watcher. The
 * field can be edited only when the inspection is a NewInspection. The constructor looks up the
 * input layout and edit text once; bindItem runs on every (re)bind and swaps the watcher, so
 * typing goes to the inspection passed to the latest bind.
 */
package com.pellenex.eld.dvir.register.holder;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.base.LineItem;
import com.pellenex.eld.dvir.DvirField;
import com.pellenex.eld.dvir.register.RegisterDvirAdapter;
import com.pellenex.eld.webservice.dvir.register.BaseInspection;
import com.pellenex.eld.webservice.dvir.register.NewInspection;
import com.pellenex.eld.webservice.dvir.register.NewItem;

import timber.log.Timber;

public class LocationHolder extends RecyclerView.ViewHolder {


    Context mContext;
    View mContainer;
    RegisterDvirAdapter.OnItemClickListener mListener;
    TextInputLayout mInput;
    EditText mEditText;
    /**
     * Watcher currently attached to mEditText, kept so bindItem can detach it before attaching the
     * next one; null until the first bind.
     */
    TextWatcher mTextWatcher;

    /**
     * Inspection from the last bindItem call; its location is read and written through the item
     * keyed by DvirField.DVIR_INSPECTION_LOCATION.
     */
    BaseInspection mNewInspection;

    public LocationHolder(Context context, View itemView, RegisterDvirAdapter.OnItemClickListener listener) {
        super(itemView);
        mContext = context;
        mContainer = itemView;
        mListener = listener;

        mInput = itemView.findViewById(R.id.input);
        mEditText = itemView.findViewById(R.id.edittext);
    }

    public void bindItem(int position, LineItem baseLineItem, BaseInspection inspection) {
        mNewInspection = inspection;
        String hint = mContext.getString(R.string.dvir_location);
        NewItem item = mNewInspection.getItemById(DvirField.DVIR_INSPECTION_LOCATION.getId());
        // A missing location item shows as an empty field rather than failing.
        String text = (item != null) ? item.getTextValue() : "";

        // Remove before add so a rebound holder never carries two copies of the watcher.
        if(mTextWatcher != null){
            mEditText.removeTextChangedListener(mTextWatcher);
        }
        // The watcher is created on every bind so it writes to the inspection currently bound.
        mTextWatcher = insertWatcher(mNewInspection);
        mEditText.addTextChangedListener(mTextWatcher);
        // setText runs after the new watcher is attached, so it fires onTextChanged and writes the
        // displayed text straight back into the location item.
        mEditText.setText(text);
        mEditText.setHint(hint);
        mInput.setHint(hint);

        mEditText.setAllCaps(true);
        mEditText.setSingleLine(true);

        // Only a NewInspection is editable; any other BaseInspection subtype leaves both the
        // layout and the text disabled and unfocusable.
        mEditText.setEnabled(mNewInspection instanceof NewInspection);
        mInput.setEnabled(mNewInspection instanceof NewInspection);
        mEditText.setFocusable(mNewInspection instanceof NewInspection);
        mInput.setFocusable(mNewInspection instanceof NewInspection);
    }

    /**
     * Static, so the watcher captures only the inspection passed in and no holder state. On each
     * change it looks up the location item and sets its text to the full current contents, not
     * just the changed range. When the lookup returns null, it fills a fresh item with the
     * location field id, the truck flag and the text instead.
     */
    public static TextWatcher insertWatcher(final BaseInspection inspection) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                NewItem item = inspection.getItemById(DvirField.DVIR_INSPECTION_LOCATION.getId());

                if (item == null) {
                    item = new NewItem();
                    item.setFieldId(DvirField.DVIR_INSPECTION_LOCATION.getId());
                    item.setTruck(true);
                }

                if (item != null) {
                    Timber.d("Setting value text: " + s.toString());
                    item.setTextValue(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Consumes the IME Done action by returning true and lets every other action fall through to
     * default handling.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                return true;
            }
            return false;
        }
    };

}
