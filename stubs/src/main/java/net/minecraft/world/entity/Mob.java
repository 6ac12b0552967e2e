// Stand-in for Minecraft's Mob: goals, a flying navigation, interaction and spawn setup.
package net.minecraft.world.entity;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    private final PathNavigation navigation;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this, level);
        // As in the game, goals are registered before a subclass's own fields are initialised.
        registerGoals();
    }

    protected void registerGoals() {
    }

    /** On the server: goals, then navigation, then the brain's memories. */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && !isRemoved()) {
            goalSelector.tick();
            navigation.tick();
            getBrain().tick();
        }
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    /** The stand-in's mobs never pick up loot, whatever this says. */
    public void setCanPickUpLoot(boolean canPickUpLoot) {
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData spawnData) {
        return spawnData;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }
}
