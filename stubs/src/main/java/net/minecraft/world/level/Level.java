// Stand-in for Minecraft's Level: a flat world (stone below y = 64, air above, plus the blocks placed)
// and the entities in it, with the queries the mod makes.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    private static final int GROUND_LEVEL = 64;
    private static final double CLIP_STEP = 0.05;
    protected final Map<Integer, Entity> entities;
    private final Map<BlockPos, BlockState> blocks;
    private final DamageSources damageSources = new DamageSources();

    protected Level(Map<Integer, Entity> entities, Map<BlockPos, BlockState> blocks) {
        this.entities = entities;
        this.blocks = blocks;
    }

    /** A second view of the same world, as the client's level is of the integrated server's. */
    protected Level(Level viewed) {
        this(viewed.entities, viewed.blocks);
    }

    public abstract boolean isClientSide();

    public ResourceKey<Level> dimension() {
        // Every level in this stub is the overworld.
        return OVERWORLD;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState placed = blocks.get(pos);
        if (placed != null) {
            return placed;
        }
        return (pos.getY() < GROUND_LEVEL ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }

    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId(), entity);
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Entity getEntity(UUID uuid) {
        return getAllEntities().stream().filter(e -> e.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public List<Player> players() {
        return getEntitiesOfClass(Player.class, null, p -> true);
    }

    public Player getPlayerByUUID(UUID uuid) {
        return getEntity(uuid) instanceof Player player ? player : null;
    }

    /** The nearest player that is not a spectator, within the distance (any distance when it is negative). */
    public Player getNearestPlayer(Entity entity, double distance) {
        return players().stream()
                .filter(p -> !p.isSpectator() && (distance < 0 || p.distanceTo(entity) <= distance))
                .min(Comparator.comparingDouble(p -> p.distanceToSqr(entity)))
                .orElse(null);
    }

    /** Entities of the class whose box meets the given box (every one when it is null) and that pass the predicate. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            // A null box takes every entity here, whereas the game's Level needs a box.
            if (type.isInstance(entity) && !entity.isRemoved() && (box == null || entity.getBoundingBox().intersects(box))
                    && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    /** Steps along the ray and stops at the first solid block. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        // Points are sampled every CLIP_STEP along the ray and tested against whole solid blocks,
        // so a block corner can fall between samples, and the result has no exact hit point or
        // face, unlike the game's clip against collision shapes.
        int steps = Math.max(1, (int) Math.ceil(from.distanceTo(to) / CLIP_STEP));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.add(to.subtract(from).scale((double) i / steps));
            BlockPos pos = BlockPos.containing(point);
            if (getBlockState(pos).isSolid()) {
                return new BlockHitResult(pos, false);
            }
        }
        return new BlockHitResult(BlockPos.containing(to), true);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The sound is only printed, and the excepted player, source, volume and pitch are
        // ignored, whereas the game sends the sound to nearby players.
        System.out.printf("sound %s at %.2f %.2f %.2f%n", sound.location(), x, y, z);
    }

    /** Every entity within the event's radius hears it. */
    public void gameEvent(Entity source, GameEvent event, Vec3 pos) {
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved() && entity.position().distanceTo(pos) <= event.notificationRadius()) {
                entity.receiveGameEvent(event, pos);
            }
        }
    }
}
