// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec: one or more named fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public abstract class MapCodec<A> {

    /** Reads the value from the fields of the object. */
    public abstract DataResult<A> decodeFields(JsonObject input);

    /** Adds the value's fields to prefix and returns it. */
    public abstract DataResult<JsonObject> encodeFields(A input, JsonObject prefix);

    public final <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}
