/*
 * Client start-up sequence: sets up the ImGui layer with the theme hook, starts auth, launches two
 * background fetches, loads the config into a shared static, then registers fluid models,
 * keybinds, Hypixel data providers, the event bridge and modules.
 */
package brinerix.bax;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;

import brinerix.bax.config.BaxConfig;
import brinerix.bax.config.BaxTheme;
import brinerix.bax.data.HypixelData;
import brinerix.bax.event.bridge.FabricEventBridge;
import brinerix.bax.features.fishing.TranslucentLava;
import brinerix.bax.features.fishing.TranslucentWater;
import brinerix.bax.module.ModuleManager;
import brinerix.bax.utils.BaxApiClient;
import brinerix.bax.utils.KeybindHandler;
import brinerix.schimgui.SchImGuiClient;

public class BaxClient implements ClientModInitializer {
	public static BaxConfig config;
	public static Minecraft client = Minecraft.getInstance();

	@Override
	public void onInitializeClient() {
		SchImGuiClient.init(BaxTheme::apply);
		BaxApiClient.initAuth();
		// Both fetches run on virtual threads and may still be in progress when this method
		// returns; nothing here waits for them.
		Thread.startVirtualThread(BaxApiClient::fetchNpcs);
		Thread.startVirtualThread(BaxApiClient::fetchAllLabels);
		config = new BaxConfig().loadConfig();
		BaxApiClient.uploadScale();
		TranslucentLava.registerFluidModel();
		TranslucentWater.registerFluidModel();
		KeybindHandler.register();
		HypixelData.initProviders();
		FabricEventBridge.init();
		ModuleManager.init();
	}

}
