/*
 * Draws a full-screen ImGui node-graph editor for one named automation: a searchable palette of
 * node types on the left, the node-editor canvas in the middle and, while a node is or was last
 * selected, its property panel on the right. Each renderImGui call rebuilds the whole frame from
 * the shared AutomationGraph. Editor events, context menus, palette clicks and Ctrl+C/V/Z/Y become
 * edits to graph.nodes and graph.links, and each edit is followed by pushUndo and
 * AutomationConfig.save. Undo and redo store whole-graph JSON snapshots; restoring one refills the
 * graph in place and sets firstFrame so node positions are pushed back into the editor on the next
 * frame. While the screen is open, node positions live in the editor; savePositions copies them
 * into the graph when the screen is left through Back or onClose.
 */
package brinerix.bax.features.automation;

import com.google.gson.Gson;

import imgui.ImDrawList;
import imgui.ImGui;
import imgui.ImVec2;
import imgui.extension.nodeditor.NodeEditor;
import imgui.extension.nodeditor.NodeEditorContext;
import imgui.extension.nodeditor.flag.NodeEditorPinKind;
import imgui.extension.nodeditor.flag.NodeEditorStyleColor;
import imgui.extension.nodeditor.flag.NodeEditorStyleVar;
import imgui.flag.ImGuiCol;
import imgui.flag.ImGuiColorEditFlags;
import imgui.flag.ImGuiCond;
import imgui.flag.ImGuiKey;
import imgui.flag.ImGuiMouseCursor;
import imgui.flag.ImGuiWindowFlags;
import imgui.type.ImLong;
import imgui.type.ImString;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;

import brinerix.bax.config.BaxTheme;
import brinerix.bax.features.automation.graph.AutomationGraph;
import brinerix.bax.features.automation.graph.AutomationLink;
import brinerix.bax.features.automation.graph.AutomationNodeInstance;
import brinerix.bax.features.automation.graph.NamedAutomation;
import brinerix.bax.features.automation.node.AutomationNodeType;
import brinerix.bax.features.automation.node.NodeBuffers;
import brinerix.bax.features.automation.node.NodeCategory;
import brinerix.bax.features.automation.node.NodeTypeRegistry;
import brinerix.bax.features.automation.node.PinDef;
import brinerix.bax.features.automation.node.action.ScreenFlashAction;
import brinerix.bax.utils.McClient;
import brinerix.schimgui.screen.ImGuiScreen;

public class AutomationEditorScreen extends ImGuiScreen {

    /**
     * Native editor context. It is created lazily by renderImGui and destroyed and nulled by
     * saveAndClose, so a null value means the editor is not currently alive.
     */
    private NodeEditorContext editorCtx;
    private final NamedAutomation config;
    /**
     * This is the same graph object the config holds, so edits here (and restores, which refill it
     * in place) are what AutomationConfig.save writes.
     */
    private final AutomationGraph graph;
    private final ImGuiScreen parentScreen;

    /**
     * When true, the node loop pushes each node's stored posX/posY into the editor. It starts true
     * and is set again by restoreSnapshot, so positions are applied once after construction and
     * once after each undo or redo.
     */
    private boolean firstFrame = true;

    /**
     * Out-parameters reused every frame for editor queries. queryNodeId also carries the
     * right-clicked node id across frames while the node context popup stays open.
     */
    private final ImLong queryStartPin = new ImLong();
    private final ImLong queryEndPin   = new ImLong();
    private final ImLong queryLinkId   = new ImLong();
    private final ImLong queryNodeId   = new ImLong();

    /**
     * Canvas position of the mouse when the background menu was opened; nodes added from that menu
     * are placed here instead of at the editor centre.
     */
    private ImVec2 newNodeCanvasPos = new ImVec2();
    /**
     * Type id chosen in the left palette. It is set outside the editor scope and consumed on the
     * same frame once NodeEditor.begin has run, since screenToCanvas and setNodePosition need an
     * active editor.
     */
    private String pendingAddTypeId = null;

    private final ImString sidebarSearch = new ImString(64);

    /**
     * Nodes and links captured by Ctrl+C. They keep their original ids so that paste can map old
     * node ids to new ones.
     */
    private List<AutomationNodeInstance> clipboardNodes = new ArrayList<>();
    private List<AutomationLink> clipboardLinks = new ArrayList<>();

    /**
     * Undo holds the graph as JSON from before each recorded change, newest first. Redo is filled
     * only by undo and is cleared by any new recorded change.
     */
    private static final int MAX_UNDO = 50;
    private final Deque<String> undoStack = new ArrayDeque<>();
    private final Deque<String> redoStack = new ArrayDeque<>();
    /**
     * JSON of the graph after the last recorded change. pushUndo compares against it, and undo or
     * redo replace it with the state they restore.
     */
    private String lastSnapshot = null;

    /**
     * A negative value means the width has not been measured yet; the first frame sizes the
     * palette from the widest node name.
     */
    private float sidebarWidth = -1f;
    private boolean sidebarResizing = false;
    private static final float SIDEBAR_MIN_W = 120f;
    private static final float SIDEBAR_RESIZE_HANDLE_W = 6f;

    private float propSidebarWidth = -1f;
    private boolean propSidebarResizing = false;
    private static final float PROP_SIDEBAR_MIN_W = 200f;
    /**
     * Id of the node whose properties are shown. It persists after the node is deselected so the
     * panel stays open; 0 means none yet.
     */
    private long lastSelectedNodeId = 0;

    /**
     * RGB colours in 0..1 for each node category. They are scaled down for node backgrounds,
     * borders, pins and links.
     */
    private static final float[] COL_TRIGGER = { 0.314f, 0.980f, 0.482f };
    private static final float[] COL_ACTION  = { 1.000f, 0.722f, 0.424f };
    private static final float[] COL_FLOW    = { 0.545f, 0.914f, 0.992f };

