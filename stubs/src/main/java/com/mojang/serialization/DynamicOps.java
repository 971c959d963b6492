// Stand-in for DataFixerUpper's DynamicOps (not the real interface): a data format that codecs write JSON through.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface DynamicOps<T> {
    T fromJson(JsonElement json);

    JsonElement toJson(T value);
}
