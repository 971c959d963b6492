// Stand-in for Fabric API's ClientLifecycleEvents (not the real library): only what Bax uses; Main fires it when the client stops.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvents {
    public static final Event<ClientStopping> CLIENT_STOPPING = new Event<>(listeners -> client -> {
        for (ClientStopping l : listeners) l.onClientStopping(client);
    });

    public interface ClientStopping {
        void onClientStopping(Minecraft client);
    }
}
