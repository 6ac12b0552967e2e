// Stand-in for Minecraft's Block: a block kind, solid or not.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final Identifier id;
    private final boolean solid;
    /**
     * Each block has just one state here, with no properties.
     */
    private final BlockState defaultState = new BlockState(this);

    public Block(Identifier id, boolean solid) {
        this.id = id;
        this.solid = solid;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean isSolid() {
        return solid;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
