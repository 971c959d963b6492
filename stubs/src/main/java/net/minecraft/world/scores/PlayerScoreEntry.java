// Stand-in for Minecraft's PlayerScoreEntry (not the real record): an owner's score on an objective.
package net.minecraft.world.scores;

public record PlayerScoreEntry(String owner, int value) {
}
