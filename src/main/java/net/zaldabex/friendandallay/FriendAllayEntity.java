package net.zaldabex.friendandallay;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.zaldabex.friendandallay.mixin.ItemEntityAccessor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Most accessor overrides near the end read and write the synced entity data declared below, so
 * values set on the server reach clients. The goal classes are inner, non-static classes, so their
 * unqualified calls such as getNavigation() or hasCustomDeliveryLocation() reach the enclosing
 * entity, the same object passed in as their allay field.
 */
public class FriendAllayEntity extends Allay implements IAllayItemSource, FriendAllayEntityAccessor {
    // synched data
    static final EntityDataAccessor<Optional<EntityReference<LivingEntity>>> DATA_GROUND_PICKUP_PLAYER = SynchedEntityData.defineId(FriendAllayEntity.class, EntityDataSerializers.OPTIONAL_LIVING_ENTITY_REFERENCE);
    /**
     * Filter bundle given by the player, stored as a copy by setFilterBundle and mirrored into the
     * main hand. The item types in its BUNDLE_CONTENTS limit which ground items the pickup
     * searches accept, matched by item only, with components ignored.
     */
    private static final EntityDataAccessor<ItemStack> DATA_FILTER_BUNDLE = SynchedEntityData.defineId(FriendAllayEntity.class, EntityDataSerializers.ITEM_STACK);
    /**
     * Gates the start of DeliverItemsGoal and the note-block scan in tick(). It is defined false
     * in defineSynchedData but set true by the constructor, which runs later.
     */
    static final EntityDataAccessor<Boolean> DATA_GROUND_PICKUP_ENABLED = SynchedEntityData.defineId(FriendAllayEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Kept separate from the position, so code that sets a location must also set this flag.
     * DeliverItemsGoal, the linger goal and the custom-location wander goal test only this flag
     * before using the position.
     */
    static final EntityDataAccessor<Boolean> DATA_HAS_CUSTOM_DELIVERY_LOCATION = SynchedEntityData.defineId(FriendAllayEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Block the allay delivers to. Targets are built at the block's center raised 1.5, so (10, 64,
     * -3) gives (10.5, 65.5, -2.5). When loading a save, BlockPos.ZERO is treated as having no
     * location.
     */
    static final EntityDataAccessor<BlockPos> DATA_CUSTOM_DELIVERY_LOCATION = SynchedEntityData.defineId(FriendAllayEntity.class, EntityDataSerializers.BLOCK_POS);
    /**
     * The backup flag and position are written only through their accessors and are reset together
     * with the main location by clearCustomDeliveryLocation.
     */
    static final EntityDataAccessor<Boolean> DATA_HAS_CUSTOM_DELIVERY_LOCATION_BACKUP = SynchedEntityData.defineId(FriendAllayEntity.class, EntityDataSerializers.BOOLEAN);
    static final EntityDataAccessor<BlockPos> DATA_CUSTOM_DELIVERY_LOCATION_BACKUP = SynchedEntityData.defineId(FriendAllayEntity.class, EntityDataSerializers.BLOCK_POS);
    /**
     * In this class the near-location flag and its tick counter are only reset, to false and 0,
     * after a delivery and when lingering ends.
     */
    static final EntityDataAccessor<Boolean> DATA_IS_NEAR_CUSTOM_LOCATION = SynchedEntityData.defineId(FriendAllayEntity.class, EntityDataSerializers.BOOLEAN);
    static final EntityDataAccessor<Integer> DATA_TICKS_NEAR_CUSTOM_LOCATION = SynchedEntityData.defineId(FriendAllayEntity.class, EntityDataSerializers.INT);
    static final EntityDataAccessor<Boolean> DATA_IS_NEAR_PLAYER = SynchedEntityData.defineId(FriendAllayEntity.class, EntityDataSerializers.BOOLEAN);
    static final EntityDataAccessor<Integer> DATA_TICKS_NEAR_PLAYER = SynchedEntityData.defineId(FriendAllayEntity.class, EntityDataSerializers.INT);
    static final EntityDataAccessor<Boolean> DATA_HAS_NEW_CUSTOM_LOCATION = SynchedEntityData.defineId(FriendAllayEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Custom-location follow mode. While it is true, tick() skips all liked-player, note-block and
     * hover handling, WanderAroundCustomLocationGoal may run, and the follow, player-wander and
     * linger goals refuse to start.
     */
    static final EntityDataAccessor<Boolean> DATA_USING_CUSTOM_LOCATION_AS_FOLLOW = SynchedEntityData.defineId(FriendAllayEntity.class, EntityDataSerializers.BOOLEAN);
    // note block synched data
    static final EntityDataAccessor<Boolean> DATA_DELIVERING_TO_NOTEBLOCK = SynchedEntityData.defineId(FriendAllayEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Incremented by tick() once per server tick while note-block delivery is flagged, whatever
     * the allay's distance to the block. Delivery to the note block ends when the count reaches
     * NOTEBLOCK_DELIVERY_DURATION.
     */
    static final EntityDataAccessor<Integer> DATA_TICKS_NEAR_NOTEBLOCK = SynchedEntityData.defineId(FriendAllayEntity.class, EntityDataSerializers.INT);
    // custom inventory attributes
    static final EntityDataAccessor<Integer> DATA_FA_INVENTORY = SynchedEntityData.defineId(FriendAllayEntity.class, EntityDataSerializers.INT);
    // delivery tuning
    private static final int PICKUP_COOLDOWN = 40;
    /**
     * Limit on chasing one target in CustomPickupItemsGoal: canContinueToUse fails once
     * pickupAttemptTicks reaches 200, and the count restarts on each pickup or chained target.
     */
    private static final int PICKUP_TIMEOUT = 200; // 10 seconds at 20 ticks/sec
    /**
     * Multiplied by 20 where used, giving a 100-tick linger window that restarts whenever the
     * expiry scan still finds items.
     */
    private static final int LINGER_DURATION = 5; // linger duration in seconds
    private static final int DELIVERY_TIMEOUT = 200;
    private static final double WANDER_RANGE = 16.0;
    private static final double CUSTOM_THROW_MIN_DISTANCE = 0.0;
    private static final double CUSTOM_THROW_MAX_DISTANCE = 1.5;
    /**
     * The unit vector toward the target is scaled to this length before the upward part is added
     * to y. A target due east at the same height gives a throw velocity of (0.25, 0.25, 0).
     */
    private static final double THROW_SPEED = 0.25;
    private static final double THROW_UPWARD_COMPONENT = 0.25; // Upward component
    private static final double THROW_OFFSET = 0.3;
    /**
     * Used in three places: the nearest-player radius at spawn, the follow goal's maximum
     * distance, and the distance beyond which tick() starts hovering.
     */
    private static final double MAX_FOLLOW_DISTANCE = 64.0;
    /**
     * Spacing of the path retries made while hovering; pathfindingCheckCooldown is set to this
     * value after each retry.
     */
    private static final int PATHFINDING_CHECK_INTERVAL = 20;
    /**
     * Upper bound on the summed node-to-node length from calculatePathLength. A longer path counts
     * as a failure both for entering hover and for leaving it.
     */
    private static final double MAX_PATH_LENGTH = 100.0;
    /**
     * 400 ticks, about 20 seconds, of note-block delivery before tick() clears the flag and both
     * note-block memories.
     */
    private static final int NOTEBLOCK_DELIVERY_DURATION = 400;
    /**
     * Radius for three checks: the note-block scan box, the note-block range in DeliverItemsGoal
     * (compared squared, 256), and the largest gap tick() allows between a path's end node and the
     * liked player.
     */
    private static final double NOTEBLOCK_RANGE = 16.0;
    /**
     * Consecutive failed path checks, one per server tick, before a non-hovering allay starts
     * hovering: 60 ticks, about 3 seconds.
     */
    private static final int PATHFINDING_FAILURE_THRESHOLD = 60;
    /**
     * When the liked player is within this many blocks, tick() builds no path and counts the tick
     * as a success.
     */
    private static final double MINIMUM_DISTANCE_THRESHOLD = 5.0;
    /**
     * Cap on FAInventory. Each pickup takes at most MAX_INVENTORY_SIZE minus FAInventory from a
     * ground stack, so pickups never push the counter past 64.
     */
    private static final int MAX_INVENTORY_SIZE = 64;
    /**
     * Shared by every instance and goal for wander offsets and cooldown jitter.
     */
    private static final Random RANDOM = new Random();
    /**
     * Server ticks since the last throw; DeliverItemsGoal resets it to 0 when it throws.
     */
    private int ticksSinceDelivery = 0;
    private int deliveryAttemptTicks = 0;
    /**
     * Set to PICKUP_COOLDOWN, 40 ticks, after each delivery and counted down on both sides. While
     * it is positive, CustomPickupItemsGoal will not start unless the allay is lingering at a
     * custom location, and the item checks in the wander goals and in the linger goal's canUse
     * reject every item.
     */
    private int pickupCooldownTicks = 0;
    /**
     * Not saved, so it is false on every newly constructed object, including one built from a
     * save.
     */
    private boolean hasInitialized = false;
    /**
     * Counted on both sides from the creation of this object; read through getTicksSinceSpawn.
     */
    private int ticksSinceSpawn = 0;
    private ItemStack lastHeldItem = ItemStack.EMPTY;
    private int logCooldown = 0;
    /**
     * Set through setLingerResetCooldown and counted down once per server tick. While it is above
     * zero, tick() skips the non-hover path checks and keeps the failure streak at zero.
     */
    private int lingerResetCooldown = 0;
    /**
     * Throttles the path retries made while hovering. It is counted down in tick() and reset to
     * PATHFINDING_CHECK_INTERVAL after each retry.
     */
    private int pathfindingCheckCooldown = 0;
    /**
     * Length of the current run of failed path checks toward the liked player. Any success, a
     * player within 5 blocks, or entering hover resets it.
     */
    private int pathfindingFailureTicks = 0;
    /**
     * Set by DeliverItemsGoal after a throw to the custom location and cleared by
     * LingerAtCustomLocationGoal. While it is true, the follow and player-wander goals refuse to
     * start, and CustomPickupItemsGoal searches around the custom location instead of the player.
     */
    private boolean isLingering = false;
    /**
     * Set only in tick(). It is cleared there after a successful path retry, by
     * WanderAroundCustomLocationGoal in canUse and tick, and by
     * setUsingCustomLocationAsFollow(true). Most goals refuse to start or continue while it is
     * set.
     */
    private boolean isHovering = false;
    /**
     * True from CustomPickupItemsGoal.start to its stop. DeliverItemsGoal neither starts nor
     * continues while it is set, so a pickup run finishes before any throw.
     */
    public boolean isCollectingItems = false;
    // hover state
    private Vec3 hoverPosition = null;
    /**
     * Kept so tick(), CustomPickupItemsGoal and setUsingCustomLocationAsFollow can call stop() on
     * these goals directly. They are assigned in registerGoals, which the Mob constructor calls
     * before this class's field initializers run. These fields have no initializer, so the
     * assignments survive. They stay null wherever registerGoals has not run, so every call on
     * them is null-checked.
     */
    private WanderAroundCustomLocationGoal wanderAroundCustomLocationGoal;
    private FollowLikedPlayerGoal followLikedPlayerGoal;
    private LingerAtCustomLocationGoal lingerAtCustomLocationGoal;
    private WanderAroundPlayerGoal wanderAroundPlayerGoal;
    /**
     * Number of items carried, kept between 0 and 64 by pickup. The hand never holds the load,
     * only the filter bundle. The value is mirrored into DATA_FA_INVENTORY after each pickup and
     * delivery and saved as FAInventory.
     */
    private int FAInventory = 0;
    // type of the items currently carried, with their components, as a stack of one
    private ItemStack lastPickedUpItemType = null;
    // first interaction state
    private boolean isFirstInteraction = true;
    // advanced pickup search caching
    private ItemEntity cachedPickupTarget = null;
    /**
     * Lives on the entity, like cachedPickupTarget, rather than on the goal, and is not saved.
     */
    private int pickupSearchCooldown = 0;
    /**
     * CustomPickupItemsGoal declares its own constant with the same name and value, which shadows
     * this one inside the goal, so findNextItem uses the inner 8.
     */
    private static final int PICKUP_SEARCH_INTERVAL = 8;

    /**
     * Runs after Entity's constructor has called defineSynchedData and Mob's constructor has
     * registered goals, so the setters here overwrite the synced defaults: a fresh allay has
     * ground pickup enabled. setCanPickUpLoot(false) turns off Mob loot pickup, leaving gathering
     * to the custom goals.
     */
    public FriendAllayEntity(EntityType<? extends Allay> entityType, Level level) {
        super(entityType, level);
        setCanPickUpLoot(false);
        setGroundPickupEnabled(true);
        setUsingCustomLocationAsFollow(false); // default state
        setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY); // inventory starts empty
        FAInventory = 0; // start with no items
        // Physical inventory disabled - using internal FAInventory counter only
        isFirstInteraction = true; // Initialize first interaction state
    }

    /**
     * A CONVERSION spawn of a named entity on a ServerLevel is replaced at once by a plain Allay
     * that copies the name, position, rotation and velocity, and returns without calling
     * super.finalizeSpawn. Any other spawn starts with an empty hand and no custom location, and
     * takes the nearest player within MAX_FOLLOW_DISTANCE as both ground-pickup player and liked
     * player.
     */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData spawnData) {
        // Check if this is a conversion from a named allay
        if (reason == EntitySpawnReason.CONVERSION && this.hasCustomName() && level instanceof ServerLevel serverLevel) {
            // spawn a new vanilla allay and discard this FA
            Allay newAllay = new Allay(EntityTypes.ALLAY, serverLevel);
            newAllay.setPos(this.getX(), this.getY(), this.getZ());
            newAllay.setYRot(this.getYRot());
            newAllay.setXRot(this.getXRot());
            newAllay.setDeltaMovement(this.getDeltaMovement());
            // Set the custom name
            if (this.hasCustomName()) {
                newAllay.setCustomName(this.getCustomName());
            }
            // Remove any liked player memory to avoid confusion
            newAllay.getBrain().eraseMemory(MemoryModuleType.LIKED_PLAYER);
            serverLevel.addFreshEntity(newAllay);
            // The replacement is added before this entity is discarded, and super.finalizeSpawn is
            // never reached for the discarded one.
            this.discard();
            return spawnData;
        }
        setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        isFirstInteraction = true; // Reset first interaction state
        // Initialize allay without custom delivery location by default
        clearCustomDeliveryLocation();
        // Find nearest player within 64 blocks
        Player nearestPlayer = level.getNearestPlayer(this, MAX_FOLLOW_DISTANCE);
        // Both records are set because tick() rebuilds the brain's LIKED_PLAYER memory from the
        // synced ground-pickup reference whenever the memory is missing, and CustomPickupItemsGoal
        // centers its search on that reference. With no player in range, neither is set and the
        // allay hovers from its first server tick.
        if (nearestPlayer != null) {
            setGroundPickupPlayer(nearestPlayer);
            getBrain().setMemory(MemoryModuleType.LIKED_PLAYER, nearestPlayer.getUUID());
        }
        return super.finalizeSpawn(level, difficulty, reason, spawnData);
    }

    /**
     * Existing goals are matched and removed first, and the custom set is added afterwards, so the
     * removal rules cannot hit a custom goal. Among the custom goals, the lower number wins when
     * two claim MOVE: delivery (1) beats pickup (3), which beats following (5). The linger goal
     * and both wander goals set no flags, so the selector runs them alongside the others, and they
     * yield by checking shared state instead.
     */
    @Override
    protected void registerGoals() {
        super.registerGoals();
        
        // Remove vanilla goals that don't work with our custom system
        // We'll track which goals to remove and remove them after iteration
        Set<WrappedGoal> goalsToRemove = new HashSet<>();
        
        // Iterate and identify vanilla goals to remove
        for (WrappedGoal wrappedGoal : goalSelector.getAvailableGoals()) {
            // Three removal rules: any FloatGoal, any RandomStrollGoal, and any priority-4 goal
            // whose simple class name contains neither Pickup nor Deliver. Matches are collected
            // and then removed in a second loop, so the set from getAvailableGoals is not changed
            // while it is being iterated.
            Goal goal = wrappedGoal.getGoal();
            // Try to identify vanilla goals by checking for Float or Flying patterns
            if (goal instanceof FloatGoal) {
                goalsToRemove.add(wrappedGoal);
            } else if (goal instanceof RandomStrollGoal) {
                goalsToRemove.add(wrappedGoal);
            } else if (wrappedGoal.getPriority() == 4 && 
                      !goal.getClass().getSimpleName().contains("Pickup") &&
                      !goal.getClass().getSimpleName().contains("Deliver")) {
                // Priority 4 is likely the Flying goal in vanilla
                goalsToRemove.add(wrappedGoal);
            }
        }
        
        // Remove the identified vanilla goals
        for (WrappedGoal wrappedGoal : goalsToRemove) {
            goalSelector.removeGoal(wrappedGoal.getGoal());
        }
        
        // Add FA Allay goals in priority order
        
        // Highest priority: float in water
        goalSelector.addGoal(0, new CustomFloatGoal(this));
        
        // Second: deliver items (if has items)
        goalSelector.addGoal(1, new DeliverItemsGoal(this));
        
        // Third: linger at custom location (after delivery, before wandering)
        goalSelector.addGoal(2, new LingerAtCustomLocationGoal(this));

        // Fourth: pickup items when not lingering/delivering
        goalSelector.addGoal(3, new CustomPickupItemsGoal(this));
        
        // Fifth: wander around custom location (collect items near delivery point)
        wanderAroundCustomLocationGoal = new WanderAroundCustomLocationGoal(this, 1.0);
        goalSelector.addGoal(4, wanderAroundCustomLocationGoal);
        
        // Sixth: follow liked player (only when not using custom location)
        followLikedPlayerGoal = new FollowLikedPlayerGoal(this, 3.0, 3.0f, (float)MAX_FOLLOW_DISTANCE);
        // Speed 3.0, minimum distance 3 blocks, maximum 64. The goal starts only when the player
        // is beyond 16 blocks and then chases until the allay is within 3.
        goalSelector.addGoal(5, followLikedPlayerGoal);
        
        // Seventh: wander around liked player (lower priority than following)
        wanderAroundPlayerGoal = new WanderAroundPlayerGoal(this, 1.0);
        // Lowest priority. The goal can run only while the allay is within 3 blocks of the liked
        // player.
        goalSelector.addGoal(6, wanderAroundPlayerGoal);
    }

    @Override
    public void tick() {
        // The parent's update, including the AI step where goals run, happens before the logic
        // below, so hover changes made here reach the goals on the next tick.
        super.tick();
        ticksSinceSpawn++;
        // Track the currently held item
        ItemStack currentHeldItem = getItemInHand(InteractionHand.MAIN_HAND);
        // The copy keeps the snapshot from changing when the held stack is later modified in
        // place; it is replaced only when the stacks stop matching.
        if (!ItemStack.matches(currentHeldItem, lastHeldItem)) {
            lastHeldItem = currentHeldItem.copy();
        }
        // Initialize hand on first tick after spawn
        if (!hasInitialized && !level().isClientSide()) {
            // Runs once per object, on its first server tick. hasInitialized is not saved, so a
            // reloaded entity runs this too.
            setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY); // start with empty hand
            hasInitialized = true;
        }
        if (pickupCooldownTicks > 0) {
            pickupCooldownTicks--;
        }
        // Everything below runs on the server only: delivery timers, cooldowns, the note-block
        // search and hover control.
        if (!level().isClientSide()) {
            ticksSinceDelivery++;
            if (deliveryAttemptTicks > 0) {
                deliveryAttemptTicks++;
            }
            if (lingerResetCooldown > 0) {
                lingerResetCooldown--;
            }
            if (pathfindingCheckCooldown > 0) {
                pathfindingCheckCooldown--;
            }
            // note: custom location logic is handled by goals (DeliverItemsGoal, LingerAtCustomLocationGoal, WanderAroundCustomLocationGoal, FollowLikedPlayerGoal)
            // Handle player life/death and pathfinding (only when not using custom location as follow)
            if (!isUsingCustomLocationAsFollow()) {
                // Resolved through this level's player list, so a player who is offline or in
                // another dimension comes back null and counts as unavailable.
                Optional<UUID> likedPlayerUUID = getBrain().getMemory(MemoryModuleType.LIKED_PLAYER);
                Player player = null;
                boolean isPlayerInSpectatorMode = false;
                double distanceToPlayer = 0.0;
                if (likedPlayerUUID.isPresent()) {
                    player = level().getPlayerByUUID(likedPlayerUUID.get());
                } else {
                    // If no memory but groundPickupPlayer is set, restore the memory
                    Optional<Player> groundPickupPlayer = getGroundPickupPlayer(level());
                    if (groundPickupPlayer.isPresent()) {
                        Player p = groundPickupPlayer.get();
                        getBrain().setMemory(MemoryModuleType.LIKED_PLAYER, p.getUUID());
                        likedPlayerUUID = Optional.of(p.getUUID());
                        player = p;
                    }
                }
                if (player != null) {
                    if (player instanceof ServerPlayer serverPlayer) {
                        isPlayerInSpectatorMode = serverPlayer.gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
                    }
                    distanceToPlayer = this.distanceTo(player);
                }
                // Unavailable means any of: no liked-player UUID, the player not found or dead, or
                // a server player in spectator mode. Too far is tested separately against
                // MAX_FOLLOW_DISTANCE, 64 blocks, and either condition leads to hovering.
                boolean isPlayerUnavailable = (likedPlayerUUID.isEmpty() ||
                                             (player == null || !player.isAlive()) ||
                                             isPlayerInSpectatorMode);
                boolean isPlayerTooFar = (player != null && distanceToPlayer > MAX_FOLLOW_DISTANCE);
                // look for a nearby noteblock while the noteblock cooldown memory is active
                if (isGroundPickupEnabled() && !hasCustomDeliveryLocation()) {
                    // The scan runs on every tick while LIKED_NOTEBLOCK_COOLDOWN_TICKS holds a
                    // positive value, and only with ground pickup enabled and no custom location.
                    // This class only reads and erases that memory.
                    Optional<Integer> noteblockCooldown = getBrain().getMemory(MemoryModuleType.LIKED_NOTEBLOCK_COOLDOWN_TICKS);
                    if (noteblockCooldown.isPresent() && noteblockCooldown.get() > 0) {
                        // The box is the bounding box grown by 16 blocks on every side, about 33
                        // block positions per axis, so each scanning tick reads roughly 33 × 33 ×
                        // 33, about 36,000 block states.
                        AABB searchBox = this.getBoundingBox().inflate(NOTEBLOCK_RANGE);
                        BlockPos nearestNoteblock = null;
                        double closestDistance = Double.MAX_VALUE;
                        for (int x = (int)searchBox.minX; x <= (int)searchBox.maxX; x++) {
                            for (int y = (int)searchBox.minY; y <= (int)searchBox.maxY; y++) {
                                for (int z = (int)searchBox.minZ; z <= (int)searchBox.maxZ; z++) {
                                    BlockPos pos = new BlockPos(x, y, z);
                                    if (level().getBlockState(pos).is(Blocks.NOTE_BLOCK)) {
                                        // Squared distance to the bottom-center of the block. The
                                        // strict comparison keeps the first of several equally
                                        // near blocks in scan order, by x, then y, then z.
                                        double distance = position().distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                                        if (distance < closestDistance) {
                                            closestDistance = distance;
                                            nearestNoteblock = pos;
                                        }
                                    }
                                }
                            }
                        }
                        // Only the position memory is written. DeliverItemsGoal turns it into a
                        // delivery target when the allay carries items and is within 16 blocks of
                        // it.
                        if (nearestNoteblock != null) {
                            // found a noteblock; remember it
                            GlobalPos noteblockPos = GlobalPos.of(level().dimension(), nearestNoteblock);
                            getBrain().setMemory(MemoryModuleType.LIKED_NOTEBLOCK_POSITION, noteblockPos);
                        }
                    }
                }
                // Handle noteblock delivery timeout
                if (isDeliveringToNoteblock()) {
                    // At 400 ticks, the flag and both note-block memories are cleared, so
                    // DeliverItemsGoal falls back to the liked player on its next target update.
                    int ticksNearNoteblock = getTicksNearNoteblock();
                    ticksNearNoteblock++;
                    setTicksNearNoteblock(ticksNearNoteblock);
                    if (ticksNearNoteblock >= NOTEBLOCK_DELIVERY_DURATION) {
                        // timeout reached; clean up and resume regular behavior
                        setDeliveringToNoteblock(false);
                        setTicksNearNoteblock(0);
                        getBrain().eraseMemory(MemoryModuleType.LIKED_NOTEBLOCK_POSITION);
                        getBrain().eraseMemory(MemoryModuleType.LIKED_NOTEBLOCK_COOLDOWN_TICKS);
                    }
                }
                // Hover is entered once per episode: navigation stops, velocity is zeroed, the
                // current position is stored and the player goals are stopped. Later ticks in the
                // same state only keep the failure streak at zero.
                if (isPlayerUnavailable || isPlayerTooFar) {
                    if (!isHovering) {
                        isHovering = true;
                        getNavigation().stop();
                        setDeltaMovement(Vec3.ZERO);
                        hoverPosition = this.position();
                        if (followLikedPlayerGoal != null) {
                            followLikedPlayerGoal.stop();
                        }
                        if (wanderAroundPlayerGoal != null) {
                            wanderAroundPlayerGoal.stop();
                        }
                    }
                    pathfindingFailureTicks = 0;
                } else {
                    // Leaving hover requires the player to be available and within 64 blocks, and
                    // a fresh path no longer than 100 blocks whose end lies within 16 blocks of
                    // the player. One retry is made per check interval, and a failed retry leaves
                    // the allay hovering.
                    if (isHovering) {
                        if (pathfindingCheckCooldown <= 0) {
                            Path path = getNavigation().createPath(player, 5);
                            boolean pathfindingSuccess = false;
                            if (path != null) {
                                double pathLength = calculatePathLength(path);
                                if (pathLength <= MAX_PATH_LENGTH) {
                                    Node finalNode = path.getEndNode();
                                    if (finalNode != null) {
                                        // Node coordinates are block corners; adding 0.5 on x and
                                        // z measures from the block center. A partial path that
                                        // ends far from the player is rejected by the 16-block
                                        // test.
                                        Vec3 finalPos = new Vec3(finalNode.x + 0.5, finalNode.y, finalNode.z + 0.5);
                                        double distanceToPlayerFromEnd = finalPos.distanceTo(player.position());
                                        if (distanceToPlayerFromEnd <= NOTEBLOCK_RANGE) {
                                            pathfindingSuccess = true;
                                        }
                                    }
                                }
                            }
                            if (pathfindingSuccess) {
                                isHovering = false;
                                hoverPosition = null;
                            }
                            pathfindingCheckCooldown = PATHFINDING_CHECK_INTERVAL;
                        } else {
                            pathfindingCheckCooldown--;
                        }
                    } else {
                        // Outside hover, a path to the player is built on every server tick while
                        // lingerResetCooldown is 0 and the player is more than 5 blocks away. A
                        // check fails on no path, a path over 100 blocks, no end node, or an end
                        // node more than 16 blocks from the player. A player with no route to them
                        // gives a null path each tick, and on the 60th consecutive failure the
                        // allay starts hovering.
                        if (player != null && lingerResetCooldown == 0) {
                            if (distanceToPlayer <= MINIMUM_DISTANCE_THRESHOLD) {
                                pathfindingFailureTicks = 0;
                            } else {
                                Path path = getNavigation().createPath(player, 5);
                                boolean pathfindingFailed = false;
                                if (path == null) {
                                    pathfindingFailed = true;
                                } else {
                                    double pathLength = calculatePathLength(path);
                                    if (pathLength > MAX_PATH_LENGTH) {
                                        pathfindingFailed = true;
                                    } else {
                                        Node finalNode = path.getEndNode();
                                        if (finalNode != null) {
                                            Vec3 finalPos = new Vec3(finalNode.x + 0.5, finalNode.y, finalNode.z + 0.5);
                                            double distanceToPlayerFromEnd = finalPos.distanceTo(player.position());
                                            if (distanceToPlayerFromEnd > NOTEBLOCK_RANGE) {
                                                pathfindingFailed = true;
                                            }
                                        } else {
                                            pathfindingFailed = true;
                                        }
                                    }
                                }
                                if (pathfindingFailed) {
                                    pathfindingFailureTicks++;
                                    // Entering hover here mirrors the unavailable-player branch
                                    // above. The streak is reset so that counting starts from zero
                                    // after the next release.
                                    if (pathfindingFailureTicks >= PATHFINDING_FAILURE_THRESHOLD) {
                                        isHovering = true;
                                        getNavigation().stop();
                                        setDeltaMovement(Vec3.ZERO);
                                        hoverPosition = this.position();
                                        if (followLikedPlayerGoal != null) {
                                            followLikedPlayerGoal.stop();
                                        }
                                        if (wanderAroundPlayerGoal != null) {
                                            wanderAroundPlayerGoal.stop();
                                        }
                                        pathfindingFailureTicks = 0;
                                    }
                                } else {
                                    pathfindingFailureTicks = 0;
                                }
                            }
                        } else {
                            // Reached only while lingerResetCooldown is positive, because a null
                            // player already counts as unavailable and never gets this far. The
                            // failure streak restarts.
                            pathfindingFailureTicks = 0;
                        }
                    }
                }
            }
            // Handle hovering - prevent movement when in hover state (only when not using custom location as follow)
            if (isHovering && hoverPosition != null && !isUsingCustomLocationAsFollow()) {
                // Keep the allay at the hover position
                this.setPos(hoverPosition.x, hoverPosition.y, hoverPosition.z);
                // Pinning sets the position directly every tick rather than steering navigation.
                // It is skipped in custom-location follow mode even if isHovering is still set.
                this.setDeltaMovement(Vec3.ZERO);
            }
        }
    }

