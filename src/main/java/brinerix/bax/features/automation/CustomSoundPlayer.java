package brinerix.bax.features.automation;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;

import net.fabricmc.loader.api.FabricLoader;

import brinerix.bax.Bax;

/**
 * Plays the user's own .wav files, kept in {@code <config>/bax/sounds}, for play_sound nodes in
 * custom mode.
 */
public final class CustomSoundPlayer {
    /**
     * Resolved once when the class loads; only getSoundsDir creates the folder.
     */
    private static final Path SOUNDS_DIR = FabricLoader.getInstance().getConfigDir().resolve("bax").resolve("sounds");

    private CustomSoundPlayer() {}

    /** Creates the folder when it is missing. */
    public static Path getSoundsDir() {
        try {
            Files.createDirectories(SOUNDS_DIR);
        } catch (IOException e) {
            Bax.LOGGER.warn("could not create {}: {}", SOUNDS_DIR, e.getMessage());
        }
        return SOUNDS_DIR;
    }

    /** The .wav file names in the sounds folder, sorted; empty when there are none. */
    public static String[] listSounds() {
        try (Stream<Path> files = Files.list(getSoundsDir())) {
            // Lower-cased only for the test, so "A.WAV" is listed but keeps its own name.
            return files.map(p -> p.getFileName().toString())
                    .filter(name -> name.toLowerCase().endsWith(".wav"))
                    .sorted()
                    .toArray(String[]::new);
        } catch (IOException e) {
            return new String[0];
        }
    }

    /**
     * Plays the file on a virtual thread and returns at once. Volume 1 plays the file as recorded;
     * the gain is 20 log10(volume) dB, held within what the line allows, so 0 is the quietest it
     * can go and 2 about 6 dB louder. A missing file or a machine without an audio device is only
     * logged.
     */
    public static void play(String fileName, float volume) {
        Path file = getSoundsDir().resolve(fileName);
        // Decoding the file and opening the line happen off the calling thread, so the game thread
        // does not wait on the file or the audio device.
        Thread.startVirtualThread(() -> {
            try (AudioInputStream in = AudioSystem.getAudioInputStream(file.toFile())) {
                Clip clip = AudioSystem.getClip();
                // The clip frees its line once it has played to the end.
                clip.addLineListener(e -> {
                    if (e.getType() == LineEvent.Type.STOP) clip.close();
                });
                // The listener is added before open and start, so the STOP at the end of playback
                // is always seen.
                clip.open(in);
                if (clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                    FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
                    // For example, volume 0.5 gives about -6 dB and volume 1 gives 0 dB. Volume 0
                    // gives negative infinity, which the clamp raises to the line's minimum.
                    gain.setValue(Math.clamp((float) (20 * Math.log10(volume)), gain.getMinimum(), gain.getMaximum()));
                }
                // start returns at once. A Clip holds its data in memory after open, so the try
                // block can close the input stream while the sound plays.
                clip.start();
            } catch (Exception e) {
                // Catches every exception, a missing device included, so a failure never escapes
                // the virtual thread.
                Bax.LOGGER.info("could not play sound {}: {}", fileName, e.toString());
            }
        });
    }
}
