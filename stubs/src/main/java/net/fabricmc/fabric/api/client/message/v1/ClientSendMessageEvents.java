// Stand-in for Fabric API's ClientSendMessageEvents (not the real library): only what Bax uses; Main fires it before a command goes to the server.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    /** The command is sent only when no listener returns false. */
    public static final Event<AllowCommand> ALLOW_COMMAND = new Event<>(listeners -> command -> {
        for (AllowCommand l : listeners) if (!l.allowSendCommandMessage(command)) return false;
        return true;
    });

    public interface AllowCommand {
        boolean allowSendCommandMessage(String command);
    }
}
