/*
 * Checks that a saved chat automation reacts to server chat. `save` builds a graph from a regex
 * chat trigger, an optional flow node and an action, then writes it through `AutomationConfig`,
 * reloads it and returns the reloaded copy. `shown` feeds server lines and runs one tick, then
 * keeps only the greeting lines that were printed. The tests cover the plain trigger, delay,
 * cooldown, the enabled flag and island filters, plus a custom sound file played from the sounds
 * folder. After each test the config is emptied and saved.
 */
package brinerix.bax.features.automation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.main.Main;

import brinerix.bax.TestHost;
import brinerix.bax.features.automation.graph.AutomationGraph;
import brinerix.bax.features.automation.graph.AutomationLink;
import brinerix.bax.features.automation.graph.AutomationNodeInstance;
import brinerix.bax.features.automation.graph.NamedAutomation;

class AutomationEngineTest {

    /**
     * A chat trigger (regex {@code Hello (\w+)}) linked, through a flow node when one is given, to
     * the action; saved and loaded back as the program does.
     */
    private static NamedAutomation save(String flow, Map<String, String> flowProps, String action, Map<String, String> actionProps) {
        NamedAutomation na = new NamedAutomation("Greeter");
        AutomationGraph g = na.graph;
        // The regex captures one word as group 1, and the action's `{group1}` placeholder fills it
        // in: "Hello Steve" gives "Hi Steve!".
        g.nodes.add(new AutomationNodeInstance(1, "chat_trigger", 0, 0, Map.of("mode", "regex", "regex", "Hello (\\w+)")));
        g.nodes.add(new AutomationNodeInstance(3, action, 0, 0, actionProps));
        // With no flow node, one link joins the trigger straight to the action; otherwise two
        // links chain trigger, flow node and action.
        if (flow == null) {
            g.links.add(new AutomationLink(1, 1001, 3001));
        } else {
            g.nodes.add(new AutomationNodeInstance(2, flow, 0, 0, flowProps));
            g.links.add(new AutomationLink(1, 1001, 2001));
            g.links.add(new AutomationLink(2, 2002, 3001));
        }
        // Clearing first leaves this automation alone in the file, so `get(0)` after the reload is
        // the one just built. Callers that change the returned object (`enabled`, `activeIslands`)
        // act on the live, reloaded config.
        AutomationConfig.getConfigs().clear();
        AutomationConfig.getConfigs().add(na);
        AutomationConfig.save();
        AutomationConfig.reload();
        return AutomationConfig.getConfigs().get(0);
    }

    private static NamedAutomation greeter(String flow, Map<String, String> flowProps) {
        return save(flow, flowProps, "chat_message", Map.of("message", "Hi {group1}!"));
    }

    /** The chat lines shown after the server sends each line (a tick runs the queued actions). */
    private static List<String> shown(String... serverLines) {
        // The mark limits the result to lines printed during this call, and the single tick runs
        // the actions queued by the input.
        int mark = TestHost.mark();
        for (String line : serverLines) Main.input(line);
        TestHost.ticks(1);
        return TestHost.since(mark).stream().filter(l -> l.startsWith("[CHAT] Hi ")).toList();
    }

    @AfterEach
    void clear() {
        // Emptying and saving keeps one test's automations out of the next test's file.
        AutomationConfig.getConfigs().clear();
        AutomationConfig.save();
    }

    @Test
    void savedRegexChatTriggerShowsItsMessageForMatchingServerChat() throws Exception {
        TestHost.boot();
        greeter(null, Map.of());
        // The regex text is `Hello (\w+)`; JSON escaping doubles its backslash, so the file holds
        // `Hello (\\w+)`, which this Java literal spells with four.
        assertTrue(Files.readString(TestHost.CONFIG.resolve("bax/automation.json")).contains("Hello (\\\\w+)"));
        assertEquals(List.of("[CHAT] Hi Steve!"), shown("Hello Steve"));
        assertEquals(List.of(), shown("Goodbye Steve"));
    }

    @Test
    void flowNodesAndFiltersGateTheAction() throws Exception {
        TestHost.boot();
        greeter("delay", Map.of("delayMs", "400", "unit", "ms"));
        // The 400 ms delay holds the action past the first tick. After 700 ms, a tick with no new
        // input sends it.
        assertEquals(List.of(), shown("Hello Dan"));
        Thread.sleep(700);
        assertEquals(List.of("[CHAT] Hi Dan!"), shown());

        greeter("cooldown", Map.of("min", "0", "sec", "5"));
        // The second matching line falls inside the 5 s cooldown and is dropped, so only one
        // greeting shows.
        assertEquals(List.of("[CHAT] Hi Cal!"), shown("Hello Cal", "Hello Cal"));

        greeter(null, Map.of()).enabled = false;
        assertEquals(List.of(), shown("Hello Dis"));

        // Off SkyBlock the island is unknown, which any island filter allows.
        greeter(null, Map.of()).activeIslands.add("PRIVATE_ISLAND");
        assertEquals(List.of("[CHAT] Hi Una!"), shown("Hello Una"));
        TestHost.skyblock("Hub", "Village");
        try {
            assertEquals(List.of(), shown("Hello Hub"));
        } finally {
            TestHost.skyblock(null, null);
        }
    }

    @Test
    void customPlaySoundPlaysAWavFromTheSoundsFolder() throws Exception {
        TestHost.boot();
        // The 800 zero bytes, at 8000 samples a second in 8-bit mono, make a tenth of a second of
        // silence.
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800]), format, 800),
                AudioFileFormat.Type.WAVE, CustomSoundPlayer.getSoundsDir().resolve("beep.wav").toFile());
        assertTrue(List.of(CustomSoundPlayer.listSounds()).contains("beep.wav"));
        save(null, Map.of(), "play_sound", Map.of("mode", "custom", "customFile", "beep.wav", "volume", "0.5"));

        boolean device;
        // Opening and closing a Clip probes for an audio line; on a host without one it throws,
        // and the expected log line changes.
        try {
            AudioSystem.getClip().close();
            device = true;
        } catch (Exception e) {
            device = false;
        }
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Playback errors are reported on `System.err`, so it is captured here and restored in the
        // finally block even if the wait is interrupted.
        System.setErr(new PrintStream(log, true));
        try {
            Main.input("Hello Sam");
            // Polls up to 40 times at 50 ms, two seconds in all, and stops as soon as a logged
            // line names the file.
            for (int i = 0; i < 40 && !log.toString().contains("beep.wav"); i++) Thread.sleep(50);
        } finally {
            System.setErr(err);
        }
        // The file is read first; only the missing audio line may stop it here.
        if (device) assertFalse(log.toString().contains("could not play sound"), log::toString);
        else assertTrue(log.toString().contains("could not play sound beep.wav: java.lang.IllegalArgumentException"), log::toString);
    }
}