    // Helper method to calculate path length
    private double calculatePathLength(Path path) {
        // Sums the straight-line distances between consecutive nodes: for nodes (0,0,0), (3,4,0)
        // and (3,4,1) the result is 5 + 1 = 6. A path of zero or one node gives 0, and null gives
        // Double.MAX_VALUE, which always exceeds MAX_PATH_LENGTH.
        if (path == null) return Double.MAX_VALUE;
        double length = 0.0;
        for (int i = 0; i < path.getNodeCount() - 1; i++) {
            Node node1 = path.getNode(i);
            Node node2 = path.getNode(i + 1);
            double dx = node2.x - node1.x;
            double dy = node2.y - node1.y;
            double dz = node2.z - node1.z;
            length += Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
        return length;
    }

    // Custom float goal that respects hover state
    class CustomFloatGoal extends FloatGoal {
        /**
         * Wraps FloatGoal so that floating in water yields to hover: it neither starts nor
         * continues while isHovering is set.
         */
        private final FriendAllayEntity allay;
        
        public CustomFloatGoal(FriendAllayEntity allay) {
            super(allay);
            this.allay = allay;
        }
        
        @Override
        public boolean canUse() {
            // Don't float if hovering
            if (allay.isHovering()) {
                return false;
            }
            return super.canUse();
        }
        
        @Override
        public boolean canContinueToUse() {
            // Stop floating if hovering
            if (allay.isHovering()) {
                return false;
            }
            return super.canContinueToUse();
        }
    }

    /**
     * Entity's constructor calls this before the constructor body of this class runs, so any
     * default here can be overwritten there. DATA_GROUND_PICKUP_ENABLED is defined false but ends
     * up true on a fresh entity. Each accessor declared above gets its default here.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_GROUND_PICKUP_PLAYER, Optional.empty());
        builder.define(DATA_GROUND_PICKUP_ENABLED, false);
        builder.define(DATA_HAS_CUSTOM_DELIVERY_LOCATION, false);
        builder.define(DATA_CUSTOM_DELIVERY_LOCATION, BlockPos.ZERO);
        builder.define(DATA_HAS_CUSTOM_DELIVERY_LOCATION_BACKUP, false);
        builder.define(DATA_CUSTOM_DELIVERY_LOCATION_BACKUP, BlockPos.ZERO);
        builder.define(DATA_IS_NEAR_CUSTOM_LOCATION, false);
        builder.define(DATA_TICKS_NEAR_CUSTOM_LOCATION, 0);
        builder.define(DATA_IS_NEAR_PLAYER, false);
        builder.define(DATA_TICKS_NEAR_PLAYER, 0);
        builder.define(DATA_HAS_NEW_CUSTOM_LOCATION, false);
        builder.define(DATA_USING_CUSTOM_LOCATION_AS_FOLLOW, false);
        builder.define(DATA_DELIVERING_TO_NOTEBLOCK, false);
        builder.define(DATA_TICKS_NEAR_NOTEBLOCK, 0);
        builder.define(DATA_FA_INVENTORY, 0);
        builder.define(DATA_FILTER_BUNDLE, ItemStack.EMPTY);
    }

    /**
     * Writes the custom location as X, Y and Z under a CustomDeliveryLocation child, then the two
     * flags, the counter, the item type while the counter is positive, the raw ground-pickup
     * reference and the filter bundle if present. The reference is stored even when that player is
     * offline, and reading keeps an unresolved reference.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.child("Inventory"); // empty entry - carried items are tracked by the FAInventory counter
        ValueOutput customLocationOutput = out.child("CustomDeliveryLocation");
        BlockPos customLocation = getCustomDeliveryLocation();
        customLocationOutput.putInt("X", customLocation.getX());
        customLocationOutput.putInt("Y", customLocation.getY());
        customLocationOutput.putInt("Z", customLocation.getZ());
        out.putBoolean("HasCustomDeliveryLocation", hasCustomDeliveryLocation());
        out.putBoolean("UsingCustomLocationAsFollow", isUsingCustomLocationAsFollow());
        out.putInt("FAInventory", FAInventory);
        // Leaving the type out at zero means the key is absent on load and the type reads back as
        // null.
        if (FAInventory > 0 && lastPickedUpItemType != null) {
            out.store("LastPickedUpItemType", ItemStack.CODEC, lastPickedUpItemType);
        }
        Optional<EntityReference<LivingEntity>> ref = entityData.get(DATA_GROUND_PICKUP_PLAYER);
        if (ref.isPresent()) {
            out.store("GroundPickupPlayerUUID", EntityReference.codec(), ref.get());
        }
        ItemStack filter = getFilterBundle();
        if (!filter.isEmpty()) {
            out.store("FilterBundle", ItemStack.CODEC, filter);
        }
    }


    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        // Clear the hand; the saved Inventory entry is ignored
        setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Load internal counter
        FAInventory = in.getIntOr("FAInventory", 0);
        lastPickedUpItemType = in.read("LastPickedUpItemType", ItemStack.CODEC).orElse(null);

        // The counter and the type it counts are restored from the save. The hand is rebuilt from
        // the filter bundle further down.
        ValueInput customLocationInput = in.childOrEmpty("CustomDeliveryLocation");
        // Missing keys read as 0, so a save without a CustomDeliveryLocation child lands on (0, 0,
        // 0) and is cleared by the check below.
        int x = customLocationInput.getIntOr("X", 0);
        int y = customLocationInput.getIntOr("Y", 0);
        int z = customLocationInput.getIntOr("Z", 0);
        // The position, the has-flag and the follow flag are applied in that order, so the
        // all-zero check that follows can override all three.
        setCustomDeliveryLocation(new BlockPos(x, y, z));
        setHasCustomDeliveryLocation(in.getBooleanOr("HasCustomDeliveryLocation", false));
        setUsingCustomLocationAsFollow(in.getBooleanOr("UsingCustomLocationAsFollow", false));

        // If all zero, treat as no custom location
        if (x == 0 && y == 0 && z == 0) {
            // clearCustomDeliveryLocation also turns off follow mode, clears the backup location
            // and resets isFirstInteraction, so a saved location at exactly (0, 0, 0) does not
            // survive a reload even when HasCustomDeliveryLocation was true.
            clearCustomDeliveryLocation();
        }
        Optional<EntityReference<LivingEntity>> ref = in.read("GroundPickupPlayerUUID", EntityReference.codec());
        if (ref.isPresent()) {
            // The cast requires a ServerLevel, so loading must happen server-side. An entity that
            // is not a Player clears the reference; one not in the level yet, such as an offline
            // player, keeps it.
            LivingEntity entity = ref.get().getEntity((ServerLevel)this.level(), LivingEntity.class);
            if (entity == null) {
                entityData.set(DATA_GROUND_PICKUP_PLAYER, ref);
            } else {
                setGroundPickupPlayer(entity instanceof Player p ? p : null);
            }
        } else {
            clearGroundPickupPlayer();
        }
        // A missing FilterBundle key gives ItemStack.EMPTY, which clears the stored filter and,
        // through setFilterBundle, empties the hand.
        setFilterBundle(in.read("FilterBundle", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        if (hasFilterBundle()) {
            setItemInHand(InteractionHand.MAIN_HAND, getFilterBundle().copy());
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only two cases are handled: a bundle in hand or an empty hand. super.mobInteract is not
        // called on any path, so the parent allay's own interaction never runs for this entity.
        ItemStack itemInHand = player.getItemInHand(hand);

        // --- FILTER BUNDLE APPLICATION/REMOVAL ---
        if (itemInHand.is(Items.BUNDLE)) {
            // Any bundle becomes the filter, whether empty or filled. The player's stack shrinks
            // by one except in creative mode, and a filter bundle already held goes back to the
            // player as on removal. SUCCESS is returned on both sides, but state changes only on
            // the server.
            if (!this.level().isClientSide()) {
                // The filter already in place goes back to the player, or is dropped by them when
                // their inventory is full, before the new one replaces it.
                if (hasFilterBundle()) {
                    ItemStack bundleToReturn = getFilterBundle().copy();
                    if (!player.getInventory().add(bundleToReturn)) {
                        player.drop(bundleToReturn, false);
                    }
                }
                // Place bundle in memory, but don't override FAInventory or other state
                setFilterBundle(itemInHand.copy());
                setItemInHand(InteractionHand.MAIN_HAND, itemInHand.copy());
                if (!player.getAbilities().instabuild) {
                    itemInHand.shrink(1);
                }
                player.playSound(SoundEvents.BUNDLE_INSERT, 1.0F, 1.0F);
                this.playSound(SoundEvents.ALLAY_THROW, 1.0F, 1.0F);
            }
            return InteractionResult.SUCCESS;
        }
        // Remove filter bundle if empty hand and already has one
        else if (itemInHand.isEmpty()) {
            // With a filter present, an empty hand only removes it. Converting to a plain allay
            // needs a later empty-hand interaction once no filter is left.
            if (hasFilterBundle()) {
                if (!this.level().isClientSide()) {
                    ItemStack bundleToReturn = getFilterBundle().copy();
                    clearFilterBundle();
                    setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                    if (!player.getInventory().add(bundleToReturn)) {
                        player.drop(bundleToReturn, false);
                    }
                    player.playSound(SoundEvents.BUNDLE_REMOVE_ONE, 1.0F, 1.0F);
                    this.playSound(SoundEvents.ALLAY_THROW, 0.8F, 1.2F);
                }
                return InteractionResult.SUCCESS;
            }
            // If no filter bundle, convert back to vanilla allay
            else {
                // Converts back to a plain Allay that keeps name, position, rotation and velocity
                // but has no liked player. The carried items are dropped where it was.
                if (!this.level().isClientSide()) {
                    Level level = this.level();
                    // On the client, and on any level that is not a ServerLevel, this branch falls
                    // through to PASS, while the server returns SUCCESS.
                    if (level instanceof ServerLevel serverLevel) {
                        Allay newAllay = new Allay(EntityTypes.ALLAY, level);
                        newAllay.setPos(this.getX(), this.getY(), this.getZ());
                        newAllay.setYRot(this.getYRot());
                        newAllay.setXRot(this.getXRot());
                        newAllay.setDeltaMovement(this.getDeltaMovement());
                        // Set the custom name
                        if (this.hasCustomName()) {
                            newAllay.setCustomName(this.getCustomName());
                        }
                        // Remove any liked player memory to avoid confusion
                        newAllay.getBrain().eraseMemory(MemoryModuleType.LIKED_PLAYER);
                        serverLevel.addFreshEntity(newAllay);
                        // Drops the counted load as real stacks, split by the type's maximum stack
                        // size. With FAInventory 64 and a type that stacks to 16, the loop sees
                        // 64, 48, 32 and 16 left and drops four stacks of 16; a type that stacks
                        // to 64 gives one stack of 64. Nothing drops when the type is null.
                        for (int left = FAInventory; left > 0 && lastPickedUpItemType != null; left -= lastPickedUpItemType.getMaxStackSize()) {
                            serverLevel.addFreshEntity(new ItemEntity(level, getX(), getY(), getZ(), lastPickedUpItemType.copyWithCount(Math.min(left, lastPickedUpItemType.getMaxStackSize()))));
                        }
                        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.ALLAY_ITEM_TAKEN, SoundSource.NEUTRAL, 2.0F, 1.0F);
                        clearCustomDeliveryLocation(); // Reset to default state
                        isFirstInteraction = true; // Reset first interaction state
                        this.discard();
                        return InteractionResult.SUCCESS;
                    }
                }
            }
        }
        // --- END FILTER BUNDLE LOGIC ---
        return InteractionResult.PASS;
    }

    /**
     * Damage whose source entity is a player skips the parent's handling. After the
     * invulnerability checks, the amount is subtracted directly, clamped to between 0 and max
     * health, a 10-tick immunity and hurt animation start, ENTITY_DAMAGE is emitted, and die runs
     * once health reaches 0. Other sources go through super.hurtServer. The result says whether
     * health changed: at 20 health, a hit of 6 leaves 14 and returns true, and a hit of 0 returns
     * false.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isDeadOrDying()) {
            return false;
        } else if (source.getEntity() instanceof Player) {
            // Through the override below, fire-tagged damage is refused here too, even when a
            // player is the source.
            if (this.isInvulnerableTo(level, source)) {
                return false;
            } else if (this.invulnerableTime > 0) {
                return false;
            }
            float originalHealth = this.getHealth();
            this.setHealth(Mth.clamp(originalHealth - amount, 0.0F, this.getMaxHealth()));
            // Setting invulnerableTime directly means a second player hit within 10 ticks is
            // rejected by the check above.
            this.invulnerableTime = 10;
            this.hurtDuration = 10;
            this.hurtTime = this.hurtDuration;
            gameEvent(GameEvent.ENTITY_DAMAGE, source.getEntity());
            if (getHealth() <= 0) {
                die(source);
            }
            return originalHealth != this.getHealth();
        } else {
            return super.hurtServer(level, source, amount);
        }
    }

    /**
     * Every damage type tagged IS_FIRE is ignored, on both the player path and the parent's path.
     */
    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        if (source.is(DamageTypeTags.IS_FIRE)) {
            return true;
        } else {
            return super.isInvulnerableTo(level, source);
        }
    }

