/*
 * A named subclass keeps the PatchTransactionState element type visible to reflection such as
 * Gson.
 */
package com.pellenex.eld.webservice.events.patch.transaction;

import com.pellenex.eld.webservice.events.patch.PatchTransactionState;

import java.util.ArrayList;

public class ListPatchTransactionState extends ArrayList<PatchTransactionState> {
}
