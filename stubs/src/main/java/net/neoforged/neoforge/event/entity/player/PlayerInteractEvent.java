// Stand-in for NeoForge's PlayerInteractEvent: fired when the player clicks a block or an entity, on the side whose
// level it carries.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class PlayerInteractEvent extends PlayerEvent {
    private final Level level;
    private final InteractionHand hand;
    private final BlockPos pos;

    protected PlayerInteractEvent(Level level, Player player, InteractionHand hand, BlockPos pos) {
        super(player);
        this.level = level;
        this.hand = hand;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** A left-click on a block. */
    public static class LeftClickBlock extends PlayerInteractEvent {
        public LeftClickBlock(Level level, Player player, BlockPos pos) {
            super(level, player, InteractionHand.MAIN_HAND, pos);
        }
    }

    /** A right-click on a block. */
    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Level level, Player player, InteractionHand hand, BlockPos pos) {
            super(level, player, hand, pos);
        }
    }

    /** A right-click on an entity. */
    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteract(Level level, Player player, InteractionHand hand, Entity target) {
            super(level, player, hand, target.blockPosition());
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }
}
