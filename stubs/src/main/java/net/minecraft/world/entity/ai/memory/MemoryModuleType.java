// Stand-in for Minecraft's MemoryModuleType: the kinds of memory a brain holds.
package net.minecraft.world.entity.ai.memory;

import java.util.UUID;

import net.minecraft.core.GlobalPos;

public record MemoryModuleType<U>(String name, boolean countsDown) {
    public static final MemoryModuleType<UUID> LIKED_PLAYER = new MemoryModuleType<>("liked_player", false);
    public static final MemoryModuleType<GlobalPos> LIKED_NOTEBLOCK_POSITION = new MemoryModuleType<>("liked_noteblock", false);
    /**
     * The countsDown flag exists only here. Brain.tick decrements such values itself.
     */
    public static final MemoryModuleType<Integer> LIKED_NOTEBLOCK_COOLDOWN_TICKS = new MemoryModuleType<>("liked_noteblock_cooldown_ticks", true);
}
