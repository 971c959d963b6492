/*
 * Helpers that let screen tests act as the server. open builds a six-row chest screen by posting
 * the open event, offering the menu to the replacement registry and falling back to the vanilla
 * screen. fill places stacks into whatever menu the player has open, so it must come after open,
 * and item makes named stacks with lore to put there. field reads a screen's private state by
 * reflection so tests can check what it draws.
 */
package brinerix.bax.features.screen;

import java.lang.reflect.Field;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinerix.bax.TestHost;
import brinerix.bax.event.EventBus;
import brinerix.bax.event.types.ScreenOpenEvent;

/** Opens chest menus the way HandledScreensMixin sees them, and fills their slots as the server does. */
public final class Menus {

    private Menus() {}

    /** A six-row chest menu from the server: the event, the registry, else the vanilla screen. */
    public static Screen open(String title) {
        TestHost.boot();
        Minecraft mc = Minecraft.getInstance();
        Component t = Component.literal(title);
        EventBus.post(new ScreenOpenEvent(t.getString()));
        CallbackInfo ci = new CallbackInfo();
        // Container id 7 is the id that later shows up in logged slot clicks, as in "click 7 11 0
        // PICKUP".
        ScreenReplacementRegistry.tryReplace(MenuType.GENERIC_9x6, mc, 7, t, ci);
        if (!ci.isCancelled()) MenuScreens.create(MenuType.GENERIC_9x6, mc, 7, t);
        // Returns whatever screen is current afterwards, the replacement or the vanilla one.
        return mc.screen;
    }

    public static void fill(int slot, ItemStack stack) {
        Minecraft.getInstance().player.containerMenu.getSlot(slot).set(stack);
    }

    public static ItemStack item(Item item, String name, String... lore) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        // The cast widens each literal to Component so the stream yields the List<Component> that
        // ItemLore takes; no lore arguments give empty lore.
        stack.set(DataComponents.LORE, new ItemLore(Arrays.stream(lore).map(l -> (Component) Component.literal(l)).toList()));
        return stack;
    }

    /** A screen's private state, read as the user sees it drawn. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) throws ReflectiveOperationException {
        // Walks up from the object's own class, so fields declared by a superclass, such as
        // leftPos, are found too.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // The cast is unchecked and follows the caller's target type; a primitive comes
                // back boxed, so int x = field(...) unboxes, and a wrong type fails at the call
                // site.
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // Only after the top of the chain has been searched is the last
                // NoSuchFieldException rethrown.
                if (c.getSuperclass() == null) throw e;
            }
        }
    }
}
