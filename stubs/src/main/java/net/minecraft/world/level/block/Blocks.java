// Stand-in for Minecraft's Blocks: the blocks of the stand-in world, by name for the console.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.resources.Identifier;

public class Blocks {
    public static final Block AIR = new Block(Identifier.withDefaultNamespace("air"), false);
    public static final Block STONE = new Block(Identifier.withDefaultNamespace("stone"), true);
    public static final Block NOTE_BLOCK = new Block(Identifier.withDefaultNamespace("note_block"), true);
    public static final Block WATER = new Block(Identifier.withDefaultNamespace("water"), false);
    /**
     * Only these four of the game's blocks exist in this stub.
     */
    private static final Map<String, Block> BY_NAME = Map.of("air", AIR, "stone", STONE, "note_block", NOTE_BLOCK, "water", WATER);

    public static Block byName(String name) {
        Block block = BY_NAME.get(name);
        if (block == null) {
            throw new IllegalArgumentException("Unknown block: " + name);
        }
        return block;
    }
}
