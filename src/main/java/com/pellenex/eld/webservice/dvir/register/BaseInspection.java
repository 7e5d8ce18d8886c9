/*
 * Holds a DVIR inspection as it is stored by the ORM and sent as JSON: the vehicle id, creation
 * date, version and a flat list of NewItem answers. Truck defects, each trailer's defects,
 * trailer-number entries and the remark are told apart by the NewItem subclass each entry has, not
 * by separate lists. The lookup methods scan that list and return the first match or null. Most
 * lookups first create the list if it is null. The remove, count and trailer-mapping methods do
 * not, so the list must be set before they are called.
 */
package com.pellenex.eld.webservice.dvir.register;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.pellenex.eld.dvir.DvirField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

@Table
public class BaseInspection implements Serializable {
    /**
     * The ORM's unique constraint allows only one stored row of this table per vehicle id.
     */
    @SerializedName("vehicleId")
    @Unique
    public long vehicleId;

    public long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getDateCreation() {
        return dateCreation;
    }

    public void setDateCreation(String dateCreation) {
        this.dateCreation = dateCreation;
    }

    public int getDvirVersion() {
        return dvirVersion;
    }

    public void setDvirVersion(int dvirVersion) {
        this.dvirVersion = dvirVersion;
    }

    @SerializedName("dateCreation")
    public String dateCreation;
    @SerializedName("dvirVersion")
    public int dvirVersion;

    public List<NewItem> getListItems() {
        return listItems;
    }

    public void setListItems(List<NewItem> listItems) {
        this.listItems = listItems;
    }

    /**
     * Serialized under "items". It stays null until a setter, addItem or a guarded lookup creates
     * it.
     */
    @SerializedName("items")
    List<NewItem> listItems;

    /**
     * Creates the list on first use, so callers can add to an inspection that has no items yet.
     */
    public void addItem(NewItem item) {
        if (getListItems() == null) {
            setListItems(new ArrayList<>());
        }
        getListItems().add(item);
    }