    public boolean isLingering() {
        return isLingering;
    }

    public boolean isHovering() {
        return isHovering;
    }

    @Override
    public int getTicksSinceSpawn() {
        return ticksSinceSpawn;
    }

    /**
     * Moves toward the liked player under the MOVE flag at priority 5. It starts only when the
     * player is more than 16 blocks and at most maxDistance away, then continues until within
     * minDistance. A player 3 to 16 blocks away therefore keeps a chase going but cannot start
     * one. The goal stands down in custom-location follow mode, while lingering or hovering, and
     * while carrying items.
     */
    class FollowLikedPlayerGoal extends Goal {
        private final FriendAllayEntity allay;
        private final double normalSpeed;
        private final double followSpeed;
        private final float minDistance;
        private final float maxDistance;
        private Player targetPlayer;
        private boolean isActive = false;
        /**
         * Serves both as the start threshold for ordinary following and as the distance beyond
         * which a riding player is reached by teleport.
         */
        private static final double TELEPORT_WHEN_RIDING_DISTANCE = 16.0;

        public FollowLikedPlayerGoal(FriendAllayEntity allay, double normalSpeed, float minDistance, float maxDistance) {
            this.allay = allay;
            this.normalSpeed = normalSpeed;
            // followSpeed equals normalSpeed, so the choice between them in start and tick gives
            // the same speed either way.
            this.followSpeed = normalSpeed * 1.0;
            this.minDistance = minDistance;
            this.maxDistance = maxDistance;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        public boolean isActive() {
            return isActive;
        }

        private boolean isPlayerRiding(Player player) {
            return player != null && player.isPassenger();
        }

        /**
         * Same availability test as tick(): spectator mode is checked only for server players.
         */
        private boolean isPlayerUnavailable(Player player) {
            if (player == null || !player.isAlive()) {
                return true;
            }
            if (player instanceof ServerPlayer serverPlayer) {
                return serverPlayer.gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
            }
            return false;
        }

        private void teleportToPlayer(Player player) {
            // Stop any pathfinding
            allay.getNavigation().stop();
            
            // Teleport to player's position with a small offset above
            allay.snapTo(player.getX(), player.getY() + 1.0, player.getZ(), allay.getYRot(), allay.getXRot());
            // The allay lands one block above the player's feet with its own rotation kept, after
            // any current path has been stopped.
            allay.setDeltaMovement(Vec3.ZERO);
        }

        @Override
        public boolean canUse() {
            // Don't follow if using custom location as follow setting
            if (allay.isUsingCustomLocationAsFollow()) {
                return false;
            }
            // Don't compete with lingering
            if (allay.isLingering()) {
                return false;
            }
            // Don't compete with hovering
            if (allay.isHovering()) {
                return false;
            }
            // if allay has items, don't follow player
            if (allay.FAInventory > 0) {
                // Carrying anything leaves movement to DeliverItemsGoal.
                return false;
            }
            Optional<UUID> likedPlayerUUID = allay.getBrain().getMemory(MemoryModuleType.LIKED_PLAYER);
            if (likedPlayerUUID.isEmpty()) {
                return false;
            }
            Player player = allay.level().getPlayerByUUID(likedPlayerUUID.get());
            if (isPlayerUnavailable(player)) {
                return false;
            }
            targetPlayer = player;
            double distance = allay.distanceTo(player);
            
            // Teleport if player is riding, otherwise follow normally
            if (isPlayerRiding(player) && distance > TELEPORT_WHEN_RIDING_DISTANCE) {
                // A riding player more than 16 blocks away is accepted without the maxDistance
                // cap; start and tick then teleport instead of pathing.
                return true;
            }
            
            // Only start following once the player is more than 16 blocks away
            return distance > TELEPORT_WHEN_RIDING_DISTANCE && distance <= maxDistance;
        }

        @Override
        public void start() {
            isActive = true;
            
            // If player is riding and far away, teleport to them
            if (targetPlayer != null && isPlayerRiding(targetPlayer) && allay.distanceTo(targetPlayer) > TELEPORT_WHEN_RIDING_DISTANCE) {
                teleportToPlayer(targetPlayer);
                return;
            }
            
            // Use follow speed if not delivering items, normal speed if delivering
            double speedToUse = allay.FAInventory > 0 ? normalSpeed : followSpeed;
            // targetPlayer was stored by the canUse call that preceded start.
            allay.getNavigation().moveTo(targetPlayer, speedToUse);
        }

        @Override
        public boolean canContinueToUse() {
            // Don't follow if using custom location as follow setting
            if (allay.isUsingCustomLocationAsFollow()) {
                return false;
            }
            // Stop following if lingering
            if (allay.isLingering()) {
                return false;
            }
            // Stop following if hovering
            if (allay.isHovering()) {
                return false;
            }
            // Stop following if delivering items
            if (allay.FAInventory > 0) {
                return false;
            }
            if (isPlayerUnavailable(targetPlayer)) {
                return false;
            }
            double distance = allay.distanceTo(targetPlayer);
            
            // Teleport if player is riding, otherwise follow normally
            if (isPlayerRiding(targetPlayer) && distance > TELEPORT_WHEN_RIDING_DISTANCE) {
                return true;
            }
            
            // A chase that begins with the player 20 blocks away runs until the allay is within 3
            // blocks or the player is more than 64 away.
            return distance > minDistance && distance <= maxDistance;
        }

        @Override
        public void tick() {
            if (targetPlayer == null) {
                return;
            }

            // If player is riding and far away, teleport to them
            if (isPlayerRiding(targetPlayer) && allay.distanceTo(targetPlayer) > TELEPORT_WHEN_RIDING_DISTANCE) {
                teleportToPlayer(targetPlayer);
                return;
            }

            // Use follow speed if not delivering items, normal speed if delivering
            double speedToUse = allay.FAInventory > 0 ? normalSpeed : followSpeed;
            // The path is rebuilt toward the player's current position on every tick.
            allay.getNavigation().moveTo(targetPlayer, speedToUse);
        }

        /**
         * Also called directly by tick(), CustomPickupItemsGoal and
         * setUsingCustomLocationAsFollow, outside the goal selector; isActive tracks this goal's
         * own start and stop for those callers.
         */
        @Override
        public void stop() {
            allay.getNavigation().stop();
            targetPlayer = null;
            isActive = false;
        }
    }

