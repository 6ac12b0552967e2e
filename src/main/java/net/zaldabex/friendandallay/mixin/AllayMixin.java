/*
 * Replaces a vanilla allay with a FriendAllayEntity when a player right-clicks it with an empty
 * main hand while the allay holds nothing, on the server only. The hook runs after vanilla
 * mobInteract has returned. It copies position, rotation and motion to the new entity, spawns it,
 * and discards the old one. It then plays a sound and puts the player into location selection with
 * the new allay. The result is forced to SUCCESS only when a conversion happens.
 */
package net.zaldabex.friendandallay.mixin;

import net.zaldabex.friendandallay.FriendAllayEntity;
import net.zaldabex.friendandallay.FriendAndAllay;
import net.zaldabex.friendandallay.LocationSelectionManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Allay.class)
public class AllayMixin {

    /**
     * Counted per allay instance. While it is above zero, each call only decrements it, so after a
     * named-allay click or a conversion the next 10 interactions on that object do nothing. The
     * check comes before the side check, so client-side calls use it too.
     */
    private int interactionCooldown = 0;

    @Inject(method = "mobInteract", at = @At("RETURN"), cancellable = true)
    private void onMobInteract(Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        Allay allay = (Allay) (Object) this;
        Level level = allay.level();
        ItemStack itemstack = player.getItemInHand(hand);
        ItemStack allayHeldItem = allay.getItemInHand(InteractionHand.MAIN_HAND);

        if (interactionCooldown > 0) {
            interactionCooldown--;
            return;
        }

        if (hand != InteractionHand.MAIN_HAND ||
                !itemstack.isEmpty() ||
                !allayHeldItem.isEmpty() ||
                level.isClientSide()) {
            return;
        }

        // Named allays are never converted. The cooldown still starts, so repeated clicks on them
        // are skipped for the next 10 calls.
        if (allay.hasCustomName()) {
            interactionCooldown = 10;
            return;
        }

        ServerLevel serverLevel = (ServerLevel) level;

        FriendAllayEntity friendAllay = new FriendAllayEntity(FriendAndAllay.FRIEND_ALLAY.get(), level);
        friendAllay.setPos(allay.getX(), allay.getY(), allay.getZ());
        friendAllay.setYRot(allay.getYRot());
        friendAllay.setXRot(allay.getXRot());
        friendAllay.setDeltaMovement(allay.getDeltaMovement());
        // Spawn setup uses the CONVERSION reason and the difficulty at the old allay's block, with
        // no extra spawn data.
        friendAllay.finalizeSpawn(
            serverLevel,
            serverLevel.getCurrentDifficultyAt(allay.blockPosition()),
            EntitySpawnReason.CONVERSION,
            null
        );
        // The replacement is added before the original is discarded, so the spot is never left
        // without an entity.
        serverLevel.addFreshEntity(friendAllay);

        allay.discard();

        level.playSound(null, allay.getX(), allay.getY(), allay.getZ(),
                SoundEvents.ALLAY_ITEM_GIVEN,
                SoundSource.NEUTRAL, 2.0F, 1.0F);

        LocationSelectionManager.setAllayInLocationSelectionMode(player.getUUID(), friendAllay);

        if (player instanceof ServerPlayer serverPlayer) {
            // The server pushes the player's inventory menu back to the client after the
            // interaction.
            serverPlayer.inventoryMenu.sendAllDataToRemote();
        }

        interactionCooldown = 10;
        cir.setReturnValue(InteractionResult.SUCCESS);
    }
}
