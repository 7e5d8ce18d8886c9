/*
 * A named subclass keeps the PatchType element type visible to reflection.
 */
package com.pellenex.eld.webservice.events.patch.transaction;

import com.pellenex.eld.webservice.events.patch.PatchType;

import java.util.ArrayList;

public class ListPatchType extends ArrayList<PatchType> {
}
