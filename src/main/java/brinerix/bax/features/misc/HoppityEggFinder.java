/*
 * Finds egg heads worn by armor stands and draws a tracer and a translucent block box to each, but
 * only while displayActive is set. Chat messages drive HoppityEggStorage: a claim message records
 * the meal as claimed, and a spawn message marks it ready and re-runs checkAllReadyAlert, which
 * compares the stored state with the previous check. displayActive turns on when every meal
 * becomes ready and off once every meal is claimed. While it is on, stands the player right-clicks
 * are left out of the drawing. Texture hashes are decoded from head profiles once per entity id
 * and cached until the level changes.
 */
package brinerix.bax.features.misc;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.Base64;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.phys.Vec3;

import brinerix.bax.BaxClient;
import brinerix.bax.data.HypixelData;
import brinerix.bax.event.HandleEvent;
import brinerix.bax.event.types.BaxTickEvent;
import brinerix.bax.event.types.ChatReceivedEvent;
import brinerix.bax.event.types.WorldRenderEvent;
import brinerix.bax.module.BaxModule;
import brinerix.bax.utils.AuthUtils;
import brinerix.bax.utils.ItemUtils;
import brinerix.bax.utils.Utils;
import brinerix.bax.utils.entity.EntityLookupCache;
import brinerix.bax.utils.render.BaxRenderer;

@BaxModule("Hoppity Egg Finder")
public class HoppityEggFinder {

    private static final Minecraft client = Minecraft.getInstance();
    /**
     * Pulls the texture URL out of the decoded profile JSON; the hash used everywhere is the last
     * path segment of that URL.
     */
    private static final java.util.regex.Pattern TEXTURE_URL = java.util.regex.Pattern
            .compile("\"url\"\\s*:\\s*\"([^\"]+)\"");

    // sentinel compared by identity to cache "no texture" results
    private static final String NO_HASH = new String("\0no-texture");
    /**
     * Keyed by entity id. An entry holds either a hash or NO_HASH, so a null from get means the id
     * has not been looked up yet.
     */
    private static final Map<Integer, String> TEXTURE_HASH_CACHE = new ConcurrentHashMap<>();
    /**
     * Last level seen by the render pass; a new level clears the cache because ids from another
     * world may belong to different stands.
     */
    private static Object cachedLevel;

    /**
     * Both patterns accept the accented and plain spelling of Déjeuner, and find() lets the phrase
     * appear anywhere in the cleaned message.
     */
    private static final Pattern EGG_CLAIM_PATTERN = Pattern.compile(
            "(Breakfast|Brunch|Lunch|D[eé]jeuner|Dinner|Supper) Egg!");

    private static final Pattern EGG_SPAWN_PATTERN = Pattern.compile(
            "(Breakfast|Brunch|Lunch|D[eé]jeuner|Dinner|Supper) Egg has appeared");

    /**
     * Ids of egg stands the player right-clicked. Rendering skips them, and they are cleared only
     * when all meals turn ready again.
     */
    private final Set<Integer> interactedStands = new HashSet<>();

    /**
     * Whether markers are drawn and clicks are recorded.
     */
    private boolean displayActive;
    /**
     * allReady from the previous check, so the alert fires only on a false-to-true change.
     */
    private boolean wasAllReady;

