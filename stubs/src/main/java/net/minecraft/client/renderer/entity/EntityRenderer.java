// Stand-in for Minecraft's EntityRenderer: the stand-in client draws an entity as one line of text.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;

public class EntityRenderer<T extends Entity> {
    /**
     * The context is ignored, while Minecraft's renderer takes its render dispatcher and font from
     * it.
     */
    public EntityRenderer(EntityRendererProvider.Context context) {
    }

    public String render(T entity) {
        StringBuilder line = new StringBuilder("#" + entity.getId() + " " + entity.getType() + " at " + entity.position());
        if (entity.hasCustomName()) {
            line.append(" name=").append(entity.getCustomName().getString());
        }
        if (entity instanceof LivingEntity living) {
            line.append(" hand=").append(living.getItemInHand(InteractionHand.MAIN_HAND))
                    .append(" health=").append(living.getHealth());
        }
        if (entity instanceof ItemEntity item) {
            line.append(" item=").append(item.getItem());
        }
        return line.toString();
    }
}
