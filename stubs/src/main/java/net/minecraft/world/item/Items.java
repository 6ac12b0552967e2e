// Stand-in for Minecraft's Items: the items of the stand-in, by name for the console and saved data.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Items {
    private static final Map<String, Item> BY_NAME = new LinkedHashMap<>();
    public static final Item AIR = register("air", 64);
    public static final Item STICK = register("stick", 64);
    public static final Item AMETHYST_SHARD = register("amethyst_shard", 64);
    public static final Item BUNDLE = register("bundle", 1);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item COBBLESTONE = register("cobblestone", 64);
    public static final Item STONE = register("stone", 64);

    private static Item register(String name, int maxStackSize) {
        Item item = new Item(Identifier.withDefaultNamespace(name), maxStackSize);
        BY_NAME.put(name, item);
        return item;
    }

    /** The item of a plain or namespaced name, such as diamond or minecraft:diamond. */
    public static Item byName(String name) {
        Item item = BY_NAME.get(name.replaceFirst("^minecraft:", ""));
        if (item == null) {
            throw new IllegalArgumentException("Unknown item: " + name);
        }
        return item;
    }
}
