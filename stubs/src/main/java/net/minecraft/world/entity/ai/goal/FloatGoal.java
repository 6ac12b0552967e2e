// Stand-in for Minecraft's FloatGoal: a mob in water rises.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private static final double RISE_PER_TICK = 0.04;
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        return mob.isInWater();
    }

    @Override
    public void tick() {
        // The mob is lifted directly. The game's goal makes it jump through its jump control
        // instead.
        mob.setPos(mob.getX(), mob.getY() + RISE_PER_TICK, mob.getZ());
    }
}
