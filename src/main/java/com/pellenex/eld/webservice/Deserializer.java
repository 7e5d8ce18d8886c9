/*
 * Unwraps server JSON: when the object has an `"error"` member, only that member is parsed into
 * the requested type, otherwise the whole object is, using a new default `Gson` that has no custom
 * adapters registered.
 */
package com.pellenex.eld.webservice;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class Deserializer implements JsonDeserializer<Object> {


    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonElement content = json.getAsJsonObject();
        // `get` returns a `JsonNull` for `"error": null`, so that case also counts as present and
        // parses the null element instead of the whole body.
        JsonElement jsonObject = json.getAsJsonObject().get("error") != null ? json.getAsJsonObject().get("error") : content;
        return new Gson().fromJson(jsonObject, typeOfT);
    }
}
