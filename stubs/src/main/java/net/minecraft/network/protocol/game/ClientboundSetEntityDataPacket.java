// Stand-in for Minecraft's ClientboundSetEntityDataPacket: synched values of an entity, applied on the client.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;

public record ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue<?>> packedItems) implements Packet {
    @Override
    public void handle(Minecraft client) {
        Entity entity = client.level.getEntity(id);
        if (entity != null) {
            entity.getEntityData().assignValues(packedItems);
        }
    }
}
