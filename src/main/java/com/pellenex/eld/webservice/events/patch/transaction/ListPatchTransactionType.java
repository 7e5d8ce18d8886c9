/*
 * A named subclass keeps the PatchTransactionType element type visible to reflection such as Gson.
 */
package com.pellenex.eld.webservice.events.patch.transaction;

import com.pellenex.eld.webservice.events.patch.PatchTransactionType;

import java.util.ArrayList;

public class ListPatchTransactionType extends ArrayList<PatchTransactionType> {
}
