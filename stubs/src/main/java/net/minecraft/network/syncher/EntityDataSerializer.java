// Stand-in for Minecraft's EntityDataSerializer: how a synched value is copied when it is sent.
package net.minecraft.network.syncher;

@FunctionalInterface
public interface EntityDataSerializer<T> {
    T copy(T value);
}
