/*
 * Shows an in-game ImGui form where the player picks a category and types a description, then
 * posts both as JSON to a feedback endpoint. open() clears the form, and render() draws it each
 * frame while open is set. render() closes the form when its close button is pressed or it loses
 * focus. submit() builds the request and sends it asynchronously, and both response handlers run
 * on the Minecraft client executor, where they update the status, cooldown and description fields
 * that render reads. A five-minute cooldown starts at each submit and is cleared when sending
 * fails.
 */
package brinerix.bax.config;

import imgui.ImGui;
import imgui.flag.ImGuiCol;
import imgui.flag.ImGuiCond;
import imgui.flag.ImGuiFocusedFlags;
import imgui.flag.ImGuiInputTextFlags;
import imgui.flag.ImGuiWindowFlags;
import imgui.type.ImBoolean;
import imgui.type.ImInt;
import imgui.type.ImString;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuggestionForm {

    private static final Logger LOGGER = LoggerFactory.getLogger("Bax");

    private static boolean open = false;

    private static int selectedCategory = 0;
    /**
     * Text buffer for the multiline input with room for 512 characters; submit later truncates the
     * sanitised text to 500.
     */
    private static final ImString description = new ImString(512);

    /**
     * The combo index kept in selectedCategory points into this array, and the chosen label itself
     * is what gets sent.
     */
    private static final String[] CATEGORIES = {"Feature Request", "Bug Report", "Other"};

    /**
     * Zero means no cooldown, since the current time minus zero is far beyond COOLDOWN_MS; both
     * failure handlers set it back to zero so the player can retry at once.
     */
    private static long lastSubmitTime = 0;
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes between submissions.
     */
    private static final long COOLDOWN_MS = 5 * 60 * 1000;
    private static String statusMessage = "";
    private static long statusTime = 0;
    private static final long STATUS_DURATION_MS = 4000;

    /**
     * Shared client with a 5-second connect timeout; submit adds a 10-second timeout for the whole
     * request.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .build();

    /**
     * Resets the form but leaves lastSubmitTime alone, so reopening the form does not clear a
     * running cooldown.
     */
    public static void open() {
        open = true;
        selectedCategory = 0;
        description.set("");
        statusMessage = "";
    }

    public static void close() {
        open = false;
    }

    public static boolean isOpen() {
        return open;
    }

    public static void render() {
        if (!open) return;

        float displayW = ImGui.getIO().getDisplaySizeX();
        float displayH = ImGui.getIO().getDisplaySizeY();
        // Centres a window sized to 45% by 55% of the display, e.g. 1920x1080 gives 864x594 at
        // (528, 243); Appearing applies this only when the window shows, so the player can still
        // move and resize it.
        float winW = displayW * 0.45f;
        float winH = displayH * 0.55f;
        ImGui.setNextWindowPos((displayW - winW) / 2f, (displayH - winH) / 2f, ImGuiCond.Appearing);
        ImGui.setNextWindowSize(winW, winH, ImGuiCond.Appearing);
        ImGui.setNextWindowSizeConstraints(400, 300, displayW * 0.8f, displayH * 0.8f);

        int flags = ImGuiWindowFlags.NoScrollbar | ImGuiWindowFlags.NoCollapse;
        // Created true every frame; ImGui sets it false when the title-bar close button is
        // clicked.
        ImBoolean pOpen = new ImBoolean(true);
        if (ImGui.begin("Suggest##suggestion_form", pOpen, flags)) {
            if (!pOpen.get()) {
                close();
            } else if (!ImGui.isWindowFocused(ImGuiFocusedFlags.RootAndChildWindows)) {
                close();
            }

            ImGui.text("Submit a Suggestion");
            ImGui.spacing();
            ImGui.separator();
            ImGui.spacing();

            ImGui.text("Category");
            ImGui.setNextItemWidth(-1);
            // The combo writes into this temporary, and the static field changes only when the
            // combo reports a new selection.
            ImInt cat = new ImInt(selectedCategory);
            if (ImGui.combo("##category", cat, CATEGORIES)) {
                selectedCategory = cat.get();
            }

            ImGui.spacing();

            ImGui.text("Description");
            ImGui.setNextItemWidth(-1);
            // Leaves room below the text box for the button, the hint and the status line; e.g. 27
            // px frames and 17 px text reserve 98 px, so 400 px free gives a 302 px box, never
            // less than 60.
            float bottomReserve = ImGui.getFrameHeightWithSpacing() * 3 + ImGui.getTextLineHeightWithSpacing();
            float descHeight = Math.max(60f, ImGui.getContentRegionAvailY() - bottomReserve);
            ImGui.inputTextMultiline("##description", description, -1, descHeight, ImGuiInputTextFlags.None);

            ImGui.spacing();

            ImGui.spacing();

            // Trimmed, so whitespace-only text counts as empty; the same trimmed text is what gets
            // submitted.
            String desc = description.get().trim();
            boolean onCooldown = System.currentTimeMillis() - lastSubmitTime < COOLDOWN_MS;
            boolean canSubmit = !desc.isEmpty() && !onCooldown;

            // Both branches push exactly three colours so that popStyleColor(3) stays balanced.
            if (!canSubmit) {
                ImGui.pushStyleColor(ImGuiCol.Button, 0.3f, 0.3f, 0.3f, 0.5f);
                ImGui.pushStyleColor(ImGuiCol.ButtonHovered, 0.3f, 0.3f, 0.3f, 0.5f);
                ImGui.pushStyleColor(ImGuiCol.ButtonActive, 0.3f, 0.3f, 0.3f, 0.5f);
            } else {
                ImGui.pushStyleColor(ImGuiCol.Button, 0.18f, 0.42f, 0.25f, 1.0f);
                ImGui.pushStyleColor(ImGuiCol.ButtonHovered, 0.22f, 0.54f, 0.31f, 1.0f);
                ImGui.pushStyleColor(ImGuiCol.ButtonActive, 0.15f, 0.36f, 0.20f, 1.0f);
            }

            // The greyed button still reacts to clicks, so the canSubmit check is what blocks
            // sending; calling button first keeps it drawn every frame.
            if (ImGui.button("Submit", -1, 0) && canSubmit) {
                submit(desc);
            }

            ImGui.popStyleColor(3);

            if (onCooldown && desc.isEmpty()) {
                ImGui.textDisabled("Cooldown active & description empty");
            } else if (onCooldown) {
                // Integer division truncates, e.g. 299500 ms left shows "Cooldown: 299s".
                long remaining = (COOLDOWN_MS - (System.currentTimeMillis() - lastSubmitTime)) / 1000;
                ImGui.textDisabled("Cooldown: " + remaining + "s");
            } else if (desc.isEmpty()) {
                ImGui.textDisabled("Enter a description");
            }

            // "Sending..." and the later result each stay visible for 4 seconds after statusTime.
            if (!statusMessage.isEmpty() && (System.currentTimeMillis() - statusTime) < STATUS_DURATION_MS) {
                ImGui.textColored(0.5f, 0.9f, 0.5f, 1.0f, statusMessage);
            }
        }
        ImGui.end();
    }

    private static void submit(String desc) {
        String username = net.minecraft.client.Minecraft.getInstance().getUser().getName();
        // Removes the whole @everyone and @here words first, then every remaining @; e.g. "hi
        // @everyone @bob" becomes "hi  bob".
        desc = desc.replace("@everyone", "").replace("@here", "").replace("@", "");
        if (desc.length() > 500) desc = desc.substring(0, 500);
        String category = CATEGORIES[selectedCategory];
        // The cooldown starts before the request goes out, so a second click on a later frame is
        // already blocked.
        lastSubmitTime = System.currentTimeMillis();
        statusMessage = "Sending...";
        statusTime = System.currentTimeMillis();

        // Falls back to "unknown" when no mod container with id "bax" is found.
        String modVersion = FabricLoader.getInstance().getModContainer("bax")
                .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("unknown");
        String mcVersion = net.minecraft.client.Minecraft.getInstance().getLaunchedVersion();

        // The JSON is built by hand, with every value passed through escapeJson.
        String apiJson = "{\"submitted_by\":\"" + escapeJson(username) + "\","
                + "\"category\":\"" + escapeJson(category) + "\","
                + "\"description\":\"" + escapeJson(desc) + "\","
                + "\"mod_version\":\"" + escapeJson(modVersion) + "\","
                + "\"mc_version\":\"" + escapeJson(mcVersion) + "\"}";

        // The target URL can be overridden with the bax.feedbackUrl system property.
        HttpRequest apiRequest = HttpRequest.newBuilder()
                .uri(URI.create(System.getProperty("bax.feedbackUrl", "https://suggestions.example/api/v1/feedback")))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(apiJson))
                .timeout(Duration.ofSeconds(10))
                .build();

        // The callbacks are handed to the render thread, so the shared static fields are written
        // only where frames read them.
        HTTP.sendAsync(apiRequest, HttpResponse.BodyHandlers.ofString()).thenAcceptAsync(resp -> {
            // A 2xx reply clears the description; any other status shows the code and cancels the
            // cooldown.
            if (resp.statusCode() >= 200 && resp.statusCode() < 300) {
                statusMessage = "Sent!";
                statusTime = System.currentTimeMillis();
                description.set("");
            } else {
                statusMessage = "Failed (" + resp.statusCode() + ")";
                statusTime = System.currentTimeMillis();
                lastSubmitTime = 0;
            }
        }, Minecraft.getInstance()::execute).exceptionallyAsync(t -> {
            // Catches failures of the send and of the callback above; returning null completes the
            // chain normally.
            LOGGER.error("feedback submit fail", t);
            statusMessage = "Failed (network)";
            statusTime = System.currentTimeMillis();
            lastSubmitTime = 0;
            return null;
        }, Minecraft.getInstance()::execute);
    }

    /**
     * Backslashes must be escaped first, otherwise the backslashes added for quotes and control
     * characters would be doubled, e.g. a quote would become \\" instead of \".
     */
    private static String escapeJson(String s) {
        return s.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
    }
}
