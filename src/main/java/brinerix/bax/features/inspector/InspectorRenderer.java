/*
 * Draws inspector sections with ImGui as collapsible headers holding label and value rows;
 * clicking a value copies its copyValue to the clipboard. The uid and time of the last copied row
 * live in static fields shared by every call, so the hovered tooltip can confirm the copy briefly.
 */
package brinerix.bax.features.inspector;

import imgui.ImGui;
import imgui.flag.ImGuiCol;
import imgui.flag.ImGuiTreeNodeFlags;

import java.util.List;

import brinerix.bax.config.BaxTheme;
import brinerix.bax.utils.McClient;

public final class InspectorRenderer {

    /**
     * Identify the row clicked last and when, so only that row's tooltip reads Copied! for 1200
     * ms.
     */
    private static String lastCopiedUid = "";
    private static long lastCopiedAt = 0L;

    private InspectorRenderer() {}

    public static void renderSections(List<InspectorSection> sections, String scope) {
        // The value column starts at 40% of the available width but never before 90 px: 400 px
        // wide gives 160, and 200 px gives 90.
        float labelW = Math.max(90f, ImGui.getContentRegionAvailX() * 0.40f);

        for (int si = 0; si < sections.size(); si++) {
            InspectorSection sec = sections.get(si);
            int flags = sec.defaultOpen ? ImGuiTreeNodeFlags.DefaultOpen : 0;
            // Text after ## is ImGui's hidden id, so scope plus index keeps headers distinct even
            // with equal titles; the visible part shows the field count.
            String header = (sec.icon.isBlank() ? "" : sec.icon + "  ")
                    + sec.title + "  (" + sec.fields.size() + ")##" + scope + si;

            if (ImGui.collapsingHeader(header, flags)) {
                ImGui.spacing();
                for (int fi = 0; fi < sec.fields.size(); fi++) {
                    renderRow(sec.fields.get(fi), scope + "_" + si + "_" + fi, labelW);
                }
                ImGui.spacing();
            }
        }
    }

    private static void renderRow(InspectorField f, String uid, float labelW) {
        ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_TEXT_DIM);
        ImGui.textUnformatted(f.label());
        ImGui.popStyleColor();

        ImGui.sameLine(labelW);

        // Field colours are ARGB, with 0 meaning the theme's text colour, so non-zero ones are
        // converted to ImGui's channel order.
        int col = f.color() == 0 ? BaxTheme.COL_TEXT : argbToU32(f.color());
        ImGui.pushStyleColor(ImGuiCol.Text, col);
        ImGui.pushTextWrapPos(0);
        ImGui.textWrapped(f.value());
        ImGui.popTextWrapPos();
        ImGui.popStyleColor();

        // isItemClicked and isItemHovered refer to the wrapped value text just drawn, not to the
        // label.
        if (ImGui.isItemClicked()) {
            McClient.setClipboard(f.copyValue());
            lastCopiedUid = uid;
            lastCopiedAt = System.currentTimeMillis();
        }
        if (ImGui.isItemHovered()) {
            boolean justCopied = uid.equals(lastCopiedUid)
                    && System.currentTimeMillis() - lastCopiedAt < 1200;
            ImGui.setTooltip(justCopied ? "Copied!" : "Click to copy");
        }
    }

    /** Converts ARGB to ImGui's ABGR packed color. */
    public static int argbToU32(int argb) {
        // Red and blue swap places, so 0xFF112233 becomes 0xFF332211.
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >>> 16) & 0xFF;
        int g = (argb >>> 8) & 0xFF;
        int b = argb & 0xFF;
        return (a << 24) | (b << 16) | (g << 8) | r;
    }
}