    public HoppityEggFinder() {
        // Loading first means the initial state comes from saved times; with no file the map is
        // empty, every meal reads as ready, and the display starts active.
        HoppityEggStorage.load();
        this.displayActive = HoppityEggStorage.allReady();
        this.wasAllReady = displayActive;

        // Only records clicks on known egg heads; every path returns PASS, so the interaction
        // itself goes ahead.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (!(entity instanceof ArmorStand stand))
                return InteractionResult.PASS;
            if (!BaxClient.config.misc.hoppityEggs.enabled)
                return InteractionResult.PASS;
            if (!AuthUtils.isAllowed())
                return InteractionResult.PASS;
            if (!displayActive)
                return InteractionResult.PASS;

            ItemStack head = stand.getItemBySlot(EquipmentSlot.HEAD);
            if (head.isEmpty())
                return InteractionResult.PASS;
            // Shares the per-entity cache with rendering, so each stand is decoded once whichever
            // path sees it first.
            String hash = cachedTextureHash(stand.getId(), head);
            if (hash != null && EggMeal.isKnownHash(hash)) {
                interactedStands.add(entity.getId());
            }
            return InteractionResult.PASS;
        });
    }

    @HandleEvent
    public void onChat(ChatReceivedEvent event) {
        if (!BaxClient.config.misc.hoppityEggs.enabled)
            return;
        if (!AuthUtils.isAllowed())
            return;

        String msg = event.getCleanMessage();

        Matcher claim = EGG_CLAIM_PATTERN.matcher(msg);
        // A claim match returns early, so the spawn pattern is never tested against the same
        // message.
        if (claim.find()) {
            EggMeal meal = EggMeal.fromName(claim.group(1));
            if (meal != null)
                HoppityEggStorage.markClaimed(meal);
            return;
        }

        Matcher spawn = EGG_SPAWN_PATTERN.matcher(msg);
        if (spawn.find()) {
            EggMeal meal = EggMeal.fromName(spawn.group(1));
            if (meal != null) {
                HoppityEggStorage.markReady(meal);
                checkAllReadyAlert();
            }
        }
    }

    @HandleEvent
    public void onTick(BaxTickEvent event) {
        // Throttled by isMod(20); this periodic check catches meals whose stored claim time has
        // passed without any spawn message arriving.
        if (!event.isMod(20))
            return;
        if (!AuthUtils.isAllowed())
            return;
        if (!HypixelData.isOnSkyblock())
            return;
        if (!BaxClient.config.misc.hoppityEggs.enabled)
            return;

        checkAllReadyAlert();
    }

    /**
     * Example: with five meals ready and one claimed, allReady is false. When that claim time
     * passes, the next check sees true against wasAllReady false, so the display turns on, clicked
     * stands reset and the notification fires once. Claiming one meal then makes allReady false,
     * but the display stays on until all six are claimed.
     */
    private void checkAllReadyAlert() {
        boolean allReady = HoppityEggStorage.allReady();

        if (allReady && !wasAllReady) {
            displayActive = true;
            interactedStands.clear();
            if (BaxClient.config.misc.hoppityEggs.alertWhenAllReady) {
                Utils.sendNotification(
                        "Hoppity Eggs!",
                        "All 6 eggs are ready to claim!",
                        80,
                        Utils.NotificationType.SUCCESS);
            }
        }

        if (!allReady && HoppityEggStorage.allClaimed()) {
            displayActive = false;
        }

        wasAllReady = allReady;
    }

    @HandleEvent
    public void onWorldRender(WorldRenderEvent event) {
        if (!BaxClient.config.misc.hoppityEggs.enabled)
            return;
        if (!AuthUtils.isAllowed())
            return;
        if (!HypixelData.isOnSkyblock())
            return;
        if (client.player == null)
            return;
        if (!displayActive)
            return;

        // Compared by identity, so any new level object resets the hash cache.
        if (client.level != cachedLevel) {
            cachedLevel = client.level;
            TEXTURE_HASH_CACHE.clear();
        }

        BaxRenderer r = event.getRenderer();
        Vec3 camPos = r.camPos();
        // Tracers start two blocks ahead of the camera along the look direction, not at the camera
        // itself.
        Vec3 tracerStart = camPos.add(client.player.getLookAngle().scale(2));

        for (ArmorStand stand : EntityLookupCache.getArmorStands()) {
            if (interactedStands.contains(stand.getId()))
                continue;

            ItemStack head = stand.getItemBySlot(EquipmentSlot.HEAD);
            if (head.isEmpty())
                continue;
            String hash = cachedTextureHash(stand.getId(), head);
            if (hash == null || !EggMeal.isKnownHash(hash))
                continue;

            int color = EggMeal.getColor(hash);

            Vec3 standPos = stand.position();
            // Fixed offsets from the stand's feet: the tracer aims 1.5 above them, and the box
            // covers the block containing the point 2 above.
            Vec3 eggPos = standPos.add(0, 1.5, 0);
            r.drawTracer(tracerStart, eggPos, color, true);

            BlockPos blockPos = BlockPos.containing(standPos.add(0, 2, 0));
            // The fill keeps the meal's RGB with alpha set to 0x40, so 0xFF5555FF becomes
            // 0x405555FF; the outline uses the opaque colour.
            r.drawBlockHighlight(blockPos, (color & 0x00FFFFFF) | 0x40000000, color, true);
        }
    }

    /**
     * Once an id is cached, its value is returned without re-reading the item, so it holds until
     * the level changes.
     */
    private static String cachedTextureHash(int entityId, ItemStack head) {
        String cached = TEXTURE_HASH_CACHE.get(entityId);
        if (cached != null)
            return cached == NO_HASH ? null : cached;
        String hash = getTextureHash(head);
        TEXTURE_HASH_CACHE.put(entityId, hash == null ? NO_HASH : hash);
        return hash;
    }

    /**
     * Base64-decodes each "textures" property of the head profile and returns the last URL segment
     * of the first one with a url field. A missing profile, or any exception while decoding,
     * yields null.
     */
    private static String getTextureHash(ItemStack stack) {
        ResolvableProfile profile = ItemUtils.getProfile(stack);
        if (profile == null)
            return null;
        try {
            GameProfile gp = profile.partialProfile();
            Collection<Property> textures = gp.properties().get("textures");
            for (Property p : textures) {
                String decoded = new String(Base64.getDecoder().decode(p.value()));
                Matcher m = TEXTURE_URL.matcher(decoded);
                if (m.find()) {
                    String url = m.group(1);
                    int lastSlash = url.lastIndexOf('/');
                    return lastSlash >= 0 ? url.substring(lastSlash + 1) : url;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
