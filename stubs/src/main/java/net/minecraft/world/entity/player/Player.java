// Stand-in for Minecraft's Player: an inventory whose selected slot is the main hand, abilities, dropping,
// attacking, and picking up the items it touches.
package net.minecraft.world.entity.player;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /** Ticks before a stack the player drops can be picked up. */
    private static final int DROP_PICKUP_DELAY = 40;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu = new InventoryMenu();

    protected Player(EntityType<? extends Player> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isSpectator() {
        // This is always false here. In the game, the answer follows the player's game mode.
        return false;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : super.getItemInHand(hand);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setSelectedItem(stack);
        } else {
            super.setItemInHand(hand, stack);
        }
    }

    /** Puts the stack on the ground at the player. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) {
            return null;
        }
        // The item is spawned at the feet with no motion, and throwRandomly is ignored. The game
        // spawns it just below eye level and throws it.
        ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        item.setPickUpDelay(DROP_PICKUP_DELAY);
        level().addFreshEntity(item);
        return item;
    }

    public void attack(Entity target) {
        // Only the bare attack damage is dealt, with no cooldown scaling, criticals or knockback
        // as in the game.
        target.hurtServer((ServerLevel) level(), level().damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && !isSpectator()) {
            level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.5, 1.0)).forEach(item -> item.playerTouch(this));
        }
    }
}
