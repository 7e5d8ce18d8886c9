/*
 * Builds an edit transaction of patches, stores it with Sugar ORM and turns it back into an upload
 * payload. save() converts each PatchItem into a saved Patch, stores the patch keys as one
 * ";"-joined string, and resolves the state and type mnemonics to stored records. getListPatch
 * rebuilds the patch list from that string after a reload, because the @Ignore fields are not
 * stored. prepareToUpload reverses save(): it refills items, type and state, then clears the
 * stored-only fields.
 */
package com.pellenex.eld.webservice.events.patch.create;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.pellenex.eld.webservice.events.patch.PatchTransactionState;
import com.pellenex.eld.webservice.events.patch.PatchTransactionType;
import com.pellenex.eld.webservice.events.patch.transaction.Patch;

import java.util.ArrayList;
import java.util.List;

@Table
public class NewTransaction {

    @SerializedName("id")
    @Unique
    Long id;

    @SerializedName("type")
    @Ignore
    private SimplePatchType type;

    @SerializedName("items")
    @Ignore
    private List<PatchItem> items;

    @SerializedName("state")
    @Ignore
    private SimplePatchType state;

    /**
     * Joined keys of the saved patches; this is the only stored link from a transaction to its
     * patches.
     */
    @SerializedName("patchIds")
    private String patchIds;

    @SerializedName("listPatch")
    @Ignore
    private List<Patch> listPatch;

    @SerializedName("patchTransactionState")
    PatchTransactionState patchTransactionState;

    @SerializedName("patchTransactionType")
    PatchTransactionType patchTransactionType;

    public NewTransaction() {
    }

    public NewTransaction(SimplePatchType type, SimplePatchType state) {
        this.type = type;
        this.state = state;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public SimplePatchType getType() {
        return type;
    }

    public void setType(SimplePatchType type) {
        this.type = type;
    }

    public SimplePatchType getState() {
        return state;
    }

    public PatchTransactionState getPatchTransactionState() {
        return patchTransactionState;
    }

    public void setPatchTransactionState(PatchTransactionState patchTransactionState) {
        this.patchTransactionState = patchTransactionState;
    }

    public PatchTransactionType getPatchTransactionType() {
        return patchTransactionType;
    }

    public void setPatchTransactionType(PatchTransactionType patchTransactionType) {
        this.patchTransactionType = patchTransactionType;
    }

    public void setState(SimplePatchType state) {
        this.state = state;
    }

    public List<PatchItem> getItems() {
        if(items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * Reloads from patchIds only while the list is empty, so an empty list with empty patchIds is
     * returned as is and checked again on every call.
     */
    public List<Patch> getListPatch() {
        if (listPatch == null) {
            listPatch = new ArrayList<>();
        }
        if (!listPatch.isEmpty()) {
            return listPatch;
        }
        if (patchIds != null && !patchIds.isEmpty()) {
            listPatch = Patch.getListPatchById(patchIds.split(";"));
            return listPatch;
        }
        return listPatch;
    }

    public void setItems(List<PatchItem> items) {
        this.items = items;
    }

    /**
     * Needs items, state and type to be set; any earlier contents of listPatch are dropped and
     * rebuilt from items.
     */
    public void save() {

        if (listPatch == null) {
            listPatch = new ArrayList<>();
        }

        listPatch.clear();

        String patchIds = "";
        for (PatchItem item : items) {
            Patch patch = new Patch(item);
            patch.prepareToSave();
            // Puts ";" before every key except the first, so three patches give "k1;k2;k3".
            patchIds += patchIds.length() == 0 ? "" : ";";
            patchIds += (patch.getLocalDateTimeOccurrence());
            listPatch.add(patch);
        }
        // The patches are saved together in one transaction, before the transaction row that
        // refers to them.
        SugarRecord.saveInTx(listPatch);

        this.patchIds = patchIds;

        // An unknown mnemonic gives a null record, which is saved as is.
        this.patchTransactionState = PatchTransactionState.getByMnemonic(this.state.getMnemonic());
        this.patchTransactionType = PatchTransactionType.getByMnemonic(this.type.getMnemonic());

        SugarRecord.save(this);
    }

    public void prepareToUpload() {

        items = new ArrayList<>();
        // Called for its side effect of filling listPatch from patchIds; it must run before
        // patchIds is cleared below.
        getListPatch();

        for (Patch patch : listPatch) {
            items.add(new PatchItem(patch));
        }

        // patchTransactionState and patchTransactionType must be non-null here, because their
        // mnemonics are read.
        state = new SimplePatchType(patchTransactionState.getMnemonic());
        type = new SimplePatchType(patchTransactionType.getMnemonic());

        // After this the object no longer holds its stored id or patch links, so only items, type
        // and state carry data.
        id = null;
        patchIds = null;
        patchTransactionState = null;
        patchTransactionType = null;
        listPatch = null;
    }
}
