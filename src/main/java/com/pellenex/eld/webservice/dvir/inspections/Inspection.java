/*
 * Inspection record received from the server and stored through Sugar ORM, linking a vehicle,
 * three user slots, a state and a list of items. The items are marked @Ignore and get no column of
 * their own. Before saving, prepareToSave flattens their pks into itemsStr. getItems later
 * rebuilds the list from that string with a single IN query and caches it in the items field.
 * getTrailers builds on getItems, and getList reads all stored inspections newest first by their
 * creation-date string.
 */
package com.pellenex.eld.webservice.dvir.inspections;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Select;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Resposta do servidor pra lista de inspections
 */
@Table
public class Inspection implements Serializable, Comparable<Inspection> {

    /**
     * Id da inspeção no servido
     */
    @Unique
    @SerializedName("pk")
    private Long pk;

    /**
     * Vehicle
     */
    @SerializedName("vehicle")
    private Vehicle vehicle;

    /**
     * Usuario que criou a inspeção
     */
    @SerializedName("userCreate")
    private User userCreate;

    /**
     * Usuario que conferiu a inspeção
     */
    @SerializedName("userVerify")
    private User userVerify;

    /**
     * Usuario que fechou a inspeção
     */
    @SerializedName("userClose")
    private User userClose;

    /**
     * Data de criação
     */
    @SerializedName("dateCreation")
    private String dateCreation;

    /**
     * Data de conferencia
     */
    @SerializedName("dateVerify")
    private String dateVerify;

    /**
     * Data de fechamento da inspeção
     */
    @SerializedName("dateClose")
    private String dateClose;

    /**
     * Data de modificação que fez essa atualização
     */
    @SerializedName("dateVersion")
    private String dateVersion;

    /**
     * Estado da inspeção
     */
    @SerializedName("inspectionState")
    private InspectionState inspectionState;

    /**
     * Indica se é preTrip ou não
     */
    @SerializedName("isPreTrip")
    private boolean isPreTrip;

    /**
     * Items da inspeção
     */
    @SerializedName("items")
    @Ignore
    private List<Item> items;

    /**
     * Pks dos items separados por ";" para persistência
     */
    @SerializedName("itemsStr")
    private String itemsStr = "";

    public Long getId() {
        return pk;
    }

    public void setId(Long pk) {
        this.pk = pk;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public boolean isPreTrip() {
        return isPreTrip;
    }

    public void setPreTrip(boolean preTrip) {
        isPreTrip = preTrip;
    }

    public User getUserCreate() {
        return userCreate;
    }

    public void setUserCreate(User userCreate) {
        this.userCreate = userCreate;
    }

    public String getDateCreation() {
        return dateCreation;
    }

    public void setDateCreation(String dateCreation) {
        this.dateCreation = dateCreation;
    }

    public User getUserVerify() {
        return userVerify;
    }

    public void setUserVerify(User userVerify) {
        this.userVerify = userVerify;
    }

    public String getDateVerify() {
        return dateVerify;
    }

    public void setDateVerify(String dateVerify) {
        this.dateVerify = dateVerify;
    }

    public User getUserClose() {
        return userClose;
    }

    public void setUserClose(User userClose) {
        this.userClose = userClose;
    }

    public String getDateClose() {
        return dateClose;
    }

    public void setDateClose(String dateClose) {
        this.dateClose = dateClose;
    }

    public InspectionState getInspectionState() {
        return inspectionState;
    }

    public void setInspectionState(InspectionState inspectionState) {
        this.inspectionState = inspectionState;
    }

    /**
     * Returns the cached list whenever it already has entries. Otherwise it loads the keys held in
     * itemsStr from the ITEM table and appends the rows to the cached list, so later calls skip
     * the query.
     */
    public List<Item> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }

        // A non-empty list wins over itemsStr, whether it was set by Gson, by setItems or by an
        // earlier load.
        if (!items.isEmpty())
            return items;

        // When nothing was persisted, the result is an empty list rather than null.
        if (itemsStr == null || itemsStr.isEmpty())
            return items;

        // Example: an itemsStr of "a1;b2;c3" yields three keys.
        String[] values = itemsStr.split(";");

        StringBuilder sql = new StringBuilder();

        // Builds one "?" per key, joined by commas, so three keys give "?,?,?". The keys are bound
        // as parameters rather than pasted into the SQL.
        for (int i = 0; i < values.length; i++) {
            sql.append(sql.length() == 0 ? "" : ",");
            sql.append("?");
        }

        String replaceString = sql.toString();
        // Rows come back in database order, not in itemsStr order, and a pk with no matching ITEM
        // row simply yields nothing.
        List<Item> lsItems = SugarRecord.findWithQuery(Item.class, "SELECT * FROM " + "ITEM WHERE pk in (" + replaceString + ")", values);
        items.addAll(lsItems);
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    @Override
    public int compareTo(Inspection o) {
        // Compares the creation dates as plain strings. This matches chronological order only when
        // every date uses the same fixed-width, zero-padded format, and a null dateCreation on
        // this side throws.
        return getDateCreation().compareTo(o.getDateCreation());
    }

    /**
     * The trailer asset ids of the items, loaded from itemsStr when needed.
     */
    public List<String> getTrailers() {

        // Skips every truck item and keeps each asset id once, in first-seen order. Example: items
        // [truck A, trailer T1, trailer T1, trailer T2] give [T1, T2].
        List<String> lsTrailers = new ArrayList<>();


        for (Item item : getItems()) {
            if (lsTrailers.contains(item.getAssetId()) || item.isTruck())
                continue;

            lsTrailers.add(item.getAssetId());
        }

        return lsTrailers;
    }

    /**
     * Retorna uma lista de todos os Inspections
     * @return Lista de Inspections
     */
    public static List<Inspection> getList() {
        // "date_creation" is the column Sugar derives from dateCreation. DESC puts the newest
        // first, using the same string ordering as compareTo.
        return Select.from(Inspection.class).orderBy("date_creation DESC").list();
    }

    /**
     * Must run before the record is saved. It fills in the null user slots and writes the item pks
     * into itemsStr, which is the only persisted link to the items.
     */
    public void prepareToSave() {
        // Sugar 1.5 fails on a null reference to another table; a user without id is stored as 0
        // and read back as null.
        if (userVerify == null) userVerify = new User();
        if (userClose == null) userClose = new User();
        StringBuilder sql = new StringBuilder();

        // With no items, itemsStr keeps its previous value instead of being cleared. The getItems
        // call may itself load items from that previous itemsStr.
        if (getItems() != null && !getItems().isEmpty()) {
            for (Item item : getItems()) {
                sql.append(sql.length() == 0 ? "" : ";");
                // Example: pks "a1" and "b2" produce "a1;b2", the format getItems splits back
                // apart. A pk containing ";" would come back as two keys.
                sql.append(item.getPk());
            }
            itemsStr = sql.toString();
        }
    }
}
