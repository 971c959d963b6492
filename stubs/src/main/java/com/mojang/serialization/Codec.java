// Stand-in for DataFixerUpper's Codec (not the real interface): writes a value to JSON and reads it back.
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonElement;

public interface Codec<A> {
    JsonElement write(A value);

    A read(JsonElement json);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        try {
            return DataResult.success(ops.fromJson(write(input)));
        } catch (RuntimeException e) {
            return DataResult.error(String.valueOf(e.getMessage()));
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(read(ops.toJson(input)));
        } catch (RuntimeException e) {
            return DataResult.error(String.valueOf(e.getMessage()));
        }
    }

    /**
     * Takes two JSON functions, unlike DataFixerUpper's Codec.of, which joins an Encoder and a
     * Decoder.
     */
    static <A> Codec<A> of(Function<A, JsonElement> write, Function<JsonElement, A> read) {
        return new Codec<>() {
            public JsonElement write(A value) { return write.apply(value); }
            public A read(JsonElement json) { return read.apply(json); }
        };
    }
}
