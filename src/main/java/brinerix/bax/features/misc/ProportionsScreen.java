/*
 * Editor for the local player's scale settings, with a drawn preview stage on the left 42% of the
 * width and an ImGui panel on the right. Each frame, extractRenderState paints the stage, applies
 * drag rotation and renders the player with the current config written onto its render state.
 * renderImGui then draws the global node, the master-link checkbox and six part nodes, which edit
 * the shared SmallPeople config in place. Config is saved when a slider is released or a toggle,
 * link or reset is clicked, and the scale is uploaded once the screen is removed.
 */
package brinerix.bax.features.misc;

import imgui.ImGui;
import imgui.flag.ImGuiCol;
import imgui.flag.ImGuiCond;
import imgui.flag.ImGuiWindowFlags;
import imgui.type.ImBoolean;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.network.chat.Component;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

import brinerix.bax.BaxClient;
import brinerix.bax.config.BaxConfig;
import brinerix.bax.config.BaxTheme;
import brinerix.bax.mixin.client.InventoryScreenInvoker;
import brinerix.bax.utils.BaxApiClient;
import brinerix.schimgui.SchImGuiClient;
import brinerix.schimgui.screen.ImGuiScreen;

/**
 * Proportions editor. Controls the local player's own avatar scale only.
 *
 * <p>Layout: fixed-width render viewport on the LEFT (model on a stage, drag/scroll to inspect);
 * controls on the RIGHT in a scrollable panel occupying the remaining width. The 7 node sections
 * (GLOBAL + one per body part) are addressed by stable ImGui IDs.
 *
 * <p>Changes take effect immediately via {@link PlayerScale#fromConfig} and are uploaded to the
 * Bax API when the screen is closed.
 */
public class ProportionsScreen extends ImGuiScreen {

    /**
     * Slider labels indexed by axis 0–2, the same axis order PlayerScale.idx uses.
     */
    private static final String[] AXIS = {"X", "Y", "Z"};

    // Stage palette (raw ARGB — renderer path, not ImGui).
    private static final int STAGE_BG    = 0xFF1B1D26;
    private static final int STAGE_FLOOR = 0x22F8F8F2;
    private static final int TEXT_DIM    = 0xFF6272A4;

    /**
     * Yaw accumulates without bounds, pitch is clamped to ±35 degrees in updateDrag, and zoom is
     * clamped to 0.5–2.6 in mouseScrolled.
     */
    private float rotationYaw = 0f;
    private float rotationPitch = 0f;
    private float zoom = 1f;
    /**
     * Stays true while the button is held, even after the cursor leaves the stage, so a drag begun
     * on the stage keeps rotating.
     */
    private boolean dragging = false;
    private double lastMouseX = 0, lastMouseY = 0;
    /**
     * Overwritten by every axisSlider call with whether that slider was just released after an
     * edit, so it only ever holds the last slider's result.
     */
    private boolean sliderDeactivated = false;

    public ProportionsScreen() {
        super(Component.literal("Player Proportions"));
    }

    /**
     * Returns the live config object, so edits here immediately change what PlayerScale.fromConfig
     * and resolve produce.
     */
    private static BaxConfig.Misc.SmallPeople cfg() {
        return BaxClient.config.misc.smallPeople;
    }

    @Override
    public void removed() {
        // Runs when the screen is removed, so the scale is uploaded once per editing session
        // instead of on every slider change.
        BaxApiClient.uploadScale();
        super.removed();
    }

