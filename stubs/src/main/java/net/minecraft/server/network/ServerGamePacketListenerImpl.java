// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; packets reach the integrated client.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    public void send(Packet packet) {
        packet.handle(Minecraft.getInstance());
    }
}
