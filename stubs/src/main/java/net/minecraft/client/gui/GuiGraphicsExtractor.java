// Stand-in for Minecraft's GuiGraphicsExtractor (not the real class): only what Bax calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.state.GuiRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** GUI drawing: draws nothing; the pose and scissor stacks and the picture-in-picture states are kept. */
public class GuiGraphicsExtractor {
    public final ScissorStack scissorStack = new ScissorStack();
    public final GuiRenderState guiRenderState = new GuiRenderState();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
    }

    public void text(Font font, String text, int x, int y, int color) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight, int color) {
    }

    public void item(ItemStack stack, int x, int y) {
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    /**
     * Adds no picture-in-picture state, unlike Minecraft, which queues one for the entity.
     */
    public void entity(EntityRenderState state, int scale, Vector3f translation, Quaternionf rotation, Quaternionf cameraRotation, int x0, int y0, int x1, int y1) {
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int mouseX, int mouseY) {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        // Ignores the pose, unlike Minecraft, which first transforms the rectangle by it.
        scissorStack.push(new ScreenRectangle(x0, y0, x1 - x0, y1 - y0));
    }

    public void disableScissor() {
        scissorStack.pop();
    }

    /** Nested clip areas; the innermost is on top. */
    public static class ScissorStack {
        private final Deque<ScreenRectangle> stack = new ArrayDeque<>();

        public void push(ScreenRectangle area) {
            // Stores the area unchanged, unlike Minecraft, which intersects it with the area
            // beneath.
            stack.push(area);
        }

        public ScreenRectangle pop() {
            return stack.pop();
        }

        /** The innermost area, or null when nothing is clipped. */
        public ScreenRectangle peek() {
            return stack.peek();
        }
    }
}
