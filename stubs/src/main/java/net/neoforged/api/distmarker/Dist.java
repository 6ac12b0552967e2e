// Stand-in for NeoForge's Dist: the physical side. The stand-in game is a client with its integrated server.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
