// Stand-in for Minecraft's Entity: id, UUID, position, rotations, motion, box, synched data, riding and saving.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    protected final SynchedEntityData entityData;
    public int invulnerableTime;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private final EntityType<?> type;
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean removed;
    private Component customName;
    private Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected abstract void addAdditionalSaveData(ValueOutput out);

    protected abstract void readAdditionalSaveData(ValueInput in);

    /** A passenger stays on its vehicle. */
    public void tick() {
        if (vehicle != null && vehicle.isRemoved()) {
            vehicle = null;
        }
        if (vehicle != null) {
            // Sits at the vehicle's full height, while Minecraft uses the vehicle's passenger
            // attachment point.
            setPos(vehicle.getX(), vehicle.getY() + vehicle.getType().height(), vehicle.getZ());
        }
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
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

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public float getEyeHeight() {
        return type.height() * 0.85F;
    }

    public AABB getBoundingBox() {
        double half = type.width() / 2.0;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + type.height(), getZ() + half);
    }

    public double distanceToSqr(Vec3 pos) {
        return position.distanceToSqr(pos);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public boolean isInWater() {
        // Checks only the block at the feet, while Minecraft tracks water touching the box during
        // each tick.
        return level.getBlockState(blockPosition()).is(Blocks.WATER);
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    public boolean startRiding(Entity vehicle) {
        // Always succeeds and the vehicle records no passenger, unlike Minecraft, which can
        // refuse.
        this.vehicle = vehicle;
        return true;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Only removal counts here, while Minecraft also weighs the invulnerable flag and fire or
        // fall immunity.
        return removed;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Always NEUTRAL here, while Minecraft uses getSoundSource and stays quiet for silent
        // entities.
        level.playSound(null, getX(), getY(), getZ(), sound, SoundSource.NEUTRAL, volume, pitch);
    }

    public void gameEvent(GameEvent event, Entity source) {
        level.gameEvent(source, event, position);
    }

    /** Called for a game event within its radius; most entities don't listen. */
    public void receiveGameEvent(GameEvent event, Vec3 pos) {
    }

    public void save(ValueOutput out) {
        // The layout differs from Minecraft's: the UUID is a string, rotations are YRot and XRot
        // rather than a Rotation list, and the name is plain text.
        out.putString("id", type.key().location().toString());
        out.putString("UUID", uuid.toString());
        out.store("Pos", Vec3.CODEC, position);
        out.store("Motion", Vec3.CODEC, deltaMovement);
        out.putFloat("YRot", yRot);
        out.putFloat("XRot", xRot);
        if (customName != null) {
            out.putString("CustomName", customName.getString());
        }
        addAdditionalSaveData(out);
    }

    public void load(ValueInput in) {
        in.getString("UUID").ifPresent(id -> uuid = UUID.fromString(id));
        in.read("Pos", Vec3.CODEC).ifPresent(pos -> position = pos);
        in.read("Motion", Vec3.CODEC).ifPresent(motion -> deltaMovement = motion);
        yRot = in.getFloatOr("YRot", 0.0F);
        xRot = in.getFloatOr("XRot", 0.0F);
        customName = in.getString("CustomName").map(Component::literal).orElse(null);
        readAdditionalSaveData(in);
    }
}
