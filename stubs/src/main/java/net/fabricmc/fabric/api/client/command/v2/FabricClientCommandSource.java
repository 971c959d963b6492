// Stand-in for Fabric API's FabricClientCommandSource (not the real library): only what Bax uses.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

public interface FabricClientCommandSource {
    /** Shows the message in the chat HUD. */
    void sendFeedback(Component message);
}
