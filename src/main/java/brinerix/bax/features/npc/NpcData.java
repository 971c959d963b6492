package brinerix.bax.features.npc;

/**
 * A SkyBlock NPC: its name, island, the warp that leads there and its position.
 *
 * <p>An NPC without coordinates comes with none of x, y and z, which Gson leaves at 0, so a
 * position of exactly 0, 0, 0 stands for "no coordinates".
 */
public record NpcData(String name, String island, String warpCommand, double x, double y, double z, String description) {

	public NpcData {
		// A missing description arrives as null and is kept as an empty string, so callers need no
		// null check.
		if (description == null) description = "";
	}

	public boolean hasPosition() {
		// A real NPC standing exactly at 0, 0, 0 also reads as having no position.
		return x != 0 || y != 0 || z != 0;
	}
}
