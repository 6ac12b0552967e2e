// Stand-in for Minecraft's RandomStrollGoal: the stand-in's own mobs add none; mods may look for it.
package net.minecraft.world.entity.ai.goal;

public abstract class RandomStrollGoal extends Goal {
}
