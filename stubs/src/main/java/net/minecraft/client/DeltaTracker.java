// Stand-in for Minecraft's DeltaTracker (not the real interface): only what Bax calls.
package net.minecraft.client;

public interface DeltaTracker {
    /** The stand-in renders whole ticks: no partial tick. */
    DeltaTracker ZERO = runsNormally -> 0.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
