// Stand-in for Minecraft's AllayRenderer: draws an allay (as the stand-in's text line).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.animal.allay.Allay;

public class AllayRenderer extends EntityRenderer<Allay> {
    public AllayRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