    /**
     * Returns the first item with this field id, whatever its subclass, or null. An empty list is
     * created as a side effect.
     */
    public NewItem getItemById(long fieldId) {
        if (getListItems() == null) {
            setListItems(new ArrayList<>());
        }
        for (NewItem item : getListItems()) {
            if (item.getFieldId() == fieldId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Both the field id and the asset id must match. The first match is returned.
     */
    public NewItem getItemByAssetAndId(String assetId, long fieldId) {
        if (getListItems() == null) {
            setListItems(new ArrayList<>());
        }
        for (NewItem item : getListItems()) {
            if (item.getFieldId() == fieldId &&  item.getAssetId().equals(assetId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The type picks a subclass: 0 means NewDefectItem, 1 to 3 mean NewDefectTrailer1Item to
     * NewDefectTrailer3Item. An item must be of that class and have the field id. Plain NewItem
     * entries never match, and any other type returns null.
     */
    public NewItem getItemByTypeAndId(int type, long fieldId) {
        if (getListItems() == null) {
            setListItems(new ArrayList<>());
        }
        for (NewItem item : getListItems()) {
            switch (type) {
                case 1:
                    if(item instanceof NewDefectTrailer1Item) {
                        if (item.getFieldId() == fieldId) {
                            Timber.d("TYPE_TRAILER_ "+type+" / item.getFieldId() " + item.getFieldId() +fieldId);
                            return item;
                        }
                    }
                    break;

                case 2:
                    if (item instanceof NewDefectTrailer2Item) {
                        if (item.getFieldId() == fieldId) {
                            Timber.d("TYPE_TRAILER_ "+type+" / item.getFieldId() " + item.getFieldId() +fieldId);
                            return item;
                        }
                    }
                    break;

                case 3:
                    if (item instanceof NewDefectTrailer3Item) {
                        if (item.getFieldId() == fieldId) {
                            Timber.d("TYPE_TRAILER_ "+type+" / item.getFieldId() " + item.getFieldId() + " / " +fieldId);
                            return item;
                        }
                    }
                    break;

                case 0:
                    if (item instanceof NewDefectItem) {
                        if (item.getFieldId() == fieldId) {
                            Timber.d("TYPE_TRAILER_ "+type+" / item.getFieldId() " + item.getFieldId() +fieldId);
                            return item;
                        }
                    }
                    break;
            }

        }
        return null;
    }

    /**
     * Returns the first NewRemarkItem in the list, or null if there is none.
     */
    public NewItem getNewRemark() {
        if (getListItems() == null) {
            setListItems(new ArrayList<>());
        }
        for (NewItem item : getListItems()) {
            if (item instanceof NewRemarkItem) {
                return item;
            }
        }
        return null;
    }

    /**
     * The position is zero-based: 0, 1 and 2 find NewTrailer1Item, NewTrailer2Item and
     * NewTrailer3Item. Any other value returns null.
     */
    public NewItem getNewTrailerItem(int posTrailer) {
        if (getListItems() == null) {
            setListItems(new ArrayList<>());
        }
        for (NewItem item : getListItems()) {
            if (item instanceof NewTrailer1Item && posTrailer == 0) {
                return item;
            } else if (item instanceof NewTrailer2Item && posTrailer == 1) {
                return item;
            } else if (item instanceof NewTrailer3Item && posTrailer == 2) {
                return item;
            }
        }
        return null;
    }

    /**
     * Uses the same 0 to 3 type codes as getItemByTypeAndId. After each removal, pos-- makes the
     * loop check the element that shifted into the freed index again. For example, [A, D, D] with
     * type 0 removes D at index 1, rechecks index 1, and removes the second D too.
     */
    public void removeDefects(int tipoInstancia) {
        for (int pos = 0; pos < getListItems().size(); pos++) {
            NewItem item = getListItems().get(pos);
            switch (tipoInstancia) {
                case 1:
                    if (item instanceof NewDefectTrailer1Item) {
                        getListItems().remove(pos--);
                    }
                    break;

                case 2:
                    if (item instanceof NewDefectTrailer2Item) {
                        getListItems().remove(pos--);
                    }
                    break;

                case 3:
                    if (item instanceof NewDefectTrailer3Item) {
                        getListItems().remove(pos--);
                    }
                    break;

                case 0:
                    if (item instanceof NewDefectItem) {
                        getListItems().remove(pos--);
                    }
                    break;
            }
        }
    }

    /**
     * Here trailer codes are 1 to 3, unlike getNewTrailerItem's 0 to 2. Any other code removes
     * nothing. Every item of the chosen trailer class is removed, using the same pos-- rescan.
     */
    public void removeTrailer(int tipoInstancia) {
        for (int pos = 0; pos < getListItems().size(); pos++) {
            NewItem item = getListItems().get(pos);
            switch (tipoInstancia) {
                case 1:
                    if (item instanceof NewTrailer1Item) {
                        Timber.d("OnRemoveTrailer NewTrailer1Item");
                        getListItems().remove(pos--);
                    }
                    break;

                case 2:
                    if (item instanceof NewTrailer2Item) {
                        getListItems().remove(pos--);
                        Timber.d("OnRemoveTrailer NewTrailer2Item");
                    }
                    break;

                case 3:
                    if (item instanceof NewTrailer3Item) {
                        getListItems().remove(pos--);
                        Timber.d("OnRemoveTrailer NewTrailer3Item");
                    }
                    break;
            }
        }
    }

    /**
     * Unlike getItemById, this collects every item with the field id into a new list. The result
     * is empty, not null, when nothing matches.
     */
    public List<NewItem> getListItemById(long idField) {
        if (getListItems() == null) {
            setListItems(new ArrayList<>());
        }
        List<NewItem> items = new ArrayList<>();
        for (NewItem item : getListItems()) {
            if (item.getFieldId() == idField) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The first pass makes one empty bucket per distinct trailer-number text. The second pass
     * assigns items to those buckets.
     */
    public Map<String, List<NewItem>> getMappedTrailersItems() {
        Map<String, List<NewItem>> items = new HashMap<>();
        for (NewItem newItem : getListItems()) {
            if (newItem.getFieldId() == DvirField.DVIR_TRAILER_NUMBER.getId()) {
                if (!items.containsKey(newItem.getTextValue())) {
                    items.put(newItem.getTextValue(), new ArrayList<>());
                }
            }
        }
        for (NewItem newItem : getListItems()) {
            // Only non-truck items that are not trailer numbers are kept, and only when their
            // asset id equals a trailer number. For example, with a trailer number "T7", a trailer
            // item with assetId "T7" lands in the "T7" bucket. An item with assetId "T9" and no
            // matching number is dropped.
            if (!newItem.isTruck() && newItem.getFieldId() != DvirField.DVIR_TRAILER_NUMBER.getId() && items.containsKey(newItem.getAssetId())) {
                items.get(newItem.getAssetId()).add(newItem);
            }
        }
        return items;
    }

    /**
     * Returns the trailer-number texts in first-seen order. Duplicates are skipped by a linear
     * contains check.
     */
    public List<String> getTrailersNames(){
        List<String> items = new ArrayList<>();
        for (NewItem newItem : getListItems()) {
            if (newItem.getFieldId() == DvirField.DVIR_TRAILER_NUMBER.getId()) {
                if (!items.contains(newItem.getTextValue())) {
                    items.add(newItem.getTextValue());
                }
            }
        }
        return items;
    }

    /**
     * Counts only items whose boolValue is TRUE. Null and false are both skipped. The asset code
     * follows the same 0 to 3 scheme, and any other code yields 0.
     */
    public int countDefects(int typeAsset) {
        int defectCount = 0;
        for (NewItem item : getListItems()) {
            if (Boolean.TRUE.equals(item.boolValue)) {
                switch (typeAsset) {
                    case 0:
                        if (item instanceof NewDefectItem) {
                            defectCount++;
                        }
                        break;

                    case 1:
                        if (item instanceof NewDefectTrailer1Item) {
                            defectCount++;
                        }
                        break;

                    case 2:
                        if(item instanceof NewDefectTrailer2Item) {
                            defectCount++;
                        }
                        break;

                    case 3:
                        if(item instanceof NewDefectTrailer3Item) {
                            defectCount++;
                        }
                        break;

                }

            }
        }
        return defectCount;
    }

}
