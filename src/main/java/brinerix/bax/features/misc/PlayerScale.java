package brinerix.bax.features.misc;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Avatar;

import brinerix.bax.BaxClient;
import brinerix.bax.config.BaxConfig;
import brinerix.bax.utils.BaxApiClient;

/**
 * Resolves the render-time scale factors for a player: a global multiplier on each axis
 * plus a per-body-part multiplier on each axis.
 *
 * <p>The model is split into 6 parts (HEAD, BODY, RIGHT/LEFT ARM, RIGHT/LEFT LEG), each with an
 * independent X/Y/Z scale expressed as a percentage (100 = normal).
 */
public final class PlayerScale {

    private PlayerScale() {}

    // Part indices from config.misc.smallPeople.partScale.
    public static final int HEAD = 0;
    public static final int BODY = 1;
    public static final int RIGHT_ARM = 2;
    public static final int LEFT_ARM = 3;
    public static final int RIGHT_LEG = 4;
    public static final int LEFT_LEG = 5;
    public static final int PART_COUNT = 6;
    public static final int MIN_SCALE = 10;
    public static final int MAX_GLOBAL = 150;
    public static final int MAX_PART = 200;
    public static final float LEG_LENGTH_BLOCKS = 0.75F;

    public static final String[] PART_NAMES = {"Head", "Body", "Right Arm", "Left Arm", "Right Leg", "Left Leg"};

    /** Flat index into the 18-value partScale array: part 0–5, axis 0–2. */
    public static int idx(int part, int axis) {
        return part * 3 + axis;
    }

    /**
     * Immutable holder of multipliers where 1.0 means unscaled; parts is 18 values laid out by
     * idx, and isNeutral compares exactly against 1.0, so any rounding keeps a scale non-neutral.
     */
    public record Scale(float gx, float gy, float gz, float[] parts) {
        public boolean isNeutral() {
            if (gx != 1.0f || gy != 1.0f || gz != 1.0f) return false;
            for (final float p : parts) if (p != 1.0f) return false;
            return true;
        }
    }

    private static float[] neutralParts() {
        final float[] p = new float[PART_COUNT * 3];
        Arrays.fill(p, 1.0f);
        return p;
    }

    public static final Scale NEUTRAL = new Scale(1, 1, 1, neutralParts());

    public static float partMultiplier(final BaxConfig.Misc.SmallPeople cfg, final int part, final int axis) {
        // While master-linked, parts stay at 1.0 so only the global factors apply.
        if (cfg.masterLinked) return 1.0f;
        return cfg.partScale[idx(part, axis)] / 100.0f;
    }

    /** Locally-configured scale. */
    public static Scale fromConfig(final BaxConfig.Misc.SmallPeople cfg) {
        if (!cfg.enabled) return NEUTRAL;
        final float[] parts = new float[PART_COUNT * 3];
        for (int part = 0; part < PART_COUNT; part++)
            for (int axis = 0; axis < 3; axis++)
                parts[idx(part, axis)] = partMultiplier(cfg, part, axis);
        return new Scale(cfg.scaleX / 100f, cfg.scaleY / 100f, cfg.scaleZ / 100f, parts);
    }

    /**
     * Resolves the scale to render for any player entity. Local player is config-authoritative.
     * Remote players: server (API cache) -> local config fallback -> neutral.
     */
    public static Scale resolve(final Avatar player) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null) return NEUTRAL;
        // Only version-4 (random) UUIDs get scaled; other versions render neutral.
        if (player.getUUID().version() != 4) return NEUTRAL;
        // A player missing from the tab list renders neutral, even if cached scale data exists.
        if (mc.getConnection().getPlayerInfo(player.getUUID()) == null) return NEUTRAL;

        final BaxConfig.Misc.SmallPeople cfg = BaxClient.config.misc.smallPeople;

        // The local player ignores any server data and always follows the live config.
        if (player == mc.player) return cfg.enabled ? fromConfig(cfg) : NEUTRAL;

        final BaxApiClient.ScaleData remote = BaxApiClient.getScale(player.getUUID());
        if (remote != null) {
            // Cloned so clamping never writes into the cached remote array; a missing parts array
            // becomes all 1.0.
            final float[] parts = remote.parts() != null ? remote.parts().clone() : neutralParts();
            // Remote values are clamped to the same bounds the sliders allow locally: parts
            // 0.1–2.0, global 0.1–1.5.
            for (int i = 0; i < parts.length; i++) parts[i] = clampPart(parts[i]);
            return new Scale(clampGlobal(remote.gx()), clampGlobal(remote.gy()), clampGlobal(remote.gz()), parts);
        }

        // Fallback for remote players without server data: apply the local config to everyone
        // unless self-only is set.
        if (cfg.enabled && !cfg.selfOnly) return fromConfig(cfg);
        return NEUTRAL;
    }

    /**
     * 0.1 and 1.5 match MIN_SCALE and MAX_GLOBAL as fractions of 100.
     */
    public static float clampGlobal(final float v) { return Math.max(0.1f, Math.min(1.5f, v)); }
    public static float clampPart(final float v) { return Math.max(0.1f, Math.min(2.0f, v)); }

    /**
     * Vertical offset that keeps the feet on the ground: the growth of the taller leg plus the
     * growth of the body, times the leg length, scaled by the global Y factor.
     * Returns 0 when legs and body are unscaled.
     */
    public static float footGroundingOffset(final float gy, final float[] parts) {
        final float legY = Math.max(parts[idx(RIGHT_LEG, 1)], parts[idx(LEFT_LEG, 1)]);
        final float bodyY = parts[idx(BODY, 1)];
        // Example: gy 1.0, taller leg Y 1.4, body Y 1.2 gives 0.75 * (0.4 + 0.2) = 0.45 blocks.
        return gy * LEG_LENGTH_BLOCKS * (legY - 1.0f + (bodyY - 1.0f));
    }

    /**
     * Head height for the given base height, adjusted by the player's resolved scale.
     */
    public static double scaledHeadHeight(final Avatar player, final double baseHeight) {
        final Scale s = resolve(player);
        if (s.isNeutral()) return baseHeight;
        final float gy = s.gy();
        final float head = s.parts()[idx(HEAD, 1)];
        // Example: base 1.62, gy 0.5, head Y 2.0 and no leg or body stretch gives 0.81 + 0.25 =
        // 1.06.
        return baseHeight * gy + 0.5 * (head - 1.0f) * gy + footGroundingOffset(gy, s.parts());
    }
}
