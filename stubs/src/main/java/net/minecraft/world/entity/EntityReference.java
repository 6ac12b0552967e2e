// Stand-in for Minecraft's EntityReference: an entity held by its UUID and looked up in a level.
package net.minecraft.world.entity;

import java.util.UUID;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.Level;

public record EntityReference<T extends Entity>(UUID uuid) {
    public static <T extends Entity> EntityReference<T> of(T entity) {
        return new EntityReference<>(entity.getUUID());
    }

    public static <T extends Entity> Codec<EntityReference<T>> codec() {
        return Codec.of(reference -> reference.uuid().toString(), tree -> new EntityReference<>(UUID.fromString((String) tree)));
    }

    public <S> S getEntity(Level level, Class<S> type) {
        Entity entity = level.getEntity(uuid);
        return type.isInstance(entity) ? type.cast(entity) : null;
    }
}
