/*
 * Sends key presses in container screens to ImGui, but only while ImGui wants keyboard input; it
 * then marks the press handled, so the screen does not act on it.
 */
package brinerix.bax.mixin.client;

import imgui.ImGui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import brinerix.schimgui.ImGuiInput;
import brinerix.schimgui.SchImGuiClient;

@Mixin(Screen.class)
public class ContainerScreenInputMixin {

    // Forwards key presses in container screens to ImGui and consumes them while ImGui wants the keyboard.
    @Inject(method = "keyPressed(Lnet/minecraft/client/input/KeyEvent;)Z", at = @At("HEAD"), cancellable = true)
    private void bax$keyPressToImGui(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        // Screen is the mixin target, so every screen type passes through here, and all but
        // container screens return at once.
        if (!((Object) this instanceof AbstractContainerScreen)) return;
        if (!SchImGuiClient.isInitialized()) return;
        // Checked before forwarding: when ImGui does not want the keyboard, the press reaches only
        // the screen and ImGui never sees it.
        if (!ImGui.getIO().getWantCaptureKeyboard()) return;
        ImGuiInput.onKey(event.key(), event.scancode(), GLFW.GLFW_PRESS);
        cir.setReturnValue(true);
    }
}
