// Stand-in for Minecraft's GameEvent: something that happened in the world, heard within a radius.
package net.minecraft.world.level.gameevent;

public record GameEvent(String name, int notificationRadius) {
    public static final GameEvent ENTITY_DAMAGE = new GameEvent("entity_damage", 16);
    public static final GameEvent NOTE_BLOCK_PLAY = new GameEvent("note_block_play", 16);
}