    // Goal for wandering around the custom delivery location
    class WanderAroundCustomLocationGoal extends Goal {
        /**
         * Idles around the custom location in custom-location follow mode, clearing isHovering in
         * both canUse and tick. It moves only when nothing is carried and no pickable item lies
         * within the search cube. Otherwise its tick does nothing and leaves the allay to the
         * pickup and delivery goals.
         */
        private final FriendAllayEntity allay;
        private final double speed;
        /**
         * IDLE_RADIUS is the horizontal leash around the location center and the half-width of the
         * square that wander points are drawn from. SEARCH_RANGE is the half-width of the item
         * search cube.
         */
        private static final double IDLE_RADIUS = 6.0;
        private static final double SEARCH_RANGE = 16.0;
        private int wanderCooldown = 0;

        public WanderAroundCustomLocationGoal(FriendAllayEntity allay, double speed) {
            this.allay = allay;
            this.speed = speed;
            // Keep empty flags to allow this goal to run concurrently with other goals
        }

        @Override
        public boolean canUse() {
            // This goal is active when using custom location as follow and there's a custom delivery location
            boolean canUse = allay.isUsingCustomLocationAsFollow() && allay.hasCustomDeliveryLocation();
            // Cancel hover only if we're in this goal
            if (canUse) {
                // Hover is cancelled as a side effect each time canUse runs and finds the goal
                // usable.
                allay.isHovering = false;
            }
            return canUse;
        }

        @Override
        public boolean canContinueToUse() {
            // This goal should only stop if:
            // 1. We're no longer using custom location as follow mode
            // 2. No custom delivery location is set
            return allay.isUsingCustomLocationAsFollow() && allay.hasCustomDeliveryLocation();
        }

        @Override
        public void tick() {
            // Always cancel hover every tick to ensure we don't hover
            allay.isHovering = false;
            
            BlockPos customLocation = allay.getCustomDeliveryLocation();
            // Center is the block's center raised 1.5, the same point DeliverItemsGoal throws to.
            Vec3 center = new Vec3(customLocation.getX() + 0.5, customLocation.getY() + 1.5, customLocation.getZ() + 0.5);
            Vec3 currentPos = allay.position();
            // Horizontal distance only, because the allay's own y stands in for the center's. At
            // (10, 70, 0) with the center at (0.5, 65.5, 0.5) it is about 9.5, beyond IDLE_RADIUS
            // 6, so the allay heads back.
            double distanceToCenter = Math.sqrt(currentPos.distanceToSqr(center.x, currentPos.y, center.z));

            if (!hasValidItemInSearchRange() && allay.FAInventory <= 0) {
                if (distanceToCenter > IDLE_RADIUS) {
                    // Move towards the custom location if too far away
                    allay.getNavigation().stop();
                    allay.getNavigation().moveTo(center.x, center.y, center.z, speed);
                } else if (wanderCooldown <= 0) {
                    // Find a random point within IDLE_RADIUS that's accessible
                    Vec3 wanderPos = findValidWanderPoint(center);
                    if (wanderPos != null) {
                        allay.getNavigation().moveTo(wanderPos.x, wanderPos.y, wanderPos.z, 1.0);
                    } else {
                        // If no valid wander point found, just stay in place
                        allay.getNavigation().stop();
                    }
                    // nextInt(60) yields 0 to 59, so the pause lasts 40 to 99 ticks.
                    wanderCooldown = 40 + RANDOM.nextInt(60); // 2-5 second cooldown
                } else {
                    wanderCooldown--;
                }
                return;
            }
            // If there are items in range, let the CustomPickupItemsGoal handle it
        }

        /**
         * Makes up to 8 random tries in a 12 by 12 square around the center, not a circle, with y
         * within ±1. A try is accepted when its block is air and a path with accuracy 1 can reach
         * it. After 8 rejections it returns null and the caller stops navigation.
         */
        private Vec3 findValidWanderPoint(Vec3 center) {
            // Try up to 8 times to find a valid wander point
            for (int attempt = 0; attempt < 8; attempt++) {
                // Generate a random point within IDLE_RADIUS
                double offsetX = (RANDOM.nextDouble() - 0.5) * 2.0 * IDLE_RADIUS;
                double offsetZ = (RANDOM.nextDouble() - 0.5) * 2.0 * IDLE_RADIUS;
                
                double wanderX = center.x + offsetX;
                double wanderY = center.y + (RANDOM.nextDouble() - 0.5) * 2.0;
                double wanderZ = center.z + offsetZ;
                
                // Check if this is a valid position to navigate to
                Vec3 target = new Vec3(wanderX, wanderY, wanderZ);
                BlockPos targetPos = BlockPos.containing(target);
                
                // Check if the target position is not inside a solid block
                if (allay.level().getBlockState(targetPos).isAir()) {
                    // Check if we can pathfind to this point
                    Path path = allay.getNavigation().createPath(target.x, target.y, target.z, 1);
                    if (path != null && path.canReach()) {
                        return target;
                    }
                }
            }
            return null; // No valid wander point found
        }

        /**
         * An item counts when its pickup delay is over, it is alive, it matches the carried type
         * with components while something is carried, and its item is in the filter bundle when
         * one is set. The last three conditions checked do not depend on the item, so while the
         * pickup cooldown runs or the counter is full, every item fails and the goal keeps
         * wandering.
         */
        private boolean hasValidItemInSearchRange() {
            BlockPos customLocation = allay.getCustomDeliveryLocation();
            Vec3 center = new Vec3(customLocation.getX() + 0.5, customLocation.getY() + 1.5, customLocation.getZ() + 0.5);
            AABB searchBox = new AABB(
                center.x - SEARCH_RANGE, center.y - SEARCH_RANGE, center.z - SEARCH_RANGE,
                center.x + SEARCH_RANGE, center.y + SEARCH_RANGE, center.z + SEARCH_RANGE
            );
            List<ItemEntity> items = allay.level().getEntitiesOfClass(ItemEntity.class, searchBox, item -> {
                // The pickup delay is read through ItemEntityAccessor. Thrown deliveries start
                // with 10 ticks of it, so they are ignored here at first.
                int pickupDelay = ((ItemEntityAccessor) item).getPickupDelay();
                boolean isAlive = item.isAlive();
                if (pickupDelay > 0 || !isAlive) {
                    return false;
                }
                // If we have items, only consider items of the same type
                if (allay.FAInventory > 0 && allay.lastPickedUpItemType != null) {
                    if (!ItemStack.isSameItemSameComponents(allay.lastPickedUpItemType, item.getItem())) {
                        return false;
                    }
                }
                // check filter bundle
                if (allay.hasFilterBundle()) {
                    ItemStack bundle = allay.getFilterBundle();
                    BundleContents contents = bundle.getOrDefault(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY);
                    boolean matchesFilter = false;
                    for (ItemStackTemplate slot : contents.items()) {
                        // Matches by item only, so a filter slot accepts that item with any
                        // components, while the carried-type check above compares components too.
                        if (item.getItem().is(slot.item())) {
                            matchesFilter = true;
                            break;
                        }
                    }
                    if (!matchesFilter) {
                        return false;
                    }
                }
                return allay.FAInventory < MAX_INVENTORY_SIZE &&
                       allay.pickupCooldownTicks <= 0 &&
                       !allay.isHovering();
            });
            return !items.isEmpty();
        }

