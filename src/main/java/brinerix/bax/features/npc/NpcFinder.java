package brinerix.bax.features.npc;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import brinerix.bax.BaxClient;
import brinerix.bax.data.HypixelData;
import brinerix.bax.data.Island;
import brinerix.bax.event.HandleEvent;
import brinerix.bax.event.types.IslandChangeEvent;
import brinerix.bax.event.types.WorldRenderEvent;
import brinerix.bax.module.BaxModule;
import brinerix.bax.utils.ChatUtils;

/**
 * Waypoint rendering for npcs
 * <ul>
 *     <li>isOnTargetIsland compares the player's current island with the target NPC's island.</li>
 *     <li>setTargets / clearTarget / hasTarget manage the list of active waypoints.</li>
 *     <li>Rendering draws name and distance text for each target, plus a tracer when there is a single target.</li>
 *     <li>Targets are cleared once the player arrives near one of them.</li>
 * </ul>
 */
@BaxModule("NPC Finder")
public class NpcFinder {

	private static final Minecraft client = Minecraft.getInstance();
	private static final double CLEAR_DISTANCE = 5.0;

	/** Active waypoint targets. Empty = no active query. */
	private static final List<NpcData> targets = new ArrayList<>();


	/**
	 * Replaces rather than appends; the list is copied into the internal one, so the caller's list
	 * is not retained.
	 */
	public static void setTargets(List<NpcData> npcs) {
		targets.clear();
		targets.addAll(npcs);
	}

	public static void clearTarget() {
		targets.clear();
	}

	public static boolean hasTarget() {
		return !targets.isEmpty();
	}

	/**
	 * Returns true if the NPC's island matches the player's current island.
	 * An unknown target island never matches.
	 */
	public static boolean isOnTargetIsland(NpcData npc) {
		Island current = HypixelData.getCurrentIsland();
		Island target = Island.fromAreaName(npc.island());
		// Also requiring a known target stops two UNKNOWN islands from counting as a match.
		return current == target && target != Island.UNKNOWN;
	}


	@HandleEvent
	public void onWorldRender(WorldRenderEvent event) {
		if (targets.isEmpty() || client.player == null) return;

		// Skip rendering when on a different island than the first NPC's (unknown target islands always render)
		Island current = HypixelData.getCurrentIsland();
		// Only the first target's island is checked, so all targets are assumed to share one
		// island.
		Island targetIsland = Island.fromAreaName(targets.get(0).island());
		if (current != targetIsland && targetIsland != Island.UNKNOWN) return;

		var r = event.getRenderer();
		int themeColor = BaxClient.config.general.accentColor | 0xFF000000;
		Vec3 camPos = r.camPos();
		Vec3 lookDir = client.player.getLookAngle();
		Vec3 tracerStart = camPos.add(lookDir.scale(2.0));

		// Check if any target is within clear distance
		NpcData closest = null;
		double closestDist = Double.MAX_VALUE;
		for (NpcData npc : targets) {
			Vec3 npcPos = new Vec3(npc.x(), npc.y(), npc.z());
			double dist = client.player.position().distanceTo(npcPos);
			// Arriving within 5 blocks of any target clears all of them and skips this frame's
			// drawing entirely.
			if (dist < CLEAR_DISTANCE) {
				ChatUtils.modMessage("Arrived at " + npc.name());
				clearTarget();
				return;
			}
			if (dist < closestDist) {
				closestDist = dist;
				closest = npc;
			}
		}

		// Render all targets
		for (NpcData npc : targets) {
			Vec3 npcPos = new Vec3(npc.x(), npc.y(), npc.z());
			double dist = client.player.position().distanceTo(npcPos);

			// Tracer: only for closest target when single target
			if (targets.size() == 1 && npc == closest) {
				Vec3 tracerEnd = new Vec3(npc.x(), npc.y() + 1, npc.z());
				r.drawTracer(tracerStart, tracerEnd, themeColor, true);
			}

			// NPC name text
			Vec3 textPos = new Vec3(npc.x(), npc.y() + 3, npc.z());
			r.drawVanillaText3D(textPos, npc.name(), themeColor);

			// Distance text below name
			String distText = String.format("%.0fm", dist);
			// Placed 0.3 blocks below the name, which sits 3 blocks above the NPC position.
			Vec3 distPos = new Vec3(npc.x(), npc.y() + 2.7, npc.z());
			r.drawVanillaText3D(distPos, distText, 0xFF8A8A96);
		}
	}

	@HandleEvent
	public void onIslandChange(IslandChangeEvent event) {
		if (targets.isEmpty()) return;
		Island targetIsland = Island.fromAreaName(targets.get(0).island());
		// Targets on an unknown island are never dropped by island changes.
		if (targetIsland == Island.UNKNOWN) return;

		// Entered our target island — keep the targets
		if (event.getNewIsland() == targetIsland) {
			return;
		}

		// Moved to a different known island — drop the targets
		if (event.getNewIsland() != Island.UNKNOWN) {
			clearTarget();
		}
	}
}
