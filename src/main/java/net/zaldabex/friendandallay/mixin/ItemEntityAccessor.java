/*
 * Exposes ItemEntity's pickupDelay field as a read-only getter through a Mixin accessor.
 */
package net.zaldabex.friendandallay.mixin;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemEntity.class)
public interface ItemEntityAccessor {
    @Accessor("pickupDelay")
    int getPickupDelay();
}