        @Override
        public void stop() {
            allay.getNavigation().stop();
            wanderCooldown = 0;
        }
    }

    /**
     * Lets the allay roam around the liked player when there is nothing to collect or carry. It
     * can start only within 3 blocks of the player. canUse plans a path to every item within 16
     * blocks horizontally of the player on each call, and any reachable item makes it refuse,
     * leaving that item to CustomPickupItemsGoal.
     */
    class WanderAroundPlayerGoal extends Goal {
        private final FriendAllayEntity allay;
        private final double speed;
        private int logCooldown = 0;
        /**
         * Records only the nearest reachable item found by canUse. Its presence makes canUse
         * refuse, and stop clears it.
         */
        private ItemEntity targetItem = null;
        private static final double SEARCH_RANGE = 16.0;
        /**
         * canUse returns true only when the allay is at most this many blocks from the player.
         */
        private static final double MINIMUM_WANDER_DISTANCE = 3.0;

        public WanderAroundPlayerGoal(FriendAllayEntity allay, double speed) {
            this.allay = allay;
            this.speed = speed;
        }

        @Override
        public boolean canUse() {
            if (allay.isUsingCustomLocationAsFollow()) {
                return false;
            }
            if (allay.isLingering()) {
                return false;
            }
            if (allay.isHovering()) {
                return false;
            }
            Optional<UUID> likedPlayerUUID = allay.getBrain().getMemory(MemoryModuleType.LIKED_PLAYER);
            if (!likedPlayerUUID.isPresent()) {
                return false;
            }
            Player player = allay.level().getPlayerByUUID(likedPlayerUUID.get());
            if (player == null || !player.isAlive()) {
                return false;
            }
            if (player instanceof ServerPlayer serverPlayer && serverPlayer.gameMode.getGameModeForPlayer() == GameType.SPECTATOR) {
                return false;
            }
            // 3D distance between the two entities; beyond 16 blocks the goal refuses before any
            // item scan.
            double distance = allay.distanceTo(player);
            if (distance > SEARCH_RANGE) {
                return false;
            }
            
            // Search for valid items near the player
            Vec3 searchCenter = player.position();
            AABB searchBox = new AABB(
                searchCenter.x - SEARCH_RANGE, searchCenter.y - SEARCH_RANGE, searchCenter.z - SEARCH_RANGE,
                searchCenter.x + SEARCH_RANGE, searchCenter.y + SEARCH_RANGE, searchCenter.z + SEARCH_RANGE
            );
            List<ItemEntity> items = allay.level().getEntitiesOfClass(ItemEntity.class, searchBox).stream()
                .filter(item -> {
                    int pickupDelay = ((ItemEntityAccessor) item).getPickupDelay();
                    boolean isAlive = item.isAlive();
                    // Filter by 16-block radius from the player (not the allay)
                    Vec3 itemPos = item.position();
                    // Horizontal distance from the player trims the search cube to a cylinder of
                    // radius 16.
                    double distanceToPlayer = Math.sqrt(itemPos.distanceToSqr(searchCenter.x, itemPos.y, searchCenter.z));
                    if (distanceToPlayer > SEARCH_RANGE) {
                        return false;
                    }
                    
                    // Pathfinding check: ensure we can reach the item
                    Path path = allay.getNavigation().createPath(itemPos.x, itemPos.y + 1.0, itemPos.z, 1);
                    // The item must be reachable with accuracy 1 at a point one block above it,
                    // and the path's end node, measured from its block center, must lie within 1
                    // block of that point.
                    if (path == null || !path.canReach()) {
                        return false;
                    }
                    
                    // Check if we can actually get close enough to the item via pathfinding
                    Node finalNode = path.getEndNode();
                    if (finalNode != null) {
                        Vec3 finalPos = new Vec3(finalNode.x + 0.5, finalNode.y, finalNode.z + 0.5);
                        double distanceToTarget = finalPos.distanceTo(new Vec3(itemPos.x, itemPos.y + 1.0, itemPos.z));
                        if (distanceToTarget > 1.0) {
                            return false; // Can't get close enough via pathfinding
                        }
                    } else {
                        return false; // No valid path found
                    }
                    
                    // If we have items, only consider items of the same type
                    if (allay.FAInventory > 0 && allay.lastPickedUpItemType != null) {
                        if (!ItemStack.isSameItemSameComponents(allay.lastPickedUpItemType, item.getItem())) {
                            return false;
                        }
                    }
                    // During the 40-tick pickup cooldown no item qualifies, so the goal may run
                    // even with items lying nearby.
                    return pickupDelay <= 0 && isAlive && allay.FAInventory < MAX_INVENTORY_SIZE &&
                           allay.pickupCooldownTicks <= 0 && !allay.isHovering();
                })
                .collect(Collectors.toList());
            
            // Find the closest item
            targetItem = items.stream()
                .min(Comparator.comparingDouble(item -> item.distanceToSqr(allay)))
                .orElse(null);
            
            // If there are items to pick up, don't wander around the player
            // (CustomPickupItemsGoal will handle pickup)
            if (targetItem != null) {
                return false;
            }
            
            // Also don't wander if the allay has items to deliver (DeliverItemsGoal will handle delivery)
            if (allay.FAInventory > 0) {
                return false;
            }
            // Only wander once the allay is close to the player
            return distance <= MINIMUM_WANDER_DISTANCE;
        }

        /**
         * Re-runs canUse, with its per-item path planning, on every tick the goal is active, and
         * also ends once navigation is done. Because canUse needs the allay within 3 blocks of the
         * player, the goal ends as soon as a wander carries it beyond that radius.
         */
        @Override
        public boolean canContinueToUse() {
            // Re-evaluate whether we should continue wandering around the player
            if (!canUse()) {
                return false;
            }
            
            // Stop once the current wander target is reached
            return !allay.getNavigation().isDone();
        }

        @Override
        public void tick() {
            Optional<UUID> likedPlayerUUID = allay.getBrain().getMemory(MemoryModuleType.LIKED_PLAYER);
            if (!likedPlayerUUID.isPresent()) {
                return;
            }
            Player player = allay.level().getPlayerByUUID(likedPlayerUUID.get());
            if (player == null || !player.isAlive()) {
                return;
            }
            Vec3 center = player.position();
            Vec3 currentPos = allay.position();
            // Horizontal distance from the allay to the player, using the allay's own y.
            double distanceToCenter = Math.sqrt(currentPos.distanceToSqr(center.x, currentPos.y, center.z));

            if (distanceToCenter > SEARCH_RANGE) {
                // Too far, head back to player
                allay.getNavigation().stop();
                allay.getNavigation().moveTo(center.x, center.y, center.z, speed);
            } else if (allay.getNavigation().isDone()) {
                // Start a new wandering target only if we're not already moving
                wanderToRandomPosition();
            } else {
                // Continue current wandering, but check if we're getting too far
                double currentDistance = Math.sqrt(currentPos.distanceToSqr(center.x, currentPos.y, center.z));
                if (currentDistance > SEARCH_RANGE) {
                    // Too far, head back to player
                    allay.getNavigation().stop();
                    allay.getNavigation().moveTo(center.x, center.y, center.z, speed);
                }
            }
        }

        /**
         * Draws points in a 32 by 32 square around the player, with y within ±0.5, until one falls
         * inside the 16-block circle. A square point lands in the circle with probability π/4,
         * about 0.79, so falling back to the player's own position after 10 misses has a chance
         * near 0.21^10, about 2 in 10 million.
         */
        private void wanderToRandomPosition() {
            Optional<UUID> likedPlayerUUID = allay.getBrain().getMemory(MemoryModuleType.LIKED_PLAYER);
            if (!likedPlayerUUID.isPresent()) return;
            Player player = allay.level().getPlayerByUUID(likedPlayerUUID.get());
            if (player == null || !player.isAlive()) return;

            // Wander around the player's current position within SEARCH_RANGE
            Vec3 center = player.position();
            double offsetX, offsetZ, wanderX, wanderY, wanderZ;
            int attempts = 0;
            do {
                offsetX = (RANDOM.nextDouble() - 0.5) * 2.0 * SEARCH_RANGE;
                offsetZ = (RANDOM.nextDouble() - 0.5) * 2.0 * SEARCH_RANGE;
                wanderX = center.x + offsetX;
                wanderY = center.y + (RANDOM.nextDouble() - 0.5);
                wanderZ = center.z + offsetZ;
                attempts++;
                if (attempts > 10) {
                    wanderX = center.x;
                    wanderY = center.y;
                    wanderZ = center.z;
                    break;
                }
            } while (Math.sqrt(offsetX * offsetX + offsetZ * offsetZ) > SEARCH_RANGE);
            allay.getNavigation().moveTo(wanderX, wanderY, wanderZ, speed);
        }

        @Override
        public void stop() {
            allay.getNavigation().stop();
            
            targetItem = null;
        }
    }

    /**
     * Keeps the allay near the custom location for LINGER_DURATION seconds after a delivery there,
     * wandering within 4 blocks. It yields to pickup: when a reachable pickable item lies near the
     * location, canUse calls stop() and refuses. The goal sets no flags and inherits Goal's
     * canContinueToUse, which calls canUse, so the item scan with its path planning also runs on
     * every active tick.
     */
    class LingerAtCustomLocationGoal extends Goal {
        private final FriendAllayEntity allay;  
        /**
         * Counts down from 100 in tick. At zero the window is over, and the expiry scan decides
         * whether to extend it.
         */
        private int lingerTicks = 0;
        private int logCooldown = 0;
        private int wanderCooldown = 0;
        private ItemEntity targetItem = null;
        private static final double SEARCH_RANGE = 16.0;
        private static final double WANDER_RADIUS = 4.0;
        
        public LingerAtCustomLocationGoal(FriendAllayEntity allay) {
            this.allay = allay;
            // Keep empty flags to allow this goal to run concurrently with other goals
        }

        /**
         * Failed accessibility checks per item entity id, counted only by the expiry scan in tick
         * and cleared in start. An id whose count has reached MAX_INACCESSIBLE_ATTEMPTS, 3, is
         * rejected even when a later check finds it accessible.
         */
        private final Map<Integer, Integer> inaccessibleItems = new HashMap<>();
        private static final int MAX_INACCESSIBLE_ATTEMPTS = 3;

        @Override
        public boolean canUse() {
            // Don't linger if using custom location as follow setting
            if (allay.isUsingCustomLocationAsFollow()) {
                return false;
            }
            // Check if we should linger
            if (!allay.isLingering()) {
                return false;
            }
            
            // Check if we have a custom delivery location
            if (!allay.hasCustomDeliveryLocation()) {
                return false;
            }
            
            // Check if there are any items within 16 blocks of the custom delivery location
            if (allay.hasCustomDeliveryLocation()) {
                // Items are searched around the block's center raised 1.5, in a cube of half-width
                // 16 trimmed to a horizontal radius of 16. An item needs a path with accuracy 1
                // whose end lies within 1 block of the point above it.
                Vec3 searchCenter = new Vec3(allay.getCustomDeliveryLocation().getX() + 0.5, allay.getCustomDeliveryLocation().getY() + 1.5, allay.getCustomDeliveryLocation().getZ() + 0.5);
                AABB searchBox = new AABB(
                    searchCenter.x - SEARCH_RANGE, searchCenter.y - SEARCH_RANGE, searchCenter.z - SEARCH_RANGE,
                    searchCenter.x + SEARCH_RANGE, searchCenter.y + SEARCH_RANGE, searchCenter.z + SEARCH_RANGE
                );
                List<ItemEntity> items = allay.level().getEntitiesOfClass(ItemEntity.class, searchBox).stream()
                    .filter(item -> {
                        int pickupDelay = ((ItemEntityAccessor) item).getPickupDelay();
                        boolean isAlive = item.isAlive();
                        // Filter by 16-block radius from the linger location (not the allay)
                        Vec3 itemPos = item.position();
                        double distanceToCustomLocation = Math.sqrt(itemPos.distanceToSqr(searchCenter.x, itemPos.y, searchCenter.z));
                        if (distanceToCustomLocation > SEARCH_RANGE) {
                            return false;
                        }
                        
                        // Pathfinding check: ensure we can reach the item
                        Path path = allay.getNavigation().createPath(itemPos.x, itemPos.y + 1.0, itemPos.z, 1);
                        if (path == null || !path.canReach()) {
                            return false;
                        }
                        
                        // Check if we can actually get close enough to the item via pathfinding
                        Node finalNode = path.getEndNode();
                        if (finalNode != null) {
                            Vec3 finalPos = new Vec3(finalNode.x + 0.5, finalNode.y, finalNode.z + 0.5);
                            double distanceToTarget = finalPos.distanceTo(new Vec3(itemPos.x, itemPos.y + 1.0, itemPos.z));
                            if (distanceToTarget > 1.0) {
                                return false; // Can't get close enough via pathfinding
                            }
                        } else {
                            return false; // No valid path found
                        }
                        
                        // If we have items, only consider items of the same type
                        if (allay.FAInventory > 0 && allay.lastPickedUpItemType != null) {
                            if (!ItemStack.isSameItemSameComponents(allay.lastPickedUpItemType, item.getItem())) {
                                return false;
                            }
                        }
                        return pickupDelay <= 0 && isAlive && allay.FAInventory < MAX_INVENTORY_SIZE && allay.pickupCooldownTicks <= 0 && !allay.isHovering();
                    })
                    .collect(Collectors.toList());
                
                // Find the closest item
                targetItem = items.stream()
                    .min(Comparator.comparingDouble(item -> item.distanceToSqr(allay)))
                    .orElse(null);
                if (targetItem != null) {
                    // stop() resets the timer and navigation but leaves isLingering true, so
                    // CustomPickupItemsGoal keeps centering its search on the location.
                    stop();
                    return false;
                }
            }
            
            return allay.isLingering();
        }

