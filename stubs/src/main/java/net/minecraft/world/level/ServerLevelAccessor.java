// Stand-in for Minecraft's ServerLevelAccessor: the server level as spawning code sees it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public interface ServerLevelAccessor {
    Player getNearestPlayer(Entity entity, double distance);
}
