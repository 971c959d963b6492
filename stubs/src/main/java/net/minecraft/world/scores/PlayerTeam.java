// Stand-in for Minecraft's PlayerTeam (not the real class): a scoreboard team's name and the prefix and suffix shown around its players' names.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final String name;
    private Component playerPrefix = Component.literal("");
    private Component playerSuffix = Component.literal("");

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Component getPlayerPrefix() {
        return playerPrefix;
    }

    public void setPlayerPrefix(Component prefix) {
        playerPrefix = prefix;
    }

    public Component getPlayerSuffix() {
        return playerSuffix;
    }

    public void setPlayerSuffix(Component suffix) {
        playerSuffix = suffix;
    }
}