        @Override
        public void start() {
            lingerTicks = LINGER_DURATION * 20; // Convert seconds to ticks
            wanderCooldown = 0;
            inaccessibleItems.clear();
        }

        @Override
        public void tick() {
            // Decrement linger timer
            if (lingerTicks > 0) {
                // Once the allay carries anything, lingering ends at once; DeliverItemsGoal sets
                // it again after its next throw to the custom location.
                lingerTicks--;
                
                // Check if we found items to collect
                if (allay.FAInventory > 0) {
                    // Found items, cancel lingering immediately
                    allay.isLingering = false;
                    lingerTicks = 0;
                    return;
                }
                
                // Wander around the custom delivery location
                if (wanderCooldown <= 0) {
                    // Generate a random point within WANDER_RADIUS of the custom location
                    BlockPos deliveryPos = allay.getCustomDeliveryLocation();
                    // A new point is picked every 21 ticks: the cooldown is set to 20, counts down
                    // to 0 over 20 ticks, and the next tick moves. Offsets lie in a square of ±4
                    // blocks, with y within ±0.5.
                    Vec3 center = new Vec3(deliveryPos.getX() + 0.5, deliveryPos.getY() + 1.5, deliveryPos.getZ() + 0.5);
                    
                    // Random offset within WANDER_RADIUS
                    double offsetX = (RANDOM.nextDouble() - 0.5) * 2.0 * WANDER_RADIUS;
                    double offsetZ = (RANDOM.nextDouble() - 0.5) * 2.0 * WANDER_RADIUS;
                    
                    double wanderX = center.x + offsetX;
                    double wanderY = center.y + (RANDOM.nextDouble() - 0.5) * 1.0; // Small Y variation
                    double wanderZ = center.z + offsetZ;
                    
                    // Move to the random point
                    allay.getNavigation().moveTo(wanderX, wanderY, wanderZ, 1.0);
                    
                    // Set cooldown to prevent constant movement
                    wanderCooldown = 20; // 1 second
                } else {
                    wanderCooldown--;
                }
            } else {
                // Lingering timer expired, check for items before clearing
                if (!allay.isUsingCustomLocationAsFollow() && allay.hasCustomDeliveryLocation()) {
                    // The expiry scan is stricter than canUse. Items must be within 16 blocks
                    // horizontally of the location and 16 blocks of the allay in 3D, reachable
                    // with accuracy 2 with the end node within 2 blocks, and clear of solid blocks
                    // along the ray chain. Any survivor restarts the 100-tick window; if none
                    // survives, the lingering state is cleared.
                    Vec3 searchCenter = new Vec3(allay.getCustomDeliveryLocation().getX() + 0.5, allay.getCustomDeliveryLocation().getY() + 1.5, allay.getCustomDeliveryLocation().getZ() + 0.5);
                    AABB searchBox = new AABB(
                        searchCenter.x - SEARCH_RANGE, searchCenter.y - SEARCH_RANGE, searchCenter.z - SEARCH_RANGE,
                        searchCenter.x + SEARCH_RANGE, searchCenter.y + SEARCH_RANGE, searchCenter.z + SEARCH_RANGE
                    );
                    List<ItemEntity> allItems = allay.level().getEntitiesOfClass(ItemEntity.class, searchBox);
                    List<ItemEntity> items = allItems.stream()
                        .filter(item -> {
                            int pickupDelay = ((ItemEntityAccessor) item).getPickupDelay();
                            boolean isAlive = item.isAlive();
                            // Filter by 16-block radius from the linger location
                            Vec3 itemPos = item.position();
                            double distanceToCustomLocation = Math.sqrt(itemPos.distanceToSqr(searchCenter.x, itemPos.y, searchCenter.z));
                            if (distanceToCustomLocation > SEARCH_RANGE) {
                                return false;
                            }
                            
                            // Pathfinding check: ensure we can reach the item and it's on the same "level"
                            double distanceToAllay = Math.sqrt(allay.position().distanceToSqr(itemPos.x, itemPos.y, itemPos.z));
                            if (distanceToAllay > SEARCH_RANGE) {
                                return false;
                            }
                            
                            double targetY = itemPos.y + 1.0;
                            Path path = allay.getNavigation().createPath(itemPos.x, targetY, itemPos.z, 2);
                            if (path == null || !path.canReach()) {
                                // Each failure here adds one to that item's count in
                                // inaccessibleItems.
                                inaccessibleItems.merge(item.getId(), 1, Integer::sum);
                                return false;
                            }
                            
                            // Check if we can actually get close enough to the item via pathfinding
                            Node finalNode = path.getEndNode();
                            if (finalNode != null) {
                                Vec3 finalPos = new Vec3(finalNode.x + 0.5, finalNode.y, finalNode.z + 0.5);
                                double distanceToTarget = finalPos.distanceTo(new Vec3(itemPos.x, targetY, itemPos.z));
                                if (distanceToTarget > 2.0) {
                                    inaccessibleItems.merge(item.getId(), 1, Integer::sum);
                                    return false; // Can't get close enough via pathfinding
                                }
                            }
                            
                            // Check for blocks that might obstruct pathfinding
                            Vec3 allayPos = allay.position().add(0.0, allay.getEyeHeight(), 0.0);
                            // Rays run from the allay's eye to the first node and then from node
                            // center to node center, ignoring fluids. The first block hit on a
                            // segment decides, and a solid one rejects the item.
                            Vec3 lastPos = allayPos;
                            boolean pathAccessible = true;
                            
                            // Check the entire path for obstructions
                            for (int i = 0; i < path.getNodeCount(); i++) {
                                Node node = path.getNode(i);
                                Vec3 nodePos = new Vec3(node.x + 0.5, node.y, node.z + 0.5);
                                
                                // Check if we can see this node from the last position
                                BlockHitResult hitResult = allay.level().clip(new ClipContext(
                                    lastPos, nodePos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, allay
                                ));
                                
                                if (hitResult.getType() == HitResult.Type.BLOCK) {
                                    BlockPos blockPos = hitResult.getBlockPos();
                                    BlockState blockState = allay.level().getBlockState(blockPos);
                                    if (blockState.isSolid()) {
                                        pathAccessible = false;
                                        break;
                                    }
                                }
                                
                                lastPos = nodePos;
                            }
                            
                            // Additional check: if path is very short but has blocks in between, it's not accessible
                            if (pathAccessible && path.getNodeCount() <= 2) {
                                // For very short paths, do a more thorough check
                                Vec3 targetPos = new Vec3(itemPos.x, targetY, itemPos.z);
                                // Paths of at most two nodes get one more ray, straight from the
                                // eye to the point above the item.
                                BlockHitResult finalHitResult = allay.level().clip(new ClipContext(
                                    allayPos, targetPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, allay
                                ));
                                
                                if (finalHitResult.getType() == HitResult.Type.BLOCK) {
                                    BlockPos blockPos = finalHitResult.getBlockPos();
                                    BlockState blockState = allay.level().getBlockState(blockPos);
                                    if (blockState.isSolid()) {
                                        pathAccessible = false;
                                    }
                                }
                            }
                            
                            if (!pathAccessible) {
                                inaccessibleItems.merge(item.getId(), 1, Integer::sum);
                                return false;
                            } else if (inaccessibleItems.containsKey(item.getId()) && inaccessibleItems.get(item.getId()) >= MAX_INACCESSIBLE_ATTEMPTS) {
                                return false;
                            }
                            
                            // If we have items, only consider items of the same type
                            if (allay.FAInventory > 0 && allay.lastPickedUpItemType != null) {
                                if (!ItemStack.isSameItemSameComponents(allay.lastPickedUpItemType, item.getItem())) {
                                    return false;
                                }
                            }
                            // Unlike the filter in canUse, this one does not check the pickup
                            // cooldown.
                            return pickupDelay <= 0 && isAlive && allay.FAInventory < MAX_INVENTORY_SIZE && !allay.isHovering();
                        })
                        .collect(Collectors.toList());
                    if (!items.isEmpty()) {
                        // Found items, re-enter lingering state
                        allay.isLingering = true;
                        lingerTicks = LINGER_DURATION * 20; // Reset timer
                        return;
                    }
                }
                
                // No items found, clear the flag
                allay.isLingering = false;
                // On the next tick canUse fails, because isLingering is now false, and the goal
                // stops.
                allay.setIsNearCustomLocation(false);
                allay.setTicksNearCustomLocation(0);
            }
        }

        @Override
        public void stop() {
            
            lingerTicks = 0;
            wanderCooldown = 0;
            targetItem = null;
            allay.getNavigation().stop();
        }
    }

    /**
     * Picks up ground items into the counter, holding MOVE at priority 3. It flies to a point one
     * block above the target, absorbs it within 2 blocks, then chains to items of the same type
     * within 2 blocks of the last pickup spot. The search centers on the custom location while
     * lingering there, otherwise on the ground-pickup player or, failing that, the allay itself.
     * Once a type is known, only items with the same item and components qualify.
     */
    class CustomPickupItemsGoal extends Goal {
        private final FriendAllayEntity allay;
        private ItemEntity targetItem;
        /**
         * Ticks spent on the current target. canContinueToUse gives up at PICKUP_TIMEOUT, 200, and
         * each pickup restarts the count.
         */
        private int pickupAttemptTicks = 0;
        private int searchCooldown = 0;
        private static final int SEARCH_INTERVAL = 10; // Only search every 10 ticks when no items found
        private static final double SEARCH_RANGE = 16.0;
        private static final double CLUSTER_RANGE = 2.0; // Range to look for same-type items after pickup
        /**
         * Center for the lingering case, computed once per run. It is cleared by stop and whenever
         * the allay is not lingering, so a location changed mid-run takes effect only after that.
         */
        private Vec3 customLocationCenter;
        /**
         * Where the last stack was taken; the center of the chaining search in findSameTypeNearby.
         */
        private Vec3 lastPickupPos;
        private static final int PICKUP_SEARCH_INTERVAL = 8; // ticks

