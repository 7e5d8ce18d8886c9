/*
 * Gson-mapped Sugar ORM row for an engine that holds only the server id and a mnemonic. getList
 * copies every stored engine into a fresh ArrayList that the caller may modify.
 */
package com.pellenex.eld.webservice.dvir.engine;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.util.ArrayList;
import java.util.List;

/**
 * Resposta do servidor para engines
 */
@Table
public class Engine {
    /**
     * Id da engine no servidor
     */
    @SerializedName("id")
    @Unique
    private long id;

    /**
     * Mnemonico
     */
    @SerializedName("mnemonic")
    private String mnemonic;

    public long getId() {
        return id;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public static List<Engine> getList() {
        List<Engine> list = new ArrayList<>();
        list.addAll(SugarRecord.listAll(Engine.class));
        return list;
    }
}
