package brinerix.bax.features.automation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import imgui.ImGui;
import imgui.ImVec2;
import imgui.extension.nodeditor.NodeEditor;
import imgui.flag.ImGuiKey;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.main.Main;

import brinerix.bax.TestHost;
import brinerix.bax.features.automation.graph.AutomationNodeInstance;
import brinerix.bax.features.automation.graph.NamedAutomation;
import brinerix.bax.features.automation.node.NodeTypeRegistry;
import brinerix.schimgui.ImGuiPointer;

/**
 * Drives the automation editor with pointer and key input and checks that undo and redo restore
 * the graph of the card being edited.
 */
class AutomationEditorScreenTest {

    private static final Minecraft MC;

    static {
        // The host must be booted in this static block before the final field reads the client
        // instance.
        TestHost.boot();
        MC = Minecraft.getInstance();
    }

    private final NamedAutomation card = new NamedAutomation("Undo");

    /** A chat trigger (node 1) and, to its right, a Close GUI action (node 2), open in the editor. */
    @BeforeEach
    void open() {
        ImGuiPointer.assumeImGui();
        card.graph.nodes.add(new AutomationNodeInstance(1, "chat_trigger", 0, 40, NodeTypeRegistry.get("chat_trigger").defaultProperties()));
        card.graph.nodes.add(new AutomationNodeInstance(2, "close_gui", 420, 40, NodeTypeRegistry.get("close_gui").defaultProperties()));
        // The next new node then gets id 3 and cannot clash with nodes 1 and 2.
        card.graph.nextId = 3;
        // The card is registered while the editor is open; close() removes it and saves, so no
        // test leaves it in the config.
        AutomationConfig.getConfigs().add(card);
        MC.setScreen(new AutomationEditorScreen(card, null));
        // Two frames let the editor lay out both nodes before any test reads their positions or
        // sizes.
        TestHost.ticks(2);
    }

    @AfterEach
    void close() {
        // Escape closes the editor first, and only then is the card dropped from the config.
        Main.pressKey(GLFW.GLFW_KEY_ESCAPE);
        AutomationConfig.getConfigs().remove(card);
        AutomationConfig.save();
    }

    @Test
    void aNewLinkIsUndoneAndRedone() {
        link();
        // Links read as "startPin>endPin": 1001 is the trigger's Out pin and 2001 is the action's
        // In pin.
        assertEquals(List.of("1001>2001"), links());
        // The action is dragged down; the undo puts it back where the graph holds it.
        NodeEditor.setNodePosition(2, 420, 300);
        ctrl(GLFW.GLFW_KEY_Z);
        assertEquals(List.of(), links());
        assertEquals(List.of(1L, 2L), nodes());
        // The undone position reaches the node editor only on the next frame, so the Y read has to
        // wait a tick.
        TestHost.ticks(1);
        assertEquals(40f, NodeEditor.getNodePositionY(2));
        ctrl(GLFW.GLFW_KEY_Y);
        assertEquals(List.of("1001>2001"), links());
    }

    @Test
    void aDeletionAfterALinkIsUndoneFirstThenTheLink() {
        link();
        // The action is selected with a click on its title, then deleted with its link.
        ImVec2 title = NodeEditor.canvasToScreen(NodeEditor.getNodePositionX(2) + 40, NodeEditor.getNodePositionY(2) + 14);
        ImGuiPointer.move(title.x, title.y);
        TestHost.ticks(2);
        // The screen takes coordinates at half the window pixels, so each one is divided by 2, as
        // in link().
        ImGuiPointer.click(title.x / 2, title.y / 2);
        Main.pressKey(GLFW.GLFW_KEY_DELETE);
        TestHost.ticks(2);
        // Delete is released through the screen so it is not held into the frames that follow.
        MC.screen.keyReleased(new KeyEvent(GLFW.GLFW_KEY_DELETE, 0, 0));
        TestHost.ticks(2);
        assertEquals(List.of(1L), nodes());
        assertEquals(List.of(), links());
        // Undo runs newest first: the first restores the node together with its link, and the
        // second removes the link.
        ctrl(GLFW.GLFW_KEY_Z);
        assertEquals(List.of(1L, 2L), nodes());
        assertEquals(List.of("1001>2001"), links());
        ctrl(GLFW.GLFW_KEY_Z);
        assertEquals(List.of(1L, 2L), nodes());
        assertEquals(List.of(), links());
    }

    private List<Long> nodes() {
        return card.graph.nodes.stream().map(n -> n.id).toList();
    }

    private List<String> links() {
        return card.graph.links.stream().map(l -> l.startPinId + ">" + l.endPinId).toList();
    }

    /** Drags from the trigger's Out pin to the action's In pin, as a player draws a link, and lets go there. */
    private static void link() {
        float[] from = pin(1, 1001, true), to = pin(2, 2001, false);
        ImGuiPointer.move(from[0], from[1]);
        TestHost.ticks(2);
        Main.click(from[0] / 2, from[1] / 2, 0);
        TestHost.ticks(1);
        // The pointer crosses in ten steps of one frame each, so the editor follows a drag rather
        // than a jump.
        for (int i = 1; i <= 10; i++) {
            ImGuiPointer.move(from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10);
            TestHost.ticks(1);
        }
        // One more frame over the In pin lets the editor hover it before the button is let go.
        TestHost.ticks(1);
        MC.screen.mouseReleased(new MouseButtonEvent(to[0] / 2, to[1] / 2, 0));
        TestHost.ticks(2);
    }

    /**
     * The window pixel over a node's pin: down the column of its circle (20 pixels inside the
     * node's left edge for an input, its right edge for an output) until the editor hovers it.
     */
    private static float[] pin(long node, long pin, boolean output) {
        ImVec2 min = NodeEditor.canvasToScreen(NodeEditor.getNodePositionX(node), NodeEditor.getNodePositionY(node));
        float x = output ? min.x + NodeEditor.getNodeSizeX(node) - 20 : min.x + 20;
        // The search moves in 4-pixel steps and gives two frames per step for hover to update; it
        // fails if no row hovers the pin.
        for (float y = min.y; y < min.y + NodeEditor.getNodeSizeY(node); y += 4) {
            ImGuiPointer.move(x, y);
            TestHost.ticks(2);
            if (NodeEditor.getHoveredPin() == pin) return new float[] {x, y};
        }
        throw new AssertionError("pin " + pin + " not found");
    }

    /** Ctrl with the key, down for a frame and let go; Ctrl reaches ImGui as its own key. */
    private static void ctrl(int key) {
        // Ctrl is set before the key goes down and cleared only after it is released, so ImGui
        // sees Ctrl held for the whole press.
        ImGui.getIO().addKeyEvent(ImGuiKey.ModCtrl, true);
        Main.pressKey(key);
        TestHost.ticks(1);
        MC.screen.keyReleased(new KeyEvent(key, 0, 0));
        ImGui.getIO().addKeyEvent(ImGuiKey.ModCtrl, false);
        TestHost.ticks(1);
    }
}
