// Stand-in for Minecraft's ClientLevel: the client's view of the integrated server's world and entities.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ServerLevel server) {
        super(server);
    }

    @Override
    public boolean isClientSide() {
        return true;
    }
}
