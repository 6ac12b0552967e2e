package net.zaldabex.friendandallay;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;

/**
 * Extended interface for FriendAllayEntity that provides additional accessors.
 */
public interface FriendAllayEntityAccessor extends IAllayItemSource {
    /**
     * Gets the data accessor for the custom delivery location flag.
     */
    static EntityDataAccessor<Boolean> getDataHasCustomDeliveryLocation() {
        // Exposes the entity's synched-data keys so code outside the entity, such as the packet
        // handler, can write them directly.
        return FriendAllayEntity.DATA_HAS_CUSTOM_DELIVERY_LOCATION;
    }
    
    /**
     * Gets the data accessor for the custom delivery location position.
     */
    static EntityDataAccessor<BlockPos> getDataCustomDeliveryLocation() {
        return FriendAllayEntity.DATA_CUSTOM_DELIVERY_LOCATION;
    }
    
    /**
     * Gets the number of ticks since this Allay was spawned.
     */
    int getTicksSinceSpawn();
}
