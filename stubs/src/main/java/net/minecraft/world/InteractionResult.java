// Stand-in for Minecraft's InteractionResult (not the real interface): only PASS, what Bax returns.
package net.minecraft.world;

public interface InteractionResult {
    Pass PASS = new Pass();

    /** Lets the interaction go on unchanged. */
    record Pass() implements InteractionResult {}
}
