package brinerix.schimgui.screen;

import imgui.ImGui;
import imgui.flag.ImGuiMouseButton;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

import brinerix.schimgui.ImGuiInput;
import brinerix.schimgui.SchImGuiClient;

/**
 * A screen drawn with ImGui. Each frame it runs one ImGui frame around {@link #renderImGui()} on
 * top of the vanilla screen, and hands its input to ImGui. Until ImGui is initialised, input is
 * swallowed; Escape always closes.
 */
public abstract class ImGuiScreen extends Screen {

    protected ImGuiScreen(Component title) {
        super(title);
    }

    /** Builds this screen's ImGui windows; called inside an ImGui frame. */
    protected abstract void renderImGui();

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The vanilla screen is extracted first, so the ImGui frame is drawn over it.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        SchImGuiClient.frame(this::renderImGui);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Returns true even before initialisation, so typed characters never reach vanilla
        // handling.
        if (SchImGuiClient.isInitialized()) ImGuiInput.onChar((char) event.codepoint());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape goes to the vanilla handler, which closes the screen, and is never passed to
        // ImGui.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) return super.keyPressed(event);
        // Action 1 is a press; repeats arrive here too and count as held.
        if (SchImGuiClient.isInitialized()) ImGuiInput.onKey(event.key(), event.scancode(), GLFW.GLFW_PRESS);
        // Every other key is consumed, so it never reaches the vanilla screen's own key handling.
        return true;
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        if (SchImGuiClient.isInitialized()) ImGuiInput.onKey(event.key(), event.scancode(), GLFW.GLFW_RELEASE);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Passed horizontal first, in the order the scroll call takes them; the event is always
        // consumed.
        if (SchImGuiClient.isInitialized()) ImGuiInput.onScroll((float) horizontalAmount, (float) verticalAmount);
        return true;
    }

    /**
     * The GLFW backend is set up without callbacks, so buttons come from here; the position is
     * polled by the backend each frame. ImGui knows five buttons and asserts on any other.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Buttons at or above COUNT are dropped but still consumed, so vanilla never sees them
        // either.
        if (SchImGuiClient.isInitialized() && event.button() < ImGuiMouseButton.COUNT) ImGui.getIO().addMouseButtonEvent(event.button(), true);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (SchImGuiClient.isInitialized() && event.button() < ImGuiMouseButton.COUNT) ImGui.getIO().addMouseButtonEvent(event.button(), false);
        return true;
    }
}
