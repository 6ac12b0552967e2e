// Stand-in for Minecraft's InventoryMenu: the player's inventory screen, kept in step with the client.
package net.minecraft.world.inventory;

public class InventoryMenu {
    /** The stand-in's client views the integrated server's own player, so its inventory is always in step. */
    public void sendAllDataToRemote() {
    }
}
