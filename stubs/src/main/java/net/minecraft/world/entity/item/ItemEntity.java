// Stand-in for Minecraft's ItemEntity: a stack lying in the world. It falls with gravity and drag until it rests
// on a solid block, and players pick it up once its pickup delay is over.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final double GRAVITY = 0.04;
    private static final double DRAG = 0.98;
    private int pickupDelay;
    private boolean resting;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /**
     * There is no random starting motion, unlike the game's constructor, which tosses the stack
     * slightly up and sideways.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    public ItemStack getItem() {
        return entityData.get(DATA_ITEM);
    }

    public void setItem(ItemStack stack) {
        entityData.set(DATA_ITEM, stack);
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    @Override
    public void tick() {
        // No age is counted, so stacks never despawn as they do in the game after five minutes.
        // Nearby stacks never merge either.
        super.tick();
        if (getItem().isEmpty()) {
            discard();
            return;
        }
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        resting = resting && getDeltaMovement().equals(Vec3.ZERO) && isSolid(getX(), getY() - 0.01, getZ());
        if (!resting) {
            move();
        }
    }

    private void move() {
        Vec3 motion = getDeltaMovement().add(0.0, -GRAVITY, 0.0);
        double x = getX() + motion.x;
        double y = getY() + motion.y;
        double z = getZ() + motion.z;
        if (isSolid(x, getY(), getZ())) {
            x = getX();
            motion = new Vec3(0.0, motion.y, motion.z);
        }
        if (isSolid(x, getY(), z)) {
            z = getZ();
            motion = new Vec3(motion.x, motion.y, 0.0);
        }
        if (isSolid(x, y, z)) {
            if (motion.y < 0.0) {
                y = Math.floor(y) + 1.0;
                resting = true;
                motion = Vec3.ZERO;
            } else {
                y = getY();
                motion = new Vec3(motion.x, 0.0, motion.z);
            }
        }
        setPos(x, y, z);
        setDeltaMovement(motion.scale(DRAG));
    }

    private boolean isSolid(double x, double y, double z) {
        return level().getBlockState(BlockPos.containing(x, y, z)).isSolid();
    }

    /** A player touching the item takes what fits in its inventory, once the pickup delay is over. */
    public void playerTouch(Player player) {
        if (pickupDelay > 0) {
            return;
        }
        ItemStack stack = getItem();
        if (player.getInventory().add(stack)) {
            if (stack.isEmpty()) {
                discard();
            } else {
                setItem(stack);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        // Only the stack and the delay are saved. The game also stores age, health, owner and
        // thrower.
        out.store("Item", ItemStack.CODEC, getItem());
        out.putInt("PickupDelay", pickupDelay);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        setItem(in.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        pickupDelay = in.getIntOr("PickupDelay", 0);
    }
}
