// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder: builds a JSON-object codec for
// a record from field codecs with getters (group) and a constructor (apply).
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function7;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** O is the record type, F the value this builder decodes (one field, or the record once applied). */
public final class RecordCodecBuilder<O, F> {
    private final List<Field<O, ?>> fields;
    private final Function<JsonObject, DataResult<F>> decoder;

    private record Field<O, A>(Function<O, A> getter, MapCodec<A> codec) {
        DataResult<JsonObject> encode(O record, JsonObject prefix) {
            return codec.encodeFields(getter.apply(record), prefix);
        }
    }

    private RecordCodecBuilder(List<Field<O, ?>> fields, Function<JsonObject, DataResult<F>> decoder) {
        this.fields = fields;
        this.decoder = decoder;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(List.of(new Field<>(getter, codec)), codec::decodeFields);
    }

    /**
     * The codec built here reads and writes only gson JSON trees, through encodeJson and
     * decodeJson, while the library's codec works over any DynamicOps format.
     */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return new Codec<>() {
            @Override
            public DataResult<JsonElement> encodeJson(O input) {
                if (input == null) {
                    return DataResult.error(() -> "Cannot encode null record");
                }
                JsonObject out = new JsonObject();
                List<String> errors = new ArrayList<>();
                for (Field<O, ?> field : record.fields) {
                    field.encode(input, out).error().ifPresent(e -> errors.add(e.message()));
                }
                return errors.isEmpty() ? DataResult.success(out) : DataResult.error(() -> String.join("; ", errors));
            }

            @Override
            public DataResult<O> decodeJson(JsonElement input) {
                if (!(input instanceof JsonObject object)) {
                    return DataResult.error(() -> "Not a JSON object: " + input);
                }
                return record.decoder.apply(object);
            }
        };
    }

    /** Decodes every field (collecting all errors) and builds the record from the values in order. */
    private static <O, R> RecordCodecBuilder<O, R> combine(List<RecordCodecBuilder<O, ?>> parts, Function<Object[], R> constructor) {
        List<Field<O, ?>> fields = new ArrayList<>();
        parts.forEach(part -> fields.addAll(part.fields));
        return new RecordCodecBuilder<>(List.copyOf(fields), object -> {
            Object[] values = new Object[parts.size()];
            List<String> errors = new ArrayList<>();
            for (int i = 0; i < parts.size(); i++) {
                DataResult<?> result = parts.get(i).decoder.apply(object);
                int index = i;
                result.result().ifPresent(value -> values[index] = value);
                result.error().ifPresent(e -> errors.add(e.message()));
            }
            if (!errors.isEmpty()) {
                return DataResult.error(() -> String.join("; ", errors));
            }
            return DataResult.success(constructor.apply(values));
        });
    }

    /**
     * Here an Instance can only be made inside create, and group takes just one, two, three, five
     * or seven fields, while the library offers RecordCodecBuilder.instance() and group overloads
     * for one to sixteen fields.
     */
    public static final class Instance<O> {
        private Instance() {
        }

        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> f1) {
            return new P1<>(List.of(f1));
        }

        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            return new P2<>(List.of(f1, f2));
        }

        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                RecordCodecBuilder<O, T3> f3) {
            return new P3<>(List.of(f1, f2, f3));
        }

        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> f1,
                RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4,
                RecordCodecBuilder<O, T5> f5) {
            return new P5<>(List.of(f1, f2, f3, f4, f5));
        }

        public <T1, T2, T3, T4, T5, T6, T7> P7<O, T1, T2, T3, T4, T5, T6, T7> group(RecordCodecBuilder<O, T1> f1,
                RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4,
                RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7) {
            return new P7<>(List.of(f1, f2, f3, f4, f5, f6, f7));
        }
    }

    /**
     * Each apply below ignores its instance argument, while the library's products apply the
     * function through that instance.
     */
    public record P1<O, T1>(List<RecordCodecBuilder<O, ?>> parts) {
        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function<T1, R> function) {
            return combine(parts, v -> function.apply((T1) v[0]));
        }
    }

    public record P2<O, T1, T2>(List<RecordCodecBuilder<O, ?>> parts) {
        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, BiFunction<T1, T2, R> function) {
            return combine(parts, v -> function.apply((T1) v[0], (T2) v[1]));
        }
    }

    public record P3<O, T1, T2, T3>(List<RecordCodecBuilder<O, ?>> parts) {
        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function3<T1, T2, T3, R> function) {
            return combine(parts, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
    }

    public record P5<O, T1, T2, T3, T4, T5>(List<RecordCodecBuilder<O, ?>> parts) {
        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function5<T1, T2, T3, T4, T5, R> function) {
            return combine(parts, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
        }
    }

    public record P7<O, T1, T2, T3, T4, T5, T6, T7>(List<RecordCodecBuilder<O, ?>> parts) {
        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance,
                Function7<T1, T2, T3, T4, T5, T6, T7, R> function) {
            return combine(parts, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4],
                    (T6) v[5], (T7) v[6]));
        }
    }
}
