/*
 * Lets the local player pick a block as a friend allay's target by left-clicking it with a stick
 * or amethyst shard, and sends the allay id and block position to the server. State is shared
 * through LocationSelectionManager, keyed by player UUID: AllayMixin registers the allay there,
 * and the block-click handler sends the packet only while that allay is present, the player is in
 * selection mode and still eligible. The tick, attack and use handlers wind the state down: a tool
 * swing at anything but a block drops eligibility, and hitting or using a dropped item clears the
 * selection outright.
 */
package net.zaldabex.friendandallay;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Registered only on the client, so every handler here runs for the local player. The integrated
 * server fires the block click as well, and that copy is left to the client's.
 */
@EventBusSubscriber(modid = FriendAndAllay.MODID, value = Dist.CLIENT)
public class PlayerInteractListener {

    @SubscribeEvent
    public static void onAttackBlock(PlayerInteractEvent.LeftClickBlock event) {
        Player player = event.getEntity();
        
        // The main-hand check keeps the same click from being handled once per hand, which could
        // send the packet twice.
        if (!event.getLevel().isClientSide() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        
        ItemStack heldItem = player.getItemInHand(event.getHand());
        boolean isStick = heldItem.getItem() == Items.STICK;
        boolean isAmethystShard = heldItem.getItem() == Items.AMETHYST_SHARD;
        
        // Clicking a block with any other item only drops eligibility, so the next stick or shard
        // click fails the check below and clears the selection instead of sending.
        if (!isStick && !isAmethystShard) {
            if (LocationSelectionManager.isPlayerInLocationSelectionMode(player.getUUID())) {
                LocationSelectionManager.disableLocationSelectionEligibility(player.getUUID());
            }
            return;
        }
        
        FriendAllayEntity allaySource = LocationSelectionManager.getAllayInLocationSelectionMode(player.getUUID());
        if (allaySource == null) {
            return;
        }
        
        if (!LocationSelectionManager.isPlayerInLocationSelectionMode(player.getUUID())) {
            return;
        }
        
        // A player who lost eligibility through an off-target swing has the whole selection
        // cleared here, so a fresh allay interaction is needed to try again.
        if (!LocationSelectionManager.isPlayerEligibleToSetLocation(player.getUUID())) {
            LocationSelectionManager.clearAllayInLocationSelectionMode(player.getUUID());
            return;
        }
        
        // The shard marks a follow location only on the allay's first interaction. A shard click
        // later, or any stick click, sends false.
        boolean setAsFollowLocation = isAmethystShard && allaySource.isFirstInteraction();
        
        Networking.sendSetDeliveryLocationPacket(
            allaySource.getId(),
            event.getPos(),
            true,
            setAsFollowLocation
        );
    }
    
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        
        if (client.player == null || client.level == null) {
            return;
        }
        
        // Attacking air or an entity fires no block-click event, so the attack key is polled each
        // tick. Holding a tool with the crosshair on a miss or an entity removes eligibility,
        // while a block under the crosshair leaves it alone.
        if (client.options.keyAttack.isDown()) {
            ItemStack heldItem = client.player.getItemInHand(InteractionHand.MAIN_HAND);
            boolean isStick = heldItem.getItem() == Items.STICK;
            boolean isAmethystShard = heldItem.getItem() == Items.AMETHYST_SHARD;
            
            if ((isStick || isAmethystShard) && client.hitResult != null) {
                if (client.hitResult.getType() != HitResult.Type.BLOCK) {
                    if (LocationSelectionManager.isPlayerInLocationSelectionMode(client.player.getUUID())) {
                        LocationSelectionManager.disableLocationSelectionEligibility(client.player.getUUID());
                    }
                }
            }
        }
    }
    
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();
        
        // Hitting a dropped item while selecting clears the selection entirely, rather than only
        // removing eligibility.
        if (event.getTarget() instanceof ItemEntity) {
            if (LocationSelectionManager.isPlayerInLocationSelectionMode(player.getUUID())) {
                FriendAllayEntity allaySource = LocationSelectionManager.getAllayInLocationSelectionMode(player.getUUID());
                if (allaySource != null) {
                    LocationSelectionManager.clearAllayInLocationSelectionMode(player.getUUID());
                }
            }
        }
    }
    
    @SubscribeEvent
    public static void onUseEntity(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        
        // Only the main-hand copy is handled, matching the block-click rule; right-clicking a
        // dropped item then cancels the selection the same way.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        
        if (event.getTarget() instanceof ItemEntity) {
            if (LocationSelectionManager.isPlayerInLocationSelectionMode(player.getUUID())) {
                FriendAllayEntity allaySource = LocationSelectionManager.getAllayInLocationSelectionMode(player.getUUID());
                if (allaySource != null) {
                    LocationSelectionManager.clearAllayInLocationSelectionMode(player.getUUID());
                }
            }
        }
    }
}
