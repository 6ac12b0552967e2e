// Stand-in for Minecraft's Packet: a message from the server that the client handles.
package net.minecraft.network.protocol;

import net.minecraft.client.Minecraft;

public interface Packet {
    void handle(Minecraft client);
}
