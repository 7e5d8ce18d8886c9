/*
 * Server response for an inspection sync, carrying a version date, a days value and the list of
 * inspections that saveInspections writes to the local Sugar database. It collects the states,
 * fields, vehicles, items and users each inspection refers to, copies the current session flags
 * onto known users, and prepares vehicles and inspections for saving. It then saves each group in
 * its own transaction, with referenced rows first and inspections last. getList reads stored
 * responses and falls back to an empty list.
 */
package com.pellenex.eld.webservice.dvir.inspections;

import android.database.sqlite.SQLiteException;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class ResponseInspect {

    /**
     * Data da versão da inspeção
     */
    @SerializedName("dateVersion")
    private String dateVersion;

    @SerializedName("days")
    private String days;

    /**
     * Inspeções retornadas pelo servidor
     */
    @SerializedName("entities")
    private List<Inspection> inspections;

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public List<Inspection> getInspections() {
        return inspections;
    }

    public void setInspections(List<Inspection> inspections) {
        this.inspections = inspections;
    }

    public static List<ResponseInspect> getList() {
        List<ResponseInspect> list = new ArrayList<>();
        try {
            list.addAll(SugarRecord.listAll(ResponseInspect.class));
        } catch (SQLiteException e) {
            // No table exists for this class, so nothing is stored.
        }
        // The list is empty both when no rows exist and when the query raised SQLiteException.
        return list;
    }

    /**
     * Precondition: inspections must be non-null, and every inspection and item needs a vehicle,
     * because prepareToSave is called on each without a check. Items come from getItems, which may
     * query ITEM through itemsStr when the cached list is empty.
     */
    public void saveInspections() {
        List<Item> items = new ArrayList<>();
        List<Vehicle> vehicles = new ArrayList<>();
        List<InspectionState> states = new ArrayList<>();
        List<Field> fields = new ArrayList<>();
        List<User> users = new ArrayList<>();

        for (Inspection inspection : inspections) {
            items.addAll(inspection.getItems());
            // contains relies on Vehicle.equals, so only the first of any equal vehicle instances
            // is prepared and saved.
            if (!vehicles.contains(inspection.getVehicle())) {
                inspection.getVehicle().prepareToSave();
                vehicles.add(inspection.getVehicle());
            }

            // InspectionState.equals compares ids, so a state shared by many inspections and items
            // is saved once.
            if (!states.contains(inspection.getInspectionState())) {
                states.add(inspection.getInspectionState());
            }

            for (Item item : inspection.getItems()) {
                // Fields are added without a duplicate check, so the same field is saved once for
                // every item that uses it.
                fields.add(item.getField());

                if (!vehicles.contains(item.getVehicle())) {
                    item.getVehicle().prepareToSave();
                    vehicles.add(item.getVehicle());
                }

                if (!states.contains(item.getInspectionState())) {
                    states.add(item.getInspectionState());
                }
            }

            if (inspection.getUserCreate() != null && !users.contains(inspection.getUserCreate())) {
                // A user received from the server would otherwise overwrite local session state,
                // so the stored foreground and logged values are copied in.
                if (inspection.getUserCreate().equals(User.getPrimaryUser())) {
                    inspection.getUserCreate().setForeground(User.getPrimaryUser().isForeground());
                    inspection.getUserCreate().setLogged(User.getPrimaryUser().isLogged());
                }
                // Both checks run, so a user equal to both the primary and the secondary user ends
                // up with the secondary user's flags.
                if (inspection.getUserCreate().equals(User.getSecondaryUser())) {
                    inspection.getUserCreate().setForeground(User.getSecondaryUser().isForeground());
                    inspection.getUserCreate().setLogged(User.getSecondaryUser().isLogged());
                }
                users.add(inspection.getUserCreate());
            }

            // The verifying user goes through the same null, duplicate and session-flag steps as
            // the creating user.
            if (inspection.getUserVerify() != null && !users.contains(inspection.getUserVerify())) {
                if (inspection.getUserVerify().equals(User.getPrimaryUser())) {
                    inspection.getUserVerify().setForeground(User.getPrimaryUser().isForeground());
                    inspection.getUserVerify().setLogged(User.getPrimaryUser().isLogged());
                }

                if (inspection.getUserVerify().equals(User.getSecondaryUser())) {
                    inspection.getUserVerify().setForeground(User.getSecondaryUser().isForeground());
                    inspection.getUserVerify().setLogged(User.getSecondaryUser().isLogged());
                }
                users.add(inspection.getUserVerify());
            }

            // The closing user goes through the same steps, after which every distinct non-null
            // user is in users.
            if (inspection.getUserClose() != null && !users.contains(inspection.getUserClose())) {
                if (inspection.getUserClose().equals(User.getPrimaryUser())) {
                    inspection.getUserClose().setForeground(User.getPrimaryUser().isForeground());
                    inspection.getUserClose().setLogged(User.getPrimaryUser().isLogged());
                }
                if (inspection.getUserClose().equals(User.getSecondaryUser())) {
                    inspection.getUserClose().setForeground(User.getSecondaryUser().isForeground());
                    inspection.getUserClose().setLogged(User.getSecondaryUser().isLogged());
                }
                users.add(inspection.getUserClose());
            }

            // Runs after the user checks, so the empty User placeholders it puts into null verify
            // or close slots are not in users and are not saved here. It also rewrites itemsStr
            // from the items loaded above.
            inspection.prepareToSave();
        }

        // Each call is its own transaction. States, fields, vehicles, items and users are written
        // before the inspections that reference them, and a failure partway leaves the earlier
        // groups already saved.
        SugarRecord.saveInTx(states);
        SugarRecord.saveInTx(fields);
        SugarRecord.saveInTx(vehicles);
        SugarRecord.saveInTx(items);
        SugarRecord.saveInTx(users);
        SugarRecord.saveInTx(inspections);
    }
}