        public CustomPickupItemsGoal(FriendAllayEntity allay) {
            this.allay = allay;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        // Helper for finding the closest item
        private ItemEntity findNextItem(Vec3 searchCenter) {
            // Cache logic: reuse if possible
            if (allay.cachedPickupTarget != null && allay.cachedPickupTarget.isAlive() && passesAllFilters(allay.cachedPickupTarget, searchCenter)
                    && passesPathfindingAndReachability(allay.cachedPickupTarget)) {
                // A cached target is re-checked in full, filters and then a fresh path, on every
                // call; only a miss reaches the throttled search below.
                return allay.cachedPickupTarget;
            }
            // A cached target that is still valid and reachable is returned without touching the
            // throttle. Otherwise the pattern is one full search, then 8 calls that
            // return null, then the next search. The result replaces the cache, even when it is
            // null.
            if (allay.pickupSearchCooldown > 0) {
                allay.pickupSearchCooldown--;
                return null;
            }
            allay.pickupSearchCooldown = PICKUP_SEARCH_INTERVAL;
            // Full search: a cube of half-width 16 trimmed to a 16-block sphere (squared 256)
            // around the center, then the carried type, then the filter bundle. The path check
            // comes last because it plans a path per item. The survivor nearest the allay wins.
            AABB searchBox = new AABB(
                searchCenter.x - SEARCH_RANGE, searchCenter.y - SEARCH_RANGE, searchCenter.z - SEARCH_RANGE,
                searchCenter.x + SEARCH_RANGE, searchCenter.y + SEARCH_RANGE, searchCenter.z + SEARCH_RANGE
            );
            List<ItemEntity> items = allay.level().getEntitiesOfClass(ItemEntity.class, searchBox, item -> {
                int pickupDelay = ((ItemEntityAccessor) item).getPickupDelay();
                boolean isAlive = item.isAlive();
                if (pickupDelay > 0 || !isAlive) return false;
                // Early filter: squared distance
                if (item.position().distanceToSqr(searchCenter) > SEARCH_RANGE * SEARCH_RANGE) return false;
                // If we have items, only consider items of the same type
                if (allay.lastPickedUpItemType != null && !ItemStack.isSameItemSameComponents(allay.lastPickedUpItemType, item.getItem())) return false;
                // Move expensive checks to last
                if (allay.hasFilterBundle()) {
                    ItemStack bundle = allay.getFilterBundle();
                    BundleContents contents = bundle.getOrDefault(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY);
                    boolean matchesFilter = false;
                    for (ItemStackTemplate slot : contents.items()) {
                        if (item.getItem().is(slot.item())) {
                            matchesFilter = true;
                            break;
                        }
                    }
                    if (!matchesFilter) {
                        return false;
                    }
                }
                // Expensive pathfinding checks last
                return passesPathfindingAndReachability(item);
            });
            ItemEntity best = items.stream().min(Comparator.comparingDouble(item -> item.distanceToSqr(allay))).orElse(null);
            allay.cachedPickupTarget = best;
            return best;
        }

        // Helper for finding items of the same type within CLUSTER_RANGE
        private ItemEntity findSameTypeNearby(Vec3 center) {
            // Used only for chaining. It searches a 2-block sphere around the last pickup spot for
            // the same item and components and returns the candidate nearest that spot. No
            // filter-bundle or path check is made.
            if (allay.lastPickedUpItemType == null || center == null) return null;
            AABB box = new AABB(
                center.x - CLUSTER_RANGE, center.y - CLUSTER_RANGE, center.z - CLUSTER_RANGE,
                center.x + CLUSTER_RANGE, center.y + CLUSTER_RANGE, center.z + CLUSTER_RANGE
            );
            List<ItemEntity> items = allay.level().getEntitiesOfClass(ItemEntity.class, box, item -> {
                int pickupDelay = ((ItemEntityAccessor) item).getPickupDelay();
                boolean isAlive = item.isAlive();
                if (pickupDelay > 0 || !isAlive) return false;
                // Early filter: squared distance
                if (item.position().distanceToSqr(center) > CLUSTER_RANGE * CLUSTER_RANGE) return false;
                return ItemStack.isSameItemSameComponents(allay.lastPickedUpItemType, item.getItem());
            });
            return items.stream().min(Comparator.comparingDouble(item -> item.distanceToSqr(center))).orElse(null);
        }

        // Helper: filter check without pathfinding, used for the cached target
        private boolean passesAllFilters(ItemEntity item, Vec3 searchCenter) {
            // Applies the same tests as the full search except the path check, which the caller
            // runs separately afterwards.
            int pickupDelay = ((ItemEntityAccessor) item).getPickupDelay();
            boolean isAlive = item.isAlive();
            if (pickupDelay > 0 || !isAlive) return false;
            // Early filter: squared distance
            if (item.position().distanceToSqr(searchCenter) > SEARCH_RANGE * SEARCH_RANGE) return false;
            // If we have items, only consider items of the same type
            if (allay.lastPickedUpItemType != null && !ItemStack.isSameItemSameComponents(allay.lastPickedUpItemType, item.getItem())) return false;
            // Move expensive checks to last
            if (allay.hasFilterBundle()) {
                ItemStack bundle = allay.getFilterBundle();
                BundleContents contents = bundle.getOrDefault(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY);
                boolean matchesFilter = false;
                for (ItemStackTemplate slot : contents.items()) {
                    if (item.getItem().is(slot.item())) {
                        matchesFilter = true;
                        break;
                    }
                }
                if (!matchesFilter) {
                    return false;
                }
            }
            return true;
        }

        // Helper: checks that the item can be reached by pathfinding
        private boolean passesPathfindingAndReachability(ItemEntity item) {
            Vec3 itemPos = item.position();
            double targetY = itemPos.y + 1.0;
            // Plans with accuracy 2 toward the point one block above the item and accepts when the
            // end node's block center is within 2 blocks of it, compared squared against 4. An end
            // center of (10.5, 65, 3.5) and a target of (10.2, 66.1, 3.9) give 0.09 + 1.21 + 0.16
            // = 1.46, which is accepted.
            Path path = allay.getNavigation().createPath(itemPos.x, targetY, itemPos.z, 2);
            if (path == null || !path.canReach()) {
                return false;
            }
            Node finalNode = path.getEndNode();
            if (finalNode != null) {
                Vec3 finalPos = new Vec3(finalNode.x + 0.5, finalNode.y, finalNode.z + 0.5);
                return finalPos.distanceToSqr(itemPos.x, targetY, itemPos.z) <= 4.0; // 2 blocks squared
            } else {
                return false;
            }
        }

        // Helper to get the current search center (lingering or following)
        private Vec3 getSearchCenter() {
            if (allay.isLingering() && allay.hasCustomDeliveryLocation()) {
                if (customLocationCenter == null) {
                    BlockPos pos = allay.getCustomDeliveryLocation();
                    customLocationCenter = new Vec3(pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5);
                }
                return customLocationCenter;
            } else {
                customLocationCenter = null;
                Optional<Player> playerOpt = allay.getGroundPickupPlayer(allay.level());
                // getGroundPickupPlayer casts the level to ServerLevel, so this must run
                // server-side. An empty reference, or one that is not a loaded player, falls back
                // to the allay's own position.
                return playerOpt.map(Entity::position).orElse(allay.position());
            }
        }

        /**
         * A full counter or hover refuses before any search, and the pickup cooldown is waived
         * while lingering at the custom location. When a target is found, the custom-location
         * wander goal and both player goals are stopped directly, since the two wander goals set
         * no flags and are not interrupted by this goal's MOVE claim.
         */
        @Override
        public boolean canUse() {
            if (searchCooldown > 0) {
                searchCooldown--;
            }
            boolean isLingering = allay.isLingering() && allay.hasCustomDeliveryLocation();
            if (allay.pickupCooldownTicks > 0 && !isLingering) {
                return false;
            }
            if (allay.isHovering()) {
                return false;
            }
            if (allay.FAInventory >= MAX_INVENTORY_SIZE) {
                return false;
            }
            Vec3 searchCenter = getSearchCenter();
            targetItem = findNextItem(searchCenter);
            if (targetItem != null) {
                if (allay.wanderAroundCustomLocationGoal != null) {
                    allay.wanderAroundCustomLocationGoal.stop();
                }
                if (allay.followLikedPlayerGoal != null && allay.followLikedPlayerGoal.isActive()) {
                    allay.followLikedPlayerGoal.stop();
                }
                if (allay.wanderAroundPlayerGoal != null) {
                    allay.wanderAroundPlayerGoal.stop();
                }
                return true;
            } else {
                // Only search every SEARCH_INTERVAL ticks when no items found
                searchCooldown = SEARCH_INTERVAL;
            }
            return false;
        }

        @Override
        public boolean canContinueToUse() {
            if (allay.FAInventory >= MAX_INVENTORY_SIZE) {
                return false;
            }
            if (allay.isHovering()) {
                return false;
            }
            // A live target keeps the goal running for up to 200 attempt ticks. When it is gone, a
            // same-type item within 2 blocks of the last pickup spot becomes the next target with
            // the count restarted; otherwise the run ends and delivery may begin.
            if (targetItem != null && targetItem.isAlive()) {
                return pickupAttemptTicks < PICKUP_TIMEOUT;
            } else if (allay.lastPickedUpItemType != null && lastPickupPos != null && allay.FAInventory > 0) {
                // Try to find a new item of the same type nearby before stopping
                targetItem = findSameTypeNearby(lastPickupPos);
                if (targetItem != null) {
                    pickupAttemptTicks = 0;
                    return true;
                }
            }
            return false;
        }

        @Override
        public void start() {
            // Set before anything else, so DeliverItemsGoal is blocked for the whole run, even
            // when there is no target.
            allay.isCollectingItems = true;
            pickupAttemptTicks = 0;
            if (targetItem == null) return;
            double distSqr = targetItem.distanceToSqr(allay);
            // distSqr below 4 means within 2 blocks, so the item is absorbed without moving.
            // Otherwise the allay heads for a point one block above the item at speed 1.5.
            if (distSqr < 4.0) {
                tryPickupItem();
            } else {
                // Move to the item
                allay.getNavigation().moveTo(targetItem.getX(), targetItem.getY() + 1.0, targetItem.getZ(), 1.5);
            }
        }

        @Override
        public void tick() {
            if (targetItem == null || !targetItem.isAlive()) return;
            // Timeout check
            pickupAttemptTicks++;
            // Navigation is re-issued every tick toward the item's current position.
            double distSqr = targetItem.distanceToSqr(allay);
            if (distSqr < 4.0) {
                tryPickupItem();
            } else {
                // Move to the item
                allay.getNavigation().moveTo(targetItem.getX(), targetItem.getY() + 1.0, targetItem.getZ(), 1.5);
            }
        }

        /**
         * Takes as much as fits. Carrying 50 with a ground stack of 20 gives min(20, 64 − 50) =
         * 14: the counter reaches 64, the ground stack keeps 6, and the next target is null
         * because the counter is full. An item of a different type sets targetItem to null without
         * taking anything.
         */
        private void tryPickupItem() {
            ItemStack newItemStack = targetItem.getItem();
            // If our inventory has a type, only allow pickup of matching type
            if (allay.lastPickedUpItemType != null && !ItemStack.isSameItemSameComponents(allay.lastPickedUpItemType, newItemStack)) {
                targetItem = null;
                return;
            }
            int newItemCount = newItemStack.getCount();
            int spaceLeft = MAX_INVENTORY_SIZE - allay.FAInventory;
            int itemsToTake = Math.min(newItemCount, spaceLeft);
            if (itemsToTake > 0) {
                // The first pickup fixes the type as a one-item copy that keeps its components.
                // DeliverItemsGoal clears it after throwing.
                if (allay.lastPickedUpItemType == null) {
                    allay.lastPickedUpItemType = newItemStack.copyWithCount(1);
                }
                // Set lastPickupPos
                lastPickupPos = targetItem.position();
                allay.FAInventory += itemsToTake;

                // The synced counter is set, and a packet with all non-default data values is sent
                // straight to every server player inside a box grown by 64 blocks around the
                // allay, on top of the normal sync.
                allay.entityData.set(DATA_FA_INVENTORY, allay.FAInventory);
                
                // Force sync to nearby clients immediately for real-time updates
                if (allay.level() instanceof ServerLevel serverLevel) {
                    serverLevel.getEntitiesOfClass(ServerPlayer.class, allay.getBoundingBox().inflate(64), p -> true)
                            .forEach(p -> p.connection.send(new ClientboundSetEntityDataPacket(allay.getId(), allay.getEntityData().getNonDefaultValues())));
                }
                // The hand is cleared and then refilled with a copy of the filter bundle if one is
                // set, so only the filter ever shows in the hand.
                allay.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                if (allay.hasFilterBundle()) {
                    allay.setItemInHand(InteractionHand.MAIN_HAND, allay.getFilterBundle().copy());
                }
                // Remove or shrink the ground item
                if (itemsToTake == newItemCount) {
                    // A fully taken stack removes the ground entity. A partial take shrinks its
                    // stack and writes it back with setItem.
                    targetItem.discard();
                } else {
                    newItemStack.setCount(newItemCount - itemsToTake);
                    targetItem.setItem(newItemStack);
                }
                // If we still have space and there are more items of the same type nearby, update targetItem for next tick
                if (allay.FAInventory < MAX_INVENTORY_SIZE) {
                    targetItem = findSameTypeNearby(lastPickupPos);
                } else {
                    targetItem = null;
                }
                pickupAttemptTicks = 0;
            } else {
                targetItem = null;
            }
        }

        @Override
        public void stop() {
            // Clearing isCollectingItems here is what lets DeliverItemsGoal start.
            allay.isCollectingItems = false;
            allay.getNavigation().stop();
            targetItem = null;
            pickupAttemptTicks = 0;
            customLocationCenter = null;
            lastPickupPos = null;
            searchCooldown = 0;
        }
    }

    /**
     * Throws the whole carried count as one stack, or as several for an item that stacks to
     * fewer. It holds MOVE at priority 1, so it outranks
     * pickup, but it waits for isCollectingItems to clear. Disabled ground pickup prevents a
     * start, but a delivery already running continues.
     */
    class DeliverItemsGoal extends Goal {
        private final FriendAllayEntity allay;
        private Vec3 targetPos;
        private int logCooldown = 0;

        public DeliverItemsGoal(FriendAllayEntity allay) {
            this.allay = allay;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (!allay.isGroundPickupEnabled()) return false;
            // Don't deliver if still collecting items
            if (allay.isCollectingItems) return false;
            if (allay.FAInventory <= 0) return false;
            if (allay.isHovering) return false;
            // canUse and canContinueToUse both recompute the target on every call, so a target
            // that disappears ends the goal at once.
            updateDeliveryTarget();
            return targetPos != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Don't deliver if still collecting items
            if (allay.isCollectingItems) return false;
            if (allay.isHovering) return false;
            if (allay.FAInventory <= 0) return false;
            updateDeliveryTarget();
            return targetPos != null;
        }

        /**
         * Preference order: the custom location (its block center raised 1.5), then a remembered
         * note block within 16 blocks, then the liked player's feet. Choosing the note block
         * starts the timer that tick() counts, and finding it out of range erases both note-block
         * memories. An unavailable liked player leaves targetPos null, which makes canUse and
         * canContinueToUse fail.
         */
        private void updateDeliveryTarget() {
            if (hasCustomDeliveryLocation()) {
                BlockPos deliveryPos = getCustomDeliveryLocation();
                targetPos = new Vec3(deliveryPos.getX() + 0.5, deliveryPos.getY() + 1.5, deliveryPos.getZ() + 0.5);
            } else {
                // Check if we have a liked noteblock memory and it is within 16 blocks
                Optional<GlobalPos> noteblockGlobalPos = getBrain().getMemory(MemoryModuleType.LIKED_NOTEBLOCK_POSITION);
                if (noteblockGlobalPos.isPresent()) {
                    BlockPos noteblockPos = noteblockGlobalPos.get().pos();
                    double distanceToNoteblock = position().distanceToSqr(noteblockPos.getX() + 0.5, noteblockPos.getY(), noteblockPos.getZ() + 0.5);
                    // Compared squared, 16 × 16 = 256, against the block's bottom-center.
                    if (distanceToNoteblock <= NOTEBLOCK_RANGE * NOTEBLOCK_RANGE) {
                        // Target the noteblock
                        targetPos = new Vec3(noteblockPos.getX() + 0.5, noteblockPos.getY() + 1.5, noteblockPos.getZ() + 0.5);
                        // The timer restarts only when note-block delivery begins, not on every
                        // update.
                        if (!isDeliveringToNoteblock()) {
                            setDeliveringToNoteblock(true);
                            setTicksNearNoteblock(0);
                        }
                        return;
                    } else {
                        // No longer within range, clean up memory
                        getBrain().eraseMemory(MemoryModuleType.LIKED_NOTEBLOCK_POSITION);
                        getBrain().eraseMemory(MemoryModuleType.LIKED_NOTEBLOCK_COOLDOWN_TICKS);
                    }
                }
                // Fall back to liked player logic
                Optional<UUID> likedPlayerUUID = getBrain().getMemory(MemoryModuleType.LIKED_PLAYER);
                if (likedPlayerUUID.isEmpty()) {
                    targetPos = null;
                    return;
                }
                Player player = level().getPlayerByUUID(likedPlayerUUID.get());
                if (player == null || !player.isAlive()) {
                    targetPos = null;
                    return;
                }
                if (player instanceof ServerPlayer serverPlayer && serverPlayer.gameMode.getGameModeForPlayer() == GameType.SPECTATOR) {
                    targetPos = null;
                    return;
                }
                targetPos = player.position();
            }
        }

