// Stand-in for Minecraft's Allay: a flying mob that hears note blocks played near it.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

public class Allay extends Mob {
    /** How long, in ticks, an allay keeps a note block it heard in mind. */
    private static final int LIKED_NOTEBLOCK_COOLDOWN_TICKS = 600;

    public Allay(EntityType<? extends Allay> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.FLYING_SPEED, 0.1)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_DAMAGE, 2.0);
    }

    /** The stand-in's own allay does nothing with a click; the mixin of a mod may add to it. */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public void receiveGameEvent(GameEvent event, Vec3 pos) {
        if (event == GameEvent.NOTE_BLOCK_PLAY) {
            getBrain().setMemory(MemoryModuleType.LIKED_NOTEBLOCK_POSITION, GlobalPos.of(level().dimension(), BlockPos.containing(pos)));
            getBrain().setMemory(MemoryModuleType.LIKED_NOTEBLOCK_COOLDOWN_TICKS, LIKED_NOTEBLOCK_COOLDOWN_TICKS);
        }
    }
}