    // Viewport is the left 42%; the ImGui panel covers the remaining right portion.
    private int stageWidth() { return (int) (width * 0.42f); }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Until SchImGui is initialized, input is reported as handled and not passed on.
        if (!SchImGuiClient.isInitialized()) return true;
        return super.charTyped(event);
    }

    @Override
    public boolean keyPressed(final KeyEvent input) {
        // Escape is checked before the ImGui check, so it closes the screen even when ImGui isn't
        // initialized.
        if (input.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        if (!SchImGuiClient.isInitialized()) return true;
        return super.keyPressed(input);
    }

    @Override
    public boolean keyReleased(final KeyEvent input) {
        if (!SchImGuiClient.isInitialized()) return true;
        return super.keyReleased(input);
    }

    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double horizontalAmount, final double verticalAmount) {
        if (!SchImGuiClient.isInitialized()) return true;
        // Scrolling zooms only over the stage and only when ImGui doesn't want the mouse. Each
        // notch adds 0.12, so one step up from 1.0 gives 1.12.
        final boolean overStage = mouseX < stageWidth();
        if (overStage && !ImGui.getIO().getWantCaptureMouse()) {
            zoom = clampF(zoom + (float) verticalAmount * 0.12f, 0.5f, 2.6f);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor context, final int mouseX, final int mouseY, final float delta) {
        final int stageW = stageWidth();
        final int h = height;

        // Stage background, then a one-pixel accent line on its right edge marking the border with
        // the panel.
        context.fill(0, 0, stageW, h, STAGE_BG);
        context.fill(stageW - 1, 0, stageW, h, BaxClient.config.general.accentColor);

        final int top = 16;
        final int bottom = h - 28;
        final int cx = stageW / 2;
        final int cy = (top + bottom) / 2;

        // The floor line sits 18 px above the bottom margin and spans the middle two thirds of the
        // stage; a stage width of 420 gives x 70 to 350.
        final int floorY = bottom - 18;
        context.fill(stageW / 6, floorY, stageW - stageW / 6, floorY + 1, STAGE_FLOOR);

        final LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            updateDrag(mouseX, mouseY, stageW);
            // Base size is 40% of the usable height times zoom, clamped to 18–420. With height
            // 500, bottom minus top is 456, which gives 182 at zoom 1. renderModel shrinks this
            // further for large multipliers.
            final int scale = clampI((int) ((bottom - top) * 0.40f * zoom), 18, 420);
            renderModel(context, player, 8, top, stageW - 8, bottom, scale);
        } else {
            final String msg = "Join a world to preview";
            context.text(font, msg, cx - font.width(msg) / 2, cy, TEXT_DIM);
        }

        super.extractRenderState(context, mouseX, mouseY, delta);
    }

    /**
     * Reads the left button straight from GLFW each frame. A drag starts only over the stage when
     * ImGui doesn't want the mouse, and its first held frame only records the position.
     */
    private void updateDrag(final int mouseX, final int mouseY, final int stageW) {
        final long win = Minecraft.getInstance().getWindow().handle();
        final boolean down = GLFW.glfwGetMouseButton(win, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        final boolean overStage = mouseX < stageW && !ImGui.getIO().getWantCaptureMouse();

        if (down && (dragging || overStage)) {
            if (dragging) {
                // 0.7 degrees of yaw per horizontal pixel; vertical motion is subtracted at 0.5
                // per pixel, so moving 10 px down lowers pitch by 5.
                rotationYaw += (float) (mouseX - lastMouseX) * 0.7f;
                rotationPitch = clampF(rotationPitch - (float) (mouseY - lastMouseY) * 0.5f, -35f, 35f);
            }
            dragging = true;
        } else {
            dragging = false;
        }
        // Recorded every frame, so each drag step measures motion since the previous frame only.
        lastMouseX = mouseX;
        lastMouseY = mouseY;
    }

    private void renderModel(final GuiGraphicsExtractor context, final LocalPlayer player, final int x1, final int y1, final int x2, final int y2, final int scale) {
        // Builds scale values from the config directly, not through resolve or fromConfig, so the
        // preview shows the settings even while Enabled is off.
        final EntityRenderState state = InventoryScreenInvoker.bax$extractRenderState(player);

        final BaxConfig.Misc.SmallPeople cfg = cfg();
        final float gx = cfg.scaleX / 100f;
        final float gy = cfg.scaleY / 100f;
        final float gz = cfg.scaleZ / 100f;
        final float[] parts = new float[PlayerScale.PART_COUNT * 3];

        // Tracks the largest effective factor, global times part on each axis. With scaleY at 150
        // and a part's Y at 200, it reaches 3.0.
        float maxMul = Math.max(gx, Math.max(gy, gz));
        for (int part = 0; part < PlayerScale.PART_COUNT; part++) {
            for (int axis = 0; axis < 3; axis++) {
                final float pm = PlayerScale.partMultiplier(cfg, part, axis);
                parts[PlayerScale.idx(part, axis)] = pm;
                final float g = axis == 0 ? gx : (axis == 1 ? gy : gz);
                maxMul = Math.max(maxMul, g * pm);
            }
        }

        // Only render states that implement PlayerScaleMarker receive the scale.
        if (state instanceof PlayerScaleMarker marker) marker.bax$setScale(gx, gy, gz, parts);

        // Divides only when maxMul exceeds 1, so shrunk models are never enlarged. Size 182 with
        // maxMul 3.0 gives 60, which is then clamped to 8–420.
        final int fitScale = clampI((int) (scale / Math.max(1.0f, maxMul)), 8, 420);

        // Pitch is in degrees and is converted to radians. The pose flips the model 180 degrees
        // around Z and then tilts it, and the tilt is also passed on its own.
        final Quaternionf cameraTilt = new Quaternionf().rotateX(rotationPitch * ((float) Math.PI / 180f));
        final Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI).mul(cameraTilt);

        if (state instanceof LivingEntityRenderState lrs) {
            // The body carries the drag yaw offset by 180. Head yaw and pitch are zeroed, so the
            // preview ignores where the player is looking.
            lrs.bodyRot = 180f + rotationYaw;
            lrs.yRot = 0f;
            lrs.xRot = 0f;
            // Removes the entity's own scale from the box and the state, so a box height of 0.9 at
            // scale 0.5 becomes 1.8 and size comes only from fitScale.
            lrs.boundingBoxWidth /= lrs.scale;
            lrs.boundingBoxHeight /= lrs.scale;
            lrs.scale = 1f;
        }

        // Uses the box height after the normalisation above.
        final Vector3f translate = new Vector3f(0.0f, state.boundingBoxHeight / 2.0f, 0.0f);
        context.entity(state, fitScale, translate, pose, cameraTilt, x1, y1, x2, y2);
    }

    @Override
    protected void renderImGui() {
        BaxTheme.apply();

        // Same 0.42 ratio as stageWidth, but in ImGui display units, so the panel starts where the
        // stage ends.
        final float displayW = ImGui.getIO().getDisplaySizeX();
        final float displayH = ImGui.getIO().getDisplaySizeY();
        final float panelX = displayW * 0.42f;

        // ImGuiCond.Always re-pins position and size every frame, and the flags block moving and
        // resizing.
        ImGui.setNextWindowPos(panelX, 0f, ImGuiCond.Always);
        ImGui.setNextWindowSize(displayW - panelX, displayH, ImGuiCond.Always);

        final int flags = ImGuiWindowFlags.NoTitleBar
                | ImGuiWindowFlags.NoResize
                | ImGuiWindowFlags.NoMove
                | ImGuiWindowFlags.NoCollapse
                | ImGuiWindowFlags.NoBringToFrontOnFocus;

        // ImGui.end below runs whatever begin returns, as ImGui requires.
        if (ImGui.begin("##bax_proportions", flags)) {
            final BaxConfig.Misc.SmallPeople cfg = cfg();

            renderHeader(cfg);
            renderToggles(cfg);
            ImGui.spacing();

            // GLOBAL node
            renderGlobalNode(cfg);
            ImGui.spacing();

            // Per-part nodes (visually subdued when master-linked)
            renderMasterLink(cfg);
            ImGui.spacing();

            // A 0 by 0 child fills the rest of the window, so only the part list scrolls while the
            // header, toggles and global node stay in place.
            ImGui.beginChild("##parts", 0f, 0f, true);
            for (int part = 0; part < PlayerScale.PART_COUNT; part++) {
                renderPartNode(cfg, part);
                // Separators go only between parts, with none after the last.
                if (part < PlayerScale.PART_COUNT - 1) {
                    ImGui.dummy(0f, 2f);
                    ImGui.separator();
                    ImGui.dummy(0f, 2f);
                }
            }
            ImGui.endChild();
        }
        ImGui.end();
    }

    private void renderHeader(final BaxConfig.Misc.SmallPeople cfg) {
        ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_ACCENT);
        ImGui.textUnformatted("\uf1de  PROPORTIONS");
        ImGui.popStyleColor();

        final float fp = ImGui.getStyle().getFramePaddingX();
        final String resetLabel = "\uf021 Reset all";
        final String closeLabel = "\uf00d Close";
        final float resetW = ImGui.calcTextSize(resetLabel).x + fp * 2f;
        // The extra 8 px on the close width leaves room for the gap between the two buttons.
        final float closeW = ImGui.calcTextSize(closeLabel).x + fp * 2f + 8f;
        // Right-aligns the buttons: window width minus padding minus both button widths.
        ImGui.sameLine(ImGui.getWindowWidth() - ImGui.getStyle().getWindowPaddingX() - resetW - closeW);
        if (ImGui.button(resetLabel)) resetAll(cfg);
        ImGui.sameLine();
        if (ImGui.button(closeLabel)) onClose();

        ImGui.spacing();
        ImGui.separator();
        ImGui.spacing();
    }

    private void renderToggles(final BaxConfig.Misc.SmallPeople cfg) {
        // The ImBoolean is rebuilt from config each frame, and only a click writes back and saves,
        // so the checkbox holds no state of its own.
        final ImBoolean en = new ImBoolean(cfg.enabled);
        if (ImGui.checkbox("Enabled##en", en)) {
            cfg.enabled = en.get();
            BaxClient.config.save();
        }
        ImGui.sameLine(0f, 24f);
        final ImBoolean self = new ImBoolean(cfg.selfOnly);
        if (ImGui.checkbox("Self only##self", self)) {
            cfg.selfOnly = self.get();
            BaxClient.config.save();
        }
        // The hint shows only while scaling is disabled.
        if (!cfg.enabled) {
            ImGui.sameLine(0f, 24f);
            ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.ORANGE[0], BaxTheme.ORANGE[1], BaxTheme.ORANGE[2], 1f);
            ImGui.textUnformatted("(disabled \u2014 toggle Enabled to apply)");
            ImGui.popStyleColor();
        }
    }

    // ── GLOBAL node ── scales the whole body.

    private void renderGlobalNode(final BaxConfig.Misc.SmallPeople cfg) {
        // Copies the values into a scratch array that nodeHeaderAndSliders edits in place. They
        // are written back every frame, but saved only on release or reset.
        final int[] g = {cfg.scaleX, cfg.scaleY, cfg.scaleZ};
        final boolean deact = nodeHeaderAndSliders(
                "GLOBAL", "g", g, cfg.globalAxisLinked, true,
                "Scales the whole body. Reset returns to 100%.",
                PlayerScale.MAX_GLOBAL
        );
        cfg.scaleX = g[0];
        cfg.scaleY = g[1];
        cfg.scaleZ = g[2];
        if (deact) BaxClient.config.save();
    }

    // ── Per-part node ── stretches a single body part; shows the global values while master-linked.

    private void renderPartNode(final BaxConfig.Misc.SmallPeople cfg, final int part) {
        final int base = part * 3;
        // While master-linked, the part node is disabled and displays the global values instead of
        // its own.
        final boolean active = !cfg.masterLinked;
        final int[] vals = active
                ? new int[]{cfg.partScale[base], cfg.partScale[base + 1], cfg.partScale[base + 2]}
                : new int[]{cfg.scaleX, cfg.scaleY, cfg.scaleZ};

        final boolean deact = nodeHeaderAndSliders(
                PlayerScale.PART_NAMES[part], "p" + part, vals, cfg.partAxisLinked[part], active,
                active ? "Stretch this part. Reset returns to 100%." : "Linked to global \u2014 unlink below to stretch.",
                PlayerScale.MAX_PART
        );

        // Writes back only when active, so the displayed global copy never reaches partScale.
        if (active) {
            cfg.partScale[base]     = vals[0];
            cfg.partScale[base + 1] = vals[1];
            cfg.partScale[base + 2] = vals[2];
            if (deact) BaxClient.config.save();
        }
    }

    /**
     * Shared header row (title, link button, reset button) + the three axis sliders.
     * {@code id} is a stable short prefix matching {@code "g"} or {@code "p0"}–{@code "p5"}.
     * Returns {@code true} if the node was reset or a slider was deactivated after an edit
     * (caller should save config).
     */
    private boolean nodeHeaderAndSliders(
            final String title, final String id,
            final int[] vals, final boolean axisLinked,
            final boolean active,
            final String tooltip, final int maxVal) {

        // One-element array used as a mutable local. The config flag itself is changed through
        // applyAxisLink, not through this parameter.
        boolean[] axisLinkedRef = {axisLinked};

        // Row: title ... [link button] [reset button]
        ImGui.pushStyleColor(ImGuiCol.Text, active ? BaxTheme.COL_TEXT : BaxTheme.COL_TEXT_DIM);
        ImGui.alignTextToFramePadding();
        ImGui.textUnformatted(title);
        ImGui.popStyleColor();

        final float fp = ImGui.getStyle().getFramePaddingX();
        final float resetW = ImGui.getFrameHeight() + 4f;
        // Sized to the wider label, so the button keeps its width when toggled.
        final float linkW = Math.max(ImGui.calcTextSize("UNLINK").x, ImGui.calcTextSize("LINK XYZ").x) + fp * 2f;
        // Places the link and reset buttons against the content region's right edge, with 6 px
        // left for the gap set by the sameLine below.
        ImGui.sameLine(ImGui.getContentRegionMaxX() - resetW - linkW - 6f);

        if (active) {
            // A click flips the flag, then applyAxisLink stores it in config and saves at once.
            if (linkButton(id, axisLinkedRef[0], "UNLINK", "LINK XYZ", linkW)) {
                axisLinkedRef[0] = !axisLinkedRef[0];
                applyAxisLink(id, axisLinkedRef[0]);
                // The caller writes vals back, so they take the linked values too.
                if (axisLinkedRef[0]) vals[1] = vals[2] = vals[0];
            }
            if (ImGui.isItemHovered()) ImGui.setTooltip(axisLinkedRef[0] ? "Axes linked \u2014 drag one, all move together" : "Axes free \u2014 drag each to stretch");
        } else {
            // Inactive nodes still draw greyed buttons, so their layout matches the active nodes.
            ImGui.beginDisabled();
            linkButton(id, axisLinkedRef[0], "UNLINK", "LINK XYZ", linkW);
            ImGui.endDisabled();
        }
        ImGui.sameLine(0f, 6f);
        boolean doReset = false;
        if (active) {
            // The ##rst_ suffix gives the seven reset buttons, which share one label, distinct
            // ImGui IDs.
            doReset = ImGui.button("\uf021##rst_" + id, resetW, 0f);
            if (ImGui.isItemHovered()) ImGui.setTooltip("Reset to 100%%");
        } else {
            ImGui.beginDisabled();
            ImGui.button("\uf021##rst_" + id, resetW, 0f);
            ImGui.endDisabled();
        }
        // Returns before the sliders, so they aren't drawn this frame. Returning true makes the
        // caller save the 100% values.
        if (doReset) {
            vals[0] = vals[1] = vals[2] = 100;
            return true;
        }

        // Sliders
        boolean deact = false;
        // With axes linked, a change on one slider is copied to all three: dragging X to 80 sets Y
        // and Z to 80, and later sliders in this loop show the new value.
        for (int axis = 0; axis < 3; axis++) {
            final boolean changed = axisSlider(id + "_" + axis, AXIS[axis], vals, axis, active, maxVal);
            if (changed && axisLinkedRef[0]) {
                // Propagate this axis to the other two
                final int v = vals[axis];
                vals[0] = vals[1] = vals[2] = v;
            }
            // OR-ed after each slider, because the next axisSlider call overwrites
            // sliderDeactivated.
            deact |= sliderDeactivated;
        }
        return deact;
    }

    private void applyAxisLink(final String id, final boolean linked) {
        final BaxConfig.Misc.SmallPeople cfg = cfg();
        // An id of "g" targets the global axes. Otherwise the digits after the first character are
        // the part index, so "p4" is the right leg with base 12. Linking copies X onto Y and Z,
        // and unlinking keeps the values.
        if (id.equals("g")) {
            cfg.globalAxisLinked = linked;
            if (linked) cfg.scaleY = cfg.scaleZ = cfg.scaleX;
        } else {
            final int part = Integer.parseInt(id.substring(1));
            cfg.partAxisLinked[part] = linked;
            if (linked) {
                final int base = part * 3;
                cfg.partScale[base + 1] = cfg.partScale[base + 2] = cfg.partScale[base];
            }
        }
        BaxClient.config.save();
    }

    /**
     * One axis slider row: a dim label then a fill-width slider. {@code enabled=false} disables
     * input (grayed) while still displaying the effective value.
     */
    private boolean axisSlider(final String id, final String axisLabel, final int[] arr, final int idx, final boolean enabled, final int max) {
        ImGui.alignTextToFramePadding();
        ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_TEXT_DIM);
        ImGui.textUnformatted(axisLabel);
        ImGui.popStyleColor();
        ImGui.sameLine(0f, 8f);
        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        // Edits a copy, so arr changes only when ImGui reports a change. The range runs from
        // MIN_SCALE to max, which is 10–150 for global and 10–200 for parts.
        final int[] tmp = {arr[idx]};
        if (!enabled) ImGui.beginDisabled();
        final boolean changed = ImGui.sliderInt("##" + id, tmp, PlayerScale.MIN_SCALE, max, "%d%%");
        // Read right after sliderInt, since isItemDeactivatedAfterEdit refers to the last item
        // drawn.
        sliderDeactivated = ImGui.isItemDeactivatedAfterEdit();
        if (!enabled) ImGui.endDisabled();
        if (changed) arr[idx] = tmp[0];
        return changed;
    }

    private void renderMasterLink(final BaxConfig.Misc.SmallPeople cfg) {
        final ImBoolean master = new ImBoolean(cfg.masterLinked);
        // Unlinking resets every part value to 100, so parts start neutral. Linking leaves
        // partScale untouched, but partMultiplier then ignores it.
        if (ImGui.checkbox("Link parts to global##master", master)) {
            cfg.masterLinked = master.get();
            if (!cfg.masterLinked) Arrays.fill(cfg.partScale, 100);
            BaxClient.config.save();
        }
    }

    /**
     * A small toggleable chip button: purple-filled when {@code linked} is {@code true}, ghost otherwise.
     */
    private boolean linkButton(final String id, final boolean linked, final String linkedLabel, final String unlinkedLabel, final float width) {
        if (linked) {
            ImGui.pushStyleColor(ImGuiCol.Button,        BaxTheme.PURPLE[0], BaxTheme.PURPLE[1], BaxTheme.PURPLE[2], 0.45f);
            ImGui.pushStyleColor(ImGuiCol.ButtonHovered, BaxTheme.PURPLE[0], BaxTheme.PURPLE[1], BaxTheme.PURPLE[2], 0.65f);
        } else {
            ImGui.pushStyleColor(ImGuiCol.Button,        0f, 0f, 0f, 0f);
            ImGui.pushStyleColor(ImGuiCol.ButtonHovered, 0.5f, 0.5f, 0.5f, 0.18f);
        }
        // Text after ## is hidden, so the button's ID stays the same while its visible label
        // switches.
        final boolean clicked = ImGui.button((linked ? linkedLabel : unlinkedLabel) + "##lnk_" + id, width, 0f);
        // Pops the two colors pushed in either branch.
        ImGui.popStyleColor(2);
        return clicked;
    }

    /**
     * Restores the scales and link flags to defaults and saves; Enabled and Self only are not
     * changed.
     */
    private void resetAll(final BaxConfig.Misc.SmallPeople cfg) {
        cfg.scaleX = cfg.scaleY = cfg.scaleZ = 100;
        cfg.globalAxisLinked = true;
        cfg.masterLinked = true;
        Arrays.fill(cfg.partScale, 100);
        Arrays.fill(cfg.partAxisLinked, true);
        BaxClient.config.save();
    }

    private static float clampF(final float v, final float lo, final float hi) { return Math.max(lo, Math.min(hi, v)); }
    private static int clampI(final int v, final int lo, final int hi) { return Math.max(lo, Math.min(hi, v)); }
}
