/*
 * Holds the values chosen when a location-and-comment dialog is built and, when one of its buttons
 * is clicked, hands all of them, plus the dialog and the clicked button's index, to
 * HomeActivity.onOpenLocationAndCommentDialogClick. Every field is final and set only in the
 * constructor, so each click reports the state captured at creation.
 */
package com.pellenex.eld.home;

import android.content.DialogInterface;
import android.widget.EditText;

import com.pellenex.eld.webservice.events.enums.DutyStatus;

public final class OpenLocationCommentClickListener implements DialogInterface.OnClickListener {
    public final HomeActivity activity;

    public final boolean flagA;
    public final EditText editText1;
    public final EditText editText2;
    public final boolean flagB;
    public final boolean flagC;
    public final DutyStatus status;
    public final EditText editText3;
    public final boolean flagD;

    public OpenLocationCommentClickListener(HomeActivity activity,
                                     boolean flagA,
                                     EditText editText1,
                                     EditText editText2,
                                     boolean flagB,
                                     boolean flagC,
                                     DutyStatus status,
                                     EditText editText3,
                                     boolean flagD) {
        this.activity = activity;

        this.flagA = flagA;
        this.editText1 = editText1;
        this.editText2 = editText2;
        this.flagB = flagB;
        this.flagC = flagC;
        this.status = status;
        this.editText3 = editText3;
        this.flagD = flagD;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The EditTexts are passed as views, not their text, so the activity reads their contents
        // at click time rather than when the listener was made.
        this.activity.onOpenLocationAndCommentDialogClick(flagA,
                editText1,
                editText2,
                flagB,
                flagC,
                status,
                editText3,
                flagD,
                dialogInterface,
                i);
    }
}