        @Override
        public void start() {
            
        }

        @Override
        public void tick() {
            if (allay.FAInventory <= 0) return;
            updateDeliveryTarget();
            if (targetPos == null) return;
            // Throws when within 3 blocks of the target in 3D; otherwise stops and re-paths at
            // speed 2.5 on every tick.
            double distanceToTarget = position().distanceTo(targetPos);
            if (distanceToTarget <= 3.0) {
                // With no known type, nothing is thrown and the counter is left as it is.
                if (allay.lastPickedUpItemType == null) return;
                // One stack, or several when the item stacks to fewer than the carried count.
                int stackSize = allay.lastPickedUpItemType.getMaxStackSize();
                // 40 items of a type that stacks to 16 are thrown as stacks of 16, 16 and 8.
                for (int left = allay.FAInventory; left > 0; left -= stackSize) {
                    ItemStack deliveryStack = allay.lastPickedUpItemType.copyWithCount(Math.min(left, stackSize));
                    ItemEntity droppedItem = new ItemEntity(level(), getX(), getY() + 0.2, getZ(), deliveryStack);
                    // Each stack spawns 0.2 above the allay and flies along the unit direction to
                    // the target times THROW_SPEED, plus THROW_UPWARD_COMPONENT on y.
                    Vec3 direction = targetPos.subtract(position()).normalize().scale(THROW_SPEED);
                    direction = direction.add(0, THROW_UPWARD_COMPONENT, 0);
                    droppedItem.setDeltaMovement(direction);
                    // Every pickup search in this class skips items with a positive delay, so the
                    // thrown stacks are ignored for their first 10 ticks.
                    droppedItem.setPickUpDelay(10);
                    level().addFreshEntity(droppedItem);
                    // A data packet for each thrown stack goes to every server player within 64
                    // blocks of the allay.
                    if (level() instanceof ServerLevel serverLevel) {
                        serverLevel.getEntitiesOfClass(ServerPlayer.class, allay.getBoundingBox().inflate(64), player -> true)
                            .forEach(player -> player.connection.send(new ClientboundSetEntityDataPacket(droppedItem.getId(), droppedItem.getEntityData().getNonDefaultValues())));
                    }
                }
                // Counter, synced value and type are cleared together and then sent to nearby
                // players, as in tryPickupItem.
                allay.FAInventory = 0;
                allay.entityData.set(DATA_FA_INVENTORY, allay.FAInventory);
                allay.lastPickedUpItemType = null;
                if (level() instanceof ServerLevel serverLevel) {
                    serverLevel.getEntitiesOfClass(ServerPlayer.class, allay.getBoundingBox().inflate(64), player -> true)
                        .forEach(player -> player.connection.send(new ClientboundSetEntityDataPacket(allay.getId(), allay.getEntityData().getNonDefaultValues())));
                }
                setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                if (allay.hasFilterBundle()) {
                    allay.setItemInHand(InteractionHand.MAIN_HAND, allay.getFilterBundle().copy());
                }
                // 40 ticks, 2 seconds, before the pickup goal may start again outside lingering.
                pickupCooldownTicks = PICKUP_COOLDOWN;
                getNavigation().stop();
                setIsNearCustomLocation(false);
                setTicksNearCustomLocation(0);
                ticksSinceDelivery = 0;
                // If using custom location as delivery, start lingering
                if (hasCustomDeliveryLocation()) {
                    // Only a throw to a custom location starts lingering; note-block and player
                    // deliveries do not.
                    allay.isLingering = true;
                }
            } else {
                getNavigation().stop();
                getNavigation().moveTo(targetPos.x, targetPos.y, targetPos.z, 2.5);
            }
        }

        @Override
        public void stop() {
            targetPos = null;
            getNavigation().stop();
        }
    }

    @Override
    public boolean isGroundPickupEnabled() {
        return entityData.get(DATA_GROUND_PICKUP_ENABLED);
    }
    @Override
    public void setGroundPickupEnabled(boolean enabled) {
        entityData.set(DATA_GROUND_PICKUP_ENABLED, enabled);
    }
    @Override
    public boolean hasCustomDeliveryLocation() {
        return entityData.get(DATA_HAS_CUSTOM_DELIVERY_LOCATION);
    }
    @Override
    public void setHasCustomDeliveryLocation(boolean hasCustomDeliveryLocation) {
        entityData.set(DATA_HAS_CUSTOM_DELIVERY_LOCATION, hasCustomDeliveryLocation);
    }
    @Override
    public BlockPos getCustomDeliveryLocation() {
        return entityData.get(DATA_CUSTOM_DELIVERY_LOCATION);
    }
    /**
     * Writes only the position. The has-flag is a separate field, so callers set it themselves, as
     * readAdditionalSaveData does.
     */
    @Override
    public void setCustomDeliveryLocation(BlockPos pos) {
        entityData.set(DATA_CUSTOM_DELIVERY_LOCATION, pos);
        if (!isUsingCustomLocationAsFollow()) {
            setUsingCustomLocationAsFollow(false);
        }
    }
    @Override
    public void onCustomDeliveryLocationSet() {
    }
    /**
     * Resets the main and backup locations to BlockPos.ZERO with both flags false, turns follow
     * mode off and resets isFirstInteraction. Turning follow mode off does not restore a liked
     * player.
     */
    @Override
    public void clearCustomDeliveryLocation() {
        entityData.set(DATA_HAS_CUSTOM_DELIVERY_LOCATION, false);
        entityData.set(DATA_CUSTOM_DELIVERY_LOCATION, BlockPos.ZERO);
        entityData.set(DATA_HAS_CUSTOM_DELIVERY_LOCATION_BACKUP, false);
        entityData.set(DATA_CUSTOM_DELIVERY_LOCATION_BACKUP, BlockPos.ZERO);
        setUsingCustomLocationAsFollow(false);
        isFirstInteraction = true; // Reset first interaction state
    }
    @Override
    public boolean hasCustomDeliveryLocationBackup() {
        return entityData.get(DATA_HAS_CUSTOM_DELIVERY_LOCATION_BACKUP);
    }
    @Override
    public void setHasCustomDeliveryLocationBackup(boolean hasCustomDeliveryLocationBackup) {
        entityData.set(DATA_HAS_CUSTOM_DELIVERY_LOCATION_BACKUP, hasCustomDeliveryLocationBackup);
    }
    @Override
    public BlockPos getCustomDeliveryLocationBackup() {
        return entityData.get(DATA_CUSTOM_DELIVERY_LOCATION_BACKUP);
    }
    @Override
    public void setCustomDeliveryLocationBackup(BlockPos pos) {
        entityData.set(DATA_CUSTOM_DELIVERY_LOCATION_BACKUP, pos);
    }
    @Override
    public boolean isNearCustomLocation() {
        return this.entityData.get(DATA_IS_NEAR_CUSTOM_LOCATION);
    }
    @Override
    public void setIsNearCustomLocation(boolean near) {
        this.entityData.set(DATA_IS_NEAR_CUSTOM_LOCATION, near);
    }
    @Override
    public int getTicksNearCustomLocation() {
        return this.entityData.get(DATA_TICKS_NEAR_CUSTOM_LOCATION);
    }
    @Override
    public void setTicksNearCustomLocation(int ticks) {
        this.entityData.set(DATA_TICKS_NEAR_CUSTOM_LOCATION, ticks);
    }
    @Override
    public boolean isNearPlayer() {
        return this.entityData.get(DATA_IS_NEAR_PLAYER);
    }
    @Override
    public void setIsNearPlayer(boolean near) {
        this.entityData.set(DATA_IS_NEAR_PLAYER, near);
    }
    @Override
    public int getTicksNearPlayer() {
        return this.entityData.get(DATA_TICKS_NEAR_PLAYER);
    }
    @Override
    public void setTicksNearPlayer(int ticks) {
        this.entityData.set(DATA_TICKS_NEAR_PLAYER, ticks);
    }
    @Override
    public boolean hasNewCustomLocation() {
        return entityData.get(DATA_HAS_NEW_CUSTOM_LOCATION);
    }
    @Override
    public void setHasNewCustomLocation(boolean hasNewCustomLocation) {
        entityData.set(DATA_HAS_NEW_CUSTOM_LOCATION, hasNewCustomLocation);
    }
    @Override
    public void resetNewCustomLocationFlag() {
        entityData.set(DATA_HAS_NEW_CUSTOM_LOCATION, false);
    }
    @Override
    public boolean isUsingCustomLocationAsFollow() {
        return entityData.get(DATA_USING_CUSTOM_LOCATION_AS_FOLLOW);
    }
    /**
     * Enabling erases the LIKED_PLAYER memory and the ground-pickup player, stops both player
     * goals and navigation, zeroes velocity and ends any hover. Disabling only writes the flag.
     * The ground-pickup reference that tick() restores the memory from was cleared on enabling, so
     * the allay then has no liked player until one is set by other code.
     */
    @Override
    public void setUsingCustomLocationAsFollow(boolean useCustomLocationAsFollow) {
        entityData.set(DATA_USING_CUSTOM_LOCATION_AS_FOLLOW, useCustomLocationAsFollow);
        
        // Clear any previous player memory and stop player-following goals
        if (useCustomLocationAsFollow) {
            // Stop following any player
            this.getBrain().eraseMemory(MemoryModuleType.LIKED_PLAYER);
            this.clearGroundPickupPlayer();
            // Stop player-following goals
            if (this.followLikedPlayerGoal != null && this.followLikedPlayerGoal.isActive()) {
                this.followLikedPlayerGoal.stop();
            }
            if (this.wanderAroundPlayerGoal != null) {
                this.wanderAroundPlayerGoal.stop();
            }
            // Stop any current navigation and movement
            this.getNavigation().stop();
            this.setDeltaMovement(Vec3.ZERO);
            // If hovering, resume normal behavior
            if (this.isHovering) {
                this.isHovering = false;
                this.hoverPosition = null;
            }
        }
    }
    @Override
    public boolean isDeliveringToNoteblock() {
        return this.entityData.get(DATA_DELIVERING_TO_NOTEBLOCK);
    }
    @Override
    public void setDeliveringToNoteblock(boolean delivering) {
        this.entityData.set(DATA_DELIVERING_TO_NOTEBLOCK, delivering);
    }
    @Override
    public int getTicksNearNoteblock() {
        return this.entityData.get(DATA_TICKS_NEAR_NOTEBLOCK);
    }
    @Override
    public void setTicksNearNoteblock(int ticks) {
        this.entityData.set(DATA_TICKS_NEAR_NOTEBLOCK, ticks);
    }

    // Public method to set lingering cooldown
    public void setLingerResetCooldown(int ticks) {
        // While the value is positive, tick() skips the non-hover path checks; it counts down by
        // one per server tick.
        this.lingerResetCooldown = ticks;
    }

    /**
     * Set to true at construction and spawn, on conversion back to a plain allay, and whenever the
     * custom location is cleared. In this class only this getter reads it.
     */
    public boolean isFirstInteraction() {
        return isFirstInteraction;
    }
    
    public void setFirstInteraction(boolean firstInteraction) {
        this.isFirstInteraction = firstInteraction;
    }

    /**
     * Resolves the synced reference in the given level, which is cast to ServerLevel, so a client
     * level fails the cast. The result is empty when there is no reference, the entity is not
     * loaded there, or it is not a Player.
     */
    @Override
    public Optional<Player> getGroundPickupPlayer(Level level) {
        Optional<EntityReference<LivingEntity>> ref = entityData.get(DATA_GROUND_PICKUP_PLAYER);
        return ref.flatMap(r -> {
            LivingEntity entity = r.getEntity((ServerLevel) level, LivingEntity.class);
            return entity instanceof Player player ? Optional.of(player) : Optional.empty();
        });
    }

    @Override
    public void setGroundPickupPlayer(Player player) {
        // A null player stores an empty reference, the same as clearGroundPickupPlayer.
        entityData.set(DATA_GROUND_PICKUP_PLAYER, player != null ? Optional.of(EntityReference.of(player)) : Optional.empty());
    }

    @Override
    public void clearGroundPickupPlayer() {
        entityData.set(DATA_GROUND_PICKUP_PLAYER, Optional.empty());
    }

    // Inventory is managed by FAInventory counter only, no physical item storage needed

    public ItemStack getFilterBundle() {
        return entityData.get(DATA_FILTER_BUNDLE);
    }

    /**
     * Stores a copy, so later changes to the caller's stack do not alter the filter. The hand
     * mirrors it: the same copy when it is a bundle, otherwise empty, so clearFilterBundle also
     * empties the hand. A stack that is not a bundle is stored, but hasFilterBundle reports false
     * for it.
     */
    public void setFilterBundle(ItemStack bundle) {
        ItemStack copy = bundle.copy();
        entityData.set(DATA_FILTER_BUNDLE, copy);
        if (!copy.isEmpty() && copy.is(Items.BUNDLE)) {
            this.setItemInHand(InteractionHand.MAIN_HAND, copy);
        } else {
            this.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    /**
     * Only the plain BUNDLE item counts. A bundle with no contents still counts, and its empty
     * BUNDLE_CONTENTS then makes every pickup filter reject every item.
     */
    public boolean hasFilterBundle() {
        ItemStack bundle = getFilterBundle();
        return !bundle.isEmpty() && bundle.is(Items.BUNDLE);
    }

    public void clearFilterBundle() {
        setFilterBundle(ItemStack.EMPTY);
    }
}
