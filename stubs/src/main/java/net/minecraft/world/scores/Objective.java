// Stand-in for Minecraft's Objective (not the real class): only what Bax calls.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public class Objective {
    private Component displayName;

    public Objective(Component displayName) {
        this.displayName = displayName;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public void setDisplayName(Component displayName) {
        this.displayName = displayName;
    }
}
