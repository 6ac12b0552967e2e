// Stand-in for Minecraft's ItemStackTemplate: an item and count, as a bundle holds them.
package net.minecraft.world.item;

public record ItemStackTemplate(Item item, int count) {
}
