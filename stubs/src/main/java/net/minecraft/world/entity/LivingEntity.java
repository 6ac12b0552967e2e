// Stand-in for Minecraft's LivingEntity: attributes, health, hands, damage and death, and a brain.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class LivingEntity extends Entity {
    /** Ticks of invulnerability a hit gives; damage is ignored during the first half of them. */
    private static final int INVULNERABLE_TICKS = 20;
    public int hurtTime;
    public int hurtDuration;
    private final AttributeSupplier attributes;
    private final Brain brain = new Brain();
    private final ItemStack[] handItems = { ItemStack.EMPTY, ItemStack.EMPTY };
    private float health;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type);
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED);
    }

    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
    }

    public double getAttributeValue(Attribute attribute) {
        return attributes.getValue(attribute);
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !isDeadOrDying();
    }

    public Brain getBrain() {
        return brain;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return handItems[hand.ordinal()];
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        handItems[hand.ordinal()] = stack;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Within the first ten invulnerable ticks, the game still deals the part of a bigger hit
        // that exceeds the last one. This stub ignores any hit in that window.
        if (isInvulnerableTo(level, source) || isDeadOrDying() || invulnerableTime > INVULNERABLE_TICKS / 2) {
            return false;
        }
        setHealth(health - amount);
        invulnerableTime = INVULNERABLE_TICKS;
        hurtDuration = 10;
        hurtTime = hurtDuration;
        gameEvent(GameEvent.ENTITY_DAMAGE, source.getEntity());
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    public void die(DamageSource source) {
        // The entity is removed at once. The game first drops loot and leaves the body for its
        // death animation.
        discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        out.putFloat("Health", health);
        // Only the main hand is saved, so an off-hand item is lost on reload, unlike in the game.
        if (!getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) {
            out.store("HandItem", ItemStack.CODEC, getItemInHand(InteractionHand.MAIN_HAND));
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        setHealth(in.getFloatOr("Health", getMaxHealth()));
        in.read("HandItem", ItemStack.CODEC).ifPresent(stack -> setItemInHand(InteractionHand.MAIN_HAND, stack));
    }
}
