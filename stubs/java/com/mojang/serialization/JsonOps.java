// Stand-in for DataFixerUpper's com.mojang.serialization.JsonOps: the JSON format (gson trees) that every codec here reads and writes.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (outOps instanceof JsonOps) {
            return (U) input;
        }
        throw new UnsupportedOperationException("stand-in: JsonOps.convertTo " + outOps);
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
