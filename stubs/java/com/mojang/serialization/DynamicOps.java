// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps: a serialized format; the host has only JSON (JsonOps).
package com.mojang.serialization;

public interface DynamicOps<T> {
    /** Converts a value of this format into the other format. */
    <U> U convertTo(DynamicOps<U> outOps, T input);
}
