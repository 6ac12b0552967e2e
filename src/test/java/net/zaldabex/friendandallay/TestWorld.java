package net.zaldabex.friendandallay;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueOutput;

/** A fresh stand-in game with the mod loaded as the loader loads it, and the console's actions. */
class TestWorld {
    final Minecraft game = Minecraft.start();
    final ServerLevel level = game.getServer().level();
    final ServerPlayer player = game.getServer().getPlayer();

    Allay spawnAllay(double x, double y, double z) {
        Allay allay = EntityTypes.ALLAY.create(level, EntitySpawnReason.COMMAND);
        allay.setPos(x, y, z);
        level.addFreshEntity(allay);
        return allay;
    }

    /** Spawns an allay and befriends it with an empty-handed click, as a player does. */
    FriendAllayEntity befriend(double x, double y, double z) {
        game.interact(spawnAllay(x, y, z));
        return LocationSelectionManager.getAllayInLocationSelectionMode(player.getUUID());
    }

    ItemEntity drop(Item item, int count, double x, double y, double z) {
        ItemEntity entity = new ItemEntity(level, x, y, z, new ItemStack(item, count));
        level.addFreshEntity(entity);
        return entity;
    }

    void hold(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            game.tick();
        }
    }

    /** Ticks until the condition holds, at most the given ticks; answers whether it held. */
    boolean tickUntil(int maxTicks, BooleanSupplier condition) {
        for (int i = 0; i < maxTicks && !condition.getAsBoolean(); i++) {
            game.tick();
        }
        return condition.getAsBoolean();
    }

    /** The entity's saved data, as the console's data action shows it. */
    static Map<String, Object> saved(Entity entity) {
        ValueOutput out = new ValueOutput();
        entity.save(out);
        return out.tree();
    }

    <T> List<T> all(Class<T> type) {
        return level.getAllEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }
}
