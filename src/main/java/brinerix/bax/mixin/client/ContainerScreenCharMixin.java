/*
 * Forwards typed characters and key releases from container screens to ImGui once SchImGuiClient
 * is initialized. A character is consumed when ImGui wants the keyboard, but a release is never
 * consumed and always goes on to the screen as well.
 */
package brinerix.bax.mixin.client;

import imgui.ImGui;

import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import brinerix.schimgui.ImGuiInput;
import brinerix.schimgui.SchImGuiClient;

// The targeted methods live on ContainerEventHandler; only container screens are handled.
@Mixin(ContainerEventHandler.class)
public interface ContainerScreenCharMixin {

    @Inject(method = "charTyped(Lnet/minecraft/client/input/CharacterEvent;)Z", at = @At("HEAD"), cancellable = true)
    default void bax$charToImGui(CharacterEvent event, CallbackInfoReturnable<Boolean> cir) {
        // A mixin on an interface applies to every class that implements it, so any handler that
        // is not a container screen returns here.
        if (!((Object) this instanceof AbstractContainerScreen)) return;
        if (!SchImGuiClient.isInitialized()) return;
        ImGuiInput.onChar((char) event.codepoint());
        // Setting the return value cancels the rest of charTyped, so the screen's own widgets
        // never get the character.
        if (ImGui.getIO().getWantCaptureKeyboard()) cir.setReturnValue(true);
    }

    // Release forwards with action=0 (up — action 2 is repeat).
    @Inject(method = "keyReleased(Lnet/minecraft/client/input/KeyEvent;)Z", at = @At("HEAD"))
    default void bax$keyReleaseToImGui(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        if (!((Object) this instanceof AbstractContainerScreen)) return;
        if (!SchImGuiClient.isInitialized()) return;
        // This hook is not cancellable, so the screen still gets the release after ImGui does.
        ImGuiInput.onKey(event.key(), event.scancode(), GLFW.GLFW_RELEASE);
    }
}
