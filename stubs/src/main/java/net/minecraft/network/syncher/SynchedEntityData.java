// Stand-in for Minecraft's SynchedEntityData (not the real class): the stand-in entities sync no values.
package net.minecraft.network.syncher;

import java.util.List;

public class SynchedEntityData {
    /** The values set away from their defaults, or null when there are none (always here). */
    public List<DataValue<?>> getNonDefaultValues() {
        return null;
    }

    public record DataValue<T>(int id, T value) {}
}
