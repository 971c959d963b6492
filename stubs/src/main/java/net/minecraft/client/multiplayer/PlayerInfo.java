// Stand-in for Minecraft's PlayerInfo (not the real class): a tab-list entry, its profile and display name.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;

public class PlayerInfo {
    private final GameProfile profile;
    private Component tabListDisplayName;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    /** Null when the server sent none; the tab list then shows the profile name. */
    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    public void setTabListDisplayName(Component displayName) {
        tabListDisplayName = displayName;
    }
}
