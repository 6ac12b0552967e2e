/*
 * Mod entry point that registers the friend_allay entity type through a deferred register and
 * supplies its attributes when the mod bus asks for them.
 */
package net.zaldabex.friendandallay;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(FriendAndAllay.MODID)
public class FriendAndAllay
{
    public static final String MODID = "friendandallay";
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MODID);

    /**
     * Built as a creature-category mob with a 0.6 by 0.6 hitbox and a client tracking range of 8;
     * the resource key must carry the same path as the registered name.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FriendAllayEntity>> FRIEND_ALLAY = ENTITY_TYPES.register("friend_allay", () ->
        EntityType.Builder.of(FriendAllayEntity::new, MobCategory.CREATURE)
            .sized(0.6F, 0.6F)
            .clientTrackingRange(8)
            .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath(MODID, "friend_allay")))
    );

    public FriendAndAllay(IEventBus modEventBus)
    {
        // Attaching the register to the mod bus in the constructor is what makes FRIEND_ALLAY
        // resolvable later; the attribute listener then reads it.
        ENTITY_TYPES.register(modEventBus);
        modEventBus.addListener(this::registerAttributes);
    }

    private void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(FRIEND_ALLAY.get(), FriendAllayEntity.createAttributes().build());
    }
}
