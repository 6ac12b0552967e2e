// Stand-in for Minecraft's ServerLevel: the integrated server's one world, which ticks its entities.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.LinkedHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel() {
        super(new LinkedHashMap<>(), new HashMap<>());
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /**
     * Ignores pos, while Minecraft's local difficulty varies with the chunk and the time.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance();
    }

    public void tick() {
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved()) {
                entity.tick();
                // No EntityTickEvent.Pre is posted before the tick, unlike NeoForge.
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
        }
    }
}
