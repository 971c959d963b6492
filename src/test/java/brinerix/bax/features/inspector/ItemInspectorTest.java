/*
 * Checks what the item inspector reports. `build` turns a stack into titled sections of
 * label/value fields, and `fields` flattens them to strings. Its second argument adds a raw
 * Components section. `headOwner` and `headTextureUrl` read a player head's resolved profile and
 * return null when the profile cannot be read. The last test binds the inspect key, presses it
 * over an item in a chest screen, and expects no output and no screen change while the access
 * check refuses.
 */
package brinerix.bax.features.inspector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.blaze3d.platform.InputConstants;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.main.Main;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;

import brinerix.bax.TestHost;
import brinerix.bax.utils.AuthUtils;
import brinerix.bax.utils.KeybindHandler;

class ItemInspectorTest {

    /**
     * A barrier stack that carries a SkyBlock id in its custom data, plus two lore lines with §
     * colour codes.
     */
    private static ItemStack aspectOfTheEnd() {
        ItemStack stack = new ItemStack(Items.BARRIER);
        CompoundTag tag = new CompoundTag();
        tag.putString("id", "ASPECT_OF_THE_END");
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("§7Damage: §c+100"), Component.literal("§6§lLEGENDARY SWORD"))));
        return stack;
    }

    /** Each field as "section/label=value". */
    private static List<String> fields(List<InspectorSection> sections) {
        List<String> out = new ArrayList<>();
        // Each field becomes "title/label=value", so one list can be searched across all sections.
        for (InspectorSection s : sections) for (InspectorField f : s.fields) out.add(s.title + "/" + f.label() + "=" + f.value());
        return out;
    }

    @Test
    void itemSectionsHoldSkyblockIdLoreAndCustomData() {
        List<String> fields = fields(ItemInspector.build(aspectOfTheEnd(), false));
        // Lore values are expected without their § codes: "§7Damage: §c+100" reads "Damage: +100".
        assertTrue(fields.containsAll(List.of("Item/SkyBlock ID=ASPECT_OF_THE_END", "Lore/Line 1=Damage: +100",
                "Lore/Line 2=LEGENDARY SWORD")), fields::toString);
        assertTrue(fields.stream().anyMatch(f -> f.startsWith("Custom Data/id=") && f.contains("ASPECT_OF_THE_END")), fields::toString);
        // With `false`, no Components section appears; with `true`, the next assertion finds the
        // lore component in it.
        assertFalse(fields.stream().anyMatch(f -> f.startsWith("Components/")));
        assertTrue(fields(ItemInspector.build(aspectOfTheEnd(), true)).stream().anyMatch(f -> f.startsWith("Components/minecraft:lore=")));
        // An empty stack yields no sections at all.
        assertEquals(List.of(), ItemInspector.build(ItemStack.EMPTY, true));
    }

    @Test
    void headOwnerAndSkinUrlComeFromTheProfile() {
        // The textures property is base64 of JSON whose `SKIN` url `headTextureUrl` is expected to
        // return.
        String textures = Base64.getEncoder().encodeToString(
                "{\"textures\":{\"SKIN\":{\"url\":\"http://skins.test/abc\"}}}".getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Steve");
        profile.properties().put("textures", new Property("textures", textures));
        ItemStack head = new ItemStack(Items.PLAYER_HEAD);
        head.set(DataComponents.PROFILE, ResolvableProfile.createResolved(profile));
        assertEquals("Steve", ItemInspector.headOwner(head));
        assertEquals("http://skins.test/abc", ItemInspector.headTextureUrl(head));

        // A blank name and a property that is not base64 are both expected to give null rather
        // than throw.
        GameProfile unreadable = new GameProfile(UUID.randomUUID(), " ");
        unreadable.properties().put("textures", new Property("textures", "not base64!"));
        head.set(DataComponents.PROFILE, ResolvableProfile.createResolved(unreadable));
        assertNull(ItemInspector.headOwner(head));
        assertNull(ItemInspector.headTextureUrl(head));
        // A stack without a profile component also gives null.
        assertNull(ItemInspector.headTextureUrl(aspectOfTheEnd()));
    }

    @Test
    void inspectKeyInAContainerDoesNothingBehindTheAccessCheck() {
        TestHost.boot();
        Minecraft mc = Minecraft.getInstance();
        MenuScreens.create(MenuType.GENERIC_9x1, mc, 7, Component.literal("Chest"));
        ContainerScreen screen = assertInstanceOf(ContainerScreen.class, mc.screen);
        screen.getMenu().getSlot(0).set(aspectOfTheEnd());
        KeybindHandler.INSPECT_ITEM_KEY.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_I));
        try {
            int mark = TestHost.mark();
            Main.pressKey(GLFW.GLFW_KEY_I);
            assertFalse(AuthUtils.isAllowed());
            // Nothing is printed and the same screen stays open, so the key did nothing.
            assertEquals(List.of(), TestHost.since(mark));
            assertEquals(screen, mc.screen);
        } finally {
            KeybindHandler.INSPECT_ITEM_KEY.setKey(InputConstants.UNKNOWN);
            mc.setScreen(null);
        }
    }
}
