// Stand-in for Minecraft's ServerChunkCache: sends packets to the players tracking an entity.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** Players within the entity type's tracking range (in chunks of 16 blocks) track it. */
    public void sendToTrackingPlayers(Entity entity, Packet packet) {
        double range = entity.getType().clientTrackingRange() * 16.0;
        level.getEntitiesOfClass(ServerPlayer.class, null, p -> p != entity && p.distanceTo(entity) <= range)
                .forEach(p -> p.connection.send(packet));
    }
}
