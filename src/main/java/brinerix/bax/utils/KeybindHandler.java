package brinerix.bax.utils;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/**
 * The mod's key bindings, unbound by default. The fields stay null until {@link #register()} has
 * run once at client start.
 */
public final class KeybindHandler {

    public static KeyMapping INSPECT_ITEM_KEY;
    public static KeyMapping SLOT_LOCK_KEY;

    private KeybindHandler() {}

    public static void register() {
        // Both keys are grouped under this single category id, bax:bax.
        KeyMapping.Category category = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("bax", "bax"));
        INSPECT_ITEM_KEY = KeyBindingHelper.registerKeyBinding(
                new KeyMapping("key.bax.inspect_item", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN, category));
        SLOT_LOCK_KEY = KeyBindingHelper.registerKeyBinding(
                new KeyMapping("key.bax.slot_lock", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN, category));
    }
}
