// Stand-in for Minecraft's Options: the client's key bindings.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping();
}