    public AutomationEditorScreen(NamedAutomation config, ImGuiScreen parent) {
        super(Component.literal("Node Editor - " + config.name));
        this.config       = config;
        this.graph        = config.graph;
        this.parentScreen = parent;
        // Baseline for undo, so the first edit has a prior state to push.
        this.lastSnapshot = takeSnapshot();
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    protected void renderImGui() {
        BaxTheme.apply();

        // Also recreates the editor if this screen is shown again after saveAndClose destroyed the
        // previous context.
        if (editorCtx == null) editorCtx = NodeEditor.createEditor();
        NodeEditor.setCurrentEditor(editorCtx);

        float displayW = ImGui.getIO().getDisplaySizeX();
        float displayH = ImGui.getIO().getDisplaySizeY();

        // The host window always covers the full display and cannot be moved, resized or titled.
        ImGui.setNextWindowPos(0, 0, ImGuiCond.Always);
        ImGui.setNextWindowSize(displayW, displayH);

        int flags = ImGuiWindowFlags.NoTitleBar
                | ImGuiWindowFlags.NoResize
                | ImGuiWindowFlags.NoMove
                | ImGuiWindowFlags.NoCollapse
                | ImGuiWindowFlags.NoBringToFrontOnFocus;

        ImGui.begin("##automation_editor_window", flags);

        boolean wantBack = false;

        ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_TEXT_DIM);
        ImGui.text(config.name);
        ImGui.popStyleColor();
        ImGui.sameLine();
        ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_TEXT_DIM);
        ImGui.text(">");
        ImGui.popStyleColor();
        ImGui.sameLine();
        ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_TEXT);
        ImGui.text("Editor");
        ImGui.popStyleColor();

        float framePadX = ImGui.getStyle().getFramePaddingX();
        float windowPadX = ImGui.getStyle().getWindowPaddingX();
        // Right-aligns the Back button by measuring its label plus frame padding and placing it
        // that far from the window's right edge.
        float btnAreaW = ImGui.calcTextSize("\uf060 Back").x + framePadX * 2f;
        ImGui.sameLine(displayW - btnAreaW - windowPadX);
        ImGui.pushStyleColor(ImGuiCol.Button,
                ImGui.colorConvertFloat4ToU32(BaxTheme.SELECTION[0], BaxTheme.SELECTION[1], BaxTheme.SELECTION[2], 1f));
        ImGui.pushStyleColor(ImGuiCol.ButtonHovered,
                ImGui.colorConvertFloat4ToU32(BaxTheme.CURRENT[0], BaxTheme.CURRENT[1], BaxTheme.CURRENT[2], 0.8f));
        ImGui.pushStyleColor(ImGuiCol.ButtonActive,
                ImGui.colorConvertFloat4ToU32(BaxTheme.CURRENT[0], BaxTheme.CURRENT[1], BaxTheme.CURRENT[2], 1f));
        ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_TEXT);
        // Going back is deferred until the end of the frame so all begin/end pairs still close
        // before the editor is destroyed.
        if (ImGui.button("\uf060 Back")) { wantBack = true; }
        ImGui.popStyleColor(4);

        // Draws a separator across the whole window width, padding included, rather than
        // ImGui.separator which stops at the content region.
        float sepY  = ImGui.getCursorScreenPosY();
        float sepX1 = ImGui.getWindowPosX();
        float sepX2 = sepX1 + ImGui.getWindowWidth();
        ImGui.getWindowDrawList().addLine(sepX1, sepY, sepX2, sepY, ImGui.getColorU32(ImGuiCol.Separator), 1f);
        ImGui.spacing();

        float contentH = ImGui.getContentRegionAvailY();

        // Width is the widest display name plus padding, at least SIDEBAR_MIN_W. For example, with
        // frame padding 4, window padding 8 and a widest name of 150 px, the padding is 8 + 16 +
        // 16 = 40 and the width is max(120, 190) = 190.
        if (sidebarWidth < 0) {
            float maxW = 0f;
            float pad = ImGui.getStyle().getFramePaddingX() * 2f + ImGui.getStyle().getWindowPaddingX() * 2f + 16f;
            for (AutomationNodeType t : NodeTypeRegistry.all()) {
                float w = ImGui.calcTextSize(t.displayName()).x;
                if (w > maxW) maxW = w;
            }
            sidebarWidth = Math.max(SIDEBAR_MIN_W, maxW + pad);
        }

        long selectedNodeId = 0;
        // The properties panel follows only a single selection. With several objects selected,
        // selectedNodeId stays 0 and the panel keeps the last single node.
        if (NodeEditor.getSelectedObjectCount() == 1) {
            long[] sel = new long[1];
            if (NodeEditor.getSelectedNodes(sel, 1) == 1) selectedNodeId = sel[0];
        }
        // Moving from one selected node to another saves the config, so property edits made on the
        // previous node are written out.
        if (selectedNodeId != 0 && selectedNodeId != lastSelectedNodeId) {
            if (lastSelectedNodeId != 0) AutomationConfig.save();
            lastSelectedNodeId = selectedNodeId;
        }
        // Falls back to the last selected node, so deselecting by clicking the canvas does not
        // close the panel.
        long sidebarNodeId = (selectedNodeId != 0) ? selectedNodeId : lastSelectedNodeId;

        AutomationNodeInstance selectedNode = null;
        AutomationNodeType selectedType = null;
        if (sidebarNodeId != 0) {
            for (AutomationNodeInstance n : graph.nodes) {
                if (n.id == sidebarNodeId) { selectedNode = n; break; }
            }
            if (selectedNode != null) selectedType = NodeTypeRegistry.get(selectedNode.typeId);
        }
        // The panel is hidden if the remembered node was deleted or its type id is no longer
        // registered.
        boolean showPropSidebar = selectedNode != null && selectedType != null;

        if (propSidebarWidth < 0) propSidebarWidth = 300f;

        renderSidebar(sidebarWidth, contentH);
        ImGui.sameLine(0, 0);

        // The canvas takes what remains after the palette and the right panel plus its drag
        // handle, but never less than 200 px.
        float propW = showPropSidebar ? (propSidebarWidth + SIDEBAR_RESIZE_HANDLE_W) : 0f;
        float editorW = ImGui.getContentRegionAvailX() - propW;
        if (editorW < 200f) editorW = 200f;
        ImGui.beginChild("##node_editor_child", editorW, contentH, false,
                ImGuiWindowFlags.NoScrollbar | ImGuiWindowFlags.NoScrollWithMouse);

        // Editor centre in screen space, measured before NodeEditor.begin, so palette-added nodes
        // appear in the middle of the current view.
        float editorCenterX = ImGui.getWindowPosX() + ImGui.getWindowWidth() / 2f;
        float editorCenterY = ImGui.getWindowPosY() + ImGui.getWindowHeight() / 2f;

        // Four style vars and two colours pushed here are popped in matching counts after
        // NodeEditor.end.
        NodeEditor.pushStyleColor(NodeEditorStyleColor.Bg, 0.157f, 0.165f, 0.212f, 1f);
        NodeEditor.pushStyleColor(NodeEditorStyleColor.Grid, 0.267f, 0.278f, 0.353f, 0.4f);
        NodeEditor.pushStyleVar(NodeEditorStyleVar.NodeRounding, 0f);
        NodeEditor.pushStyleVar(NodeEditorStyleVar.NodeBorderWidth, 1f);
        NodeEditor.pushStyleVar(NodeEditorStyleVar.PinRadius, 12f);
        NodeEditor.pushStyleVar(NodeEditorStyleVar.LinkStrength, 200f);
        NodeEditor.begin("automation_node_editor");

        // Editor shortcuts such as delete are turned off while a text field has focus, so typing
        // in a property field does not act on the canvas.
        NodeEditor.enableShortcuts(!ImGui.getIO().getWantTextInput());

        float nodeMinW = 280f;

        for (AutomationNodeInstance node : graph.nodes) {
            AutomationNodeType type = NodeTypeRegistry.get(node.typeId);
            // Nodes whose type id is not registered are skipped and never drawn, but they stay in
            // the graph.
            if (type == null) continue;

            float[] col = categoryColor(type.category());
            // Per-node background and border colours derived from the category; both are popped
            // right after endNode.
            NodeEditor.pushStyleColor(NodeEditorStyleColor.NodeBg,
                    col[0] * 0.15f, col[1] * 0.15f, col[2] * 0.15f, 0.95f);
            NodeEditor.pushStyleColor(NodeEditorStyleColor.NodeBorder,
                    col[0] * 0.7f, col[1] * 0.7f, col[2] * 0.7f, 0.8f);

            NodeEditor.beginNode(node.id);

            ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_TEXT);
            ImGui.text(type.displayName());
            ImGui.popStyleColor();
            // Invisible 280 px spacer that fixes the node's minimum width. The header separator
            // and the output-pin alignment below rely on this width.
            ImGui.dummy(nodeMinW, 0f);

            float sepLineY = ImGui.getCursorScreenPosY();
            float sepLineX1 = ImGui.getItemRectMinX();
            float sepLineX2 = sepLineX1 + nodeMinW;
            int sepLineCol = ImGui.colorConvertFloat4ToU32(col[0] * 0.6f, col[1] * 0.6f, col[2] * 0.6f, 0.8f);
            ImGui.getWindowDrawList().addLine(sepLineX1, sepLineY, sepLineX2, sepLineY, sepLineCol, 1f);
            ImGui.spacing();

            List<PinDef> pins = type.pins();

            // Input pins on top
            for (PinDef pin : pins) {
                if (pin.kind() == NodeEditorPinKind.Input) {
                    // Pin ids come from node.pinId(offset). Elsewhere this class treats a pin id
                    // as node id times 1000 plus offset, so offsets are expected to stay below
                    // 1000.
                    NodeEditor.beginPin(node.pinId(pin.offsetId()), NodeEditorPinKind.Input);
                    drawPinCircle(true, col);
                    NodeEditor.endPin();
                    ImGui.sameLine();
                    ImGui.text(pin.name());
                }
            }

            // Display (status text under name -- compact)
            ImGui.pushID((int) node.id);
            ImGui.pushTextWrapPos(ImGui.getCursorPosX() + nodeMinW);
            type.renderDisplay(node.properties);
            ImGui.popTextWrapPos();
            ImGui.popID();

            // Output pins at bottom -- right-aligned
            for (PinDef pin : pins) {
                if (pin.kind() == NodeEditorPinKind.Output) {
                    float textW = ImGui.calcTextSize(pin.name()).x;
                    float circleW = 24f;
                    // Right-aligns the output pin by padding with the node width minus label, the
                    // 24 px pin hit box and an 8 px margin. For example, a 40 px label gives 280 −
                    // 40 − 24 − 8 = 208 px. If the label is too long, no spacer is added.
                    float spacerW = nodeMinW - textW - circleW - 8f;
                    if (spacerW > 0f) {
                        ImGui.dummy(spacerW, 0f);
                        ImGui.sameLine();
                    }

                    ImGui.text(pin.name());
                    ImGui.sameLine();
                    NodeEditor.beginPin(node.pinId(pin.offsetId()), NodeEditorPinKind.Output);
                    drawPinCircle(false, col);
                    NodeEditor.endPin();
                }
            }

            NodeEditor.endNode();
            NodeEditor.popStyleColor(2);

            // Positions are pushed only on the first frame and after a restore; on other frames
            // the editor owns positions, so the user's dragging is not reset.
            if (firstFrame) {
                NodeEditor.setNodePosition(node.id, node.posX, node.posY);
            }
        }
        // Any positions set above are now held by the editor, so they are not overwritten again;
        // an undo or redo later in this frame sets the flag for the next one.
        firstFrame = false;

        for (AutomationLink link : graph.links) {
            // Links are coloured by the category of their source node. They fall back to FLOW if
            // the node or its type cannot be found.
            AutomationNodeInstance fromNode = graph.findNodeByPinId(link.startPinId);
            float[] lCol = (fromNode != null)
                    ? categoryColor(NodeTypeRegistry.get(fromNode.typeId) != null
                            ? NodeTypeRegistry.get(fromNode.typeId).category()
                            : NodeCategory.FLOW)
                    : COL_FLOW;
            NodeEditor.link(link.id, link.startPinId, link.endPinId,
                    lCol[0] * 0.8f, lCol[1] * 0.8f, lCol[2] * 0.8f, 0.9f, 2.5f);
        }

        // Handles a palette click from this frame: the new node gets a fresh graph id, the type's
        // default properties and the canvas point under the editor centre.
        if (pendingAddTypeId != null) {
            AutomationNodeType addType = NodeTypeRegistry.get(pendingAddTypeId);
            if (addType != null) {
                ImVec2 canvasCenter = NodeEditor.screenToCanvas(editorCenterX, editorCenterY);
                AutomationNodeInstance inst = new AutomationNodeInstance(
                        graph.nextId(), addType.id(),
                        canvasCenter.x, canvasCenter.y,
                        addType.defaultProperties());
                graph.nodes.add(inst);
                NodeEditor.setNodePosition(inst.id, inst.posX, inst.posY);
                pushUndo();
                AutomationConfig.save();
            }
            pendingAddTypeId = null;
        }

        if (NodeEditor.beginCreate()) {
            if (NodeEditor.queryNewLink(queryStartPin, queryEndPin)) {
                long sp = queryStartPin.get();
                long ep = queryEndPin.get();
                // Dividing by 1000 gives the owning node, so a link is rejected when both pins
                // belong to the same node. For example, pins 12001 and 12003 both map to node 12.
                if (sp / 1000L != ep / 1000L) {
                    if (NodeEditor.acceptNewItem()) {
                        graph.links.add(new AutomationLink(graph.nextId(), sp, ep));
                        // Recorded after the link is added, so undo returns to the graph without it.
                        pushUndo();
                        AutomationConfig.save();
                    }
                } else {
                    NodeEditor.rejectNewItem();
                }
            }
        }
        NodeEditor.endCreate();

        if (NodeEditor.beginDelete()) {
            // All pending link deletions are handled before node deletions. Each accepted item
            // gets its own undo entry and save.
            while (NodeEditor.queryDeletedLink(queryLinkId)) {
                if (NodeEditor.acceptDeletedItem()) {
                    long lid = queryLinkId.get();
                    graph.removeLink(lid);
                    pushUndo();
                    AutomationConfig.save();
                }
            }
            while (NodeEditor.queryDeletedNode(queryNodeId)) {
                if (NodeEditor.acceptDeletedItem()) {
                    long nid = queryNodeId.get();
                    // Clears cached widget buffers for the node before removing it from the graph,
                    // so a later node that reuses the id starts fresh.
                    NodeBuffers.clearNode(nid);
                    graph.removeNode(nid);
                    pushUndo();
                    AutomationConfig.save();
                }
            }
            NodeEditor.endDelete();
        }

        // ── Copy / Paste via nodeditor selection ──
        boolean ctrlHeld = ImGui.getIO().getKeyCtrl();
        if (ctrlHeld && ImGui.isKeyPressed(ImGuiKey.C) && !ImGui.getIO().getWantTextInput()) {
            int selCount = NodeEditor.getSelectedObjectCount();
            // The selection count includes links, so the array may be larger than the number of
            // nodes actually returned in nodeCount.
            if (selCount > 0) {
                long[] selNodes = new long[selCount];
                int nodeCount = NodeEditor.getSelectedNodes(selNodes, selCount);
                Set<Long> selectedIds = new HashSet<>();
                clipboardNodes.clear();
                clipboardLinks.clear();
                for (int i = 0; i < nodeCount; i++) {
                    selectedIds.add(selNodes[i]);
                    AutomationNodeInstance orig = graph.findNodeById(selNodes[i]);
                    if (orig != null) {
                        // Copies keep the original id and position. Paste uses the id to remap
                        // links and offsets from the stored position.
                        clipboardNodes.add(new AutomationNodeInstance(orig.id, orig.typeId, orig.posX, orig.posY, orig.properties));
                    }
                }
                for (AutomationLink link : graph.links) {
                    long fromNode = link.startPinId / 1000L;
                    long toNode   = link.endPinId / 1000L;
                    // Only links whose two endpoints are both among the copied nodes are kept;
                    // links to unselected nodes are dropped.
                    if (selectedIds.contains(fromNode) && selectedIds.contains(toNode)) {
                        clipboardLinks.add(new AutomationLink(link.id, link.startPinId, link.endPinId));
                    }
                }
            }
        }

        // The clipboard is not cleared by pasting, so every paste creates another set of copies,
        // each at the same 50,50 offset from the copied positions.
        if (ctrlHeld && ImGui.isKeyPressed(ImGuiKey.V) && !ImGui.getIO().getWantTextInput() && !clipboardNodes.isEmpty()) {
            Map<Long, Long> idMap = new HashMap<>();
            float offsetX = 50f;
            float offsetY = 50f;

            for (AutomationNodeInstance orig : clipboardNodes) {
                long newId = graph.nextId();
                idMap.put(orig.id, newId);
                AutomationNodeInstance copy = new AutomationNodeInstance(
                        newId, orig.typeId, orig.posX + offsetX, orig.posY + offsetY,
                        new HashMap<>(orig.properties));
                graph.nodes.add(copy);
                NodeEditor.setNodePosition(copy.id, copy.posX, copy.posY);
            }

            for (AutomationLink orig : clipboardLinks) {
                long fromOldNode = orig.startPinId / 1000L;
                // Splits a pin id into node and pin offset and rebuilds it on the new node id. For
                // example, 12003 with node 12 mapped to 40 becomes 40003.
                int fromOffset   = (int)(orig.startPinId % 1000L);
                long toOldNode   = orig.endPinId / 1000L;
                int toOffset     = (int)(orig.endPinId % 1000L);
                Long newFromNode = idMap.get(fromOldNode);
                Long newToNode   = idMap.get(toOldNode);
                if (newFromNode != null && newToNode != null) {
                    long newStart = newFromNode * 1000L + fromOffset;
                    long newEnd   = newToNode * 1000L + toOffset;
                    graph.links.add(new AutomationLink(graph.nextId(), newStart, newEnd));
                }
            }
            // The whole paste is recorded as a single undo step.
            pushUndo();
            AutomationConfig.save();
        }

        // ── Ctrl+Z / Ctrl+Y ──
        if (ctrlHeld && ImGui.isKeyPressed(ImGuiKey.Z) && !ImGui.getIO().getWantTextInput()) {
            if (!undoStack.isEmpty()) {
                // The current graph goes onto redo, and the popped state becomes lastSnapshot so
                // the next pushUndo compares against the restored graph.
                String current = takeSnapshot();
                redoStack.push(current);
                lastSnapshot = undoStack.pop();
                restoreSnapshot(lastSnapshot);
            }
        }
        if (ctrlHeld && ImGui.isKeyPressed(ImGuiKey.Y) && !ImGui.getIO().getWantTextInput()) {
            if (!redoStack.isEmpty()) {
                String current = takeSnapshot();
                undoStack.push(current);
                lastSnapshot = redoStack.pop();
                restoreSnapshot(lastSnapshot);
            }
        }

        // Suspending switches drawing from canvas to screen coordinates, so the popups and picker
        // window below are placed at the mouse rather than inside the zoomed canvas.
        NodeEditor.suspend();

        ImLong hoveredNodeId = new ImLong();
        if (NodeEditor.showNodeContextMenu(hoveredNodeId)) {
            ImGui.openPopup("node_context_popup");
            // Stores the right-clicked node id; the popup reads it on later frames while the menu
            // remains open.
            queryNodeId.set(hoveredNodeId.get());
        }

        if (ImGui.beginPopup("node_context_popup")) {
            ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_TEXT);
            long nid = queryNodeId.get();

            AutomationNodeInstance ctxNode = null;
            for (AutomationNodeInstance n : graph.nodes) {
                if (n.id == nid) { ctxNode = n; break; }
            }
            if (ctxNode != null) {
                AutomationNodeType ctxType = NodeTypeRegistry.get(ctxNode.typeId);
                if (ctxType != null) {
                    ImGui.textDisabled(ctxType.displayName());
                    ImGui.separator();
                }
            }

            ImGui.pushStyleColor(ImGuiCol.Text, ImGui.colorConvertFloat4ToU32(0.85f, 0.35f, 0.35f, 1f));
            if (ImGui.menuItem("Delete")) {
                NodeBuffers.clearNode(nid);
                graph.removeNode(nid);
                pushUndo();
                AutomationConfig.save();
            }
            // Pops both the red Delete colour and the text colour pushed when the popup opened.
            ImGui.popStyleColor(2);
            ImGui.endPopup();
        }

        // The colour picker is driven by static fields on ScreenFlashAction that a node's property
        // UI sets; this screen only draws the window and writes the result back.
        if (ScreenFlashAction.pickerOpen) {
            ImGui.begin("Color Picker##flash_color", ImGuiWindowFlags.AlwaysAutoResize | ImGuiWindowFlags.NoCollapse);
            if (ImGui.colorPicker4("##picker", ScreenFlashAction.pickerColor,
                    ImGuiColorEditFlags.AlphaBar | ImGuiColorEditFlags.AlphaPreview)) {
                if (ScreenFlashAction.pickerProperties != null) {
                    float[] c = ScreenFlashAction.pickerColor;
                    // Channels are scaled from 0..1 to 0..255 and stored as an ARGB hex string.
                    // For example, {1, 0.5, 0, 1} gives a=255, r=255, g=127, b=0, which becomes
                    // "FFFF7F00".
                    int a = (int)(c[3] * 255) & 0xFF, r = (int)(c[0] * 255) & 0xFF;
                    int g = (int)(c[1] * 255) & 0xFF, b = (int)(c[2] * 255) & 0xFF;
                    ScreenFlashAction.pickerProperties.put("color", String.format("%02X%02X%02X%02X", a, r, g, b));
                }
                if (ScreenFlashAction.pickerNodeId != 0) {
                    // Also updates the node's cached float buffer, so its colour widget shows the
                    // picked colour without re-reading the properties.
                    float[] buf = NodeBuffers.floatArr(ScreenFlashAction.pickerNodeId, "color",
                            ScreenFlashAction.pickerColor[0], ScreenFlashAction.pickerColor[1],
                            ScreenFlashAction.pickerColor[2], ScreenFlashAction.pickerColor[3]);
                    System.arraycopy(ScreenFlashAction.pickerColor, 0, buf, 0, 4);
                }
            }
            ImGui.spacing();
            if (ImGui.button("Done##close_picker", ImGui.getContentRegionAvailX(), 0f)) {
                ScreenFlashAction.pickerOpen = false;
            }
            ImGui.end();
        }

        if (NodeEditor.showBackgroundContextMenu()) {
            ImGui.openPopup("add_node_popup");
            // Records where the right-click happened in canvas space, for nodes added through this
            // menu.
            newNodeCanvasPos = NodeEditor.screenToCanvas(ImGui.getMousePos());
        }

        if (ImGui.beginPopup("add_node_popup")) {
            ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_TEXT);
            ImGui.text("Add Node");
            ImGui.popStyleColor();
            ImGui.separator();

            for (NodeCategory cat : NodeCategory.values()) {
                List<AutomationNodeType> types = NodeTypeRegistry.byCategory(cat);
                if (types.isEmpty()) continue;
                float[] cc = categoryColor(cat);
                // The category colour is pushed before beginMenu so it tints the menu label, then
                // popped in both branches so the item labels inside use normal text.
                ImGui.pushStyleColor(ImGuiCol.Text,
                        ImGui.colorConvertFloat4ToU32(cc[0], cc[1], cc[2], 1f));
                if (ImGui.beginMenu(cat.name())) {
                    ImGui.popStyleColor();
                    for (AutomationNodeType type : types) {
                        if (ImGui.menuItem(type.displayName())) {
                            AutomationNodeInstance inst = new AutomationNodeInstance(
                                    graph.nextId(), type.id(),
                                    newNodeCanvasPos.x, newNodeCanvasPos.y,
                                    type.defaultProperties());
                            graph.nodes.add(inst);
                            NodeEditor.setNodePosition(inst.id, inst.posX, inst.posY);
                            pushUndo();
                            AutomationConfig.save();
                        }
                    }
                    ImGui.endMenu();
                } else {
                    ImGui.popStyleColor();
                }
            }
            ImGui.endPopup();
        }

        // Reverses the suspend and begin above, then pops the four style vars and two colours
        // pushed before NodeEditor.begin.
        NodeEditor.resume();
        NodeEditor.end();
        NodeEditor.popStyleVar(4);
        NodeEditor.popStyleColor(2);
        ImGui.endChild();

        // ── Properties sidebar (right) ──
        if (showPropSidebar) {
            ImGui.sameLine(0, 0);
            renderPropResizeHandle(contentH);
            ImGui.sameLine(0, 0);
            renderPropertiesSidebar(propSidebarWidth, contentH, selectedNode, selectedType);
        }

        // Handled last so the frame's windows and children are closed first. The picker is shut,
        // and positions are saved before the editor is destroyed.
        if (wantBack) {
            ScreenFlashAction.pickerOpen = false;
            saveAndClose();
            if (parentScreen != null) McClient.showScreen(parentScreen);
        }

        ImGui.end();
    }

    /**
     * The handle sits left of the panel; dragging sets the panel width to the distance from the
     * mouse to the window's right inner edge, clamped to between 200 px and half the display. For
     * example, on a 1920 px display the maximum is 960.
     */
    private void renderPropResizeHandle(float contentH) {
        ImGui.invisibleButton("##prop_sidebar_resize", SIDEBAR_RESIZE_HANDLE_W, contentH);
        // The resize cursor is kept while dragging even if the mouse leaves the thin handle.
        if (ImGui.isItemHovered() || propSidebarResizing) {
            ImGui.setMouseCursor(ImGuiMouseCursor.ResizeEW);
        }
        if (ImGui.isItemActive()) {
            propSidebarResizing = true;
            float mouseX = ImGui.getIO().getMousePosX();
            float windowRight = ImGui.getWindowPosX() + ImGui.getWindowWidth() - ImGui.getStyle().getWindowPaddingX();
            float newWidth = windowRight - mouseX;
            float maxW = ImGui.getIO().getDisplaySizeX() * 0.5f;
            propSidebarWidth = Math.max(PROP_SIDEBAR_MIN_W, Math.min(maxW, newWidth));
        } else {
            propSidebarResizing = false;
        }
    }

    /**
     * Shows the node's type header, nickname field, any warning from getNodeWarning, and then the
     * type's own property widgets. All of them edit node.properties directly.
     */
    private void renderPropertiesSidebar(float width, float contentH, AutomationNodeInstance node, AutomationNodeType type) {
        float[] cc = categoryColor(type.category());
        int catCol = ImGui.colorConvertFloat4ToU32(cc[0], cc[1], cc[2], 1f);

        ImGui.beginChild("##prop_sidebar", ImGui.getContentRegionAvailX(), contentH, true);

        ImGui.pushStyleColor(ImGuiCol.Text, catCol);
        ImGui.text(type.displayName());
        ImGui.popStyleColor();
        float lineY = ImGui.getItemRectMaxY() + 1f;
        float lineX1 = ImGui.getItemRectMinX();
        // The underline extends into the window padding so it reaches the panel's right edge.
        float lineX2 = lineX1 + ImGui.getContentRegionAvailX() + ImGui.getStyle().getWindowPaddingX();
        ImGui.getWindowDrawList().addLine(lineX1, lineY, lineX2, lineY, catCol, 1.5f);
        ImGui.spacing();
        ImGui.spacing();

        ImGui.pushID((int) node.id);

        // Nickname
        ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_TEXT_DIM);
        ImGui.text("Nickname");
        ImGui.popStyleColor();
        // The text buffer is cached per node and key by NodeBuffers, so typing persists across
        // frames. It is seeded from the stored nickname or "".
        ImString nickBuf = NodeBuffers.string(node.id, "_nickname", node.properties.getOrDefault("_nickname", ""));
        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        if (ImGui.inputTextWithHint("##nickname", "optional label...", nickBuf)) {
            // NUL characters from the fixed-size buffer are removed and surrounding spaces trimmed
            // before the nickname is stored.
            node.properties.put("_nickname", nickBuf.get().replace("\0", "").trim());
        }
        ImGui.spacing();

        // Warning area
        String warning = getNodeWarning(node);
        if (warning != null) {
            ImGui.pushStyleColor(ImGuiCol.Text, ImGui.colorConvertFloat4ToU32(1f, 0.72f, 0.42f, 1f));
            ImGui.textWrapped("! " + warning);
            ImGui.popStyleColor();
            ImGui.spacing();
        }

        // Properties
        type.renderBody(node.id, node.properties);

        ImGui.popID();
        ImGui.endChild();
    }

    /**
     * Lists node types grouped by category. Categories with no registered types, or with no match
     * for the search text, are skipped. Clicking an entry only records pendingAddTypeId, which the
     * canvas code consumes on the same frame.
     */
    private void renderSidebar(float width, float contentH) {
        ImGui.beginChild("##sidebar", width, contentH, true);

        ImGui.spacing();

        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        ImGui.inputTextWithHint("##node_search", "Search nodes...", sidebarSearch);

        // Search is a case-insensitive substring match on display names; an empty filter shows
        // everything.
        String searchFilter = sidebarSearch.get().replace("\0", "").trim().toLowerCase();

        for (NodeCategory cat : NodeCategory.values()) {
            List<AutomationNodeType> types = NodeTypeRegistry.byCategory(cat);
            if (types.isEmpty()) continue;

            if (!searchFilter.isEmpty()) {
                boolean anyMatch = types.stream().anyMatch(t -> t.displayName().toLowerCase().contains(searchFilter));
                if (!anyMatch) continue;
            }

            float[] cc = categoryColor(cat);
            int catCol = ImGui.colorConvertFloat4ToU32(cc[0], cc[1], cc[2], 1f);

            ImGui.spacing();
            ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_TEXT_DIM);
            ImGui.text(cat.name());
            ImGui.popStyleColor();
            float lineY = ImGui.getItemRectMaxY() + 1f;
            float lineX1 = ImGui.getItemRectMinX();
            float lineX2 = ImGui.getItemRectMaxX();
            ImGui.getWindowDrawList().addLine(lineX1, lineY, lineX2, lineY, catCol, 1.5f);

            ImGui.spacing();

            for (AutomationNodeType type : types) {
                if (!searchFilter.isEmpty() && !type.displayName().toLowerCase().contains(searchFilter)) continue;
                ImGui.pushStyleColor(ImGuiCol.Header,
                        ImGui.colorConvertFloat4ToU32(cc[0] * 0.15f, cc[1] * 0.15f, cc[2] * 0.15f, 0.8f));
                ImGui.pushStyleColor(ImGuiCol.HeaderHovered,
                        ImGui.colorConvertFloat4ToU32(cc[0] * 0.25f, cc[1] * 0.25f, cc[2] * 0.25f, 0.8f));
                ImGui.pushStyleColor(ImGuiCol.HeaderActive,
                        ImGui.colorConvertFloat4ToU32(cc[0] * 0.1f, cc[1] * 0.1f, cc[2] * 0.1f, 0.8f));
                ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_TEXT);
                if (ImGui.selectable(type.displayName() + "##add_" + type.id())) {
                    pendingAddTypeId = type.id();
                }
                if (ImGui.isItemHovered()) {
                    float itemMinX = ImGui.getItemRectMinX();
                    float itemMinY = ImGui.getItemRectMinY();
                    float itemMaxY = ImGui.getItemRectMaxY();
                    // Draws a 2 px bar in the category colour to the left of the hovered entry.
                    ImGui.getWindowDrawList().addRectFilled(itemMinX - 2f, itemMinY, itemMinX, itemMaxY, catCol);
                }
                ImGui.popStyleColor(4);
            }
        }

        ImGui.endChild();

        // Called right after endChild, so the palette child is the last item and its rectangle
        // places the handle.
        handleSidebarResize(width);
    }

    private void handleSidebarResize(float currentWidth) {
        float handleX = ImGui.getItemRectMaxX();
        float handleY = ImGui.getItemRectMinY();
        float handleH = ImGui.getItemRectMaxY() - handleY;

        // Places the 6 px handle 3 px left of the palette's right edge, so it straddles the
        // border.
        ImGui.setCursorScreenPos(handleX - 3f, handleY);
        ImGui.invisibleButton("##sidebar_resize", SIDEBAR_RESIZE_HANDLE_W, handleH);

        if (ImGui.isItemHovered() || sidebarResizing) {
            ImGui.setMouseCursor(ImGuiMouseCursor.ResizeEW);
        }

        if (ImGui.isItemActive()) {
            sidebarResizing = true;
            float maxW = ImGui.getIO().getDisplaySizeX() * 0.4f;
            // The new width is the mouse's screen X, which assumes the palette starts at the
            // window's left side. It is clamped to between 120 px and 40% of the display width.
            sidebarWidth = Math.max(SIDEBAR_MIN_W, Math.min(maxW, ImGui.getIO().getMousePosX()));
        } else {
            sidebarResizing = false;
        }
    }

    private void drawPinCircle(boolean input, float[] col) {
        float visualRadius = 7f;
        float hitSize = 24f;

        // The node editor uses the item rect for pin hit detection - make it large
        ImGui.dummy(hitSize, hitSize);
        float cx = (ImGui.getItemRectMinX() + ImGui.getItemRectMaxX()) * 0.5f;
        float cy = (ImGui.getItemRectMinY() + ImGui.getItemRectMaxY()) * 0.5f;
        ImDrawList drawList = ImGui.getWindowDrawList();

        // Input pins are drawn more transparent (0.6) than outputs (0.85); the border is always
        // opaque.
        int fillCol   = ImGui.colorConvertFloat4ToU32(col[0], col[1], col[2], input ? 0.6f : 0.85f);
        int borderCol = ImGui.colorConvertFloat4ToU32(col[0], col[1], col[2], 1f);

        drawList.addCircleFilled(cx, cy, visualRadius, fillCol, 16);
        drawList.addCircle(cx, cy, visualRadius, borderCol, 16, 1.2f);
    }

    /**
     * Does nothing when the editor is already gone. Back followed by onClose would otherwise read
     * positions from, and destroy, a context that no longer exists.
     */
    private void saveAndClose() {
        if (editorCtx != null) {
            // Must run before destroyEditor, because positions are read from the live editor
            // context.
            savePositions();
            AutomationConfig.save();
            NodeBuffers.clearAll();
            NodeEditor.destroyEditor(editorCtx);
            editorCtx = null;
        }
    }

    private void savePositions() {
        for (AutomationNodeInstance node : graph.nodes) {
            // Copies editor-held positions into the graph fields that snapshots and the saved
            // config use.
            ImVec2 pos = NodeEditor.getNodePosition(node.id);
            node.posX = pos.x;
            node.posY = pos.y;
        }
    }

    @Override
    public void onClose() {
        ScreenFlashAction.pickerOpen = false;
        saveAndClose();
        super.onClose();
    }

    private float[] categoryColor(NodeCategory cat) {
        return switch (cat) {
            case TRIGGER -> COL_TRIGGER;
            case ACTION  -> COL_ACTION;
            case FLOW    -> COL_FLOW;
        };
    }

    /**
     * Returns the first problem found, or null. Connection checks come first: triggers need an
     * outgoing link and other nodes an incoming one. Per-type property checks run only if those
     * pass.
     */
    private String getNodeWarning(AutomationNodeInstance node) {
        AutomationNodeType type = NodeTypeRegistry.get(node.typeId);
        if (type == null) return null;

        boolean hasOutputLinks = false;
        boolean hasInputLinks = false;
        for (PinDef pin : type.pins()) {
            long pinId = node.pinId(pin.offsetId());
            // A pin counts as connected if it is either end of any link, whatever the link's
            // direction.
            boolean connected = graph.links.stream().anyMatch(l ->
                    l.startPinId == pinId || l.endPinId == pinId);
            if (pin.kind() == NodeEditorPinKind.Output && connected) hasOutputLinks = true;
            if (pin.kind() == NodeEditorPinKind.Input && connected) hasInputLinks = true;
        }

        if (type.category() == NodeCategory.TRIGGER && !hasOutputLinks)
            return "Trigger has no outgoing connections";
        if (type.category() != NodeCategory.TRIGGER && !hasInputLinks)
            return "Node has no incoming connections";

        Map<String, String> props = node.properties;
        return switch (node.typeId) {
            case "chat_trigger" -> {
                String regex = props.getOrDefault("regex", "");
                if (regex.isEmpty()) yield "Pattern is empty";
                yield null;
            }
            case "scoreboard_match", "actionbar_match" -> {
                String pattern = props.getOrDefault("pattern", "");
                if (pattern.isEmpty()) yield "Pattern is empty";
                yield null;
            }
            case "click_container_slot" -> {
                String pattern = props.getOrDefault("pattern", "");
                if (pattern.isEmpty()) yield "Pattern is empty";
                yield null;
            }
            case "entity_found" -> {
                boolean any = !props.getOrDefault("entityType", "").isEmpty() ||
                        !props.getOrDefault("name", "").isEmpty() ||
                        !props.getOrDefault("helmet", "").isEmpty() ||
                        !props.getOrDefault("chestplate", "").isEmpty() ||
                        !props.getOrDefault("leggings", "").isEmpty() ||
                        !props.getOrDefault("boots", "").isEmpty() ||
                        !props.getOrDefault("heldItem", "").isEmpty();
                yield any ? null : "No entity filters set";
            }
            case "keybind_trigger" -> {
                int key = 0;
                // A missing or unparseable key falls back to 0, which is reported as no key bound.
                try { key = Integer.parseInt(props.getOrDefault("key", "0")); } catch (Exception ignored) {}
                yield key <= 0 ? "No key bound" : null;
            }
            case "container_open" -> {
                String title = props.getOrDefault("title", "").trim();
                yield title.isEmpty() ? "Title filter is empty" : null;
            }
            case "send_chat", "chat_message" -> {
                String msg = props.getOrDefault("message", "").trim();
                yield msg.isEmpty() ? "Message is empty" : null;
            }
            case "show_toast" -> {
                String title = props.getOrDefault("title", "").trim();
                yield title.isEmpty() ? "Title is empty" : null;
            }
            default -> null;
        };
    }

    /**
     * Serializes the graph's fields with Gson. Node positions in it are those last copied into the
     * graph, not the editor's live ones.
     */
    private String takeSnapshot() {
        Gson gson = new Gson();
        return gson.toJson(graph);
    }

    /**
     * Refills the existing graph instead of replacing it, since graph is final and shared with
     * config. Cached widget buffers are dropped so property fields re-read the restored values,
     * and firstFrame makes the next frame reapply stored positions.
     */
    private void restoreSnapshot(String json) {
        Gson gson = new Gson();
        AutomationGraph restored = gson.fromJson(json, AutomationGraph.class);
        graph.nodes.clear();
        graph.nodes.addAll(restored.nodes);
        graph.links.clear();
        graph.links.addAll(restored.links);
        graph.nextId = restored.nextId;
        NodeBuffers.clearAll();
        AutomationConfig.save();
        firstFrame = true;
    }

    /**
     * Pushes the state from before the current edit, not the current one. lastSnapshot always
     * holds the graph as it stood after the last recorded change, so callers invoke this after
     * mutating. If nothing changed since then, no entry is added.
     */
    private void pushUndo() {
        String current = takeSnapshot();
        if (current.equals(lastSnapshot)) return;
        if (lastSnapshot != null) {
            undoStack.push(lastSnapshot);
            // Entries are pushed at the front, so removing from the back drops the oldest once
            // more than 50 are held.
            if (undoStack.size() > MAX_UNDO) undoStack.removeLast();
            redoStack.clear();
        }
        lastSnapshot = current;
    }
}
