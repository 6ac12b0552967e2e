// Stand-in for Minecraft's DifficultyInstance: the local difficulty handed to finalizeSpawn (the stand-in has one difficulty).
package net.minecraft.world;

public class DifficultyInstance {
}
