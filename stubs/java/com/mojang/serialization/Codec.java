// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: a two-way converter between a value and JSON,
// with the primitive codecs, maps, field codecs, xmap/comapFlatMap and withAlternative the mod builds on.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * Every codec here works on Gson JSON, and encodeStart and parse convert other DynamicOps through
 * JsonOps, while the library's codecs work on any ops directly. unboundedMap here reports errors
 * without the entries that did decode, which the library keeps as a partial result. Library
 * members such as listOf, dispatch and the number codecs other than INT are absent.
 */
public interface Codec<A> {

    /** Writes the value as JSON (the stand-in's core encoder). */
    DataResult<JsonElement> encodeJson(A input);

    /** Reads the value from JSON (the stand-in's core decoder). */
    DataResult<A> decodeJson(JsonElement input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encodeJson(input).map(json -> JsonOps.INSTANCE.convertTo(ops, json));
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decodeJson(ops.convertTo(JsonOps.INSTANCE, input));
    }

    Codec<String> STRING = primitive("string", JsonPrimitive::isString, JsonPrimitive::getAsString, JsonPrimitive::new);
    Codec<Boolean> BOOL = primitive("boolean", JsonPrimitive::isBoolean, JsonPrimitive::getAsBoolean, JsonPrimitive::new);
    Codec<Integer> INT = primitive("number", JsonPrimitive::isNumber, p -> p.getAsNumber().intValue(), JsonPrimitive::new);

    private static <A> Codec<A> primitive(String kind, java.util.function.Predicate<JsonPrimitive> test,
            Function<JsonPrimitive, A> read, Function<A, JsonPrimitive> write) {
        return new Codec<>() {
            @Override
            public DataResult<JsonElement> encodeJson(A input) {
                return input == null ? DataResult.error(() -> "Cannot encode null as a " + kind)
                        : DataResult.success(write.apply(input));
            }

            @Override
            public DataResult<A> decodeJson(JsonElement input) {
                if (input instanceof JsonPrimitive p && test.test(p)) {
                    return DataResult.success(read.apply(p));
                }
                return DataResult.error(() -> "Not a " + kind + ": " + input);
            }
        };
    }

    /** A map written as a JSON object; each key must encode to a string. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            @Override
            public DataResult<JsonElement> encodeJson(Map<K, V> input) {
                JsonObject out = new JsonObject();
                List<String> errors = new ArrayList<>();
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    DataResult<JsonElement> key = keyCodec.encodeJson(entry.getKey());
                    DataResult<JsonElement> value = elementCodec.encodeJson(entry.getValue());
                    key.error().ifPresent(e -> errors.add(e.message()));
                    value.error().ifPresent(e -> errors.add(e.message()));
                    if (key.isSuccess() && value.isSuccess()) {
                        JsonElement keyJson = key.getOrThrow();
                        if (keyJson instanceof JsonPrimitive p && p.isString()) {
                            out.add(p.getAsString(), value.getOrThrow());
                        } else {
                            errors.add("Map key is not a string: " + keyJson);
                        }
                    }
                }
                return errors.isEmpty() ? DataResult.success(out) : DataResult.error(() -> String.join("; ", errors));
            }

            @Override
            public DataResult<Map<K, V>> decodeJson(JsonElement input) {
                if (!(input instanceof JsonObject object)) {
                    return DataResult.error(() -> "Not a map: " + input);
                }
                Map<K, V> out = new LinkedHashMap<>();
                List<String> errors = new ArrayList<>();
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    DataResult<K> key = keyCodec.decodeJson(new JsonPrimitive(entry.getKey()));
                    DataResult<V> value = elementCodec.decodeJson(entry.getValue());
                    key.error().ifPresent(e -> errors.add(e.message()));
                    value.error().ifPresent(e -> errors.add(e.message()));
                    if (key.isSuccess() && value.isSuccess()) {
                        K k = key.getOrThrow();
                        if (out.containsKey(k)) {
                            errors.add("Duplicate entry for key: '" + k + "'");
                        } else {
                            out.put(k, value.getOrThrow());
                        }
                    }
                }
                return errors.isEmpty() ? DataResult.success(Collections.unmodifiableMap(out))
                        : DataResult.error(() -> String.join("; ", errors));
            }
        };
    }

    /** Encodes with the primary; decodes with the primary and, only if that fails, with the alternative. */
    static <T, U> Codec<T> withAlternative(Codec<T> primary, Codec<U> alternative, Function<U, T> converter) {
        return new Codec<>() {
            @Override
            public DataResult<JsonElement> encodeJson(T input) {
                return primary.encodeJson(input);
            }

            @Override
            public DataResult<T> decodeJson(JsonElement input) {
                DataResult<T> first = primary.decodeJson(input);
                if (first.isSuccess()) {
                    return first;
                }
                DataResult<U> second = alternative.decodeJson(input);
                if (second.isSuccess()) {
                    return second.map(converter);
                }
                String firstMessage = first.error().orElseThrow().message();
                String secondMessage = second.error().orElseThrow().message();
                return DataResult.error(() -> "Failed to parse either. First: " + firstMessage + "; Second: " + secondMessage);
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public DataResult<JsonElement> encodeJson(S input) {
                return self.encodeJson(from.apply(input));
            }

            @Override
            public DataResult<S> decodeJson(JsonElement input) {
                return self.decodeJson(input).map(to);
            }
        };
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public DataResult<JsonElement> encodeJson(S input) {
                return self.encodeJson(from.apply(input));
            }

            @Override
            public DataResult<S> decodeJson(JsonElement input) {
                return self.decodeJson(input).flatMap(a -> {
                    DataResult<? extends S> result = to.apply(a);
                    return result.map(Function.identity());
                });
            }
        };
    }

    /** A required field: absent is an error. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public DataResult<A> decodeFields(JsonObject input) {
                JsonElement value = input.get(name);
                if (value == null || value instanceof JsonNull) {
                    return DataResult.error(() -> "No key " + name + " in " + input);
                }
                return self.decodeJson(value);
            }

            @Override
            public DataResult<JsonObject> encodeFields(A input, JsonObject prefix) {
                return self.encodeJson(input).map(json -> {
                    prefix.add(name, json);
                    return prefix;
                });
            }
        };
    }

    /** An optional field: absent (or null) gives the default, present but bad is an error; the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public DataResult<A> decodeFields(JsonObject input) {
                JsonElement value = input.get(name);
                if (value == null || value instanceof JsonNull) {
                    return DataResult.success(defaultValue);
                }
                return self.decodeJson(value);
            }

            @Override
            public DataResult<JsonObject> encodeFields(A input, JsonObject prefix) {
                if (Objects.equals(input, defaultValue)) {
                    return DataResult.success(prefix);
                }
                return self.encodeJson(input).map(json -> {
                    prefix.add(name, json);
                    return prefix;
                });
            }
        };
    }
}
