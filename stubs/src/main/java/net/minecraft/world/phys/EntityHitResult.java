// Stand-in for Minecraft's EntityHitResult: the crosshair on an entity.
package net.minecraft.world.phys;

public class EntityHitResult extends HitResult {
    @Override
    public Type getType() {
        return Type.ENTITY;
    }
}
