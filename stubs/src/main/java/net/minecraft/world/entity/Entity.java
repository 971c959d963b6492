// Stand-in for Minecraft's Entity (not the real class): id, UUID, type, position, name and a few flags.
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

public abstract class Entity {
    private static int nextId = 1;

    private final EntityType<?> type;
    private final Level level;
    private final SynchedEntityData entityData = new SynchedEntityData();
    private final int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    protected float yRot;
    protected float xRot;
    private Component customName;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean removed;
    public int tickCount;
    public double fallDistance;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    /** The position drawn at that part of the tick (entities don't move between ticks here). */
    public Vec3 getPosition(float partialTick) {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    /**
     * Always zero, where the game's entity returns its stored velocity.
     */
    public Vec3 getDeltaMovement() { return Vec3.ZERO; }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /** Unit vector the entity looks along. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /**
     * Sizes come from the type alone, so a crouching player keeps its full height, which the game
     * shrinks with the pose.
     */
    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    /**
     * Computed on each call, where the game keeps a stored box that setPos updates.
     */
    public AABB getBoundingBox() {
        double r = getBbWidth() / 2.0;
        return new AABB(getX() - r, getY(), getZ() - r, getX() + r, getY() + getBbHeight(), getZ() + r);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    /** The custom name, else the type's name. */
    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public Component getCustomName() {
        return customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public boolean isCrouching() {
        return getPose() == Pose.CROUCHING;
    }

    /**
     * Derived from the shift key here; in the game the pose is synced state set elsewhere, not
     * read from the shift key.
     */
    public Pose getPose() {
        return shiftKeyDown ? Pose.CROUCHING : Pose.STANDING;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    // States the stand-in entities keep fixed: on the ground, not moving, burning, riding or in liquid.
    public boolean onGround() { return true; }
    public boolean isSprinting() { return false; }
    public boolean isSwimming() { return false; }
    public boolean isOnFire() { return false; }
    public int getRemainingFireTicks() { return 0; }
    public int getTicksFrozen() { return 0; }
    public boolean isCurrentlyGlowing() { return false; }
    public boolean isInWater() { return false; }
    public boolean isInLava() { return false; }
    public boolean isNoGravity() { return false; }
    public boolean isSilent() { return false; }
    public boolean isPassenger() { return false; }
    public Entity getVehicle() { return null; }
    public List<Entity> getPassengers() { return List.of(); }

    /** The scoreboard team (none here). */
    public PlayerTeam getTeam() { return null; }

    public SynchedEntityData getEntityData() {
        return entityData;
    }
}
