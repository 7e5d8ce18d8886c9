/*
 * Gson-mapped Sugar ORM table row for a defect sent by the server. getList copies every stored
 * defect into a new list that the caller may modify. compareTo gives the natural sort order: every
 * non-tractor defect comes before every tractor defect, and within each group defects are ordered
 * by name.
 */
package com.pellenex.eld.webservice.dvir.defects;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.util.ArrayList;
import java.util.List;

/**
 * Resposta do servidor para defects
 */
@Table
public class Defect implements Comparable<Defect> {

    /**
     * ID do defect no servidor
     */
    @SerializedName("id")
    @Unique
    private long id;

    /**
     * Mnemonico
     */
    @SerializedName("mnemonic")
    private String mnemonic;

    /**
     * Nome
     */
    @SerializedName("name")
    private String name;

    /**
     * Verifica se deve ser exibido na aw de inspeção para tractor
     */
    @SerializedName("tractor")
    private boolean tractor;

    public long getId() {
        return id;
    }

    public boolean isTractor() {
        return tractor;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public String getName() {
        return name;
    }


    public static List<Defect> getList() {
        List<Defect> list = new ArrayList<>();
        list.addAll(SugarRecord.listAll(Defect.class));
        return list;
    }

    @Override
    public int compareTo(Defect o) {
        // The tractor flag decides first, so a tractor "Brakes" sorts after a non-tractor "Tires"
        // even though its name is alphabetically earlier.
        if (this.isTractor() && !o.isTractor())
            return 1;
        if (!this.isTractor() && o.isTractor())
            return -1;

        // Reached only when both defects have the same tractor flag. The tie is broken by
        // case-sensitive String order, so both names must be non-null here.
        return this.name.compareTo(o.getName());
    }
}
