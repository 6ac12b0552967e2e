// Stand-in for Minecraft's DamageSources: the damage the console and the player's attack deal.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static final DamageType PLAYER_ATTACK = new DamageType("player", Set.of());
    /**
     * Tags sit on the type here, while Minecraft reads them from the registry.
     */
    private static final DamageType IN_FIRE = new DamageType("inFire", Set.of(DamageTypeTags.IS_FIRE));
    private static final DamageType GENERIC = new DamageType("generic", Set.of());

    public DamageSource playerAttack(Player player) {
        return new DamageSource(PLAYER_ATTACK, player);
    }

    public DamageSource inFire() {
        return new DamageSource(IN_FIRE, null);
    }

    public DamageSource generic() {
        return new DamageSource(GENERIC, null);
    }
}
