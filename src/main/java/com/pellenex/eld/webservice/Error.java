/*
 * Describes one error reported by the server, mapped by Gson from keys such as `model_human` and
 * `full_message`. There are no setters, so the fields are filled by Gson's reflection and are then
 * only read through the getters.
 */
package com.pellenex.eld.webservice;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Error implements Serializable {
    @SerializedName("model")
    String model;
    @SerializedName("model_human")
    String modelHuman;
    @SerializedName("field")
    String field;
    @SerializedName("attribute")
    String attribute;
    @SerializedName("attribute_human")
    String attributeHuman;
    @SerializedName("message")
    String message;
    @SerializedName("full_message")
    String fullMessage;

    public String getModel() {
        return model;
    }

    public String getModelHuman() {
        return modelHuman;
    }

    public String getField() {
        return field;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getAttributeHuman() {
        return attributeHuman;
    }

    public String getMessage() {
        return message;
    }

    public String getFullMessage() {
        return fullMessage;
    }
}
