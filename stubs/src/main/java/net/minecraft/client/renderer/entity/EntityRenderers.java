// Stand-in for Minecraft's EntityRenderers: the renderer of each entity type, the game's own and those mods
// register. Like the game, the client can't draw an entity whose type has none.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;

public class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new HashMap<>();

    static {
        register(EntityTypes.ALLAY, AllayRenderer::new);
        register(EntityTypes.ITEM, EntityRenderer::new);
        register(EntityTypes.PLAYER, EntityRenderer::new);
    }

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    @SuppressWarnings("unchecked")
    public static String render(Entity entity) {
        EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) RENDERERS.computeIfAbsent(entity.getType(), type -> {
            EntityRendererProvider<?> provider = PROVIDERS.get(type);
            if (provider == null) {
                throw new IllegalStateException("No renderer registered for " + type);
            }
            return provider.create(new EntityRendererProvider.Context());
        });
        return renderer.render(entity);
    }
}
