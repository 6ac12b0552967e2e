package net.zaldabex.friendandallay;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Handles entity events for FriendAllayEntity like joining a level and ticking.
 */
@EventBusSubscriber(modid = FriendAndAllay.MODID)
public class FriendAllayEventHandler {

    /**
     * Handles entity join level event.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        // Every other entity type is ignored. The pattern both filters and casts.
        if (!(entity instanceof FriendAllayEntity friendAllay)) {
            return;
        }
        
        // Restore visual bundle appearance
        restoreBundleVisual(friendAllay);
        
        // Sync data to clients if this is a server entity
        if (!event.getLevel().isClientSide() && event.getLevel() instanceof ServerLevel serverLevel) {
            // Only the server pushes data. The non-default synched values go straight to players
            // already tracking this allay.
            syncEntityData(serverLevel, friendAllay);
        }
    }
    
    /**
     * Handles entity tick post event.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof FriendAllayEntity friendAllay)) {
            return;
        }
        
        // For a limited time after spawning, ensure the visual bundle is properly displayed
        if (friendAllay.getTicksSinceSpawn() <= 20) {
            // Runs for ticks 0 through 20 inclusive, about one second at 20 ticks per second. Only
            // an existing bundle is re-applied here; the hand is never emptied in this window.
            if (friendAllay.hasFilterBundle()) {
                restoreBundleVisual(friendAllay);
            }
        }
    }
    
    /**
     * Ensures the bundle visual is properly displayed for the Allay.
     */
    private static void restoreBundleVisual(FriendAllayEntity allay) {
        if (allay.hasFilterBundle()) {
            // A copy goes in the hand, so changes to the held stack do not touch the stored filter
            // bundle.
            allay.setItemInHand(InteractionHand.MAIN_HAND, allay.getFilterBundle().copy());
        } else {
            // With no filter bundle, whatever the allay held is replaced by an empty stack.
            allay.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }
    
    /**
     * Syncs the entity data for an Allay to clients.
     */
    private static void syncEntityData(ServerLevel serverLevel, FriendAllayEntity allay) {
        List<SynchedEntityData.DataValue<?>> dataValues = allay.getEntityData().getNonDefaultValues();
        // getNonDefaultValues returns null when every value is still at its default. In that case
        // nothing is sent.
        if (dataValues != null) {
            serverLevel.getChunkSource().sendToTrackingPlayers(allay, new ClientboundSetEntityDataPacket(allay.getId(), dataValues));
        }
    }
}
