// Stand-in for Minecraft's AbstractSignEditScreen (not the real class): only what Bax calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class AbstractSignEditScreen extends Screen {
    protected AbstractSignEditScreen(Component title) {
        super(title);
    }
}
