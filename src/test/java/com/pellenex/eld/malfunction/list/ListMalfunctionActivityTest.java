/*
 * Checks that the malfunction list screen shows, for each requested type, rows for a malfunction
 * flag held in a static field and for malfunction codes logged through EventHelper. It starts the
 * activity with a type extra and reads the code text of each row that the RecyclerView laid out.
 */
package com.pellenex.eld.malfunction.list;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pellenex.eld.R;
import com.pellenex.eld.events.EventHelper;
import com.pellenex.eld.home.SignedInDriver;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.malfunction.Malfunction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The malfunction and data-diagnostic lists built from what the app logged for the signed-in driver. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class ListMalfunctionActivityTest extends SignedInDriver {

    @After
    public void tearDown() {
        // The flag is static and outlives this test, so it is reset here to keep later tests from
        // seeing an active malfunction.
        Malfunction.powerComplianceMalfunctionActive = false;
    }

    /**
     * Starts the list for one type and joins the code text of every row laid out, each followed by
     * ';', so two rows read "A;B;". Only rows that are laid out are child views, which is why the
     * class asks for a tall screen.
     */
    static String codes(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListMalfunctionActivity.class).putExtra(ListMalfunctionActivity.TYPE, type);
        RecyclerView rows = Robolectric.buildActivity(ListMalfunctionActivity.class, intent).setup().visible().get().findViewById(R.id.recyclerview);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++)
            out.append(((TextView) rows.getChildAt(i).findViewById(R.id.code)).getText()).append(';');
        return out.toString();
    }

    @Test
    public void listsActiveFlagsAndLoggedEventsByType() {
        // One static flag and two logged events, one with a malfunction code and one with a
        // data-diagnostic code, so both list types have something to show.
        Malfunction.powerComplianceMalfunctionActive = true;
        EventHelper.getInstance().logMalfunction(DutyStatus.DUTY_STATUS_OFF, Malfunction.DATA_TRANSFER_COMPLIANCE_MALFUNCTION.getCode());
        EventHelper.getInstance().logMalfunction(DutyStatus.DUTY_STATUS_D, Malfunction.MISSING_REQUIRED_DATA_ELEMENTS_DATA_DIAGNOSTIC_EVENT.getCode());

        // The malfunction list must show two rows in this order and the diagnostic list exactly
        // one, each formatted through the code_ string.
        assertEquals(app.getString(R.string.code_, "P") + ";" + app.getString(R.string.code_, "S") + ";", codes(ListMalfunctionActivity.MALFUNCTION));
        assertEquals(app.getString(R.string.code_, "3") + ";", codes(ListMalfunctionActivity.DIAGNOSTIC));
    }
}
